/*
 * Checks push handling in two stages. deliver builds a data message with t, c, id and a message
 * text, hands it to MyFirebaseMessagingService, and reads back the notifications held by
 * Robolectric's NotificationManager shadow. The first tests check each notification's tap intent
 * and the effect of the "push" record flag. The rest start the backend server and MainActivity
 * through TestServer, feed MainActivity a tap intent by onNewIntent or at cold start, and poll
 * with idleUntil, because the page it opens depends on asynchronous answers.
 */
package com.jalridex.pts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.pts.Fragment.HeadNewsDetailFragment;
import com.jalridex.pts.Fragment.NewsDetailFragment;
import com.jalridex.pts.Model.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static List<Notification> deliver(String t, String c, String id) {
        Context app = RuntimeEnvironment.getApplication();
        // The messaging service needs a FirebaseApp. getApps is non-empty once one exists, so a
        // second deliver in the same test does not initialise it again.
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app);
        // the system hands a data message to the messaging service
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("sender@fcm")
                .addData("t", t).addData("c", c).addData("id", id).addData("message", "訊息 " + id).build());
        // getAllNotifications returns every notification posted in this application so far, not
        // just the one from this call, so a second deliver in one test sees both.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aMessageIsShownWhenPushIsOnWithItsDataAsExtras() {
        // No "push" record is written here, so push is on by default and a type "2" message gives
        // exactly one notification.
        List<Notification> shown = deliver("2", "news", "101");
        assertEquals(1, shown.size());
        // getSavedIntent unwraps the PendingIntent, so the test can check the tap's target and
        // extras without firing it.
        Intent intent = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("t"));
        assertEquals("news", intent.getStringExtra("c"));
        assertEquals("101", intent.getStringExtra("id"));
    }

    @Test
    public void eachNotificationOpensItsOwnContent() {
        deliver("2", "news", "101");
        Set<String> opened = new HashSet<>();
        // The second deliver returns both notifications. Each entry pairs a notification's text
        // with its own intent extras, so if both notifications carried one message's extras, the
        // set would not equal the expected pair.
        for (Notification shown : deliver("3", "1", "510002")) {
            Intent intent = shadowOf(shown.contentIntent).getSavedIntent();
            opened.add(shown.extras.getCharSequence(Notification.EXTRA_TEXT) + ": " + intent.getStringExtra("t") + "," + intent.getStringExtra("c") + "," + intent.getStringExtra("id"));
        }
        assertEquals(new HashSet<>(Arrays.asList("訊息 101: 2,news,101", "訊息 510002: 3,1,510002")), opened);
    }

    @Test
    public void withPushOffOnlyType4IsShown() {
        // commit writes synchronously, so the flag is off before the next delivery is handled.
        JAVATool.getRecordEditor(RuntimeEnvironment.getApplication()).putBoolean("push", false).commit();
        assertEquals(0, deliver("2", "news", "101").size());
        // Type "4" is still shown with push off, even with an empty c.
        assertEquals(1, deliver("4", "", "9").size());
    }

    /**
     * Builds the intent a notification tap would hand to MainActivity, carrying the same three
     * extras as deliver.
     */
    private static Intent push(String t, String c, String id) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("t", t).putExtra("c", c).putExtra("id", id);
    }

    @Test
    public void aHeadlinePushOpensItsPageOnItsTabAndASecondOneReplacesIt() throws Exception {
        BackendServer server = TestServer.start();
        try {
            MainActivity activity = TestServer.startApp();
            // Waits until the headline pager exists and has an adapter, that is, until the
            // headline list has loaded, before handing over the push.
            TestServer.idleUntil(() -> activity.findViewById(R.id.HeadNewsViewPager) != null
                    && ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.HeadNewsViewPager)).getAdapter() != null);
            activity.onNewIntent(push("2", "video", "201"));
            TestServer.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(HeadNewsDetailFragment.class.getName()) != null);
            // Child 2 of the flipper is "video" in Start's tab-name table, matching the pushed c.
            assertEquals(2, activity.mViewFlipper.getDisplayedChild());
            activity.onNewIntent(push("2", "news", "101"));
            // A second headline push, with c "news", brings the flipper back to child 0. The
            // single back stack entry and the still-present detail fragment show that the second
            // page replaced the first rather than stacking on it.
            TestServer.idleUntil(() -> activity.mViewFlipper.getDisplayedChild() == 0);
            assertEquals(0, activity.mViewFlipper.getDisplayedChild());
            assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(HeadNewsDetailFragment.class.getName()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aNewsPushOpensTheArticleFromItsCategorysFeed() throws Exception {
        BackendServer server = TestServer.start();
        try {
            MainActivity activity = TestServer.startApp();
            TestServer.idleUntil(() -> activity.findViewById(R.id.NewsViewPager) != null);
            activity.onNewIntent(push("3", "1", "510002"));
            TestServer.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(NewsDetailFragment.class.getName()) != null);
            // The detail fragment gets the whole category feed plus a position. The title at that
            // position identifies which article was opened for id 510002 from category 1.
            Bundle args = activity.getSupportFragmentManager().findFragmentByTag(NewsDetailFragment.class.getName()).getArguments();
            ArrayList<News> list = args.getParcelableArrayList("NewsList");
            assertEquals("地方選舉登記首日 參選人踴躍", list.get(args.getInt("position")).title);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aNewsPushWhoseFeedIsNoFeedOpensNothing() throws Exception {
        File data = TestServer.copySample();
        // Replaces category 1's feed with an HTML page, so the fetch answers with something that
        // is not a news feed.
        Files.write(new File(data, "news.broadcaster.example/xml/news_cate_1.xml").toPath(), "<html><body>維護中</body></html>".getBytes("UTF-8"));
        BackendServer server = TestServer.start(data);
        try {
            MainActivity activity = TestServer.startApp();
            TestServer.idleUntil(() -> activity.findViewById(R.id.NewsViewPager) != null);
            activity.onNewIntent(push("3", "1", "510002"));
            // Once the feed request has reached the server, the sleep and the idle let its
            // response be handled on the main looper before asserting that no detail page opened.
            TestServer.idleUntil(() -> server.requests.contains("GET news.broadcaster.example/xml/news_cate_1.xml"));
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(activity.getSupportFragmentManager().findFragmentByTag(NewsDetailFragment.class.getName()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aColdStartFromANotificationOpensItsHeadlineOnceTheListsAreIn() throws Exception {
        BackendServer server = TestServer.start();
        try {
            // Cold start: the tap intent is the launch intent passed to buildActivity rather than
            // delivered by onNewIntent. The detail page must wait for the lists and then sits at
            // position 0.
            MainActivity activity = TestServer.startApp(push("2", "news", "101"));
            TestServer.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(HeadNewsDetailFragment.class.getName()) != null);
            assertEquals(0, activity.getSupportFragmentManager().findFragmentByTag(HeadNewsDetailFragment.class.getName()).getArguments().getInt("position"));
        } finally {
            server.stop();
        }
    }
}
