/*
 * Checks MainActivity's start-up and navigation against a local backend. The tests cover the basic
 * data it stores, tab switching with the banner's margin, back handling of an added page, and the
 * error dialog shown when no backend runs. Each test starts its own server and stops it in a
 * finally block, so a failed assertion still frees it. startLoaded treats the headline pager
 * getting an adapter as the point where start-up loading is done.
 */
package com.jalridex.pts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.pts.Fragment.HeadNewsDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static ViewPager headlines(MainActivity activity) {
        return activity.findViewById(R.id.HeadNewsViewPager);
    }

    private static MainActivity startLoaded() throws Exception {
        MainActivity activity = TestServer.startApp();
        // The adapter is set asynchronously after start-up, so assertions on headlines wait for
        // it.
        TestServer.idleUntil(() -> headlines(activity).getAdapter() != null);
        return activity;
    }

    @Test
    public void startsOnTheNewsTabWithTheBackendsHeadlinesAndStoresBasicData() throws Exception {
        BackendServer server = TestServer.start();
        try {
            MainActivity activity = startLoaded();
            // Child 0 of the flipper is the news page. Later tests map child 1 to the Program tab
            // and child 3 to Wow.
            assertEquals(0, activity.mViewFlipper.getDisplayedChild());
            assertTrue(activity.findViewById(R.id.TabBarNews).isSelected());
            assertEquals(2, headlines(activity).getAdapter().getCount());
            // These four values come from the backend's basic data and are read back from the
            // app's stored record.
            SharedPreferences record = JAVATool.getRecord(activity);
            assertEquals("0226301234", record.getString("tel", ""));
            assertEquals("https://www.broadcaster.example/", record.getString("url", ""));
            assertEquals("https://www.broadcaster.example/visit", record.getString("visit", ""));
            assertEquals("tk-sample-1", record.getString("device_tk", ""));
            // The device id and the first tracking event arrive after loading, so both are awaited
            // before the assertions.
            TestServer.idleUntil(() -> JAVATool.isHaveDid(activity) && !server.events.isEmpty());
            assertEquals("1", JAVATool.getDid(activity));
            assertEquals("topnewsshow", server.events.get(0).get("event"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void anEmptyDeviceTokenKeepsTheStoredOne() throws Exception {
        File data = TestServer.copySample();
        Path basic = new File(data, "app.broadcaster.example/api/basic_data.json").toPath();
        // The token is removed from the copied basic data, so the backend answers with an empty
        // token.
        Files.write(basic, new String(Files.readAllBytes(basic), "UTF-8").replace("tk-sample-1", "").getBytes("UTF-8"));
        // commit writes synchronously, so the old token is stored before the app starts and reads
        // it.
        JAVATool.getRecordEditor(RuntimeEnvironment.getApplication()).putString("device_tk", "tk-old").commit();
        BackendServer server = TestServer.start(data);
        try {
            MainActivity activity = startLoaded();
            // The old token survives while tel is still updated, which shows the rest of the basic
            // data was applied.
            assertEquals("tk-old", JAVATool.getRecord(activity).getString("device_tk", ""));
            assertEquals("0226301234", JAVATool.getRecord(activity).getString("tel", ""));
        } finally {
            server.stop();
        }
    }

    @Test
    public void tabsShowTheirPageAndTheBannerHidesOnlyOnTheProgramTab() throws Exception {
        BackendServer server = TestServer.start();
        try {
            MainActivity activity = startLoaded();
            // The same LayoutParams object is later changed by the app, so polling ad.bottomMargin
            // observes those changes.
            RelativeLayout.LayoutParams ad = (RelativeLayout.LayoutParams) activity.mAdView.getLayoutParams();
            ad.height = 50; // no ad arrives on this host, so the banner is given a height
            activity.mAdView.requestLayout();
            activity.findViewById(R.id.TabBarProgram).performClick();
            // On the Program tab the margin becomes minus the banner's height, here 50 → -50,
            // pushing it out of view.
            TestServer.idleUntil(() -> ad.bottomMargin == -50);
            assertEquals(1, activity.mViewFlipper.getDisplayedChild());
            assertTrue(activity.findViewById(R.id.TabBarProgram).isSelected());
            assertFalse(activity.findViewById(R.id.TabBarNews).isSelected());
            assertEquals(-50, ad.bottomMargin);
            activity.findViewById(R.id.TabBarWow).performClick();
            // Leaving the Program tab for Wow puts the margin back to 0.
            TestServer.idleUntil(() -> ad.bottomMargin == 0);
            assertEquals(3, activity.mViewFlipper.getDisplayedChild());
            assertEquals(0, ad.bottomMargin);
        } finally {
            server.stop();
        }
    }

    @Test
    public void backPopsAnAddedPageThenLeaves() throws Exception {
        BackendServer server = TestServer.start();
        try {
            MainActivity activity = startLoaded();
            ViewPager pager = headlines(activity);
            View page = null;
            // ViewPager keeps only some pages as children, so the headline is found by title
            // rather than by index. If no child matches, page stays null and the click below
            // throws.
            for (int i = 0; i < pager.getChildCount(); i++)
                if ("颱風外圍環流影響 北部午後防豪雨".equals(((TextView) pager.getChildAt(i).findViewById(R.id.Title)).getText().toString()))
                    page = pager.getChildAt(i);
            page.findViewById(R.id.Image).performClick();
            // Tapping the headline's image adds a detail fragment on the back stack, giving an
            // entry count of 1.
            TestServer.idleUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 1);
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(HeadNewsDetailFragment.class.getName()));
            // The first back press only pops the page, so the activity keeps running. The second,
            // with an empty stack, finishes it.
            activity.onBackPressed();
            TestServer.idleUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
            assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
            assertFalse(activity.isFinishing());
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void anUnreachableBackendShowsTheErrorDialog() throws Exception {
        // No server is started here, so every backend request fails.
        MainActivity activity = TestServer.startApp();
        // The error dialog appears asynchronously after the failed request.
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("無法偵測到網路連線！", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
