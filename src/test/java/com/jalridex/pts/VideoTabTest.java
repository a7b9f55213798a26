/*
 * Tests the Video tab on a copy of the sample data. Setup edits two JSON files, starts the server
 * and the app, taps the Video tab and waits for two playlist rows. openPlaylist taps a row and
 * waits for the detail list to reach its first page's size. scrollToEnd gives a smooth scroll five
 * seconds of looper time to reach the end, and pageRequests counts playlist page requests.
 * Together these check row texts, paging up to a total, the video intent, empty dates on
 * rebinding, early stop on a short page, and a single headline slide loop after view recreation.
 */
package com.jalridex.pts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.jalridex.pts.Fragment.VideoDetailFragment;
import com.jalridex.pts.Fragment.VideoFragment;
import com.jalridex.pts.Model.HeadNews;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class VideoTabTest {
    private BackendServer server;
    private MainActivity activity;
    private RecyclerView playlists;

    /** On a copy of the sample data whose second playlist has no date and counts a hidden entry (4, of which 3 are served). */
    @Before
    public void openVideoTab() throws Exception {
        File data = TestServer.copySample();
        // edit is a plain text replace, so these changes take effect only if the sample files
        // contain exactly these substrings. If they do not, nothing fails here.
        edit(data, "api/video_data.json", ",\"last_update\":\"2026-11-20\"", "");
        // Puts a totalResults of 4 ahead of the items list in the second playlist's page file.
        edit(data, "youtube/playlist_PLdocview.json", "{\"items\":", "{\"totalResults\":4,\"items\":");
        server = TestServer.start(data);
        activity = TestServer.startApp();
        activity.findViewById(R.id.TabBarVideo).performClick();
        playlists = activity.findViewById(R.id.VideoFragment).findViewById(R.id.RecyclerView);
        // No idle follows the tab click; idleUntil drains the looper until both playlist rows are
        // laid out.
        TestServer.idleUntil(() -> playlists.getAdapter() != null && playlists.getChildCount() == 2);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void edit(File data, String file, String from, String to) throws Exception {
        Path path = new File(data, "app.broadcaster.example/" + file).toPath();
        Files.write(path, new String(Files.readAllBytes(path), StandardCharsets.UTF_8).replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    private static String text(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the position
        // must be on screen.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private RecyclerView openFirstPlaylist() throws Exception {
        // The first playlist loads a first page of 20 videos.
        return openPlaylist(0, 20);
    }

    private RecyclerView openPlaylist(int position, int firstPage) throws Exception {
        playlists.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestServer.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(VideoDetailFragment.class.getName()) != null);
        RecyclerView videos = activity.getSupportFragmentManager().findFragmentByTag(VideoDetailFragment.class.getName())
                .getView().findViewById(R.id.RecyclerView);
        // Returns only once the first page is in, so later request counts start from one.
        TestServer.idleUntil(() -> videos.getAdapter().getItemCount() == firstPage);
        return videos;
    }

    private void scrollToEnd(RecyclerView videos) {
        videos.smoothScrollToPosition(videos.getAdapter().getItemCount() - 1);
        // idleFor advances the looper clock, letting the smooth scroll's frames run so the list's
        // end can trigger the next page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private long pageRequests() {
        // Counts every request since this test's server started whose text contains
        // "playlistItems".
        return server.requests.stream().filter(r -> r.contains("playlistItems")).count();
    }

    @Test
    public void tabListsThePlaylists() {
        assertEquals(2, playlists.getAdapter().getItemCount());
        assertEquals("山海之間", text(playlists, 0, R.id.Title));
        assertEquals("25 部影片", text(playlists, 0, R.id.Total));
        assertEquals("最後更新於 2026.12.8", text(playlists, 0, R.id.LastUpdate));
        assertEquals("紀錄片時間", text(playlists, 1, R.id.Title));
    }

    @Test
    public void playlistOpensWithHeaderAndPagesUpToTheTotal() throws Exception {
        RecyclerView videos = openFirstPlaylist();
        View detail = activity.getSupportFragmentManager().findFragmentByTag(VideoDetailFragment.class.getName()).getView();
        assertEquals("山海之間", ((TextView) detail.findViewById(R.id.TopLayout).findViewById(R.id.Title)).getText().toString());
        assertEquals("最後更新於 2026.12.8", ((TextView) detail.findViewById(R.id.TopLayout).findViewById(R.id.LastUpdate)).getText().toString());
        assertEquals("山海之間 第25集 島嶼未來", text(videos, 0, R.id.Title));
        assertEquals("2026.12.8", text(videos, 0, R.id.Date));
        assertEquals(1, pageRequests());

        scrollToEnd(videos);
        // 20 from the first page plus 5 from the second reaches the total of 25, after a second
        // request.
        TestServer.idleUntil(() -> videos.getAdapter().getItemCount() == 25);
        assertEquals(25, videos.getAdapter().getItemCount());
        assertEquals(2, pageRequests());

        scrollToEnd(videos);
        // The sleep and idle give any third request time to arrive. A count still at 2 shows
        // paging stopped at the total.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pageRequests());
        assertEquals(25, videos.getAdapter().getItemCount());
    }

    @Test
    public void videoTapStartsTheVideoScreenWithItsId() throws Exception {
        RecyclerView videos = openFirstPlaylist();
        videos.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("isl24", started.getStringExtra("videoid"));
    }

    @Test
    public void playlistWithoutDateShowsNoneInARecycledRowAndOpens() throws Exception {
        // A fresh holder bound to playlist 0 and then playlist 1 acts as a recycled row, so the
        // date text set for row 0 must be cleared for row 1.
        RecyclerView.ViewHolder row = playlists.getAdapter().createViewHolder(playlists, 0);
        playlists.getAdapter().bindViewHolder(row, 0);
        playlists.getAdapter().bindViewHolder(row, 1);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.LastUpdate)).getText().toString());

        // The second playlist serves 3 videos on its first page.
        openPlaylist(1, 3);
        View detail = activity.getSupportFragmentManager().findFragmentByTag(VideoDetailFragment.class.getName()).getView();
        assertEquals("", ((TextView) detail.findViewById(R.id.TopLayout).findViewById(R.id.LastUpdate)).getText().toString());
    }

    @Test
    public void lastPageShortOfTheReportedTotalEndsThePaging() throws Exception {
        // The file reports 4 results but serves 3. After scrolling to the end, one request and 3
        // items show a short page ends paging.
        RecyclerView videos = openPlaylist(1, 3);
        scrollToEnd(videos);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pageRequests());
        assertEquals(3, videos.getAdapter().getItemCount());
    }

    @Test
    public void recreatedViewRunsOneHeadlineSlideLoop() throws Exception {
        FragmentManager fragments = activity.getSupportFragmentManager();
        VideoFragment video = (VideoFragment) fragments.findFragmentByTag(VideoFragment.class.getName());
        // Detaching and reattaching destroys and recreates the fragment's view while the same
        // VideoFragment instance stays.
        fragments.beginTransaction().detach(video).commitNow();
        fragments.beginTransaction().attach(video).commitNow();
        // MainActivity hands the headlines over as it does at start; three pages of the sample's one.
        JSONObject basic = new JSONObject(new String(Files.readAllBytes(new File("sample/app.broadcaster.example/api/basic_data.json").toPath()), StandardCharsets.UTF_8));
        // Gson maps the first video_news entry of basic_data into a HeadNews.
        HeadNews headline = new Gson().fromJson(basic.getJSONObject("data").getJSONArray("video_news").getJSONObject(0).toString(), HeadNews.class);
        video.setHeadNews(new ArrayList<>(Collections.nCopies(3, headline)));

        // After four seconds of looper time the pager must sit at item 1. The test reads one step
        // as one slide loop running, not one left from the old view plus a new one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, ((ViewPager) video.getView().findViewById(R.id.VideoHeadNewsViewPager)).getCurrentItem());
    }
}
