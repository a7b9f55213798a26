/*
 * Exercises the news tab against a copied sample whose breaking-news feed is rewritten on every
 * run. setUp writes an item-less file for the current day and a copy of category 5's feed for the
 * previous day, so 即時新聞 must fall back one day. The helpers find category and headline pages among
 * NewsFragment's child fragments, wait until rows carry titles, and open an article from the 政治
 * list. The tests cover category lists, the fallback and its failure, rebuilding and re-creating
 * the tab, article share and video, and a web headline.
 */
package com.jalridex.pts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalridex.olislibrary_v3.tool.GlobalTimeTool;
import com.jalridex.pts.Dialog.WebViewDialog;
import com.jalridex.pts.Fragment.NewsDetailFragment;
import com.jalridex.pts.Fragment.NewsFragment;
import com.jalridex.pts.Fragment.ReadKindSettingFragment;
import com.jalridex.pts.Page.HeadNewsPage;
import com.jalridex.pts.Page.NewsDetailPage;
import com.jalridex.pts.Page.NewsPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import backend.BackendServer;

/** The news tab: category lists from the feeds, an article and its share/video, a web headline. */
@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {
    private BackendServer server;
    private MainActivity activity;
    /**
     * The previous day's feed file. breakingNewsKeepsItsEmptyRowWhenYesterdaysFileIsNoFeed
     * overwrites it.
     */
    private File yesterday;

    @Before
    public void setUp() throws Exception {
        File data = TestServer.copySample();
        // 即時新聞 reads the file named by today's date: today's has no item, yesterday's has two
        Calendar day = Calendar.getInstance();
        // The day comes from GlobalTimeTool, the same tool yyyyMMdd formats with, so the file
        // names follow one clock.
        day.setTime(GlobalTimeTool.getGlobalTimeDate(-1L));
        File xml = new File(data, "news.broadcaster.example/xml");
        // The current day's file has an updated element but no item, which forces the fallback.
        Files.write(new File(xml, "news_" + yyyyMMdd(day) + ".xml").toPath(),
                ("<xml><updated>" + yyyyMMdd(day) + "</updated></xml>").getBytes(StandardCharsets.UTF_8));
        // Calendar.add adjusts the higher fields, so stepping back one day also crosses month and
        // year ends.
        day.add(Calendar.DAY_OF_YEAR, -1);
        yesterday = new File(xml, "news_" + yyyyMMdd(day) + ".xml");
        // REPLACE_EXISTING overwrites any sample file already under that name.
        Files.copy(new File(xml, "news_cate_5.xml").toPath(), yesterday.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The server starts only after both feed files are written, and the app only after the
        // server.
        server = TestServer.start(data);
        activity = TestServer.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void categoryListsItemsWithTitleAndCategoryAndRssKeepsAll() throws Exception {
        tapTab("政治");
        assertEquals(Arrays.asList("立法院三讀通過明年度總預算", "地方選舉登記首日 參選人踴躍"), titles("政治"));
        tapTab("PEOPO");
        assertEquals(Arrays.asList("社區菜園開張 鄰里一起種菜", "河堤淨灘 撿回兩百公斤垃圾"), titles("PEOPO"));
    }

    @Test
    public void breakingNewsFallsBackToYesterdaysFile() throws Exception {
        assertEquals(Arrays.asList("冬至將至 湯圓買氣升溫", "寒流來襲 注意保暖"), titles("即時新聞"));
    }

    @Test
    public void breakingNewsKeepsItsEmptyRowWhenYesterdaysFileIsNoFeed() throws Exception {
        // The first load must finish before the feed is broken, so its request is counted among
        // the two awaited below.
        titles("即時新聞");
        Files.write(yesterday.toPath(), "<html><body>維護中</body></html>".getBytes(StandardCharsets.UTF_8));
        rebuildNewsTab();
        // Waiting for a second request to the fallback file shows the rebuilt tab fetched it
        // again.
        TestServer.idleUntil(() -> server.requests.stream().filter(r -> r.endsWith(yesterday.getName())).count() == 2);
        // The sleep lets work on other threads post to the main looper before idle drains it.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) page("即時新聞").getView();
        // A broken fallback leaves a single row whose Empty view is visible, not an empty list.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.Empty).getVisibility());
    }

    @Test
    public void theTabCanBeRebuiltWhileTheHeaderSnapsBack() throws Exception {
        titles("即時新聞");
        NewsFragment old = newsFragment();
        old.onScrollIdle(); // a list came to rest, so every page animates the header back
        rebuildNewsTab();
        // The rebuild runs while the header animation started above is still in progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(newsFragment() != old && newsFragment().isVisible());
    }

    @Test
    public void aRecreatedViewKeepsOnePagePerCategoryAndOneRowPerItem() throws Exception {
        titles("即時新聞");
        NewsFragment news = newsFragment();
        // The page count is taken before the view is destroyed, for comparison afterwards.
        int pages = ((ViewPager) activity.findViewById(R.id.NewsViewPager)).getAdapter().getCount();
        // the fragment manager destroys the view and makes it again, as for a fragment back from a back stack
        activity.getSupportFragmentManager().beginTransaction().detach(news).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(news).commitNow();
        assertEquals(pages, ((ViewPager) activity.findViewById(R.id.NewsViewPager)).getAdapter().getCount());
        // Two rows, the same as the feed's item count, show the re-created view did not append a
        // second copy.
        assertEquals(2, ((RecyclerView) page("即時新聞").getView()).getAdapter().getItemCount());
    }

    @Test
    public void rowOpensArticleAtThatRowAndShareSendsItsLink() throws Exception {
        NewsDetailFragment detail = openArticle(1);
        // Row 1 was tapped, so the article pager opens at index 1.
        assertEquals(1, ((ViewPager) detail.getView().findViewById(R.id.ViewPager)).getCurrentItem());
        assertEquals("地方選舉登記首日 參選人踴躍",
                ((TextView) currentPage(detail).getView().findViewById(R.id.Title)).getText().toString());

        click(detail.getView().findViewById(R.id.Share));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share sends the article's link as plain text in EXTRA_TEXT.
        assertEquals("https://news.broadcaster.example/article/510002", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void playStartsVideoScreenWithIdFromEmbedAddress() throws Exception {
        click(currentPage(openArticle(1)).getView().findViewById(R.id.Play));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), play.getComponent().getClassName());
        // The video id is the part taken from the article's embed address.
        assertEquals("Vid510002x", play.getStringExtra("videoid"));

        // The started WebViewActivity is built from the recorded intent, and its loaded HTML must
        // reference that embed id.
        WebView web = Robolectric.buildActivity(WebViewActivity.class, play).setup().get().findViewById(R.id.WebView);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("embed/Vid510002x"));
    }

    @Test
    public void webHeadlineOpensWebDialogWithDeviceToken() throws Exception {
        // Head pages are created lazily, so the test waits for the one at position 1 and its view.
        TestServer.idleUntil(() -> headPage(1) != null && headPage(1).getView() != null);
        click(headPage(1).getView().findViewById(R.id.Image));

        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(WebViewDialog.class.getName());
        assertTrue(dialog instanceof WebViewDialog);
        // The device token from the basic data is appended to the headline's URL as did.
        assertEquals("https://www.broadcaster.example/event?did=tk-sample-1", dialog.getArguments().getString("url"));
    }

    /**
     * Keeps the text before the first space and removes hyphens, so a value shaped like yyyy-MM-dd
     * HH:mm:ss becomes yyyyMMdd.
     */
    private static String yyyyMMdd(Calendar day) {
        return GlobalTimeTool.getGlobalTime(day.getTimeInMillis()).split(" ")[0].replace("-", "");
    }

    /** Taps and lets the main looper run, which also re-enables ButterKnife's click debouncing. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NewsFragment newsFragment() {
        return (NewsFragment) activity.getSupportFragmentManager().findFragmentByTag(NewsFragment.class.getName());
    }

    /** The news tab is made anew, as when it is tapped after a category was turned on or off. */
    private void rebuildNewsTab() {
        // With the flag set, the next tap on the news tab builds the tab anew instead of reusing
        // it.
        ReadKindSettingFragment.isNewsKindChanged.set(true);
        click(activity.findViewById(R.id.TabBarNews));
    }

    private void tapTab(String kind) {
        // The tab strip is the first child of the tab host, and each of its children is a TextView
        // holding a category name.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.MaterialTabHost)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            // The loop does not stop at a match, so every tab with that name is clicked.
            if (kind.equals(((TextView) strip.getChildAt(i)).getText().toString())) click(strip.getChildAt(i));
        }
    }

    private NewsPage page(String kind) {
        for (Fragment f : newsFragment().getChildFragmentManager().getFragments()) {
            // The page is matched on its NewsKind field. The result is null when the pager has not
            // created that page yet.
            if (f instanceof NewsPage && kind.equals(((NewsPage) f).NewsKind)) return (NewsPage) f;
        }
        return null;
    }

    private HeadNewsPage headPage(int position) {
        for (Fragment f : newsFragment().getChildFragmentManager().getFragments()) {
            // Head pages are told apart by the position argument they were created with.
            if (f instanceof HeadNewsPage && f.getArguments().getInt("position") == position) return (HeadNewsPage) f;
        }
        return null;
    }

    /** The titles of the category's rows once its feed has arrived. */
    private List<String> titles(String kind) throws InterruptedException {
        // A category page's view is the RecyclerView itself.
        RecyclerView list = (RecyclerView) page(kind).getView();
        // Rows can be laid out before their data is bound, so the wait is for a non-empty first
        // title. Only rows currently laid out are read.
        TestServer.idleUntil(() -> list.getChildCount() > 0
                && ((TextView) list.getChildAt(0).findViewById(R.id.Title)).length() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.Title)).getText().toString());
        }
        return titles;
    }

    private NewsDetailFragment openArticle(int row) throws InterruptedException {
        tapTab("政治");
        titles("政治");
        // Only the 政治 list's laid-out rows can be tapped, so row must be below its child count.
        click(((RecyclerView) page("政治").getView()).getChildAt(row));
        return (NewsDetailFragment) activity.getSupportFragmentManager().findFragmentByTag(NewsDetailFragment.class.getName());
    }

    private Fragment currentPage(NewsDetailFragment detail) {
        for (Fragment f : detail.getChildFragmentManager().getFragments()) {
            // The pager marks only its current page as menu-visible, which picks the article page
            // on screen.
            if (f instanceof NewsDetailPage && f.isMenuVisible()) return f;
        }
        return null;
    }
}
