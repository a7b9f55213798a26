package com.jalridex.pts.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.jalridex.olislibrary_v3.json.JsonTool;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.olislibrary_v3.tool.OlisNumber;
import com.jalridex.olislibrary_v3.view.OnSingleClickListener;
import com.jalridex.pts.API;
import com.jalridex.pts.MainActivity;
import com.jalridex.pts.Model.Module;
import com.jalridex.pts.Model.ModuleDetail;
import com.jalridex.pts.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tab 3: the list of modules from the backend ({code:500, data:{module:[Module]}}); a tap loads that
 * module's detail ({code:500, data:{ModuleDetail fields, act_header}}) and opens WowDetailFragment.
 */
public class WowFragment extends Fragment {

    @BindView(R.id.NavigationBar)
    RelativeLayout mNavigationBar;
    @BindView(R.id.RecyclerView)
    RecyclerView mRecyclerView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wow, container, false);
        ButterKnife.bind(this, view);
        JAVATool.initViewGroupFromXML(view);

        // The view is not attached yet, so changing the height needs no relayout request. Example:
        // status bar 72 px and getPX(44F) = 132 give a 204 px bar.
        mNavigationBar.getLayoutParams().height = MainActivity.StatusBarHeight + OlisNumber.getPX(44F);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Runs on every onCreateView, so a recreated view fetches the list again.
        loadModules();

        return view;
    }

    private void loadModules() {
        API.Module_data(new JsonTool.OnJsonSuccessListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The reply can arrive after the fragment is detached; isAdded stops the list
                // being built then.
                if (isAdded() && JAVATool.isJsonCode500(jsonObject)) {
                    // A code 500 reply must carry data.module; if either key is absent, opt
                    // returns null and the next call throws.
                    JSONArray moduleArray = jsonObject.optJSONObject("data").optJSONArray("module");

                    // One Gson for all items; an empty array gives an empty list and a list with
                    // no rows.
                    Gson gson = new Gson();
                    ArrayList<Module> modules = new ArrayList<>();
                    for (int i = 0; i < moduleArray.length(); i++) {
                        modules.add(gson.fromJson(moduleArray.optJSONObject(i).toString(), Module.class));
                    }

                    if (mRecyclerView != null) {
                        // Each load replaces the adapter instead of updating the old one.
                        mRecyclerView.setAdapter(new RecyclerAdapter(getActivity(), modules));
                    }
                }
            }
        });
    }

    /**
     * Loads the module's detail and opens its page on top of the tabs, the way the other tabs open
     * their detail pages.
     */
    private void openModule(final FragmentActivity activity, Module module) {
        // The activity comes from the adapter and must be the MainActivity, for the cast below.
        API.Module_detail(module._module, new JsonTool.OnJsonSuccessListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // As in loadModules, a reply after the fragment is detached is ignored.
                if (isAdded() && JAVATool.isJsonCode500(jsonObject)) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    // act_header is read from the same data object and passed beside the detail.
                    ModuleDetail moduleDetail = new Gson().fromJson(data.toString(), ModuleDetail.class);
                    ((MainActivity) activity).addFragment(WowDetailFragment.newInstance(moduleDetail, data.optString("act_header")), WowDetailFragment.class.getName());
                }
            }
        });
    }

    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

        /**
         * The list is the one built in loadModules, held by reference.
         */
        private FragmentActivity activity;
        private List<Module> modules;

        class ViewHolder extends RecyclerView.ViewHolder {
            View rootView;

            @BindView(R.id.Image)
            SimpleDraweeView mImage;
            @BindView(R.id.Title)
            TextView mTitle;

            public ViewHolder(View rootView) {
                super(rootView);

                this.rootView = rootView;
                ButterKnife.bind(this, rootView);

                JAVATool.initViewGroupFromXML(rootView);
            }
        }

        public RecyclerAdapter(FragmentActivity activity, List<Module> modules) {
            this.activity = activity;
            this.modules = modules;
        }

        @Override
        public RecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_wow, parent, false);

            return new RecyclerAdapter.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final RecyclerAdapter.ViewHolder holder, int position) {
            // Final so the click listener below captures it.
            final Module module = modules.get(position);

            holder.mImage.setImageURI(module.getImage_url());
            holder.mTitle.setText(module.title);

            // Set on every bind, so a recycled row opens its current module, not the one it showed
            // before.
            holder.rootView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    openModule(activity, module);
                }
            });
        }

        @Override
        public int getItemCount() {
            return modules.size();
        }
    }
}
