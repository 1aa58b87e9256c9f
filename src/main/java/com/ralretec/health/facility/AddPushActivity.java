/*
 * Lets the user choose which installed apps are saved for push, keeping the choice in
 * t_app_push_info. onCreate reads the saved rows into list before LoadApps starts. The background
 * pass needs them: it marks an app checked and adds it to pushMap when its package name matches a
 * saved row. When loading ends, the rows in pushListData feed a one-column list adapter. Checkbox
 * changes keep pushMap in step with the checked package names; OK replaces the whole table with
 * those names, and Cancel unchecks everything.
 */
package com.ralretec.health.facility;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.framework.common.adapter.RecyclerViewHolderAdapter;
import com.app.framework.common.widget.loading.activity.LoadingDialog;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralretec.health.MainActivity;
import com.ralretec.health.R;
import com.ralretec.health.base.SystemBarTintActivity;
import com.ralretec.health.db.dao.impl.AppPushInfoDaoImpl;
import com.ralretec.health.db.entity.AppPushInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择app
 */
public class AddPushActivity extends SystemBarTintActivity implements View.OnClickListener,
        RecyclerViewHolderAdapter.MyItemClickListener, RecyclerViewHolderAdapter.CheckBoxOnCheckedChangeListener {

    private PullToRefreshScrollView pullToRefreshScrollView;    //下拉控件
    private RecyclerViewHolderAdapter pushListAdapter;

    private Button button_cancel;
    private Button button_ok;
    private RecyclerView pushList;
    /**
     * One row per listed app, keyed by item_id (package name), item_title, item_image (icon) and
     * item_checkbox_push (Boolean); the adapter is given these same key strings.
     */
    private List<HashMap<String, Object>> pushListData = new ArrayList<HashMap<String, Object>>();
    /**
     * Package names of the checked rows; values are only ever true, because unchecking removes the
     * key rather than storing false, so OK can save every key as it is.
     */
    private HashMap<String, Boolean> pushMap = new HashMap<String, Boolean>();
    private LoadingDialog dialog;
    /**
     * Saved rows, read once in onCreate and ordered by package name; the loader compares only
     * their package names.
     */
    private List<AppPushInfo> list = new ArrayList<AppPushInfo>();
    private AppPushInfoDaoImpl appPushInfoDao;
    private PackageManager pm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_push);
        addToolBarAtTop(true, R.string.add_push_title, null);
        appPushInfoDao = new AppPushInfoDaoImpl(this);
        pm = this.getPackageManager();

        // Must run before initView, which starts LoadApps, since doInBackground reads list to set
        // each row's starting check state.
        list = appPushInfoDao.rawQuery("select id,did,package_name,is_enabled from t_app_push_info order by package_name asc", null); //查询已保存的推送应用

        initView();
    }

    private void initView() {
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_view);
        // Flips the mode: BOTH becomes PULL_FROM_START, and any other mode becomes BOTH.
        pullToRefreshScrollView.setMode(pullToRefreshScrollView.getMode() == PullToRefreshBase.Mode.BOTH
                ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = pullToRefreshScrollView.getLoadingLayoutProxy();
        // Clearing the drawable and every label leaves the pull indicator blank.
        startLabels.setLoadingDrawable(null);
        startLabels.setRefreshingLabel(null);
        startLabels.setPullLabel(null);
        startLabels.setReleaseLabel(null);
        startLabels.setLastUpdatedLabel(null);
        button_cancel = (Button) findViewById(R.id.button_cancel);
        button_cancel.setOnClickListener(this);
        button_ok = (Button) findViewById(R.id.button_ok);
        button_ok.setOnClickListener(this);
        pushList = (RecyclerView) findViewById(R.id.push_list);
        // Apps load off the main thread; the adapter is built only in onPostExecute, once
        // pushListData is complete.
        new LoadApps().execute();
    }

    /**
     * 已安装的app
     */
    private void setPushListAdapterAdapter() {
        // A grid with one span lays the rows out as a single column.
        pushList.setLayoutManager(new GridLayoutManager(this, 1));
        // The key and view-id arrays pair up by index, so item_title fills R.id.item_title and so
        // on; this activity serves as both the item click listener and the checkbox listener.
        pushListAdapter = new RecyclerViewHolderAdapter(getApplicationContext(), pushListData, R.layout.add_push_item,
                new String[]{"item_id", "item_title", "item_image", "item_checkbox_push"},
                new Integer[]{R.id.item_id, R.id.item_title, R.id.item_image, R.id.item_checkbox_push}, AddPushActivity.this, null, AddPushActivity.this);
        pushList.setAdapter(pushListAdapter);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) pushList.getLayoutParams(); // 取控件当前的布局参数
        // Height is row height times row count, e.g. 12 rows of 150 px give 1800 px, so the list
        // is tall enough to hold every row inside the scroll view; the cast needs the list's
        // parent to be a LinearLayout.
        linearParams.height = pushListAdapter.getItemViewHeight() * pushListData.size();
        pushList.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件
    }

    @Override
    public void onItemClick(View v, int position) throws IOException {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_ok) {
            // Every saved row is deleted first, so the table ends up holding exactly the checked
            // packages; with nothing checked it ends empty.
            appPushInfoDao.execSql("delete from t_app_push_info", null);
            for (Map.Entry<String, Boolean> entry : pushMap.entrySet()) {
                System.out.println("key= " + entry.getKey() + " and value= "
                        + String.valueOf(entry.getValue()));
                AppPushInfo appPushInfo = new AppPushInfo();
                // Each row takes the value of MainActivity.deviceAddress at save time and is
                // stored as enabled.
                appPushInfo.setDid(MainActivity.deviceAddress);
                appPushInfo.setIsEnabled(1);
                appPushInfo.setPackageName(entry.getKey());
                appPushInfoDao.insert(appPushInfo);
            }
            finish();
        } else if (v.getId() == R.id.button_cancel) {
            // Row maps are changed in place, so the adapter's rows show the unchecked state.
            // The rebind does not reach the checkbox listener, so pushMap is emptied here.
            pushMap.clear();
            List<HashMap<String, Object>> pushListDataTemp = new ArrayList<HashMap<String, Object>>();
            // With no rows, pushListData simply becomes a new empty list.
            if (!pushListData.isEmpty()) {
                for (int i = 0; i < pushListData.size(); i++) {
                    HashMap<String, Object> mapData = pushListData.get(i);
                    mapData.put("item_checkbox_push", false);
                    pushListDataTemp.add(mapData);
                }
            }
            pushListData = pushListDataTemp;
            pushListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setCheckBoxOnCheckedChangeListener(View v, CompoundButton buttonView, boolean isChecked) throws IOException {
        // The row's item_id view holds the package name bound from item_id, which serves as the
        // pushMap key.
        TextView textView = (TextView) v.findViewById(R.id.item_id);
        if (isChecked) {
            pushMap.put(textView.getText() + "", true);
        } else {
            // Unchecking a package that is not in the map leaves the map unchanged.
            if (pushMap.get(textView.getText() + "") != null)
                pushMap.remove(textView.getText() + "");
        }
    }

    /**
     * Builds the app rows in the background; onPreExecute shows the loading dialog and
     * onPostExecute closes it and builds the adapter.
     */
    class LoadApps extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Touching outside does not close the dialog, so it stays until onPostExecute
            // dismisses it.
            dialog = new LoadingDialog(AddPushActivity.this, "正在加载应用", 1);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // A fresh list replaces any earlier rows before filling starts.
            pushListData = new ArrayList<HashMap<String, Object>>();
            // GET_UNINSTALLED_PACKAGES also returns apps that were uninstalled with their data
            // kept; the sort then orders everything by the label the package manager shows.
            List<ApplicationInfo> applications = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
            Collections.sort(applications,
                    new ApplicationInfo.DisplayNameComparator(pm));
            for (int i = 0; i < applications.size(); i++) {
                ApplicationInfo applicationInfo = applications.get(i);
                // Skips system apps that have been updated; any app without that flag is listed,
                // including a preinstalled app that was never updated.
                if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                    HashMap<String, Object> mapData = new HashMap<String, Object>();
                    mapData.put("item_id", applicationInfo.packageName);
                    mapData.put("item_title", applicationInfo.loadLabel(getPackageManager()).toString());
                    mapData.put("item_image", applicationInfo.loadIcon(getPackageManager()));
                    Boolean isEnabled = false;
                    // Linear scan that stops at the first match; e.g. a saved row for com.x.app
                    // makes the com.x.app row start checked and puts it in pushMap, so OK with no
                    // changes saves it again.
                    if (!list.isEmpty()) {
                        for (int j = 0; j < list.size(); j++) {
                            AppPushInfo appPushInfo = list.get(j);
                            if (appPushInfo.getPackageName().equals(applicationInfo.packageName)) {
                                isEnabled = true;
                                pushMap.put(applicationInfo.packageName, true);
                                break;
                            }
                        }
                    }
                    // Every row gets a Boolean, false unless a saved row matched.
                    mapData.put("item_checkbox_push", isEnabled);
                    pushListData.add(mapData);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (dialog != null) {
                dialog.dismiss();
            }
            // Runs on the main thread after loading, so the adapter receives the finished
            // pushListData.
            setPushListAdapterAdapter();
        }
    }
}
