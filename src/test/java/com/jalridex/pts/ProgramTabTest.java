/*
 * Tests the programme tab on a copy of the programme data whose dates are moved so the sample's
 * middle day becomes the current programme day in GMT+8. setUp rewrites every date, starts the
 * server and app, opens the tab, and waits for the first row's adapter plus a second of looper
 * time. cell binds a fresh view holder at any adapter position, so tests can read cells that are
 * not on screen. The tests cover row content and widths, the limits of day navigation, a reminder
 * round trip to the server and preferences, and the minute timer after the view is destroyed.
 */
package com.jalridex.pts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.pts.Dialog.ProgramDetailDialog;
import com.jalridex.pts.Fragment.ProgramFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

/** The Program tab: a programme day from the backend, moving between days, and a reminder. */
@RunWith(RobolectricTestRunner.class)
public class ProgramTabTest {
    /**
     * A fixed offset, so the shifted dates do not depend on the test machine's zone.
     */
    private static final ZoneId TAIPEI = ZoneId.of("GMT+8");
    private BackendServer server;
    private MainActivity activity;

    /** A copy of the sample data whose middle programme day (2026-12-13) is the current one. */
    @Before
    public void setUp() throws Exception {
        Path data = TestServer.copySample().toPath();
        Path programs = data.resolve("app.broadcaster.example/api/program_data.json");
        // Subtracting six hours makes a time before 06:00 count as the previous programme day: at
        // 03:00 the target day is yesterday's date.
        long shift = ChronoUnit.DAYS.between(LocalDate.of(2026, 12, 13), ZonedDateTime.now(TAIPEI).minusHours(6).toLocalDate());
        Matcher m = Pattern.compile("\\d{4}-\\d\\d-\\d\\d").matcher(new String(Files.readAllBytes(programs), StandardCharsets.UTF_8));
        StringBuffer shifted = new StringBuffer();
        while (m.find()) m.appendReplacement(shifted, LocalDate.parse(m.group()).plusDays(shift).toString());
        Files.write(programs, m.appendTail(shifted).toString().getBytes(StandardCharsets.UTF_8));
        server = TestServer.start(data.toFile());

        activity = TestServer.startApp();
        activity.findViewById(R.id.TabBarProgram).performClick();
        RecyclerView row = activity.findViewById(R.id.PTSRecyclerView);
        TestServer.idleUntil(() -> row.getAdapter() != null);
        // An extra second of looper time lets work posted with a delay run before the tests read
        // the rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A holder of view type 0 is created and bound without being attached, so it can read any
     * position.
     */
    private RecyclerView.ViewHolder cell(int rowId, int position) {
        RecyclerView row = activity.findViewById(rowId);
        RecyclerView.ViewHolder holder = row.getAdapter().createViewHolder(row, 0);
        row.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    private String title(int rowId, int position) {
        return ((TextView) cell(rowId, position).itemView.findViewById(R.id.Title)).getText().toString();
    }

    @Test
    public void showsTheDaysProgrammesInThreeRowsSizedByDuration() {
        RecyclerView pts = activity.findViewById(R.id.PTSRecyclerView);
        assertEquals(5, pts.getAdapter().getItemCount());
        assertEquals("晨間新聞", title(R.id.PTSRecyclerView, 0));
        assertEquals("深夜電影院", title(R.id.PTSRecyclerView, 4));
        // 12:00-18:00 is twice as wide as 18:00-21:00
        int six = cell(R.id.PTSRecyclerView, 1).itemView.getLayoutParams().width;
        int three = cell(R.id.PTSRecyclerView, 2).itemView.getLayoutParams().width;
        // A one-pixel delta allows for rounding when widths are computed from durations.
        assertEquals(2 * three, six, 1);
        // PTS2 starts at 06:30: a blank half hour comes first
        assertEquals(View.INVISIBLE, cell(R.id.PTS2RecyclerView, 0).itemView.getVisibility());
        assertEquals("卡通時間", title(R.id.PTS2RecyclerView, 1));
        assertEquals("慢遊台灣", title(R.id.PTSHDRecyclerView, 0));
    }

    @Test
    public void preAndNextDayMoveTheDayAndStopWhereNoDataIsStored() {
        TextView title = activity.findViewById(R.id.NavTitle);
        View pre = activity.findViewById(R.id.PreDay), next = activity.findViewById(R.id.NextDay);
        RecyclerView pts = activity.findViewById(R.id.PTSRecyclerView);
        LocalDate today = LocalDate.now(TAIPEI);
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The nav title starts with the date built as in date(), followed by " (".
        assertEquals(date(today.plusDays(1)), title.getText().toString().split(" \\(")[0]);
        // The stored data runs only one day ahead, so Next hides on that day.
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(5, pts.getAdapter().getItemCount());
        pre.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, pre.getVisibility());
        // The second Pre press reaches the earliest stored day, where Pre hides and Next shows
        // again.
        pre.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(date(today.minusDays(1)), title.getText().toString().split(" \\(")[0]);
        assertEquals(View.GONE, pre.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(5, pts.getAdapter().getItemCount());
    }

    private static String date(LocalDate day) {
        return day.getMonthValue() + " 月 " + day.getDayOfMonth() + " 日";
    }

    @Test
    public void aReminderChosenInTheDialogIsStoredSentAndShownOnItsCell() throws Exception {
        // Position 0 must already be laid out, or findViewHolderForAdapterPosition returns null.
        View cell = ((RecyclerView) activity.findViewById(R.id.PTSRecyclerView)).findViewHolderForAdapterPosition(0).itemView;
        remind(cell, R.id.Remind10);
        TestServer.idleUntil(() -> cell.findViewById(R.id.RemindLayout).getVisibility() == View.VISIBLE);
        // The server stores reminders under the device id and the programme's number, joined by a
        // slash.
        String key = JAVATool.getDid(activity) + "/9006";
        assertEquals(10, (int) server.reminders.get(key));
        // The stored minutes are kept in the app's record under push plus the same programme
        // number.
        assertEquals(10, JAVATool.getRecord(activity).getInt("push9006", -1));
        assertEquals("10m", ((TextView) cell.findViewById(R.id.RemindTime)).getText().toString());

        remind(cell, R.id.RemindNone);
        TestServer.idleUntil(() -> cell.findViewById(R.id.RemindLayout).getVisibility() == View.GONE);
        // Choosing none removes the server entry and stores 0 locally.
        assertEquals(null, server.reminders.get(key));
        assertEquals(0, JAVATool.getRecord(activity).getInt("push9006", -1));
    }

    /**
     * Opens the cell's detail dialog, checks that it belongs to the first programme, then taps the
     * chosen reminder option.
     */
    private void remind(View cell, int choice) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cell.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ProgramDetailDialog.class.getName());
        assertEquals("晨間新聞", ((TextView) dialog.getDialog().findViewById(R.id.Title)).getText().toString());
        dialog.getDialog().findViewById(choice).performClick();
    }

    @Test
    public void aDestroyedViewIsNoLongerMovedEachMinute() {
        FragmentManager fragments = activity.getSupportFragmentManager();
        View nowTime = activity.findViewById(R.id.NowTime);
        // Detaching destroys the fragment's view. nowTime still refers to the old view.
        fragments.beginTransaction().detach(fragments.findFragmentByTag(ProgramFragment.class.getName())).commitNow();
        nowTime.setTranslationX(-1);
        // After a full minute of looper time the marker value is unchanged, so the per-minute move
        // no longer touches the destroyed view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(-1, nowTime.getTranslationX(), 0);
    }
}
