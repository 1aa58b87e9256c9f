/*
 * Shows the apps stored in the t_app_push_info table as a one-column list with each app's label,
 * icon and an on/off toggle, and writes every toggle change back to that table by package name.
 * Rows are loaded through the DAO, each package is resolved by PackageManager into a HashMap keyed
 * by the adapter's binding keys, and a new adapter is built over that list. onResume repeats the
 * load and rebuilds the adapter, so apps added in AddPushActivity appear on return. onResume also
 * runs right after onCreate, so the list is built twice on first start.
 */
package com.ralretec.health.facility;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.framework.common.adapter.RecyclerViewHolderAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralretec.health.R;
import com.ralretec.health.base.SystemBarTintActivity;
import com.ralretec.health.db.dao.impl.AppPushInfoDaoImpl;
import com.ralretec.health.db.entity.AppPushInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 推送列表Activity
 * 
 * @desc 包括推送添加
 *
 */
public class PushListActivity extends  SystemBarTintActivity implements View.OnClickListener,RecyclerViewHolderAdapter.MyItemClickListener,RecyclerViewHolderAdapter.ToggleButtonOnCheckedChangeListener{
	 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_list);
		// 添加标题栏	
		addToolBarAtTop(true,R.string.push_list_title ,null);	
		// Both pm and the DAO must be set before initView, because loading the list reads both.
		pm = this.getPackageManager();
		appPushInfoDao = new AppPushInfoDaoImpl(this);
		initView();
		//打开通知栏监听配置
		Intent intentNotification = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
		// This settings screen opens every time the activity is created and covers the list until
		// the user comes back.
		startActivity(intentNotification);
	}
	
	/**
	 * 初始化页面
	 */
	private void initView(){
		//上下拉刷新
		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_view);
		// Flips the mode: if the layout's mode is BOTH it becomes PULL_FROM_START, otherwise it
		// becomes BOTH.
		pullToRefreshScrollView.setMode(pullToRefreshScrollView.getMode() == PullToRefreshBase.Mode.BOTH ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
		//隐藏刷新时的图标和文字
		pullToRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(null);
		pullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(null);
		pullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel(null);
		pullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(null);
		pullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(null);
		
		//推送列表
		pushList = (RecyclerView) findViewById(R.id.push_list);
		// Data must be loaded first, since the adapter is built over this list and its height
		// comes from the list's size.
		getPushListData();
		setPushListAdapterAdapter();
		
		linearlayout_addpush = (LinearLayout) findViewById(R.id.linearlayout_addpush);
		linearlayout_addpush.setOnClickListener(this);
	}
	
	/**
	 * 获取推送app列表数据
	 */
	private void getPushListData(){
		// A fresh list on each call, so a reload replaces the rows instead of appending to them.
		pushListData = new ArrayList<HashMap<String,Object>>();
		// Rows come back sorted by package name, so the list follows package order, not label
		// order.
		List<AppPushInfo> appPushList = appPushInfoDao.rawQuery("select id,did,package_name,is_enabled from t_app_push_info order by package_name asc", null);

		if (!appPushList.isEmpty()) {
			for(int i=0;i<appPushList.size();i++){
				AppPushInfo appPush = appPushList.get(i);
				ApplicationInfo appInfo;
				try {
					// A package that can't be found throws NameNotFoundException and its row is
					// skipped, so the list can be shorter than the table.
					appInfo = pm.getApplicationInfo(appPush.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
					HashMap<String,Object> mapData = new HashMap<String,Object>();
					// The package name is bound to the row's item_id view, and the toggle handler
					// reads it back from there to find the table row.
					mapData.put("item_id", appInfo.packageName);
					mapData.put("item_title", appInfo.loadLabel(getPackageManager()).toString());
					mapData.put("item_image", appInfo.loadIcon(getPackageManager()));
					// Only a stored value of exactly 1 shows as on; 0 or any other value shows as
					// off.
					if(appPush.getIsEnabled()==1){
						mapData.put("item_toggle", true);
					}else{
						mapData.put("item_toggle", false);
					}

					pushListData.add(mapData);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 推送列表适配器
	 */
	private void setPushListAdapterAdapter(){
		// A span count of 1 gives a single column.
		pushList.setLayoutManager(new GridLayoutManager(this, 1));
        // The key array and the view id array pair up by position, e.g. "item_title" fills
        // R.id.item_title. The activity is passed twice, matching the two listener interfaces it
        // implements.
        pushListAdapter = new RecyclerViewHolderAdapter(
        		getApplicationContext(),
        		pushListData,
        		R.layout.push_list_item,
        		new String[] {"item_id","item_title","item_image","item_toggle" },
                new Integer[] { R.id.item_id,R.id.item_title,R.id.item_image,R.id.item_toggle},
                this,null,null,this
        );
        pushList.setAdapter(pushListAdapter);
		//动态改变List高度
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) pushList.getLayoutParams();
		// The list is made tall enough for every row, e.g. 5 rows of 120 px give 600 px.
		linearParams.height = pushListAdapter.getItemViewHeight() * pushListData.size();
		pushList.setLayoutParams(linearParams);
	}
	
    /**
     * 列表项单击回调，不做处理
     */
	@Override
	public void onItemClick(View v, int position) throws IOException {
	}

	@Override
	public void setToggleButtonOnCheckedChangeListener(View v,CompoundButton buttonView, boolean isChecked) throws IOException {
		// The row's package name is read from its item_id text, which getPushListData filled.
		TextView textView =(TextView) v.findViewById(R.id.item_id);
		// Stored as "0" or "1", matching the getIsEnabled()==1 test on reload.
		String isEnabled = "0";
		if(isChecked)isEnabled = "1";
		// Every row with that package_name gets the new value.
		appPushInfoDao.execSql("update t_app_push_info set is_enabled=? where package_name=? ", new String[]{isEnabled,textView.getText().toString()});
		
	}
	
	/**
	 * 页面恢复时刷新推送列表
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getPushListData();
		setPushListAdapterAdapter();
	}
	
	@Override
	public void onClick(View v) {
		// Only the add-push row is handled; clicks from other views do nothing.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.linearlayout_addpush:
			intent.setClass(this,AddPushActivity.class);
			startActivity(intent);
		break;
		}
	}
	List<HashMap<String,Object>> pushListData = new ArrayList<HashMap<String,Object>>();
	private RecyclerView pushList;
	private RecyclerViewHolderAdapter pushListAdapter;
	private PullToRefreshScrollView pullToRefreshScrollView;
	private LinearLayout linearlayout_addpush;
	private AppPushInfoDaoImpl appPushInfoDao;
	private PackageManager pm;
}
