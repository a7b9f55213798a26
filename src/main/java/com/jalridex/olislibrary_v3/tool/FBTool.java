/*
 * Builds link-share content for the Facebook sharing SDK and shows it in a share dialog or a
 * message dialog hosted by the given activity. Each public show method first checks
 * ShareDialog.canShow for link content and does nothing when it returns false. Every path builds
 * its content through getShareLinkContent, which sets the title, description and parsed URL, and
 * adds an image only when one is supplied.
 */
package com.jalridex.olislibrary_v3.tool;

import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;

public class FBTool {
    public static void sharePost(
            FragmentActivity activity,
            String title,
            String description,
            String url
    ) {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareDialog shareDialog = new ShareDialog(activity);
            // The three-argument overload supplies an empty image URL, so it goes through the same
            // builder as the overload below.
            shareDialog.show(getShareLinkContent(title, description, url, ""));
        }
    }

    public static void sharePost(
            FragmentActivity activity,
            String title,
            String description,
            String url,
            String imgUrl
    ) {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareDialog shareDialog = new ShareDialog(activity);
            shareDialog.show(getShareLinkContent(title, description, url, imgUrl));
        }
    }

    public static void shareMessage(
            FragmentActivity activity,
            String title,
            String description,
            String url,
            String imgUrl
    ) {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            MessageDialog messageDialog = new MessageDialog(activity);
            MessageDialog.show(activity, getShareLinkContent(title, description, url, imgUrl));
        }
    }

    public static ShareLinkContent getShareLinkContent(String title, String description, String url, String imgUrl) {
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                .setContentTitle(title)
                .setContentDescription(description)
                .setContentUrl(Uri.parse(url));
        // The image URL is parsed and attached only when JAVATool.isStringEmpty does not report it
        // empty; otherwise the content carries no image field.
        if (!JAVATool.isStringEmpty(imgUrl)) {
            builder
                    .setImageUrl(Uri.parse(imgUrl));
        }
        return builder
                .build();
    }
}
