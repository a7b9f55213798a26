package com.jalridex.olislibrary_v3.view.DialogFragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;

/**
 * Base of the library's animated dialogs. Subclasses inflate their own view, set a DialogListener
 * and then call super.onCreateView, which builds DialogSpring, calls initSpring and drives the
 * spring from 0 (closed) to 1 (open); the listener maps the spring value onto its views.
 * Dismissing drives the spring back to 0 and the dialog goes away once it rests there; the back
 * key is handed to onKeyBack.
 */
public class OlisDialogFragment extends DialogFragment {
    /**
     * Null until onCreateView builds it, so setSpringConfig only works after that.
     */
    public Spring DialogSpring;
    private DialogListener dialogListener;

    /**
     * Failures such as showing after the activity saved its state are printed, and the dialog is
     * then not shown.
     */
    public void show(FragmentActivity activity, String tag) {
        try {
            show(activity.getSupportFragmentManager().beginTransaction(), tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDialogListener(DialogListener listener) {
        dialogListener = listener;
    }

    public void setSpringConfig(double tension, double friction) {
        DialogSpring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(tension, friction));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogSpring = SpringSystem.create().createSpring().addListener(new SpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                if (dialogListener != null) dialogListener.onSpringUpdate(spring);
            }

            @Override
            public void onSpringAtRest(Spring spring) {
                if (dialogListener != null) dialogListener.onSpringAtRest(spring);
                // End value 0 means closing. The dialog is removed only after the listener has
                // seen the rest state. Super is called because this class's override would see end
                // value 0 and do nothing.
                if (spring.getEndValue() == 0) {
                    OlisDialogFragment.super.dismissAllowingStateLoss();
                }
            }

            @Override
            public void onSpringActivate(Spring spring) {
            }

            @Override
            public void onSpringEndStateChange(Spring spring) {
                if (dialogListener != null) dialogListener.onSpringEndStateChange(spring);
            }
        });
        // initSpring runs before setEndValue(1), so the listener's views are ready for the first
        // update.
        if (dialogListener != null) dialogListener.initSpring();

        // getDialog() is only non-null while the fragment is shown as a dialog.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP && dialogListener != null) {
                        dialogListener.onKeyBack();
                    }
                    // Back is consumed on both down and up, so the dialog's own cancel never runs.
                    // onKeyBack fires once, on up.
                    return true;
                }
                return false;
            }
        });

        // The spring starts at 0, so this animates the opening.
        DialogSpring.setEndValue(1);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Without removing the listeners, a spring coming to rest after the view is gone would
        // still reach the listener and dismiss.
        if (DialogSpring != null) DialogSpring.removeAllListeners();
        super.onDestroyView();
    }

    @Override
    public void dismiss() {
        // Plain dismiss also closes through the spring.
        dismissAllowingStateLoss();
    }

    /**
     * Closes through the spring; calls while it is already heading to 0 are ignored.
     */
    @Override
    public void dismissAllowingStateLoss() {
        // With no spring yet, or a fragment that is not added, there is nothing to animate, so the
        // dialog closes at once.
        if (DialogSpring == null || !isAdded()) {
            super.dismissAllowingStateLoss();
        } else if (DialogSpring.getEndValue() != 0) {
            DialogSpring.setEndValue(0);
        }
    }

    public interface DialogListener {
        void initSpring();

        void onSpringUpdate(Spring spring);

        void onSpringEndStateChange(Spring spring);

        void onSpringAtRest(Spring spring);

        void onKeyBack();
    }
}
