/*
 * A full-screen sliding dialog on OlisDialogFragment that shows one AlarmPage per clock of a
 * module in a ViewPager. showInstance passes the clocks and the module as Parcelable arguments,
 * and onCreate reads them. initSpring runs inside super.onCreateView; it builds the pages and
 * shows the title and the saved alarm time. Play binds MediaPlayerService once, and
 * progressRunnable then polls the play percentage every 100 ms into the playing page until a page
 * change or onDestroyView stops it. Time and Clear register or remove the alarm through
 * OlisAlarmReceiver and then refresh the shown time.
 */
package com.jalridex.pts.Dialog;

import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringUtil;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.olislibrary_v3.tool.OlisNumber;
import com.jalridex.olislibrary_v3.view.DialogFragment.OlisDialogFragment;
import com.jalridex.pts.Model.ModuleDetail;
import com.jalridex.pts.Page.AlarmPage;
import com.jalridex.pts.R;
import com.jalridex.pts.Service.MediaPlayerService;
import com.jalridex.pts.Service.OlisAlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Full-screen dialog that pages through a module's clocks. Play previews the shown clock's tone
 * through MediaPlayerService while that page's ring follows the playback; picking a time sets the
 * module's daily alarm with the shown clock, and Clear removes it.
 */
public class AlarmDialog extends OlisDialogFragment {

    private List<ModuleDetail.ModuleClockEntity> clocks;
    private ModuleDetail.ModuleEntity module;
    /**
     * One fragment per clock in the same order as clocks, so one pager position indexes both
     * lists.
     */
    private final List<AlarmPage> pages = new ArrayList<>();

    /**
     * Set only while the service connection is live. It is null before the first bind connects and
     * after a disconnect or onDestroyView.
     */
    private MediaPlayerService playerService;
    private boolean bound = false;
    // The page whose ring shows the preview; -1 while nothing plays.
    private int playingIndex = -1;
    /**
     * Bound to the looper of the thread that constructs the dialog; progressRunnable runs and
     * reposts itself there.
     */
    private final Handler handler = new Handler();

    @BindView(R.id.ViewPager)
    ViewPager mViewPager;
    @BindView(R.id.Title)
    TextView mTitle;
    @BindView(R.id.Time)
    TextView mTime;

    public static void showInstance(FragmentActivity activity, List<ModuleDetail.ModuleClockEntity> clocks, ModuleDetail.ModuleEntity module) {
        Bundle bundle = new Bundle();
        // Copied into an ArrayList because putParcelableArrayList accepts only that type.
        bundle.putParcelableArrayList("moduleClockEntity", new ArrayList<ModuleDetail.ModuleClockEntity>(clocks));
        bundle.putParcelable("moduleEntity", module);

        AlarmDialog dialog = new AlarmDialog();
        dialog.setArguments(bundle);
        dialog.show(activity, AlarmDialog.class.getName());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        JAVATool.setFullScreenDialogFragment(this);

        if (getArguments() != null) {
            clocks = getArguments().getParcelableArrayList("moduleClockEntity");
            module = getArguments().getParcelable("moduleEntity");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_alarm, container, false);

        JAVATool.setDialogFragmentBehindStatusBar(this);

        ButterKnife.bind(this, view);
        JAVATool.initViewGroupFromXML(view);

        setupDialogListener(view);

        // Must follow setupDialogListener. The base method builds the spring, calls initSpring on
        // the listener set here and then starts the opening animation.
        super.onCreateView(inflater, container, savedInstanceState);

        // Clamping stops the spring at its end value, so the view never rises above its place or
        // drops past the screen bottom.
        DialogSpring.setOvershootClampingEnabled(true);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Removes the polling first. Otherwise the runnable would keep reposting itself every 100
        // ms after the view is gone.
        handler.removeCallbacks(progressRunnable);
        // Unbinding frees the preview's player.
        if (bound && getActivity() != null) getActivity().unbindService(connection);
        bound = false;
        playerService = null;
        super.onDestroyView();
    }

    private void setupDialogListener(final View view) {

        setDialogListener(new OlisDialogFragment.DialogListener() {

            @Override
            public void initSpring() {
                // clocks needs at least one entry, because the title is read from index 0 below.
                for (ModuleDetail.ModuleClockEntity clock : clocks)
                    pages.add(AlarmPage.newInstance(clock));
                // getItem hands back the prebuilt pages instead of creating new ones, and only the
                // visible page is resumed.
                mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                    @Override
                    public Fragment getItem(int position) {
                        return pages.get(position);
                    }

                    @Override
                    public int getCount() {
                        return pages.size();
                    }
                });
                mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // Changing page ends any preview: the tone is released and the ring of the
                        // page left behind is reset.
                        stopPreview();
                        mTitle.setText(clocks.get(position).title);
                    }
                });
                mTitle.setText(clocks.get(0).title);
                showTime();
            }

            @Override
            public void onSpringUpdate(Spring spring) {
                // Value 0 puts the view one screen height below, and 1 puts it in place.
                float translationY = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, (double) OlisNumber.getScreenHeight(), 0);
                // For example, on a 1000-pixel-high screen a spring value of 0.25 places the view
                // 750 pixels below its resting spot.
                view.setTranslationY(translationY);
            }

            @Override
            public void onKeyBack() {
                Back();
            }

            @Override
            public void onSpringAtRest(Spring spring) {}
            @Override
            public void onSpringEndStateChange(Spring spring) {}
        });
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playerService = ((MediaPlayerService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playerService = null;
        }
    };

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The null check covers the asynchronous first bind, because Play posts this runnable
            // before the service has connected. The runnable reposts itself until stopPreview or
            // onDestroyView removes it.
            if (playerService != null && playingIndex >= 0)
                pages.get(playingIndex).setProgress(playerService.getPlayPercent());
            handler.postDelayed(this, 100);
        }
    };

    private void stopPreview() {
        handler.removeCallbacks(progressRunnable);
        if (playerService != null) playerService.release();
        // Empties the old page's ring before the index is cleared, or that page would keep its
        // last percentage.
        if (playingIndex >= 0) pages.get(playingIndex).setProgress(0);
        playingIndex = -1;
    }

    /**
     * Shows the module's alarm time from its record ("title,image_url,file_path,hour,minute,...").
     */
    private void showTime() {
        String record = JAVATool.getRecord(getActivity()).getString(OlisAlarmReceiver.getAction(module), "");
        // No record under the module's action means no alarm is set.
        if (record.isEmpty()) {
            mTime.setText(R.string.alarm_not_set);
        } else {
            String[] components = OlisAlarmReceiver.getComponents(record);
            // Fields 3 and 4 are the hour and minute, zero-padded; hour 7 and minute 5 show
            // "07:05".
            mTime.setText(String.format(Locale.US, "%02d:%02d", Integer.parseInt(components[3]), Integer.parseInt(components[4])));
        }
    }

    @OnClick(R.id.Play)
    public void Play() {
        stopPreview();
        // Recorded before binding, so progressRunnable knows which page's ring to fill.
        playingIndex = mViewPager.getCurrentItem();
        String filePath = clocks.get(playingIndex).file_path;
        // The first preview binds the service, which starts playing the file it is bound with;
        // later previews reuse the bound service.
        if (!bound) {
            Intent intent = new Intent(getActivity(), MediaPlayerService.class);
            intent.putExtra("file_path", filePath);
            intent.putExtra("alarming", false);
            // bound keeps bindService's result, so a failed bind is tried again on the next Play.
            bound = getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } else if (playerService != null) {
            playerService.replay(filePath);
        }
        handler.post(progressRunnable);
    }

    @OnClick(R.id.Time)
    public void Time() {
        Calendar now = Calendar.getInstance();
        // Opens at the current time in 24-hour mode.
        new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Takes the pager position at the moment the time is set, not when the picker
                // opened.
                OlisAlarmReceiver.register(getActivity(), hourOfDay, minute, module, clocks.get(mViewPager.getCurrentItem()));
                showTime();
            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
    }

    @OnClick(R.id.Clear)
    public void Clear() {
        // Removes the module's alarm; showTime then reads the record again for the label.
        OlisAlarmReceiver.unregister(getActivity(), module);
        showTime();
    }

    @OnClick(R.id.Back)
    public void Back() {
        // Closes through the spring animation rather than at once; the back key also comes here
        // through onKeyBack.
        dismissAllowingStateLoss();
    }
}
