/*
 * Drives the library's scratch dialog the way a host app would, on a bare FragmentActivity with
 * native graphics. The dialog is built through chained setters and shown. scratchAll then
 * dispatches synthetic finger strokes through the dialog's own window and draws one frame. The
 * tests then idle the main looper or poll until the scratch listener, the hint text or the flipped
 * form reacts. Views are checked on screen through their position in the root view.
 */
package com.jalridex.olislibrary_v3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jalridex.olislibrary_v3.view.ScratchView.OlisScratchDialog;
import com.jalridex.pts.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The library's scratch card as a caller app shows it: a finger scratches it through the dialog's window, then the flipped card's form sends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchDialogTest {
    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running the posted tasks and animations that
        // fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void assertOnScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Only the vertical bounds are checked: the view must be shown and lie fully between the
        // top and bottom of its root.
        assertTrue(view.isShown() && at[1] >= 0 && at[1] + view.getHeight() <= view.getRootView().getHeight());
    }

    /** A finger scratches the whole card through the dialog's window, then the host renders a frame. */
    private static View scratchAll(OlisScratchDialog dialog) {
        // Events go through the dialog rather than the card, so window dispatch and coordinates
        // match a real finger.
        View window = dialog.getDialog().getWindow().getDecorView();
        View card = window.findViewById(R.id.mScratchView);
        int[] at = new int[2];
        // Window coordinates, because the events are dispatched to the dialog's window.
        card.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        // One stroke per row every 40 px from y = 10: a down, moves every 20 px across the full
        // width up to the right edge, then an up.
        for (int y = 10; y < card.getHeight(); y += 40) {
            dialog.getDialog().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1] + y, 0));
            for (int x = 0; x <= card.getWidth(); x += 20)
                dialog.getDialog().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, at[0] + x, at[1] + y, 0));
            dialog.getDialog().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, at[0] + card.getWidth(), at[1] + y, 0));
        }
        // the card counts its scratched pixels in the background
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        return window;
    }

    @Test
    public void aFingerScratchesTheCardThenTheFlippedFormSendsAndTheDetailsShow() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // One-element arrays let the lambda and the anonymous class write results back.
        boolean[] enough = {false};
        String[] sent = new String[2];
        OlisScratchDialog dialog = new OlisScratchDialog()
                .setImage(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(46, 64, Bitmap.Config.ARGB_8888)), new ColorDrawable(Color.GRAY))
                .setHint("刮開看看", "填寫資料")
                .setOnScratchListener(0.5f, () -> enough[0] = true)
                .setOnSendListener("送出", new OlisScratchDialog.OnSendListener() {
                    @Override public void OnSend(String name, String phone) { sent[0] = name; sent[1] = phone; }
                    @Override public void OnSend(String name, String phone, String address, String birth) { }
                })
                .show(activity);
        // Lets the dialog finish showing before any touch.
        idle(1000);

        View window = scratchAll(dialog);
        TestServer.idleUntil(() -> enough[0]);
        assertTrue(enough[0]);

        // Marks the card as finished so the hint tap flips it to the form.
        dialog.setScratchFinal(true, true);
        window.findViewById(R.id.Hint).performClick();
        // Time for the flip animation before the form's position is checked.
        idle(3000);
        assertOnScreen(window.findViewById(R.id.EditView));
        ((TextView) window.findViewById(R.id.Detail_Edit_Name)).setText("王小明");
        ((TextView) window.findViewById(R.id.Detail_Edit_Phone)).setText("0912345678");
        window.findViewById(R.id.Send).performClick();
        // Name and phone only, so the two-argument OnSend is the one called.
        assertArrayEquals(new String[]{"王小明", "0912345678"}, sent);

        dialog.showDetailInfo("王小明", "0912345678");
        // The detail view also appears through an animation, given the same 3 s.
        idle(3000);
        assertOnScreen(window.findViewById(R.id.DetailView));
    }

    @Test
    public void aCardWithOnlyAScratchMoreHintShowsItOnceScratched() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        OlisScratchDialog dialog = new OlisScratchDialog()
                .setImage(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(46, 64, Bitmap.Config.ARGB_8888)), new ColorDrawable(Color.GRAY))
                .setHint("刮開看看", "填寫資料")
                .setScratchMore(0.3f, "再刮一點")
                .show(activity);
        idle(1000);
        TextView hint = scratchAll(dialog).findViewById(R.id.Hint);
        // The hint changes in the background after the draw, so it is polled.
        TestServer.idleUntil(() -> "再刮一點".contentEquals(hint.getText()));
        assertEquals("再刮一點", hint.getText().toString());
    }

    @Test
    public void aCardWithNoImageClosesAtOnce() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // No setImage here; shown without a card, the dialog removes itself.
        OlisScratchDialog dialog = new OlisScratchDialog().setHint("刮開看看", "填寫資料").show(activity);
        idle(1000);
        // After 1 s it is no longer attached to the activity.
        assertFalse(dialog.isAdded());
    }
}
