/*
 * Wraps an inflated layout holding an image, a scratch overlay and a progress bar. The constructor
 * finds the three children and gives them one size. setImageBitmap shows the image, hides the
 * progress bar and makes a tap open the url in a web dialog. The scratch setters forward to
 * ScratchView only when their input passes a check.
 */
package com.jalridex.olislibrary_v3.view.ScratchView;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.jalridex.olislibrary_v3.R;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.olislibrary_v3.view.DialogFragment.WebViewDialog;

public class ScratchViewTool {
    private final FragmentActivity activity;
    public ImageView Image;
    public ScratchView mScratchView;
    public ProgressBar mProgressBar;
    public View view;

    /**
     * The view must contain children with the ids Image, mScratchView and ProgressBar that already
     * have layout params, since applySize reads them at once.
     */
    public ScratchViewTool(FragmentActivity activity, View view, int width, int height){
        this.activity=activity;
        this.view=view;
        this.Image=this.view.findViewById(R.id.Image);
        this.mScratchView=this.view.findViewById(R.id.mScratchView);
        this.mProgressBar=this.view.findViewById(R.id.ProgressBar);
        applySize(width, height);
    }
    private void applySize(int width, int height){
        ViewGroup.LayoutParams Image_params=Image.getLayoutParams();
        ViewGroup.LayoutParams mScratchView_params=mScratchView.getLayoutParams();
        ViewGroup.LayoutParams mProgressBar_params=mProgressBar.getLayoutParams();
        // Edits the existing LayoutParams objects in place, so the chained assignments give all
        // three views the same size, e.g. 300 by 200 each.
        mProgressBar_params.width=mScratchView_params.width=Image_params.width=width;
        mProgressBar_params.height=mScratchView_params.height=Image_params.height=height;
    }
    public void setImageBitmap(Bitmap bitmap, String url){
        this.Image.setImageBitmap(bitmap);
        this.mProgressBar.setVisibility(View.GONE);
        this.Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on an image whose url is empty does nothing.
                if(!JAVATool.isStringEmpty(url)){
                    WebViewDialog.showInstance(activity, 0xff4dd0e1, url,"", false);
                }
            }
        });

    }
    public void setScratchSurfaceDrawable(Drawable drawable){
        // A null drawable is ignored and the current surface stays.
        if(drawable!=null)this.mScratchView.setScratchSurfaceDrawable(drawable);
    }

    public void setOnScratchMoreListener(float percent, ScratchView.OnScratchMoreListener onScratchMoreListener){
        // A percent of zero or less drops the listener without registering it, so no callback ever
        // arrives.
        if(percent>0)this.mScratchView.setOnScratchMoreListener(percent, onScratchMoreListener);
    }

    public void setOnScratchListener(float percent, ScratchView.OnScratchListener onScratchListener){
        if(percent>0)this.mScratchView.setOnScratchListener(percent, onScratchListener);
    }
}
