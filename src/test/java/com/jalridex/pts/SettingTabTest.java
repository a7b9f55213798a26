/*
 * Drives the settings tab of a MainActivity started against the sample backend. Setup waits until
 * the app has stored a non-empty "visit" record, then opens the tab. tap clicks a view and drains
 * the main looper so work posted by click handlers has run before asserting. The tests cover the
 * push switch's stored flag and Firebase topic queue, hiding and restoring a news category tab,
 * the intents behind the website, call and visit rows, and Back on sub pages. Each test has its
 * own server, stopped afterwards.
 */
package com.jalridex.pts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.pts.Fragment.AboutPTSFragment;
import com.jalridex.pts.Fragment.ReadKindSettingFragment;
import com.jalridex.pts.Page.NewsPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SettingTabTest {
    private BackendServer server;
    private MainActivity activity;

    @Before
    public void openSettingTab() throws Exception {
        server = TestServer.start();
        activity = TestServer.startApp();
        // A non-empty "visit" record is the signal that startup has finished its backend exchange,
        // so the settings tab is opened on a settled app.
        TestServer.idleUntil(() -> !"".equals(JAVATool.getRecord(activity).getString("visit", "")));
        tap(activity.findViewById(R.id.TabBarSetting));
    }

    @After
    public void stop() {
        server.stop();
    }

    private void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View setting(int id) {
        // Lookups are scoped to the settings fragment's view, so ids such as Back resolve inside
        // the settings pages only.
        return activity.findViewById(R.id.SettingFragment).findViewById(id);
    }

    /**
     * firebase-iid queues topic (un)subscriptions in the preferences of a static store (found by type, its names
     * are obfuscated); the store outlives a test's application, so the test reads the store's own preferences.
     */
    private static String topicQueue() throws Exception {
        // Walks each static field of FirebaseInstanceId and, within that field's type, takes the
        // first SharedPreferences field. It returns the queue string, "" if the key is absent, or
        // null if no such field exists.
        for (Field store : FirebaseInstanceId.class.getDeclaredFields()) {
            if (!Modifier.isStatic(store.getModifiers())) continue;
            for (Field prefs : store.getType().getDeclaredFields()) {
                if (prefs.getType() != SharedPreferences.class) continue;
                store.setAccessible(true);
                prefs.setAccessible(true);
                // get(null) reads the static store; the second get reads its preferences from that
                // instance.
                return ((SharedPreferences) prefs.get(store.get(null))).getString("topic_operation_queue", "");
            }
        }
        return null;
    }

    private List<String> newsTabs() {
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.NewsViewPager)).getAdapter();
        List<String> kinds = new ArrayList<>();
        // Each pager item is a NewsPage whose NewsKind is the category that tab shows, so the list
        // mirrors the visible news tabs in order.
        for (int i = 0; i < adapter.getCount(); i++) kinds.add(((NewsPage) adapter.getItem(i)).NewsKind);
        return kinds;
    }

    @Test
    public void pushSwitchStoresAndSubscribes() throws Exception {
        Switch push = (Switch) setting(R.id.PushSwitch);
        // On a fresh record the switch starts checked.
        assertTrue(push.isChecked());
        SharedPreferences record = JAVATool.getRecord(activity);

        push.setChecked(false);
        assertFalse(record.getBoolean("push", true));
        // The queue is a comma-separated log of topic operations. Turning push off must end with
        // unsubscribe ("U!") entries for both topics. The first argument prints the whole queue if
        // the check fails.
        assertTrue(topicQueue(), topicQueue().endsWith(",U!PTS_android,U!PTS_android_test"));

        push.setChecked(true);
        assertTrue(record.getBoolean("push", false));
        // Turning push back on ends with the test topic unsubscribed and the main topic subscribed
        // ("S!").
        assertTrue(topicQueue(), topicQueue().endsWith(",U!PTS_android_test,S!PTS_android"));
    }

    @Test
    public void categoryOffHidesItsNewsTabAndOnBringsItBack() {
        // Index 1 of NewsKindArray is the category behind rows ReadKind1 and ReadKindCheck1.
        String kind = activity.getResources().getStringArray(R.array.NewsKindArray)[1];
        assertTrue(newsTabs().contains(kind));
        tap(setting(R.id.ReadKindSetting));
        View row = setting(R.id.ReadKind1);
        View check = setting(R.id.ReadKindCheck1);

        tap(row);
        assertEquals(View.GONE, check.getVisibility());
        // The news tabs are read after switching to the News tab, where the category change shows
        // in the pager.
        tap(activity.findViewById(R.id.TabBarNews));
        assertFalse(newsTabs().contains(kind));

        tap(activity.findViewById(R.id.TabBarSetting));
        tap(row);
        assertEquals(View.VISIBLE, check.getVisibility());
        tap(activity.findViewById(R.id.TabBarNews));
        assertTrue(newsTabs().contains(kind));
    }

    /**
     * Serves rows guarded by a confirm dialog: tap the row, press the positive button, then return
     * the next started intent, which is null if none was started.
     */
    private Intent confirmAndGetIntent(int row) {
        tap(setting(row));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void websiteCallAndVisitStartTheirIntents() {
        Intent web = confirmAndGetIntent(R.id.PTSWeb);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.broadcaster.example/", web.getDataString());

        // The call row starts its dial intent directly, with no dialog.
        tap(setting(R.id.CallPTS));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:0226301234", call.getDataString());

        Intent visit = confirmAndGetIntent(R.id.VisitPTS);
        assertEquals(Intent.ACTION_VIEW, visit.getAction());
        assertEquals("https://www.broadcaster.example/visit", visit.getDataString());
    }

    @Test
    public void backRemovesTheSubPages() {
        tap(setting(R.id.ReadKindSetting));
        tap(setting(R.id.Back));
        // Back must remove the sub page's fragment, found by its class-name tag, not just hide it.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ReadKindSettingFragment.class.getName()));

        tap(setting(R.id.AboutPTS));
        tap(setting(R.id.Back));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(AboutPTSFragment.class.getName()));
    }
}
