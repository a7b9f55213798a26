/*
 * Pins down library rules that the app's screens build on. These are time formatting and parsing
 * in GMT+8, scaling of design pixels to the screen width, the "record" shared preferences, and the
 * check of response codes. The qualifiers fix a 1080 px wide screen so the scaling numbers are
 * exact. The time zone set by GlobalTimeTool is static, so the one test that changes it restores
 * it in finally.
 */
package com.jalridex.olislibrary_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.jalridex.olislibrary_v3.tool.GlobalTimeTool;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.olislibrary_v3.tool.OlisNumber;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The library rules the app's screens rest on: GMT+8 times, design-px scaling, the "record" preferences, response codes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // 1080 x 1920 px
public class ToolsTest {
    /**
     * Robolectric gives each test a fresh application, so the preference defaults hold at the
     * start of each test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void timesAreFormattedAndParsedInGmt8() {
        long instant = 1577896200000L; // 2020-01-01 16:30 UTC
        // 16:30 UTC is 00:30 on the next day in GMT+8, so both the date and the time roll over.
        assertEquals("2020-01-02 00:30:00", GlobalTimeTool.getGlobalTime(instant));
        assertEquals("2020-01-02", GlobalTimeTool.getGlobalTime_date(instant));
        assertEquals("00:30", GlobalTimeTool.getGlobalTime_time(instant));
        assertEquals(instant, GlobalTimeTool.getGlobalTimeDate("2020-01-02 00:30:00").getTime());
        // whole seconds only
        assertEquals(instant, GlobalTimeTool.getGlobalTimeDate(instant + 999).getTime());
        // Slashes do not match the expected pattern, so parsing gives null instead of throwing.
        assertNull(GlobalTimeTool.getGlobalTimeDate("2020/01/02"));
    }

    @Test
    public void timeTextIsReformattedAndTimesOfDayParsed() {
        long instant = 1577896200000L; // 2020-01-02 00:30 in GMT+8
        assertEquals("2020-01-02 00:30:00", GlobalTimeTool.getGlobalTime("2020-01-02 00:30:00"));
        assertEquals("00:30", GlobalTimeTool.getGlobalTime_time("2020-01-02 00:30:00"));
        assertEquals("2020-01-02", GlobalTimeTool.getGlobalTime_date("2020-01-02 00:30:00"));
        assertEquals("2020-01-02 00:30:00.123", GlobalTimeTool.getGlobalTimesss(instant + 123));
        // 00:30 on the epoch day in GMT+8
        assertEquals(-27000000L, GlobalTimeTool.getGlobalTimeDate_time(instant).getTime());
        // Empty text still yields a Date, not null.
        assertNotNull(GlobalTimeTool.getGlobalTimeDate_time(""));
    }

    @Test
    public void aNewZoneTakesEffectOnTheNextCall() {
        long instant = 1577896200000L; // 2020-01-01 16:30 UTC
        // A call before the change shows that an earlier use does not pin the old zone.
        GlobalTimeTool.getGlobalTime(instant);
        GlobalTimeTool.setTimeZone("GMT");
        try {
            // In GMT the date starts 16.5 h before the instant: 1577896200000 - 59400000 =
            // 1577836800000.
            assertEquals(1577836800000L, GlobalTimeTool.getGlobalTimeDate_date(instant).getTime()); // 2020-01-01 00:00 UTC
            assertEquals(instant, GlobalTimeTool.getGlobalTimeDatesss("2020-01-01 16:30:00").getTime());
        } finally {
            // Restores the default so later tests in the same JVM see GMT+8 again.
            GlobalTimeTool.setTimeZone("GMT+8:00");
        }
    }

    @Test
    public void designPixelsScaleByScreenWidth() {
        // The design canvas is 375 x 667; the screen is 1080 x 1920.
        OlisNumber.init(context, 375f, 667f, true);
        assertEquals(1080, OlisNumber.getScreenWidth());
        assertEquals(288, OlisNumber.getPX(100));   // 100 * 1080 / 375
        // 1920 / 667 ≈ 2.879 is below 1080 / 375 = 2.88, so 100 gives 287.9, truncated to 287.
        assertEquals(287, OlisNumber.getRPX(100));  // the smaller ratio, 1920 / 667

        FrameLayout root = new FrameLayout(context);
        TextView text = new TextView(context);
        text.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 10);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftMargin = 10;
        root.addView(text, params);
        TextView fixed = new TextView(context);
        fixed.setTag("null");
        root.addView(fixed, new FrameLayout.LayoutParams(100, 50));

        JAVATool.initViewGroupFromXML(root);
        // Without the guard a second pass would scale 288 again to 829.
        JAVATool.initViewGroupFromXML(root); // a second pass leaves scaled views alone

        assertEquals(288, text.getLayoutParams().width);
        // MATCH_PARENT is a negative constant and must pass through unscaled.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, text.getLayoutParams().height);
        // 10 × 2.88 = 28.8, truncated to 28, like the width.
        assertEquals(28, params.leftMargin);
        // Text size in px follows the same width ratio.
        assertEquals(28f, text.getTextSize(), 0f);
        assertEquals(100, fixed.getLayoutParams().width); // tag "null" keeps its size
    }

    @Test
    public void fragmentOfAShownClassIsAddedWhenTheCheckIsOff() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        root.setId(View.generateViewId());
        activity.setContentView(root);
        FragmentManager manager = activity.getSupportFragmentManager();
        for (int i = 0; i < 2; i++) {
            // The final false turns off the shown-class check, so the same Fragment class is added
            // twice.
            JAVATool.addFragmentAddToBackStack(manager, root.getId(), new Fragment(), -1, -1, -1, -1, false);
            manager.executePendingTransactions();
        }
        // Both transactions went through, one per loop pass.
        assertEquals(2, manager.getFragments().size());
    }

    @Test
    public void recordPreferencesAndResponseCodes() throws Exception {
        // Defaults before anything is saved: did is "-1", which isHaveDid counts as absent, and
        // the push token is empty.
        assertEquals("-1", JAVATool.getDid(context));
        assertFalse(JAVATool.isHaveDid(context));
        assertEquals("", JAVATool.getFirebasePush(context));

        JAVATool.setDid(context, "7");
        JAVATool.setFirebasePush(context, "token");
        assertTrue(JAVATool.isHaveDid(context));
        // The device id is stored under "did" in the record preferences.
        assertEquals("7", JAVATool.getRecord(context).getString("did", null));
        assertEquals("token", JAVATool.getFirebasePush(context));

        assertTrue(JAVATool.isJsonCode500(new JSONObject("{\"code\":500,\"data\":{}}")));
        // A code sent as the string "500" counts too.
        assertTrue(JAVATool.isJsonCode500(new JSONObject("{\"code\":\"500\"}")));
        assertFalse(JAVATool.isJsonCode500(new JSONObject("{\"code\":200}")));
        assertFalse(JAVATool.isJsonCode500(new JSONObject("{\"data\":{}}")));
        // Null JSON or a missing code is false, not an exception.
        assertFalse(JAVATool.isJsonCode500(null));
    }
}
