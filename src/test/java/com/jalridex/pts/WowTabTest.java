/*
 * Tests the Wow tab through MainActivity, with a fresh server and app for each test. moduleList
 * taps the tab and waits for two module rows. openTea waits past the click interval, opens the
 * second module and returns its detail view. dialog waits for a fragment tagged with its class
 * name to exist and have a view. The tests read titles, image URL, background colour and the
 * module_detail POST, then drive the video pager and its indicator, the link list, the point page
 * with the device token, the cast grid with an actor page, and the plot text.
 */
package com.jalridex.pts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.pts.Dialog.ActorDetailDialog;
import com.jalridex.pts.Dialog.ActorDialog;
import com.jalridex.pts.Dialog.StoreDialog;
import com.jalridex.pts.Dialog.WebViewDialog;
import com.jalridex.pts.Fragment.WowDetailFragment;
import com.jalridex.pts.Fragment.WowFragment;
import com.jalridex.pts.View.CirclePageIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.BackendServer;

/** The Wow tab through MainActivity, on the sample module list and the "tea" module's detail. */
@RunWith(RobolectricTestRunner.class)
public class WowTabTest {
    /**
     * Base address of the tea module's pages; the link and point checks expect URLs under it.
     */
    private static final String TEA = "https://app.broadcaster.example/wow/tea/";
    private BackendServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        activity = TestServer.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Fragment fragment(Class<?> type) {
        // Fragments are found by a tag equal to their class name, so this finds only fragments the
        // app added with that tag.
        return activity.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    /** Taps the Wow tab and waits for the module list's rows. */
    private RecyclerView moduleList() throws Exception {
        activity.findViewById(R.id.TabBarWow).performClick();
        RecyclerView list = fragment(WowFragment.class).getView().findViewById(R.id.RecyclerView);
        // Waits for two child views, the number of modules in the sample list.
        TestServer.idleUntil(() -> list.getChildCount() == 2);
        return list;
    }

    /** Opens the second module ("tea") from the list and returns its page. */
    private View openTea() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past OnSingleClickListener's interval
        // Child 1 is the second module, "tea".
        moduleList().getChildAt(1).performClick();
        TestServer.idleUntil(() -> fragment(WowDetailFragment.class) != null);
        return fragment(WowDetailFragment.class).getView();
    }

    private <T extends Fragment> T dialog(Class<T> type) throws Exception {
        // Waits until the fragment exists and has created its view, so callers can search the view
        // at once.
        TestServer.idleUntil(() -> fragment(type) != null && fragment(type).getView() != null);
        return type.cast(fragment(type));
    }

    private String webDialogUrl() throws Exception {
        return dialog(WebViewDialog.class).getArguments().getString("url");
    }

    @Test
    public void tabListsTheModulesAndATapOpensThatModulesPage() throws Exception {
        RecyclerView list = moduleList();
        // Child 3 is "wow" in Start's tab-name table.
        assertEquals(3, activity.mViewFlipper.getDisplayedChild());
        assertEquals("山海之間", ((TextView) list.getChildAt(0).findViewById(R.id.Title)).getText().toString());
        assertEquals("山城茶事", ((TextView) list.getChildAt(1).findViewById(R.id.Title)).getText().toString());
        // The image URL is checked by searching the text of the drawee's controller.
        assertTrue(String.valueOf(((SimpleDraweeView) list.getChildAt(1).findViewById(R.id.Image)).getController())
                .contains("https://app.broadcaster.example/img/wow/tea.jpg"));

        View page = openTea();
        // The module's colour must reach the page background as an opaque ColorDrawable.
        assertEquals(0xFF1B3A5C, ((ColorDrawable) page.findViewById(R.id.BackColor).getBackground()).getColor());
        assertTrue(server.requests.contains("POST app.broadcaster.example/api/module_detail"));
    }

    @Test
    public void videoPagerAndIndicatorFollowTheModulesVideos() throws Exception {
        View page = openTea();
        ViewPager pager = page.findViewById(R.id.ViewPager);
        CirclePageIndicator indicator = page.findViewById(R.id.CirclePageIndicator);
        assertEquals(3, pager.getAdapter().getCount());
        // instantiateItem returns the page's fragment, whose view holds that video's caption.
        View first = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        assertEquals("山城茶事 第一集 精彩片段", ((TextView) first.findViewById(R.id.Text)).getText().toString());
        // Before any slide, the filled dot sits over page 0.
        assertEquals(0, filledDot(indicator));

        // Three seconds of looper time trigger the pager's move to item 1. The indicator follows
        // only once the scroll has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, pager.getCurrentItem());
        for (int frame = 0; frame < 60; frame++) { // the host's frames, which run the slide to the page
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // computeScroll steps the pager's scroller. Sixty 16 ms frames give it about a second
            // to settle on the page.
            pager.computeScroll();
        }
        assertEquals(1, filledDot(indicator));

        ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView().performClick();
        // Tapping page 1 starts the video screen with that page's video id.
        assertEquals("teaBehind02", shadowOf(activity).getNextStartedActivity().getStringExtra("videoid"));
    }

    /** Draws the indicator and returns the index of the page dot under the filled (white) dot. */
    private static int filledDot(CirclePageIndicator indicator) {
        // A plain Canvas is enough: ShadowCanvas records each circle drawn on it.
        Canvas canvas = new Canvas();
        indicator.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        int count = drawn.getCirclePaintHistoryCount();
        assertEquals(4, count); // three page dots, then the filled one
        float x = drawn.getDrawnCircle(count - 1).centerX;
        // The filled dot is matched to a page dot by equal centre x. The result is -1 if none
        // matches.
        for (int i = 0; i < count - 1; i++) if (drawn.getDrawnCircle(i).centerX == x) return i;
        return -1;
    }

    @Test
    public void linkListsTheTitlesAndOpensTheChosenOne() throws Exception {
        openTea().findViewById(R.id.Link).performClick();
        ListView titles = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("官方網站", titles.getAdapter().getItem(0));
        assertEquals("線上看全集", titles.getAdapter().getItem(1));
        // Clicks list position 1, the second title, which must open the web dialog on the episodes
        // address.
        titles.performItemClick(null, 1, 1);
        assertEquals(TEA + "episodes", webDialogUrl());
    }

    @Test
    public void pointOpensTheWebDialogWithTheDeviceToken() throws Exception {
        View page = openTea();
        // The point URL includes the device token from basic data, so the tap waits until
        // "device_tk" is stored.
        TestServer.idleUntil(() -> !JAVATool.getRecord(activity).getString("device_tk", "").isEmpty()); // Basic_data's token
        page.findViewById(R.id.Point).performClick();
        assertEquals(TEA + "point?did=tk-sample-1", webDialogUrl());
    }

    @Test
    public void actorOpensTheCastGridAndATapTheActorsPage() throws Exception {
        openTea().findViewById(R.id.Actor).performClick();
        RecyclerView grid = dialog(ActorDialog.class).getView().findViewById(R.id.RecyclerView);
        // Waits for three cast cards; card 1's role text is checked before it is tapped.
        TestServer.idleUntil(() -> grid.getChildCount() == 3);
        assertEquals("飾 劉坤", ((TextView) grid.getChildAt(1).findViewById(R.id.Actor)).getText().toString());
        // The same one-second wait as in openTea, so the tap lands past the single-click interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.getChildAt(1).performClick();
        View actor = dialog(ActorDetailDialog.class).getView();
        assertEquals("陳子謙", ((TextView) actor.findViewById(R.id.Name)).getText().toString());
        assertEquals("留學歸國的技師，想讓老茶廠換上新機器。", ((TextView) actor.findViewById(R.id.Desc)).getText().toString());
    }

    @Test
    public void storeShowsThePlot() throws Exception {
        openTea().findViewById(R.id.Store).performClick();
        TextView content = dialog(StoreDialog.class).getView().findViewById(R.id.Content);
        // Only the start of the plot text is compared.
        assertTrue(content.getText().toString().startsWith("一九五〇年代的北埔"));
    }
}
