/*
 * A plain View that shrinks to 90% of its size while pressed and goes back to full size when
 * released; its constructors only pass their arguments to View.
 */
package com.jalridex.pts.View;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class CameraOvalView extends View {
        public CameraOvalView(Context context) {
                super(context);
        }

        public CameraOvalView(Context context, @Nullable AttributeSet attrs) {
                super(context, attrs);
        }

        public CameraOvalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
                super(context, attrs, defStyleAttr);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public CameraOvalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
                super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public void setPressed(boolean pressed){
                super.setPressed(pressed);
                // Scaling works about the view's pivot, by default its centre, and leaves the
                // layout size unchanged, so neighbouring views do not move.
                float scale = pressed ? 0.9f : 1f;
                setScaleX(scale);
                setScaleY(scale);
        }
}
