/*
 * Routes drag-and-drop calls for a View through one implementation, picked once in the static
 * initializer by whether the runtime is at least Nougat. The three public static methods forward
 * straight to IMPL. On older platforms, starting a drag uses View.startDrag, and cancelling or
 * updating the shadow does nothing. On Nougat and later, all three go through DragCompatN.
 */
package android.support.v13.view;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.support.annotation.RequiresApi;
import android.support.v4.os.BuildCompat;
import android.view.View;

import unnamed.DragCompatN;

/**
 * Helper for accessing features in {@link android.view.View}.
 */
@TargetApi(13)
@RequiresApi(13)
public class ViewCompat extends android.support.v4.view.ViewCompat {

    /**
     * Assigned exactly once, in the static block below, so it is already set before any public
     * method can read it.
     */
    static final ViewCompat.ViewCompatImpl IMPL;

    public static boolean startDragAndDrop(View v, ClipData data,
            View.DragShadowBuilder shadowBuilder, Object myLocalState, int flags) {
        return ViewCompat.IMPL.startDrag(v, data, shadowBuilder, myLocalState, flags);
    }

    public static void cancelDragAndDrop(View v) {
        ViewCompat.IMPL.cancelDrag(v);
    }

    public static void updateDragShadow(View v, View.DragShadowBuilder shadowBuilder) {
        ViewCompat.IMPL.updateShadow(v, shadowBuilder);
    }

    interface ViewCompatImpl {
        boolean startDrag(View v, ClipData data, View.DragShadowBuilder shadowBuilder,
                Object myLocalState, int flags);
        void cancelDrag(View v);
        void updateShadow(View v, View.DragShadowBuilder shadowBuilder);
    }

    static class ViewCompatBaseImpl implements ViewCompat.ViewCompatImpl {
        @Override
        public boolean startDrag(View v, ClipData data, View.DragShadowBuilder shadowBuilder,
                Object myLocalState, int flags) {
            return v.startDrag(data, shadowBuilder, myLocalState, flags);
        }
        /**
         * Left empty, so on the base implementation, cancel and shadow-update calls are silently
         * ignored and no error reaches the caller.
         */
        @Override
        public void cancelDrag(View v) {
        }
        @Override
        public void updateShadow(View v, View.DragShadowBuilder shadowBuilder) {
        }
    }

    static class ViewCompatNougatImpl
    implements ViewCompat.ViewCompatImpl {
        @Override
        public boolean startDrag(View v, ClipData data, View.DragShadowBuilder shadowBuilder,
                Object myLocalState, int flags) {
            return DragCompatN.startDragAndDrop(
                    v, data, shadowBuilder, myLocalState, flags);
        }
        @Override
        public void cancelDrag(View v) {
            DragCompatN.cancelDragAndDrop(v);
        }
        @Override
        public void updateShadow(View v, View.DragShadowBuilder shadowBuilder) {
            DragCompatN.updateDragShadow(v, shadowBuilder);
        }
    }

    static {
        // A runtime check rather than a compile-time one, so the same build picks the Nougat path
        // only on devices that report it.
        if (BuildCompat.isAtLeastN()) {
            IMPL = new ViewCompatNougatImpl();
        } else {
            IMPL = new ViewCompatBaseImpl();
        }
    }

    /**
     * Private so the class is never instantiated; it only exposes static helpers.
     */
    private ViewCompat() {
    }
}
