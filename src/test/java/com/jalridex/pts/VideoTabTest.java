package com.jalridex.pts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalridex.pts.Fragment.VideoDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class VideoTabTest {
    private BackendServer server;
    private MainActivity activity;
    private RecyclerView playlists;

    @Before
    public void openVideoTab() throws Exception {
        server = TestServer.start();
        activity = TestServer.startApp();
        activity.findViewById(R.id.TabBarVideo).performClick();
        playlists = activity.findViewById(R.id.VideoFragment).findViewById(R.id.RecyclerView);
        TestServer.idleUntil(() -> playlists.getAdapter() != null && playlists.getChildCount() == 2);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private RecyclerView openFirstPlaylist() throws Exception {
        playlists.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestServer.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(VideoDetailFragment.class.getName()) != null);
        RecyclerView videos = activity.getSupportFragmentManager().findFragmentByTag(VideoDetailFragment.class.getName())
                .getView().findViewById(R.id.RecyclerView);
        TestServer.idleUntil(() -> videos.getAdapter().getItemCount() == 20);
        return videos;
    }

    private void scrollToEnd(RecyclerView videos) {
        videos.smoothScrollToPosition(videos.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private long pageRequests() {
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
        TestServer.idleUntil(() -> videos.getAdapter().getItemCount() == 25);
        assertEquals(25, videos.getAdapter().getItemCount());
        assertEquals(2, pageRequests());

        scrollToEnd(videos);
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
}
