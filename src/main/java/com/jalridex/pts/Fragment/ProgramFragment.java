/*
 * Shows a three-channel TV schedule for one program day, running 06:00 to 06:00 in GMT+8.
 * onCreateView binds the views, sets the title and starts a network load. The load parses programs
 * off the UI thread, replaces the stored PROGRAMORM table and then calls initProgram. initProgram
 * queries each channel's rows for the day in currentDate and hands them to its own horizontal
 * RecyclerView. ProgramScrollView holds the shared horizontal position: dragging any row scrolls
 * it, and its listener moves the other rows to match. The shared calendar is reset with setTime at
 * the start of every method that uses it, and a current-time marker is repositioned once a minute
 * through handler.
 */
package com.jalridex.pts.Fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.jalridex.olislibrary_v3.json.JsonTool;
import com.jalridex.olislibrary_v3.tool.GlobalTimeTool;
import com.jalridex.olislibrary_v3.tool.GoogleTool;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.olislibrary_v3.tool.OlisNumber;
import com.jalridex.pts.API;
import com.jalridex.pts.Adapter.ProgramRecyclerAdapter;
import com.jalridex.pts.MainActivity;
import com.jalridex.pts.Model.Program;
import com.jalridex.pts.ORM.PROGRAMORM;
import com.jalridex.pts.R;
import com.jalridex.pts.View.ProgramScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgramFragment extends Fragment {
    @BindView(R.id.StatusBar)
    View mStatusBar;
    @BindView(R.id.NavTitle)
    TextView mNavTitle;
    @BindView(R.id.PreDay)
    View mPreDay;
    @BindView(R.id.NextDay)
    View mNextDay;
    @BindView(R.id.ProgramTimeLayout)
    View mProgramTimeLayout;
    @BindView(R.id.NowTime)
    View mNowTime;
    @BindView(R.id.ProgramScrollView)
    ProgramScrollView mProgramScrollView;
    @BindView(R.id.PTSLayout)
    View mPTSLayout;
    @BindView(R.id.PTSRecyclerView)
    RecyclerView mPTSRecyclerView;
    @BindView(R.id.PTS2RecyclerView)
    RecyclerView mPTS2RecyclerView;
    @BindView(R.id.PTSHDRecyclerView)
    RecyclerView mPTSHDRecyclerView;
    @BindView(R.id.ProgressBar)
    View mProgressBar;

    /**
     * Pinned to GMT+8 so the 06:00 program-day arithmetic below is done in that zone; it is a
     * shared scratch calendar, and every method that uses it sets its time first.
     */
    private final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
    private Handler handler = new Handler();
    /**
     * Holds the date part only and is fixed when the fragment is created; it is compared with the
     * date part of currentDate to decide whether the marker is shown and whether goToday must
     * reload.
     */
    private final String today = GlobalTimeTool.getGlobalTime_date(-1);
    /**
     * Full date-time of the day being shown. PreDay and NextDay move it by whole calendar days and
     * keep its time of day, which matters because the program day is found by subtracting 6 hours
     * from it.
     */
    private String currentDate = GlobalTimeTool.getGlobalTime(-1);
    /**
     * Last horizontal offset reported by mProgramScrollView; the row listeners add their dx to it
     * to get the new shared position.
     */
    private int scrollX = 0;
    /**
     * Row the user is currently dragging, so the mirror step does not move it back under the
     * finger; cleared after every mirror.
     */
    private View activeScrollView;
    /**
     * updateNowTimePosition posts this runnable again each time it runs, which makes a
     * once-a-minute loop.
     */
    private final Runnable nowTimeUpdater = new Runnable() {
        @Override
        public void run() {
            updateNowTimePosition();
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_program, container, false);
        ButterKnife.bind(this, view);
        JAVATool.initViewGroupFromXML(view);
        //layout
        mStatusBar.getLayoutParams().height = MainActivity.StatusBarHeight;

        // loadProgramData returns before data arrives, so setupScrollListeners installs the
        // LinearLayoutManagers that bindPrograms later casts.
        updateNavTitle();
        loadProgramData();
        setupScrollListeners();

        return view;
    }

    private void updateNavTitle() {
        // The calendar is set only to get the weekday. The numbers come from the date part of
        // currentDate, where Integer.valueOf drops leading zeros: fields "03" and "07" give "3 月 7
        // 日".
        calendar.setTime(GlobalTimeTool.getGlobalTimeDate(currentDate));
        String date = currentDate.split(" ")[0];
        String mmdd = "" + Integer.valueOf(date.split("-")[1]) + " 月 " +
                Integer.valueOf(date.split("-")[2]) + " 日 (" +
                GlobalTimeTool.getDayOfWeek(calendar) + ")";
        mNavTitle.setText(mmdd);
    }

    private void loadProgramData() {
        API.Program_data(new JsonTool.OnJsonSuccessListener() {
            @Override
            public void onSuccess(JSONObject json) {
                // Stops if the fragment is detached or JAVATool.isJsonCode500 returns false; only
                // a true result goes on to parse.
                if (!isAdded() || !JAVATool.isJsonCode500(json)) {
                    return;
                }

                // Parsing and duration maths run in doInBackground on a worker thread. programList
                // is filled there and read in onPostExecute on the UI thread.
                new AsyncTask<Void, Void, Void>() {
                    final Gson gson = new Gson();
                    final ArrayList<PROGRAMORM> programList = new ArrayList<>();

                    @Override
                    protected Void doInBackground(Void... voids) {
                        try {
                            // A missing object or a bad entry lands in the catch below.
                            // programList keeps whatever was added before the failure.
                            JSONArray programArray = json.optJSONObject("data").optJSONArray("program");

                            // 填充节目列表
                            for (int i = 0; i < programArray.length(); i++) {
                                Program program = gson.fromJson(
                                        programArray.getJSONObject(i).toString(),
                                        Program.class);
                                programList.add(new PROGRAMORM(program));
                            }

                            // 计算每个节目的时长
                            for (int i = 0; i < programArray.length(); i++) {
                                PROGRAMORM currentProgram = programList.get(i);

                                // Duration in minutes is normally the gap to the next program's
                                // start: 22:00 followed by 23:30 gives 90.
                                if (i < programList.size() - 1) {
                                    int startHour = Integer.valueOf(currentProgram.startTime.split(" ")[1].split(":")[0]);
                                    int nextStartHour = Integer.valueOf(programList.get(i + 1).startTime.split(" ")[1].split(":")[0]);

                                    // 判断是否跨过早上6点的节目日分界
                                    boolean crossesDayBoundary = startHour < 6 && nextStartHour >= 6;

                                    if (!crossesDayBoundary) {
                                        long startTime = GlobalTimeTool.getGlobalTimeDate(currentProgram.startTime).getTime();
                                        long nextStartTime = GlobalTimeTool.getGlobalTimeDate(programList.get(i + 1).startTime).getTime();
                                        currentProgram.duration = (int) ((nextStartTime - startTime) / 1000 / 60);
                                        continue;
                                    }
                                }

                                // 最后一个节目或跨过6点的情况，设置到开始日期当天的6:00
                                String startDate = programList.get(i).startTime.split(" ")[0];
                                long endTime = GlobalTimeTool.getGlobalTimeDate(startDate + " 06:00:00").getTime();
                                long startTime = GlobalTimeTool.getGlobalTimeDate(currentProgram.startTime).getTime();
                                currentProgram.duration = (int) ((endTime - startTime) / 1000 / 60);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        // The table is replaced in one transaction only when parsing produced
                        // rows, so an empty or failed response keeps the previously stored
                        // schedule.
                        if (!programList.isEmpty()) {
                            PROGRAMORM.deleteAll(PROGRAMORM.class);
                            PROGRAMORM.saveInTx(programList);
                            initProgram();
                        }
                    }
                }.execute();
            }
        });
    }

    public void initProgram() {
        // mNowTime is nulled when the views are unbound, so a late callback stops here.
        if (!isAdded() || mNowTime == null) return;

        mProgressBar.setVisibility(View.GONE);
        // The marker is shown only when the displayed date equals the date captured in today.
        mNowTime.setVisibility(currentDate.split(" ")[0].equals(today) ? View.VISIBLE : View.GONE);

        // 计算当天节目开始和结束时间
        calendar.setTime(GlobalTimeTool.getGlobalTimeDate(currentDate));
        // Subtracting 6 hours before pinning to 06:00 moves early-morning times into the previous
        // program day. At 03:00 the range runs from 06:00 yesterday to 06:00 today; at 14:00 it
        // runs from 06:00 today to 06:00 tomorrow.
        calendar.add(Calendar.HOUR_OF_DAY, -6);  // 6点前的时间归入前一个节目日
        calendar.set(Calendar.HOUR_OF_DAY, 6);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        String timeBegin = GlobalTimeTool.getGlobalTime(calendar.getTime().getTime());
        calendar.add(Calendar.DAY_OF_YEAR, 1);    // 到明天6点
        String timeEnd = GlobalTimeTool.getGlobalTime(calendar.getTime().getTime());

        // 获取三个频道的节目列表
        List<PROGRAMORM> ptsPrograms = PROGRAMORM.find(PROGRAMORM.class,
                "category = ? and start_time >= ? and start_time < ?",
                "PTS", timeBegin, timeEnd);
        // Each channel is selected by category with start_time in a half-open range, so a program
        // starting exactly at timeEnd belongs to the next day.
        List<PROGRAMORM> pts2Programs = PROGRAMORM.find(PROGRAMORM.class,
                "category = ? and start_time >= ? and start_time < ?",
                "PTS2", timeBegin, timeEnd);
        List<PROGRAMORM> ptsHdPrograms = PROGRAMORM.find(PROGRAMORM.class,
                "category = ? and start_time >= ? and start_time < ?",
                "PTS_HD", timeBegin, timeEnd);

        // Each row gets its own list because bindPrograms may insert a placeholder at its front.
        bindPrograms(mPTSRecyclerView, ptsPrograms);
        bindPrograms(mPTS2RecyclerView, pts2Programs);
        bindPrograms(mPTSHDRecyclerView, ptsHdPrograms);
    }

    /**
     * 为RecyclerView绑定节目数据
     *
     * @param recyclerView RecyclerView实例
     * @param programs     节目列表
     */
    private void bindPrograms(RecyclerView recyclerView, List<PROGRAMORM> programs) {
        // 处理首个节目：如果第一个节目不是从6点开始，需要在开头添加一个空的占位节目
        if (!programs.isEmpty()) {
            PROGRAMORM firstProgram = programs.get(0);
            String startTimeTime = firstProgram.startTime.split(" ")[1];

            // When the first program does not start at 06:00, a blank PROGRAMORM covering the gap
            // is inserted at index 0 so the first real program sits at its proper offset. A first
            // program at 06:45 gets a 45-minute placeholder.
            if (!startTimeTime.equals("06:00:00")) {
                // 创建一个占位节目，从6点到第一个节目开始时间
                Date programStartDate = GlobalTimeTool.getGlobalTimeDate(firstProgram.startTime);
                Calendar sixAmCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
                sixAmCalendar.setTime(programStartDate);
                sixAmCalendar.set(Calendar.HOUR_OF_DAY, 6);
                sixAmCalendar.set(Calendar.MINUTE, 0);

                PROGRAMORM placeholder = new PROGRAMORM();
                long minutesDiff = (programStartDate.getTime() - sixAmCalendar.getTime().getTime()) / 1000 / 60;
                placeholder.duration = (int) minutesDiff;
                programs.add(0, placeholder);
            }
        }

        // 绑定到RecyclerView
        if (recyclerView.getAdapter() == null) {
            // The first bind creates the adapter with the width that updateNowTimePosition also
            // treats as 24 hours. Later binds swap in the list and jump to item 0, offset by the
            // shared scroll position, so the new day lines up with the view's current position.
            recyclerView.setAdapter(new ProgramRecyclerAdapter(getActivity(), (ArrayList<PROGRAMORM>) programs,
                    mProgramTimeLayout.getMeasuredWidth() - OlisNumber.getPX(28))
            );
        } else {
            ((ProgramRecyclerAdapter) recyclerView.getAdapter()).setPROGRAMORMList((ArrayList<PROGRAMORM>) programs);
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, -mProgramScrollView.getScrollX());
        }
    }

    private void setupScrollListeners() {
        // ProgramScrollView 的滚动监听
        mProgramScrollView.setOnScrollListener(new ProgramScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Each row other than the one being dragged is placed at item 0 offset by -l,
                // which puts it at absolute position l. Clearing activeScrollView afterwards means
                // that scrolling the master directly, as goToday does, moves all three rows.
                scrollX = l;
                if (activeScrollView != mPTSRecyclerView) {
                    ((LinearLayoutManager) mPTSRecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, -l);
                }
                if (activeScrollView != mPTS2RecyclerView) {
                    ((LinearLayoutManager) mPTS2RecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, -l);
                }
                if (activeScrollView != mPTSHDRecyclerView) {
                    ((LinearLayoutManager) mPTSHDRecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, -l);
                }
                activeScrollView = null;
            }
        });


        // PTS RecyclerView 的滚动监听
        mPTSRecyclerView.setLayoutManager(createLayoutManager());

        // A horizontal move on this row is forwarded to the master. The other rows' flings are
        // stopped first so they do not feed in their own dx.
        mPTSRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dx != 0) {
                    mPTS2RecyclerView.stopScroll();
                    mPTSHDRecyclerView.stopScroll();
                    // Set before scrollTo so the mirror step knows to skip this row.
                    activeScrollView = mPTSRecyclerView;
                    mProgramScrollView.scrollTo(scrollX + dx, 0);
                }
            }
        });

        mPTS2RecyclerView.setLayoutManager(createLayoutManager());

        // Same forwarding as the PTS row, with the other two rows stopped.
        mPTS2RecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dx != 0) {
                    mPTSRecyclerView.stopScroll();
                    mPTSHDRecyclerView.stopScroll();
                    activeScrollView = mPTS2RecyclerView;
                    mProgramScrollView.scrollTo(scrollX + dx, 0);
                }
            }
        });

        mPTSHDRecyclerView.setLayoutManager(createLayoutManager());

        // Same forwarding as the PTS row, with the other two rows stopped.
        mPTSHDRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dx != 0) {
                    mPTSRecyclerView.stopScroll();
                    mPTS2RecyclerView.stopScroll();
                    activeScrollView = mPTSHDRecyclerView;
                    mProgramScrollView.scrollTo(scrollX + dx, 0);
                }
            }
        });

        // Runs once after one second, because getMeasuredWidth returns 0 until the layout has
        // measured the view. It places the marker, which starts the per-minute loop, and sizes
        // mPTSLayout to the time layout's width.
        mProgramTimeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateNowTimePosition();
                // The views may already be unbound by the time this runs.
                if (mPTSLayout != null) {
                    mPTSLayout.getLayoutParams().width = mProgramTimeLayout.getMeasuredWidth();
                }
            }
        }, 1000);
    }

    private LinearLayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false) {
            //額外預先佈局的範圍
            @Override
            public int getExtraLayoutSpace(RecyclerView.State state) {
                // Lays out items 200 getPX units past the visible edge, so cells just off screen
                // already exist when rows jump with scrollToPositionWithOffset.
                return OlisNumber.getPX(200);
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(nowTimeUpdater);
    }

    private void updateNowTimePosition() {
        // onDestroyView removes the pending once-a-minute repost; returning here when the views are
        // unbound also ends it.
        if (mProgramTimeLayout == null) {
            return;
        }
        // Position is minutes since 06:00, taken as the current time minus 6 hours. At 09:15 that
        // gives 03:15, or 195 minutes; with a 1440-pixel block, x is 195*1440/24/60 = 195.
        calendar.setTime(GlobalTimeTool.getGlobalTimeDate(-1));
        calendar.add(Calendar.HOUR_OF_DAY, -6);    //從早上6點開始算起
        String nowTime_time = GlobalTimeTool.getGlobalTime_time(calendar.getTime().getTime());

        float timeBlockMinute = Integer.valueOf(nowTime_time.split(":")[0]) * 60
                + Integer.valueOf(nowTime_time.split(":")[1]);
        float timeBlockWidth = mProgramTimeLayout.getMeasuredWidth() - OlisNumber.getPX(28);
        float nowTimeTranslationX = ((timeBlockMinute * timeBlockWidth) / 24) / 60;

        //更換NowTimeX座標
        mNowTime.setTranslationX(nowTimeTranslationX);
        // Every call schedules the next one a minute later, including calls made from the
        // one-second runnable.
        handler.postDelayed(nowTimeUpdater, 60 * 1000);
    }

    @OnClick(R.id.PreDay)
    public void PreDay() {
        GoogleTool.sendEvent("節目表", "日期", "上一天");
        // Moves back one calendar day, keeping the time of day. The rows are then rebuilt from the
        // stored table without a network call.
        calendar.setTime(GlobalTimeTool.getGlobalTimeDate(currentDate));
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        currentDate = GlobalTimeTool.getGlobalTime(calendar.getTime().getTime());
        updateNavTitle();
        initProgram();

        // 更新上一天按鈕的顯示狀態
        updatePreDayVisibility();
    }

    private void updatePreDayVisibility() {
        calendar.setTime(GlobalTimeTool.getGlobalTimeDate(currentDate));
        // 查詢前一個節目日是否有PTS節目
        calendar.add(Calendar.HOUR_OF_DAY, -30);
        calendar.set(Calendar.HOUR_OF_DAY, 6);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        String timeBegin = GlobalTimeTool.getGlobalTime(calendar.getTime().getTime());
        calendar.add(Calendar.DAY_OF_YEAR, 1);      //到隔天6點
        String timeEnd = GlobalTimeTool.getGlobalTime(calendar.getTime().getTime());

        // Having just moved back, a later day exists, so NextDay is shown without a check.
        mNextDay.setVisibility(View.VISIBLE);
        long count = PROGRAMORM.count(PROGRAMORM.class,
                "category = ? and start_time >= ? and start_time < ?",
                new String[]{"PTS", timeBegin, timeEnd});
        // Only PTS rows decide whether PreDay is offered; the other two channels are not counted.
        if (count > 0) {
            mPreDay.setVisibility(View.VISIBLE);
        } else {
            mPreDay.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.NextDay)
    public void NextDay() {
        GoogleTool.sendEvent("節目表", "日期", "下一天");
        calendar.setTime(GlobalTimeTool.getGlobalTimeDate(currentDate));
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        currentDate = GlobalTimeTool.getGlobalTime(calendar.getTime().getTime());
        updateNavTitle();
        initProgram();

        // 更新下一天按鈕的顯示狀態
        updateNextDayVisibility();
    }

    private void updateNextDayVisibility() {
        calendar.setTime(GlobalTimeTool.getGlobalTimeDate(currentDate));
        // 查詢後一個節目日是否有PTS節目
        calendar.add(Calendar.HOUR_OF_DAY, +18);
        calendar.set(Calendar.HOUR_OF_DAY, 6);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        String timeBegin = GlobalTimeTool.getGlobalTime(calendar.getTime().getTime());
        calendar.add(Calendar.DAY_OF_YEAR, 1);      //到隔天6點
        String timeEnd = GlobalTimeTool.getGlobalTime(calendar.getTime().getTime());

        // Having just moved forward, an earlier day exists, so PreDay is shown without a check.
        mPreDay.setVisibility(View.VISIBLE);
        long count = PROGRAMORM.count(PROGRAMORM.class,
                "category = ? and start_time >= ? and start_time < ?",
                new String[]{"PTS", timeBegin, timeEnd});
        if (count > 0) {
            mNextDay.setVisibility(View.VISIBLE);
        } else {
            mNextDay.setVisibility(View.GONE);
        }
    }

    public void goToday() {
        if (!isAdded() || mProgramScrollView == null) {
            return;
        }
        GoogleTool.sendEvent("節目表", "日期", "今天");
        //將目前時間置中
        mProgramScrollView.scrollTo((int) mNowTime.getTranslationX() + OlisNumber.getPX(14) - OlisNumber.getScreenWidth() / 2, 0);
        // Reloads only when another date is displayed, and resets currentDate to the current time
        // as well as the current date.
        if (!currentDate.split(" ")[0].equals(today)) {
            currentDate = GlobalTimeTool.getGlobalTime(-1);
            updateNavTitle();
            initProgram();
        }
        // Both buttons are shown without querying the table.
        mPreDay.setVisibility(View.VISIBLE);
        mNextDay.setVisibility(View.VISIBLE);
    }
}
