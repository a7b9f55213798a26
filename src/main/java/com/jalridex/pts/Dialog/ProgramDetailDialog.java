package com.jalridex.pts.Dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.jalridex.olislibrary_v3.image.ImageTool;
import com.jalridex.olislibrary_v3.json.JsonTool;
import com.jalridex.olislibrary_v3.tool.GlobalTimeTool;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.olislibrary_v3.view.OnSingleClickListener;
import com.jalridex.pts.API;
import com.jalridex.pts.Adapter.ProgramRecyclerAdapter;
import com.jalridex.pts.ORM.PROGRAMORM;
import com.jalridex.pts.R;

import org.json.JSONObject;

import java.util.List;

/**
 * One programme with its reminder choices. A choice is sent to the backend, which pushes the
 * reminder; once it is accepted the minutes are kept as record "push" + piidx (0: none) and the
 * tapped cell shows them.
 */
public class ProgramDetailDialog extends DialogFragment {

    /**
     * Only program travels in the arguments; holder is set directly by showInstance and lives only
     * in this instance.
     */
    private PROGRAMORM program;
    private ProgramRecyclerAdapter.ViewHolder holder;

    @BindView(R.id.Image)
    ImageView mImage;
    @BindView(R.id.Title)
    TextView mTitle;
    @BindView(R.id.SubTitle)
    TextView mSubTitle;
    @BindView(R.id.Time)
    TextView mTime;
    /**
     * Each view's tag must be a numeric string of minutes: it is compared with the stored value
     * and parsed on tap.
     */
    @BindViews({R.id.RemindNone, R.id.Remind5, R.id.Remind10, R.id.Remind30})
    List<View> mRemindList;

    public static void showInstance(FragmentActivity activity, ProgramRecyclerAdapter.ViewHolder holder, PROGRAMORM program) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("program", program);

        ProgramDetailDialog dialog = new ProgramDetailDialog();
        dialog.setArguments(bundle);
        dialog.holder = holder;
        dialog.show(activity.getSupportFragmentManager(), ProgramDetailDialog.class.getName());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showInstance always sets the arguments, so they are not null here.
        program = getArguments().getParcelable("program");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_program_detail, container, false);
        ButterKnife.bind(this, view);
        JAVATool.initViewGroupFromXML(view);

        ImageTool.LoadImage(mImage, program.image);
        mTitle.setText(program.title);
        mSubTitle.setText(program.subTitle);
        // Start time in epoch milliseconds, for the end-time sum below.
        long start = GlobalTimeTool.getGlobalTimeDate(program.startTime).getTime();
        // startTime must have at least 16 characters. duration is minutes: 90 adds 5,400,000 ms to
        // the start; the L keeps the product a long.
        mTime.setText(program.startTime.substring(0, 16) + " ~ " + GlobalTimeTool.getGlobalTime_time(start + program.duration * 60000L));

        // Read as a string so it compares with the tags; -1 when no choice was ever stored.
        String pushTime = String.valueOf(JAVATool.getRecord(requireActivity()).getInt("push" + program.piidx, -1));
        for (View remind : mRemindList) {
            remind.setSelected(pushTime.equals(remind.getTag()));
            remind.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    setRemindTime(Integer.parseInt((String) v.getTag()));
                }
            });
        }
        return view;
    }

    private void setRemindTime(final int minutes) {
        // Taken now, while attached: the reply can arrive after the dismiss below, when
        // requireActivity would throw.
        final FragmentActivity activity = requireActivity();
        // Record and holder change only when the backend answers with code 500; on any other reply
        // the old choice stays.
        API.Program_push(program.piidx, minutes, new JsonTool.OnJsonSuccessListener() {
            @Override
            public void onSuccess(JSONObject json) {
                if (JAVATool.isJsonCode500(json)) {
                    JAVATool.getRecordEditor(activity).putInt("push" + program.piidx, minutes).apply();
                    holder.initRemindTime(activity, program);
                }
            }
        });
        // Closes at once, before the reply; state loss is allowed so a dismiss after state was
        // saved does not throw.
        dismissAllowingStateLoss();
    }
}
