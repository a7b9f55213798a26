/*
 * Runs the Wow module alarm end to end against the local backend and its sample "tea" module. An
 * alarm is stored in the "record" preferences under PTSAlarmtea as comma-joined fields: the title,
 * the image URL, the audio URL, the hour, the minute and the period. It is also scheduled daily
 * with AlarmManager, and its tone is downloaded to the file PTSAlarmtea in the files dir. Each
 * test drives one step: it sets the alarm from the dialog, fires it, reboots or clears it. It then
 * checks the preference, the ShadowAlarmManager and that file.
 */
package com.jalridex.pts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalridex.pts.Dialog.AlarmDialog;
import com.jalridex.pts.Fragment.WowDetailFragment;
import com.jalridex.pts.Fragment.WowFragment;
import com.jalridex.pts.Model.ModuleDetail;
import com.jalridex.pts.Service.MediaPlayerService;
import com.jalridex.pts.Service.OlisAlarmReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

import backend.BackendServer;

/** The Wow module alarm on the sample "tea" module: set from its Alarm button, fired, re-armed on boot, cleared. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    static final String HOST = "https://app.broadcaster.example";
    /**
     * The period is two times joined by a comma and forms the last two fields of a saved record.
     */
    static final String PERIOD = "2024-01-01 00:00:00,2099-12-31 23:59:59";

    BackendServer server;
    Application app;
    File tone;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // Where the downloaded tone is expected; tests poll for it to appear.
        tone = new File(app.getFilesDir(), "PTSAlarmtea");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Same preferences as the app's record, read directly to see the saved alarm.
     */
    SharedPreferences record() {
        return app.getSharedPreferences("record", Context.MODE_PRIVATE);
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Opens the tea module from the Wow tab and taps its Alarm button. */
    View openAlarmDialog() throws Exception {
        MainActivity activity = TestServer.startApp();
        activity.findViewById(R.id.TabBarWow).performClick();
        RecyclerView list = activity.getSupportFragmentManager().findFragmentByTag(WowFragment.class.getName()).getView().findViewById(R.id.RecyclerView);
        // The list fills from the backend asynchronously; the second row opens the tea module.
        TestServer.idleUntil(() -> list.getChildCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past OnSingleClickListener's interval
        list.getChildAt(1).performClick();
        TestServer.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(WowDetailFragment.class.getName()) != null);
        activity.getSupportFragmentManager().findFragmentByTag(WowDetailFragment.class.getName()).getView().findViewById(R.id.Alarm).performClick();
        // The dialog fragment and its view appear a frame later, so both are polled.
        TestServer.idleUntil(() -> {
            Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(AlarmDialog.class.getName());
            return dialog != null && dialog.getView() != null;
        });
        return activity.getSupportFragmentManager().findFragmentByTag(AlarmDialog.class.getName()).getView();
    }

    void pickTime(View dialog, int hour, int minute) {
        dialog.findViewById(R.id.Time).performClick();
        // The Time field opens a TimePickerDialog, the latest dialog shown.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // The positive button delivers the picked time to the alarm dialog.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    String text(View dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void pickingAPassedTimeSetsTheShownClockForTomorrowAndFetchesItsTone() throws Exception {
        View dialog = openAlarmDialog();
        ((ViewPager) dialog.findViewById(R.id.ViewPager)).setCurrentItem(1);
        assertEquals("午後山歌", text(dialog, R.id.Title));
        Calendar now = Calendar.getInstance();
        // One hour before now, floored at 0, so the time has already passed today, except at
        // exactly midnight.
        int hour = Math.max(now.get(Calendar.HOUR_OF_DAY) - 1, 0);

        pickTime(dialog, hour, 0);

        // Fields in order: title, image, audio, hour, minute, then the period.
        assertEquals("午後山歌," + HOST + "/img/wow/tea/clock2.jpg," + HOST + "/audio/wow/tea/clock2.mp3," + hour + ",0," + PERIOD,
                record().getString("PTSAlarmtea", ""));
        assertEquals(String.format("%02d:00", hour), text(dialog, R.id.Time));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // A daily repeating wakeup alarm.
        assertEquals(24 * 60 * 60 * 1000L, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // A passed time is scheduled for the same clock time on the next day.
        now.add(Calendar.DATE, 1);
        assertEquals(now.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));

        // The tone is fetched in the background after the alarm is saved.
        TestServer.idleUntil(() -> tone.exists());
        // The saved tone must match byte for byte the sample file the server serves for that URL.
        assertArrayEquals(Files.readAllBytes(new File("sample/app.broadcaster.example/audio/wow/tea/clock2.mp3").toPath()), Files.readAllBytes(tone.toPath()));
    }

    @Test
    public void firedAlarmOpensAlarmActivityWhichLoopsTheSavedTone() throws Exception {
        ModuleDetail.ModuleEntity tea = new ModuleDetail.ModuleEntity("tea");
        // Registers directly for 7:30, without the dialog.
        OlisAlarmReceiver.register(app, 7, 30, tea, new ModuleDetail.ModuleClockEntity("晨間茶香", HOST + "/audio/wow/tea/clock1.mp3", HOST + "/img/wow/tea/clock1.jpg"));
        TestServer.idleUntil(() -> tone.exists());
        // Firing the scheduled alarm sends its intent, which starts AlarmActivity.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), started.getComponent().getClassName());
        // The action extra names the record key, so the activity can find the alarm's fields.
        assertEquals("PTSAlarmtea", started.getStringExtra("action"));

        // The host's part: the player knows the saved file, and the system hands out the service's binder.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tone.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayerService service = Robolectric.setupService(MediaPlayerService.class);
        // Binding to MediaPlayerService now returns the binder of the service set up above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                service.onBind(new Intent().putExtra("file_path", tone.getPath())));

        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("晨間茶香", ((TextView) activity.findViewById(R.id.Title)).getText().toString());
        // Half-way through its second round: past the end of the 1 s tone it started again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The tone lasts 1000 ms; after 1500 ms the second loop is 500 ms in, which is 50%.
        assertEquals(50, service.getPlayPercent());
    }

    @Test
    public void bootSchedulesTheSavedAlarmsAgainWithTheSameFields() throws Exception {
        // a title may hold a comma, like the record's own separator
        String saved = "晨間,茶香," + HOST + "/img/wow/tea/clock1.jpg," + HOST + "/audio/wow/tea/clock1.mp3,7,30," + PERIOD;
        // commit writes synchronously, so the record exists before the broadcast is handled.
        record().edit().putString("PTSAlarmtea", saved).commit();

        // The boot broadcast makes the receiver read the saved records and schedule them again.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestServer.idleUntil(() -> tone.exists());

        // The record with the comma in its title comes out unchanged.
        assertEquals(saved, record().getString("PTSAlarmtea", ""));
        // The tone is downloaded again from the saved audio URL.
        assertTrue(server.requests.contains("GET app.broadcaster.example/audio/wow/tea/clock1.mp3"));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms().getNextScheduledAlarm().triggerAtTime);
        // The new alarm keeps the saved hour and minute.
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
    }

    @Test
    public void clearRemovesTheRecordAndCancelsTheAlarm() throws Exception {
        View dialog = openAlarmDialog();
        pickTime(dialog, 7, 30);
        // The picked time is shown zero-padded as HH:mm.
        assertEquals("07:30", text(dialog, R.id.Time));
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes one click per frame

        dialog.findViewById(R.id.Clear).performClick();

        // The record is emptied, and the default "" here would equally match a removed key.
        assertEquals("", record().getString("PTSAlarmtea", ""));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // The Time field falls back to its unset label.
        assertEquals("設定時間", text(dialog, R.id.Time));
    }
}
