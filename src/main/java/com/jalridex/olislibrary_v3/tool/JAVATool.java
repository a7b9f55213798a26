/*
 * Static Android helpers for one app: they convert the sizes of inflated views through a getPX
 * mapping, watch and drive the soft keyboard, status bar and window, launch other apps through
 * intents, stack fragments with a hide-previous pattern, check strings and JSON codes, hash text
 * with MD5, and keep a few string values in a private preferences file. The class holds no fields.
 * The state its methods share lives elsewhere: the R.id.initview tag on each converted view, the
 * back stack of the fragment manager passed in, and the "record" preferences file. Some calls
 * depend on timing: DialogFragment styles must be set before the dialog exists, while the
 * getDialog-based helpers need it to exist already.
 */
package com.jalridex.olislibrary_v3.tool;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.jalridex.olislibrary_v3.R;
import com.jalridex.olislibrary_v3.json.JsonTool;
import com.jalridex.olislibrary_v3.view.ViewPager.CircleIndicator;

import cz.msebera.android.httpclient.Header;

import java.security.MessageDigest;

import org.json.JSONObject;

public class JAVATool {


    /**
     * A null view is ignored. The size passes through OlisNumber.getPX and is applied as raw
     * pixels, so the TextView does no further density scaling on it.
     */
    public static void setTextSizePX(TextView view, int size) {
        if (view != null){
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, OlisNumber.getPX(size));
        }
    }

    /**
     * Builds a ColorStateList from the XML resource with that id. Any failure, such as an id that
     * is not a color selector file, is only logged and leaves the text color unchanged.
     */
    public static void setTextColorSelector(Context context, TextView view, int id) {
        try {
            view.setTextColor(ColorStateList.createFromXml(context.getResources(), context.getResources().getXml(id)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the tree depth-first, the view itself and then each child recursively, so one call on
     * an inflated root converts the whole layout. The tag guard in initViewFromXML keeps each view
     * from being converted more than once.
     */
    public static void initViewGroupFromXML(View view) {
        if (view != null) {
            initViewFromXML(view);
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = ((ViewGroup) view);
                for (int a = 0; a < viewGroup.getChildCount(); a++) {
                    initViewGroupFromXML(viewGroup.getChildAt(a));
                }
            }
        }
    }

    public static void initViewFromXML(View view) {
        if (view != null) {
            // The R.id.initview tag marks a view as done. Without it, running again on a parent
            // whose children were already handled would pass their converted values through getPX
            // a second time.
            if (view.getTag(R.id.initview) == null) {
                view.setTag(R.id.initview, "");
                // EditText and Button both extend TextView, so the cast holds for every match.
                // getTextSize returns pixels, which is why the result is set with COMPLEX_UNIT_PX.
                if (view instanceof TextView || view instanceof EditText || view instanceof Button) { // 縮放字型大小與間隔
                    TextView textView = ((TextView) view);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, OlisNumber.getPX(textView.getTextSize()));
                    textView.setCompoundDrawablePadding(OlisNumber.getPX(textView.getCompoundDrawablePadding()));
                }
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if (layoutParams != null) {
                    // A plain view tag equal to the string "null" opts the view out of width and
                    // height conversion only. Its margins and padding are still converted below.
                    if (!(view.getTag() != null && view.getTag().equals("null"))) { // 縮放控制寬高
                        // Only positive sizes are converted. MATCH_PARENT (-1), WRAP_CONTENT (-2)
                        // and 0 (often used with weights) are kept, because running them through
                        // getPX could turn these special values into pixel sizes.
                        if (layoutParams.width > 0) {
                            layoutParams.width = OlisNumber.getPX(layoutParams.width);
                        }
                        if (layoutParams.height > 0) {
                            layoutParams.height = OlisNumber.getPX(layoutParams.height);
                        }
                    }
                    // Each margin is first limited by the get*Margin helpers. An out-of-range
                    // value becomes 0 before it is converted.
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) { // 縮放控制間隔
                        ViewGroup.MarginLayoutParams marginLayoutParams = ((ViewGroup.MarginLayoutParams) layoutParams);
                        marginLayoutParams.setMargins(
                                OlisNumber.getPX(getLeftMargin(marginLayoutParams)),
                                OlisNumber.getPX(getTopMargin(marginLayoutParams)),
                                OlisNumber.getPX(getRightMargin(marginLayoutParams)),
                                OlisNumber.getPX(getBottomMargin(marginLayoutParams))
                        );
                    }
                }
                // Padding is converted for every unmarked view, including views whose width and
                // height were opted out above.
                view.setPadding(
                        OlisNumber.getPX(view.getPaddingLeft()),
                        OlisNumber.getPX(view.getPaddingTop()),
                        OlisNumber.getPX(view.getPaddingRight()),
                        OlisNumber.getPX(view.getPaddingBottom())
                );
            }
        }
    }

    /**
     * Same depth-first walk as the one-argument version, but every conversion goes through the
     * given olisNumberObject. The same R.id.initview tag is shared, so a view converted by either
     * variant is skipped by both.
     */
    public static void initViewGroupFromXML(View view, OlisNumberObject olisNumberObject) {
        if (view != null) {
            initViewFromXML(view, olisNumberObject);
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = ((ViewGroup) view);
                for (int a = 0; a < viewGroup.getChildCount(); a++) {
                    initViewGroupFromXML(viewGroup.getChildAt(a), olisNumberObject);
                }
            }
        }
    }

    /**
     * olisNumberObject must be non-null: the padding step calls its getPX on every view not yet
     * marked. Apart from the converter, every rule matches initViewFromXML(View).
     */
    public static void initViewFromXML(View view, OlisNumberObject olisNumberObject) {
        if (view != null) {
            if (view.getTag(R.id.initview) == null) {
                view.setTag(R.id.initview, "");
                if (view instanceof TextView || view instanceof EditText || view instanceof Button) { // 縮放字型大小與間隔
                    TextView textView = ((TextView) view);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, olisNumberObject.getPX(textView.getTextSize()));
                    textView.setCompoundDrawablePadding(olisNumberObject.getPX(textView.getCompoundDrawablePadding()));
                }
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if (layoutParams != null) {
                    if (!(view.getTag() != null && view.getTag().equals("null"))) { // 縮放控制寬高
                        if (layoutParams.width > 0) {
                            layoutParams.width = olisNumberObject.getPX(layoutParams.width);
                        }
                        if (layoutParams.height > 0) {
                            layoutParams.height = olisNumberObject.getPX(layoutParams.height);
                        }
                    }
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) { // 縮放控制間隔
                        ViewGroup.MarginLayoutParams marginLayoutParams = ((ViewGroup.MarginLayoutParams) layoutParams);
                        marginLayoutParams.setMargins(
                                olisNumberObject.getPX(getLeftMargin(marginLayoutParams)),
                                olisNumberObject.getPX(getTopMargin(marginLayoutParams)),
                                olisNumberObject.getPX(getRightMargin(marginLayoutParams)),
                                olisNumberObject.getPX(getBottomMargin(marginLayoutParams))
                        );
                    }
                }
                view.setPadding(
                        olisNumberObject.getPX(view.getPaddingLeft()),
                        olisNumberObject.getPX(view.getPaddingTop()),
                        olisNumberObject.getPX(view.getPaddingRight()),
                        olisNumberObject.getPX(view.getPaddingBottom())
                );
            }
        }
    }

    /**
     * Keeps the left margin only if it lies within plus or minus OlisNumber.getScreenWidth(), and
     * returns 0 otherwise. With a width of 1080, a margin of 5000 becomes 0 while -200 is kept.
     * The right margin follows the same rule.
     */
    private static int getLeftMargin(ViewGroup.MarginLayoutParams marginLayoutParams) {
        if (marginLayoutParams.leftMargin >= -OlisNumber.getScreenWidth() && marginLayoutParams.leftMargin <= OlisNumber.getScreenWidth()) {
            return marginLayoutParams.leftMargin;
        }
        return 0;
    }

    /**
     * Vertical margins are bounded by getScreenHeight instead of the width. The bottom helper
     * applies the same test.
     */
    private static int getTopMargin(ViewGroup.MarginLayoutParams marginLayoutParams) {
        if (marginLayoutParams.topMargin >= -OlisNumber.getScreenHeight() && marginLayoutParams.topMargin <= OlisNumber.getScreenHeight()) {
            return marginLayoutParams.topMargin;
        }
        return 0;
    }

    private static int getRightMargin(ViewGroup.MarginLayoutParams marginLayoutParams) {
        if (marginLayoutParams.rightMargin >= -OlisNumber.getScreenWidth() && marginLayoutParams.rightMargin <= OlisNumber.getScreenWidth()) {
            return marginLayoutParams.rightMargin;
        }
        return 0;
    }

    private static int getBottomMargin(ViewGroup.MarginLayoutParams marginLayoutParams) {
        if (marginLayoutParams.bottomMargin >= -OlisNumber.getScreenHeight() && marginLayoutParams.bottomMargin <= OlisNumber.getScreenHeight()) {
            return marginLayoutParams.bottomMargin;
        }
        return 0;
    }

    /**
     * setBackground was only added in API 16, so older devices go through the deprecated
     * setBackgroundDrawable.
     */
    public static void setBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // 老版本
            view.setBackgroundDrawable(drawable);
        } else {
            // 新版本
            view.setBackground(drawable);
        }
    }

    /**
     * Rebinds only the rows currently laid out. The start is the first visible position and the
     * count is the number of attached children: first visible 12 with 5 children rebinds items 12
     * to 16. Nothing happens if the view, its adapter or the manager is null.
     */
    public static void RecyclerViewNotifyItemRangeChanged(RecyclerView recyclerVIew, LinearLayoutManager linearLayoutManager) {
        if (recyclerVIew != null && recyclerVIew.getAdapter() != null && linearLayoutManager != null) {
            recyclerVIew.getAdapter().notifyItemRangeChanged(linearLayoutManager.findFirstVisibleItemPosition(), linearLayoutManager.getChildCount());
        }
    }

    /**
     * Couples two pagers in both directions. While one is being scrolled, the other follows it
     * pixel by pixel, and when the scroll settles the other jumps to the same page index.
     */
    public static void synchronizeTwoViewPager(final ViewPager first, final ViewPager second) {
        first.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at 0, which equals SCROLL_STATE_IDLE, so nothing is forwarded until this
            // pager reports a drag or settle of its own.
            private int scrollState = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Offsets are forwarded only while this pager's own state is not idle. Scrolls
                // that the partner receives only through scrollTo are therefore not pushed back to
                // this pager.
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) return;
                // Maps position as a fraction of page width. With first at width 1080 and scrollX
                // 1620, that is 1.5 pages; a second pager 540 wide is moved to scrollTo(810).
                second.scrollTo((int) ((first.getScrollX() / (float) first.getWidth()) * second.getWidth()), second.getScrollY());
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
                scrollState = state;
                // Once the gesture settles, the partner snaps to the same page index without
                // animation. This corrects any offset the pixel mapping left behind.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    second.setCurrentItem(first.getCurrentItem(), false);
                }
            }
        });
        // Mirror listener: gestures on the second pager drive the first in the same way.
        second.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int scrollState = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) return;
                first.scrollTo((int) ((second.getScrollX() / (float) second.getWidth()) * first.getWidth()), first.getScrollY());
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
                scrollState = state;
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    first.setCurrentItem(second.getCurrentItem(), false);
                }
            }
        });
    }

    /**
     * Same two-way coupling as the pager pair, with the pager held by the CircleIndicator, reached
     * through its getViewPager(). The listener for the indicator side is registered through its
     * setOnPageChangeListener.
     */
    public static void synchronizeTwoViewPager(final ViewPager viewPager, final CircleIndicator indicator) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int scrollState = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) return;
                indicator.getViewPager().scrollTo((int) ((viewPager.getScrollX() / (float) viewPager.getWidth()) * indicator.getViewPager().getWidth()), indicator.getViewPager().getScrollY());
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
                scrollState = state;
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    indicator.getViewPager().setCurrentItem(viewPager.getCurrentItem(), false);
                }
            }
        });
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int scrollState = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) return;
                viewPager.scrollTo((int) ((indicator.getViewPager().getScrollX() / (float) indicator.getViewPager().getWidth()) * viewPager.getWidth()), viewPager.getScrollY());
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
                scrollState = state;
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    viewPager.setCurrentItem(indicator.getViewPager().getCurrentItem(), false);
                }
            }
        });
    }

    public static void setFullScreenDialogFragment(DialogFragment dialogFragment) {
        if (dialogFragment != null) {
            // With STYLE_NORMAL only the theme changes; the fragment must not have created its
            // dialog yet.
            dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
        }
    }

    /**
     * Same timing rule as setFullScreenDialogFragment, using the FullWindowScreenDialog theme
     * instead. A null fragment is ignored.
     */
    public static void setFullWindowScreenDialogFragment(DialogFragment dialogFragment) {
        if (dialogFragment != null) {
            dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullWindowScreenDialog);
        }
    }

    /**
     * There is no null guard. The dialog and its window must already exist (for example from
     * onStart onward), or this throws NullPointerException. ADJUST_RESIZE shrinks the window when
     * the keyboard appears instead of letting the keyboard cover it.
     */
    public static void setKeyBoardResizeDialogFragment(DialogFragment dialogFragment) {
        dialogFragment.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * OnChange is only called by setNewsKeyboardListener. setKeyboardListener reports through
     * OnOpen and OnClose only.
     */
    public static interface KeyboardListener {
        public void OnOpen();

        public void OnClose();

        public void OnChange(int keyboardheight);
    }

    /**
     * Checks the keyboard on every global layout pass of the view tree. The listener is never
     * removed, so it lives as long as that tree.
     */
    public static void setKeyboardListener(final View view, final KeyboardListener listener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean wasOpen;

            public void onGlobalLayout() {
                // Root height minus the view's height. With a root of 1920 and a view of 1100, the
                // difference is 820, which is above 150 and calls OnOpen.
                int heightDiff = view.getRootView().getHeight() - view.getHeight();
                // OnOpen fires on every layout pass while the difference stays above 150, not only
                // once per opening.
                if (heightDiff > 150) {
                    wasOpen = true;
                    listener.OnOpen();
                } else if (wasOpen) {
                    listener.OnClose();
                }
            }
        });
    }

    /**
     * Measures the keyboard from the visible display frame instead of the view's height. Every
     * layout pass reports exactly one of OnOpen or OnClose, then OnChange.
     */
    public static void setNewsKeyboardListener(final View view, final KeyboardListener listener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                int screenheight = OlisNumber.getScreenHeight();//手機螢幕高
                // Screen height minus the bottom of the visible frame: a screen of 2000 with
                // r.bottom 1150 gives 850.
                int keyboardheight = screenheight - r.bottom;
                // The threshold is 15% of the screen height, so 300 for a screen of 2000. 850 is
                // above it and calls OnOpen. The raw height still goes to OnChange below, even
                // when it is small and OnClose was called.
                if (keyboardheight > screenheight * 0.15) {//鍵盤打开
                    listener.OnOpen();
                } else {
                    listener.OnClose();
                }

                listener.OnChange(keyboardheight);
            }
        });
    }

    /**
     * Hides the keyboard attached to the window of the focused view. With no focused view nothing
     * happens, and any exception, such as from a null activity, is only logged.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            View currentFocuse = activity.getCurrentFocus();
            InputMethodManager inputMethodManager = getInputMethodManager(activity);
            if (currentFocuse != null) {
                inputMethodManager.hideSoftInputFromWindow(currentFocuse.getWindowToken(), 0);
            } else if (activity.getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * toggleSoftInput flips the current state, so calling this while the keyboard is showing can
     * hide it. SHOW_FORCED keeps it up until it is hidden explicitly.
     */
    public static void showKeyboard(Activity activity) {
        try {
            getInputMethodManager(activity).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A SHOW_IMPLICIT request for the given field. Failures are only logged.
     */
    public static void showKeyboard(Activity activity, EditText editText) {
        try {
            getInputMethodManager(activity).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the three keyboard methods. A null activity throws here, which those methods
     * catch.
     */
    private static InputMethodManager getInputMethodManager(Activity activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Sends plain text with a subject, without a chooser. No exception is caught, so if no app
     * handles ACTION_SEND, startActivity throws ActivityNotFoundException to the caller.
     */
    public static void intentToShare(Activity activity, String subject, String shareContent) {
        if (activity != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
            shareIntent.setType("text/plain");
            activity.startActivity(shareIntent);
        }
    }

    /**
     * isStringEmpty also rejects the literal "null", so a url holding that text opens nothing.
     */
    public static void intentToWeb(Activity activity, String url) {
        if (activity != null && !isStringEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        }
    }

    /**
     * Try 打電話 return true : 成功 呼叫撥號
     */
    public static boolean intentToCall(Activity activity, String tel) {
        // ACTION_CALL dials at once and, under platform rules, needs the CALL_PHONE permission.
        // Nothing here catches a SecurityException. The number is appended raw after "tel:".
        // Returns false without starting anything when the activity is null or isCanCall fails.
        if (activity != null && isCanCall(activity)) {
            Intent intent = new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + tel));
            activity.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Try 打電話 return true : 成功 準備好要撥號的號碼，讓使用者自己決定是否要撥號
     */
    public static boolean intentToReadyCall(Activity activity, String tel) {
        // Unlike intentToCall, any exception from starting ACTION_DIAL is caught and reported as
        // false, so true means the dialer activity was actually started.
        try {
            if (activity != null && isCanCall(activity)) {
                Intent intent = new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + tel));
                activity.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * PHONE_TYPE_NONE means the device has no telephony radio. The activity must be non-null.
     */
    public static boolean isCanCall(Activity activity) {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    public static void intentToSMS(Activity activity, String tel, String body) {
        if (activity != null) {
            // The smsto URI carries the number as given, and the message text goes in the
            // "sms_body" extra.
            activity.startActivity(new Intent(Intent.ACTION_SENDTO)
                    .setData(Uri.parse("smsto:" + tel))
                    .putExtra("sms_body", body));
        }
    }

    public static void intentToMapByAddress(Activity activity, String address) {
        if (activity != null) {
            // The address is appended as given with a 0,0 center point. Uri.parse does not encode
            // it, so reserved characters such as & or # inside it change how the query is read.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + address));
            activity.startActivity(intent);
        }
    }

    public static void intentToMap(Activity activity, LatLng start, LatLng destination) {
        if (activity != null) {
            // Builds a directions web URL with saddr and daddr as "lat,lng" pairs: a start of
            // 25.0, 121.5 gives saddr=25.0,121.5. Both points must be non-null.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?f=d&saddr=" + start.latitude + "," + start.longitude + "&daddr=" + destination.latitude + "," + destination.longitude + "&hl=tw")));
        }
    }

    public static void intentToMarket(Activity activity, String appName) {
        if (activity != null) {
            // The market scheme opens the store listing for the given package id.
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + appName));
            activity.startActivity(intent);
        }
    }

    public static void intentToMarket(Activity activity) {
        if (activity != null) {
            // Opens the listing for this app's own package.
            intentToMarket(activity, activity.getPackageName());
        }
    }

    public static void intentToEmail(Activity activity, String address) {
        if (activity != null) {
            activity.startActivity(new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:" + address)));
        }
    }

    public static void intentToEmail(Activity activity, String address, String subject, String body) {
        if (activity != null) {
            // Subject and body go in the standard extras of the mailto intent.
            activity.startActivity(new Intent(Intent.ACTION_SENDTO)
                    .setData(Uri.parse("mailto:" + address))
                    .putExtra(Intent.EXTRA_SUBJECT, subject)
                    .putExtra(Intent.EXTRA_TEXT, body));
        }
    }

    /**
     * Turns a page or profile URL into an app deep link. It fetches the URL asynchronously through
     * JsonTool.Get with the www host swapped for the graph host, then launches from the success
     * callback.
     */
    public static void intentToFB(final Activity activity, final String url) {
        // isStringAllEmpty returns false for null, hence the separate null check. A blank or
        // whitespace-only url does nothing.
        if (url != null && !isStringAllEmpty(url)) {
            JsonTool.Get(url.replace("www.facebook.com", "graph.facebook.com"), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (activity != null) {
                        String facebookUrl = null;
                        if (response != null) {
                            // A response containing a "category" key is treated as a page; any
                            // other response as a profile. Both read "id" with optString, which
                            // yields "" when the key is missing.
                            if (response.has("category")) {
                                facebookUrl = "fb://page/" + response.optString("id");
                            } else {
                                facebookUrl = "fb://profile/" + response.optString("id");
                            }
                        } else {
                            // A null response falls back to the original URL.
                            facebookUrl = url;
                        }
                        // If the app-scheme URI cannot be started, the original URL is opened
                        // instead, and that second start is not guarded. Only onSuccess for a
                        // JSONObject is overridden, so a failed request opens nothing.
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl)));
                        } catch (Exception e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets brightness for this activity's window only, from 0.0 to 1.0. A negative value, such as
     * BRIGHTNESS_OVERRIDE_NONE (-1), returns control to the system setting.
     */
    public static void setScreenBrightness(Activity activity, float brightness) {
        if (activity != null) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.screenBrightness = brightness;
            activity.getWindow().setAttributes(params);
        }
    }

    /**
     * Captures the decor view through its drawing cache. The copy is cropped from the top-left
     * corner to the default display size reported by getSize.
     */
    public static Bitmap getScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        int w = size.x;
        int h = size.y;
        // createBitmap throws if the display size is larger than the cached bitmap.
        Bitmap b = Bitmap.createBitmap(view.getDrawingCache(), 0, 0, w, h);
        view.destroyDrawingCache();
        return b;
    }

    public static void showStatusBar(Activity activity) {
        // Clearing FLAG_FULLSCREEN undoes hideStatusBar.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void hideStatusBar(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Looks up the platform dimension resource by name. Returns 0 for a null context or when the
     * resource is missing.
     */
    public static int getStatusBarHeight(Context context) {
        if (context != null) {
            int result = 0;
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
            return result;
        }
        return 0;
    }

    /**
     * Same lookup for navigation_bar_height, with 0 for a null activity or a missing resource.
     */
    public static int getNavigationBarHeight(Activity activity) {
        if (activity != null) {
            int result = 0;
            int resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = activity.getResources().getDimensionPixelSize(resourceId);
            }
            return result;
        }
        return 0;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        setStatusBarColor(activity.getWindow(), color);
    }

    public static void setBehindStatusBar(Activity activity) {
        // 0x00000000 is ARGB with zero alpha, so the status bar becomes fully transparent.
        setBehindStatusBar(activity, 0x00000000);
    }

    public static void setBehindStatusBar(Activity activity, int color) {
        setBehindStatusBar(activity.getWindow(), color);
    }

    public static void setDialogFragmentStatusBarColor(DialogFragment dialogFragment, int color) {
        // The DialogFragment's dialog must already exist; this path has no null guard.
        setStatusBarColor(dialogFragment.getDialog().getWindow(), color);
    }

    public static void setDialogFragmentBehindStatusBar(DialogFragment dialogFragment) {
        setDialogFragmentBehindStatusBar(dialogFragment, 0x00000000);
    }

    public static void setDialogFragmentBehindStatusBar(DialogFragment dialogFragment, int color) {
        setBehindStatusBar(dialogFragment.getDialog().getWindow(), color);
    }

    /**
     * On API 21 and up, setStatusBarColor only takes effect when DRAWS_SYSTEM_BAR_BACKGROUNDS is
     * set and TRANSLUCENT_STATUS is cleared, hence the two flag calls first. Below 21 nothing
     * changes.
     */
    public static void setStatusBarColor(Window window, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Lets content lay out under the status bar. setSystemUiVisibility replaces all UI flags with
     * just LAYOUT_FULLSCREEN and LAYOUT_STABLE. The color is then applied on 21 and up; on 19 and
     * 20, where setStatusBarColor does not exist, the translucent status flag is set instead.
     */
    public static void setBehindStatusBar(Window window, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * cancelAll removes every notification this app has posted.
     */
    public static void clearNotification(Activity activity) {
        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static void setOrientationLeftLandscape(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public static void setOrientationRightLandscape(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    }

    public static void setOrientationPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void setOrientationAuto(Activity activity) {
        // SCREEN_ORIENTATION_USER follows the user's rotation preference instead of locking.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    /**
     * The returned listener starts disabled; the caller must call enable() and later disable().
     * Each reported angle, from 0 to 359 or ORIENTATION_UNKNOWN (-1) when the device lies flat,
     * goes to JJLog.e.
     */
    public static OrientationEventListener getOrientationEventListener(Context context) {
        return new OrientationEventListener(context, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                JJLog.e("orientation " + orientation);
            }
        };
    }

    /**
     * Every addFragmentAddToBackStack overload ends in addFragment with addToBackStack set to
     * true. Defaults are the class name as the tag, -1 for all animations and isCheckExist true.
     * FM and F are unchecked; only FragmentManager and Fragment are acted on at run time.
     */
    public static <FM, F> void addFragmentAddToBackStack(FM fragmentManager, int containerResId, F fragment) {
        if (fragment != null) {
            addFragmentAddToBackStack(fragmentManager, containerResId, fragment, fragment.getClass().getName());
        }
    }

    public static <FM, F> void addFragmentAddToBackStack(FM fragmentManager, int containerResId, F fragment, String tag) {
        addFragmentAddToBackStack(fragmentManager, containerResId, fragment, tag, -1, -1, -1, -1);
    }

    public static <FM, F> void addFragmentAddToBackStack(FM fragmentManager, int containerResId, F fragment, int enter, int exit, int popEnter, int popExit) {
        if (fragment != null) {
            addFragmentAddToBackStack(fragmentManager, containerResId, fragment, fragment.getClass().getName(), enter, exit, popEnter, popExit);
        }
    }

    public static <FM, F> void addFragmentAddToBackStack(FM fragmentManager, int containerResId, F fragment, String tag, int enter, int exit, int popEnter, int popExit) {
        addFragmentAddToBackStack(fragmentManager, containerResId, fragment, tag, enter, exit, popEnter, popExit, true);
    }

    public static <FM, F> void addFragmentAddToBackStack(FM fragmentManager, int containerResId, F fragment, int enter, int exit, int popEnter, int popExit, boolean isCheckExist) {
        if (fragment != null) {
            addFragmentAddToBackStack(fragmentManager, containerResId, fragment, fragment.getClass().getName(), enter, exit, popEnter, popExit, isCheckExist);
        }
    }

    public static <FM, F> void addFragmentAddToBackStack(FM fragmentManager, int containerResId, F fragment, String tag, int enter, int exit, int popEnter, int popExit, boolean isCheckExist) {
        addFragment(fragmentManager, containerResId, fragment, tag, enter, exit, popEnter, popExit, isCheckExist, true);
    }

    /**
     * The plain addFragment overloads neither add to the back stack nor check for an existing
     * fragment.
     */
    public static <FM, F> void addFragment(FM fragmentManager, int containerResId, F fragment) {
        addFragment(fragmentManager, containerResId, fragment, -1, -1, -1, -1);
    }

    public static <FM, F> void addFragment(FM fragmentManager, int containerResId, F fragment, int enter, int exit, int popEnter, int popExit) {
        if (fragment != null) {
            addFragment(fragmentManager, containerResId, fragment, fragment.getClass().getName(), enter, exit, popEnter, popExit, false, false);
        }
    }

    public static <FM, F> void addFragment(FM fragmentManager, int containerResId, F fragment, String tag, int enter, int exit, int popEnter, int popExit, boolean isCheckExist, boolean addToBackStack) {
        if (fragmentManager != null && fragment != null) {
            // An empty tag (null, "" or "null") becomes the class name, so two instances of one
            // class end up sharing a tag.
            if (isStringEmpty(tag)) {
                tag = fragment.getClass().getName();
            }
            boolean isAddFragment = true;
            // With isCheckExist set, a fragment whose tag the manager already knows is not added.
            // A second call with the same class and default tag does nothing.
            if (isCheckExist) {
                if (isFragmentExistByTag(fragmentManager, tag)) {
                    isAddFragment = false;
                }
            }
            if (isAddFragment) {
                // Any other manager type is ignored without error. A fragment that is not a
                // Fragment throws ClassCastException on the cast below.
                if (fragmentManager instanceof FragmentManager) {
                    FragmentTransaction transaction = ((FragmentManager) fragmentManager).beginTransaction();
                    // All four animation ids must be 0 or more. A single -1 means no custom
                    // animations are applied.
                    if (enter >= 0 && exit >= 0 && popEnter >= 0 && popExit >= 0) {
                        transaction.setCustomAnimations(enter, exit, popEnter, popExit);
                    }
                    transaction.add(containerResId, (Fragment) fragment, tag);
                    if (addToBackStack) {
                        // The back-stack entry is named with the tag, which is what lets
                        // getLastFragmentFromBackEntry find the fragment by looking that name up
                        // as a tag.
                        transaction.addToBackStack(tag);
                    }
                    // Looked up before the commit, so this is the fragment of the previous top
                    // entry. Adding B over a stack holding A hides A and adds B under entry "B". A
                    // is hidden, not removed, and popping B reverses the hide.
                    Fragment finalFragment = getLastFragmentFromBackEntry(fragmentManager);
                    if (finalFragment != null) {
                        transaction.hide(finalFragment);
                    }
                    // Does not throw after the activity has saved its state, but the transaction
                    // may be lost if the activity is later restored.
                    transaction.commitAllowingStateLoss();
                } else if (fragmentManager instanceof FragmentManager) {
                    FragmentTransaction transaction = ((FragmentManager) fragmentManager).beginTransaction();
                    if (enter >= 0 && exit >= 0 && popEnter >= 0 && popExit >= 0) {
                        transaction.setCustomAnimations(enter, exit, popEnter, popExit);
                    }
                    transaction.add(containerResId, (Fragment) fragment, tag);
                    if (addToBackStack) {
                        transaction.addToBackStack(tag);
                    }
                    Fragment finalFragment = getLastFragmentFromBackEntry(fragmentManager);
                    if (finalFragment != null) {
                        transaction.hide(finalFragment);
                    }
                    transaction.commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * True only when a FragmentManager finds a fragment with that tag; any other manager type
     * gives false.
     */
    public static <FM> boolean isFragmentExistByTag(FM fragmentManager, String tag) {
        if (fragmentManager instanceof FragmentManager) {
            return ((FragmentManager) fragmentManager).findFragmentByTag(tag) != null;
        } else if (fragmentManager instanceof FragmentManager) {
            return ((FragmentManager) fragmentManager).findFragmentByTag(tag) != null;
        } else {
            return false;
        }
    }

    /**
     * Uses the name of the top back-stack entry as a fragment tag. For a stack holding A then B,
     * index 1 gives "B". Returns null for an empty stack, for a manager that is not a
     * FragmentManager, or when no added fragment has that tag. The result is cast to F unchecked.
     */
    public static <FM, F> F getLastFragmentFromBackEntry(FM fragmentManager) {
        if (fragmentManager instanceof FragmentManager) {
            FragmentManager manager = ((FragmentManager) fragmentManager);
            int index = manager.getBackStackEntryCount() - 1;
            if (index >= 0) {
                FragmentManager.BackStackEntry backEntry = manager.getBackStackEntryAt(index);
                String tag = backEntry.getName();
                return (F) manager.findFragmentByTag(tag);
            }
        } else if (fragmentManager instanceof FragmentManager) {
            FragmentManager manager = ((FragmentManager) fragmentManager);
            int index = manager.getBackStackEntryCount() - 1;
            if (index >= 0) {
                FragmentManager.BackStackEntry backEntry = manager.getBackStackEntryAt(index);
                String tag = backEntry.getName();
                return (F) manager.findFragmentByTag(tag);
            }
        }
        return null;
    }

    public static void clearFragmentManagerBackStack(FragmentManager fragmentManager) {
        try {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry at once. After the state
            // is saved, this throws IllegalStateException, which is logged, and nothing is popped.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * On lookup failure it returns the literal "null", which isStringEmpty treats as empty.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "null";
        }
    }

    /**
     * Returns the lowercase hex MD5 of text, or "" when the algorithm is unavailable. A null text
     * throws NullPointerException at toCharArray.
     */
    public static String MD5(String text) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        char[] charArray = text.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int a = 0; a < charArray.length; a++) {
            byteArray[a] = (byte) charArray[a];
        }

        byte[] md5Bytes = messageDigest.digest(byteArray);

        StringBuffer hexValue = new StringBuffer();
        for (int a = 0; a < md5Bytes.length; a++) {
            // Masking with 0xff turns the signed byte into 0 to 255, so -1 becomes 255 and "ff".
            // Values below 16 get a leading zero (10 gives "0a"), so the result is always 32
            // characters.
            int val = ((int) md5Bytes[a]) & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    /**
     * The key must be present. optInt also accepts a numeric string such as "500", while a
     * non-numeric value reads as 0 and gives false. The three methods below differ only in the
     * code compared.
     */
    public static boolean isJsonCode500(JSONObject jsonObject) {
        return (jsonObject != null && jsonObject.has("code") && jsonObject.optInt("code") == 500);
    }

    public static boolean isJsonCode496(JSONObject jsonObject) {
        return (jsonObject != null && jsonObject.has("code") && jsonObject.optInt("code") == 496);
    }

    public static boolean isJsonCode495(JSONObject jsonObject) {
        return (jsonObject != null && jsonObject.has("code") && jsonObject.optInt("code") == 495);
    }

    public static boolean isJsonCode305(JSONObject jsonObject) {
        return (jsonObject != null && jsonObject.has("code") && jsonObject.optInt("code") == 305);
    }

    /**
     * Treats null, "" and the literal four-letter string "null" as empty.
     */
    public static boolean isStringEmpty(String text) {
        return text == null || text.equals("") || text.equals("null");
    }


    /**
     * Unlike isStringEmpty, null gives false. Only spaces and newlines are removed, so "" and " \n
     * " count as empty but "\t" or "\r" do not.
     */
    public static boolean isStringAllEmpty(String text) {
        return text != null && text.replace(" ", "").replace("\n", "").equals("");
    }

    /**
     * textView must be non-null.
     */
    public static boolean isStringAllEmpty(TextView textView) {
        return isStringAllEmpty(textView.getText().toString());
    }

    public static AlertDialog showAlert(Context context, String msg) {
        if (context != null) {
            return showAlert(context, msg, null);
        }
        return null;
    }

    public static AlertDialog showAlert(Context context, String msg, final DialogInterface.OnClickListener positiveListener) {
        if (context != null) {
            return showAlert(context, msg, positiveListener, null);
        }
        return null;
    }

    /**
     * The confirm button is always added. Its wrapper calls positiveListener only when one was
     * given, and either way the click closes the dialog.
     */
    public static AlertDialog showAlert(Context context, String msg, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener) {
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.AlertTitle).setMessage(msg).setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, which);
                    }
                }
            });
            // The cancel button exists only when a negative listener is given, so the inner null
            // check always passes there.
            if (negativeListener != null) {
                builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, which);
                        }
                    }
                });
            }
            // Back presses and outside touches do not close the dialog; only its buttons do.
            builder.setCancelable(false);
            // show() can throw, for example a BadTokenException when the context has no valid
            // window. In that case null is returned, the same as for a null context.
            try {
                AlertDialog dialog = builder.create();
                dialog.show();
                return dialog;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Private preferences file named "record". Setters write with apply(), which is asynchronous,
     * and getters read straight from the file.
     */
    public static SharedPreferences getRecord(Context context) {
        return context.getSharedPreferences("record", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getRecordEditor(Context context) {
        return getRecord(context).edit();
    }

    /**
     * "-1" serves as the absent value: isHave* is true whenever the stored value differs from it.
     * Storing "-1" reads as absent. putString with null removes the key, so it also reads back as
     * "-1".
     */
    public static boolean isHaveUidx(Context context) {
        return !getUidx(context).equals("-1");
    }

    public static void setUidx(Context context, String uidx) {
        getRecordEditor(context).putString("uidx", uidx).apply();
    }

    public static String getUidx(Context context) {
        return getRecord(context).getString("uidx", "-1");
    }

    public static boolean isHaveDid(Context context) {
        return !getDid(context).equals("-1");
    }

    public static void setDid(Context context, String did) {
        getRecordEditor(context).putString("did", did).apply();
    }

    public static String getDid(Context context) {
        return getRecord(context).getString("did", "-1");
    }

    public static boolean isHaveFBID(Context context) {
        return !getFBID(context).equals("-1");
    }

    public static void setFBID(Context context, String fbid) {
        getRecordEditor(context).putString("fbid", fbid).apply();
    }

    public static String getFBID(Context context) {
        return getRecord(context).getString("fbid", "-1");
    }

    public static boolean isHavePush(Context context) {
        return !getPush(context).equals("-1");
    }

    public static void setPush(Context context, String push) {
        getRecordEditor(context).putString("push_token", push).apply();
    }

    public static String getPush(Context context) {
        return getRecord(context).getString("push_token", "-1");
    }

    public static void setFirebasePush(Context context, String push) {
        getRecordEditor(context).putString("firebase_push_token", push).apply();
    }

    /**
     * This token defaults to "" rather than "-1", so the "-1" convention of the isHave checks does
     * not apply to it.
     */
    public static String getFirebasePush(Context context) {
        return getRecord(context).getString("firebase_push_token", "");
    }

    public static boolean isHaveAuth(Context context) {
        return !getAuth(context).equals("-1");
    }

    public static void setAuth(Context context, String auth) {
        getRecordEditor(context).putString("Olis_Auth", auth).apply();
    }

    public static String getAuth(Context context) {
        return getRecord(context).getString("Olis_Auth", "-1");
    }

    public static void setName(Context context, String name) {
        getRecordEditor(context).putString("name", name).apply();
    }

    public static String getName(Context context) {
        // Without a stored name, a fixed default string is returned. The email below defaults to
        // "-1" and has no isHave check.
        return getRecord(context).getString("name", "訪客");
    }

    public static void setEmail(Context context, String email) {
        getRecordEditor(context).putString("email", email).apply();
    }

    public static String getEmail(Context context) {
        return getRecord(context).getString("email", "-1");
    }

    /**
     * Masks out the size bits of screenLayout. Because the size constants run in increasing order,
     * both LARGE and XLARGE count as a tablet; SMALL, NORMAL and undefined do not.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
