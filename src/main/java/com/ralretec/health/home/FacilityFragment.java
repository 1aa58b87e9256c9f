/*
 * Shows the screen for finding, binding and managing a Bluetooth LE wristband, and opens the
 * device's settings screens. It never talks to the device itself: it sends broadcasts (connect,
 * disconnect, is-linked query, firmware update) and reacts to the reply broadcasts in
 * handleReceiver. The bound device's name and address are kept in shared preferences so they
 * survive restarts. A scan fills deviceListData through mLeScanCallback, and tapping a row sends
 * the connect request behind a loading dialog that the reply dismisses. A firmware update runs
 * getUpdateFilePath, then downloadFile, then a broadcast with the local file path, and progress
 * comes back as broadcasts.
 */
package com.ralretec.health.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.framework.common.adapter.RecyclerViewHolderAdapter;
import com.app.framework.common.db.SharedPreferencesDao;
import com.app.framework.common.widget.loading.activity.LoadingDialog;
import com.app.framework.common.widget.util.FileUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralretec.health.R;
import com.ralretec.health.config.CommonConfiguration;
import com.ralretec.health.db.dao.impl.TargetRemindDaoImpl;
import com.ralretec.health.db.entity.TargetRemind;
import com.ralretec.health.facility.AlarmClockListActivity;
import com.ralretec.health.facility.NotFazeTimeActivity;
import com.ralretec.health.facility.PushListActivity;
import com.ralretec.health.facility.ServiceAddressActivity;
import com.ralretec.health.facility.SetTargetRemindActivity;
import com.ralretec.health.facility.SyncTimeActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The NewApi suppression covers every member, so API-level checks are left to the code itself, as
 * the SDK_INT guard in mayRequestLocation does.
 */
@SuppressLint("NewApi")
public class FacilityFragment extends Fragment implements
    View.OnClickListener,RecyclerViewHolderAdapter.MyItemClickListener{
	private Activity mActivity;
	private RecyclerView deviceListView;
	private RecyclerViewHolderAdapter deviceListAdapter;
	/**
	 * Rows of the scan list, each a map keyed item_id, item_name, item_address and item_image.
	 * initView replaces this list, and the adapter is always rebuilt around whichever list is
	 * current.
	 */
	List<HashMap<String, Object>> deviceListData = new ArrayList<HashMap<String, Object>>();
	private LinearLayout linearlayout_list, linearlayout_pushlist, linearlayout_relieve, linearlayout_alarm_clock,
			linearlayout_target_remind, linearlayout_restart,  linearlayout_notfaze, linearlayout_update;
	private LinearLayout linearlayout_sync_time, linearlayout_service_address;
	private TextView text_target_remind;
	private TextView textview_sync_time;
	private SharedPreferencesDao sharedPreferencesDao;
	private View view;
	private Button device_link;
	private TextView device_version;
	private TextView device_name, device_num;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Addresses already listed during scanning, stored with the address as both key and value, so
	 * it works as a set. It is not cleared when the binding is removed, so a device seen earlier
	 * in this fragment's life is not listed again.
	 */
	private Map<String,String> deviceMap = new HashMap<String,String>();
	/**
	 * One LoadingDialog shared by the connect, version check, download and upgrade flows. Each
	 * flow replaces it, so a later dismiss() acts only on the most recent dialog.
	 */
	private LoadingDialog dialog;
	/**
	 * Together with deviceAddress, this holds the bound device as read from preferences or picked
	 * from the list. ConnectDeviceTask sends these two values.
	 */
	private String deviceName = "";
	private String deviceAddress = "";
	// 创建通知广播接收器
	private InternalReceiver internalReceiver;
	private PullToRefreshScrollView pullToRefreshScrollView;
	private TargetRemindDaoImpl targetRemindDao;
	/**
	 * Last upgrade percentage received; only the value 100 is treated as completion.
	 */
	private int progress = 0;
	/**
	 * Version string returned by the update server. It is written to preferences as the device
	 * version once progress reaches 100, and it stays null until a version check succeeds.
	 */
	private String service_version;
	/*启动手环设备界面请求模式*/
	private static final int REQUEST = 11;
	/**
	 * Request code for the coarse-location permission request, matched again in
	 * onRequestPermissionsResult.
	 */
	private static final int REQUEST_FINE_LOCATION = 0; 
	/**
	 * Used as the request code for SyncTimeActivity. onActivityResult also requires that
	 * activity's own result code before it refreshes the sync time.
	 */
	public static final int RESULTCODE_SYNCTIME = 1;
	public static final  int RESULTCODE_SERVICE_ADDRESS = 2;
	/**
	 * 该回调方法传入一个 BluetoothDevice对象 (该对象代表扫描到的蓝牙设备) , rssi（ 接收信号强度指示） scanRecord（远程设备提供的广播内容）
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		// Scan results may arrive off the main thread, so all work is posted to the UI thread;
		// deviceMap and deviceListData are therefore only touched there.
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A device is added only if its address is not yet in deviceMap and both its
					// address and its name are non-null, non-empty and not the literal text
					// "null". Devices with no name are therefore never listed. A repeat advert
					// from an address already listed finds its entry in deviceMap and is dropped.
					if((deviceMap.get(device.getAddress()) == null || "".equals(deviceMap.get(device.getAddress())) || "null".equals(deviceMap.get(device.getAddress())))
							&& device.getAddress() != null
							&& !"".equals(device.getAddress())
							&& !"null".equals(device.getAddress())
							&& device.getName() != null
							&& !"".equals(device.getName())
							&& !"null".equals(device.getName())){
						//不重复添加	
						deviceMap.put(device.getAddress(),device.getAddress());
						HashMap<String, Object> mapData = new HashMap<String, Object>();
						mapData.put("item_id", device.getUuids());
						mapData.put("item_name", device.getName()); 
						mapData.put("item_address", device.getAddress());
						mapData.put("item_image", R.mipmap.equipment); 
						deviceListData.add(mapData); 
						// The whole adapter is rebuilt for each new device because
						// setNewsViewHolderAdapter also recomputes the list height from the row
						// count.
						setNewsViewHolderAdapter();
					}
				}
			});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Caches the host activity. Every later callback, receiver and task uses mActivity, so it
		// must be set before onCreateView runs.
		this.mActivity = this.getActivity();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The inflated view is kept in a field and returned again when the view is recreated, so
		// the receiver is registered and initView runs only once per fragment instance.
		if (view != null) {
			return view;
		}
		// 检查蓝牙是否可用，未开启时请求开启
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();  
	        // With no adapter only a toast is shown; later scan calls check mBluetoothAdapter for
	        // null instead.
	        if (mBluetoothAdapter == null) {  
	        	Toast.makeText(mActivity, "不支持设备链接!",  
	                    Toast.LENGTH_SHORT).show();  
	        } else if (!mBluetoothAdapter.isEnabled()) {  
	            // When Bluetooth is off, asks the system to turn it on under request code 10001.
	            // onActivityResult has no branch for that code, so the answer is not acted on
	            // here.
	            Intent enableIntent = new Intent(  
	                    BluetoothAdapter.ACTION_REQUEST_ENABLE);  
	        	enableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);  
	        	startActivityForResult(enableIntent, 10001); 
	        } 
	        // 检查此设备是否支持 BLE
	        if (!mActivity.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(mActivity, R.string.ble_not_supported, Toast.LENGTH_SHORT)
					.show();
		}
		// The adapter is read again from BluetoothManager and replaces the one from
		// getDefaultAdapter. Both null checks only warn, so the layout is still built on devices
		// without Bluetooth.
		final BluetoothManager bluetoothManager = (BluetoothManager) mActivity.getSystemService(Context.BLUETOOTH_SERVICE);
		 mBluetoothAdapter = bluetoothManager.getAdapter();
		// 检查设备上是否支持蓝牙
		if (mBluetoothAdapter == null) {
			Toast.makeText(mActivity, R.string.error_bluetooth_not_supported,
					Toast.LENGTH_SHORT).show();
			
		}
		view = inflater.inflate(R.layout.fragment_facility, container, false);
		// 获得下拉刷新的ScrollView  
        pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_view);  
        // 设置刷新模式  
        pullToRefreshScrollView.setMode(pullToRefreshScrollView.getMode() == PullToRefreshBase.Mode.BOTH ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);  
        // 去掉加载图标  
        pullToRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(null);  
            // 上下拉刷新的文字 - 设置为空  
        pullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(null);  
        // Together with the lines above, this blanks the loading icon and every label, so pulling
        // shows neither text nor icon. No refresh listener is set in this code, so pulling reloads
        // nothing.
        pullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel(null);  
        pullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(null);  
        pullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(null);  
        //获得存储
        sharedPreferencesDao = new SharedPreferencesDao(mActivity, CommonConfiguration.SHAREDPREFERENCES_NAME);
		// Read in onResume to show the stored target reminder time.
		targetRemindDao = new TargetRemindDaoImpl(mActivity);
		// 注册通知广播接收器
		try {
			// Actions the receiver listens for: the device side's replies plus the
			// "ON_GET_DEVICEVERSION" version broadcast.
			String[] notifications = new String[] {
					CommonConfiguration.RESULT_CONNECT_DEVICE_NOTIFICATION,
					CommonConfiguration.PUSH_MESSAGE_NOTIFICATION,
					CommonConfiguration.RESULT_ISLINK_DEVICE_NOTIFICATION,
					CommonConfiguration.RESULT_CONNECT_DEVICE_NOTIFICATION,
					CommonConfiguration.RESULT_UPDATE_DEVICE_NOTIFICATION,
					CommonConfiguration.RESULT_FAIL_CONNECT_DEVICE_NOTIFICATION,
					"ON_GET_DEVICEVERSION"
					};
			// Registers on the activity, not on the fragment, and onDestroy unregisters it.
			// Because of the early return above, this runs once per instance.
			registerReceiver(notifications);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// initView reads view and sharedPreferencesDao, so it must stay after both are set.
		initView();

		return view;
	}

	/**
	 * Looks up the widgets, wires their clicks, shows the stored firmware version and builds an
	 * empty device list. If a device is stored, it hides the scan list and shows that device as
	 * not connected; the real link state arrives later from the is-linked reply.
	 */
	private void initView() {
		
		device_version = (TextView) view.findViewById(R.id.tv_updata_now_banben);
		String version = sharedPreferencesDao.getString("deviceVersion");
		if(version != null && !"".equals(version)){
			device_version.setText("当前版本："+ version);
		}
		deviceListView = (RecyclerView) view.findViewById(R.id.device_list);
		linearlayout_list = (LinearLayout) view
				.findViewById(R.id.linearlayout_list);
		
		// Finds the same RecyclerView as deviceListView. device_list is used for visibility
		// changes and deviceListView for the adapter.
		device_list = (RecyclerView) view.findViewById(R.id.device_list);
		device_link = (Button) view.findViewById(R.id.device_link);
		device_link.setOnClickListener(this);
		device_name = (TextView) view.findViewById(R.id.device_name);
		device_num = (TextView) view.findViewById(R.id.device_num);
		//点击推送列表,点击解除绑定,点击闹钟列表
		linearlayout_pushlist = (LinearLayout) view
				.findViewById(R.id.linearlayout_pushlist);
		linearlayout_pushlist.setOnClickListener(this);
		linearlayout_relieve = (LinearLayout) view
				.findViewById(R.id.linearlayout_relieve);
		linearlayout_relieve.setOnClickListener(this);
		linearlayout_alarm_clock = (LinearLayout) view
				.findViewById(R.id.linearlayout_alarm_clock);
		linearlayout_alarm_clock.setOnClickListener(this);
		linearlayout_target_remind=  (LinearLayout) view
				.findViewById(R.id.linearlayout_target_remind);
		linearlayout_target_remind.setOnClickListener(this);
		//点击重启
		linearlayout_restart = (LinearLayout) view
				.findViewById(R.id.linearlayout_restart);
		linearlayout_restart.setOnClickListener(this);
		//请勿打扰
		linearlayout_notfaze = (LinearLayout) view
				.findViewById(R.id.linearlayout_notfaze);
		linearlayout_notfaze.setOnClickListener(this);
		//点击设备升级
		linearlayout_update= (LinearLayout) view
				.findViewById(R.id.linearlayout_update);
		linearlayout_update.setOnClickListener(this);
		//点击设置同步时间
		linearlayout_sync_time= (LinearLayout) view
				.findViewById(R.id.linearlayout_sync_time);
		linearlayout_sync_time.setOnClickListener(this);
		//服务器地址
		linearlayout_service_address= (LinearLayout) view
				.findViewById(R.id.linearlayout_service_address);
		linearlayout_service_address.setOnClickListener(this);
		
		text_target_remind = (TextView) view.findViewById(R.id.text_target_remind);
		
		textview_sync_time = (TextView) view.findViewById(R.id.textview_sync_time);
		// Starts with no rows, so the first adapter build gives the list a height of zero.
		deviceListData = new ArrayList<HashMap<String, Object>>();
		setNewsViewHolderAdapter();
		
		// Both an empty string, which the unbind action stores, and the literal text "null" count
		// as no bound device.
		if(sharedPreferencesDao.getString("deviceName")!=null && !"".equals(sharedPreferencesDao.getString("deviceName")) && !"null".equals(sharedPreferencesDao.getString("deviceName"))){
			device_list.setVisibility(View.GONE);
			device_name.setText(sharedPreferencesDao.getString("deviceName"));
			device_num.setText(sharedPreferencesDao.getString("deviceAddress"));
			device_link.setText("未连接");
			deviceName = sharedPreferencesDao.getString("deviceName");
			deviceAddress = sharedPreferencesDao.getString("deviceAddress");
		}
		
		
	}
	/**
	 * Builds a new one-column adapter over deviceListData, then sets the RecyclerView height to
	 * the item height reported by the adapter times the row count, so the list shows every row
	 * inside the outer scroll view. For example, three rows of height h give 3h, and an empty list
	 * gives 0. The cast requires the list's parent layout to hand out LinearLayout.LayoutParams.
	 */
	private void setNewsViewHolderAdapter(){
		deviceListView.setLayoutManager(new GridLayoutManager(mActivity,1));
		deviceListAdapter = new RecyclerViewHolderAdapter(mActivity.getApplicationContext(),deviceListData,
		    R.layout.device_list_item,
		    new  String[]{"item_id","item_name","item_address","item_image"},//传递key数据到控件id里
		    new Integer[]{R.id.item_id,R.id.item_address,R.id.item_name,R.id.item_image},this, null);//创建viewHolder并绑定视图控件
		deviceListView.setAdapter(deviceListAdapter);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) deviceListView.getLayoutParams(); //取列表当前的布局参数

		linearParams.height = (deviceListAdapter.getItemViewHeight()) * (deviceListData.size());// 列表高度为单项高度乘以项数

		deviceListView.setLayoutParams(linearParams);
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Dispatches on the clicked view's id. Most rows open a settings screen; unbind, restart and
	 * upgrade act through broadcasts or dialogs, and the link button does nothing.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.device_link) {
			// 不做处理
		} else if (v.getId() == R.id.linearlayout_pushlist) {
			Intent intent = new Intent();
			intent.setClass(mActivity, PushListActivity.class);
			mActivity.startActivity(intent);
		}else if (v.getId() == R.id.linearlayout_alarm_clock) {
			Intent intent = new Intent();
			intent.setClass(mActivity, AlarmClockListActivity.class);
			mActivity.startActivity(intent);
		}else if (v.getId() == R.id.linearlayout_relieve) {
			//扫描设备
			if (mBluetoothAdapter != null)
				mBluetoothAdapter.startLeScan(mLeScanCallback);
			device_link.setText("未连接");
			// Storing empty strings makes initView and the is-linked handler treat the device as
			// unbound from now on.
			sharedPreferencesDao.putString("deviceName", "");
			sharedPreferencesDao.putString("deviceAddress", "");
			device_name.setText("");
			device_num.setText("");
			device_list.setVisibility(View.VISIBLE);
			// The disconnect request is broadcast only after the local state has been cleared.
			Intent intent = new Intent();  
	        intent.setAction(CommonConfiguration.DIS_CONNECT_DEVICE_NOTIFICATION);  
	        mActivity.sendBroadcast(intent);
			
		}else if (v.getId() == R.id.linearlayout_target_remind) {
			Intent intent = new Intent();
			// Passes the reminder time currently shown as the "time" extra.
			intent.putExtra("time", text_target_remind.getText().toString());
			intent.setClass(mActivity, SetTargetRemindActivity.class);
			mActivity.startActivity(intent);
		}else if(v.getId() == R.id.linearlayout_notfaze){
			Intent intent = new Intent();
			intent.setClass(mActivity, NotFazeTimeActivity.class);
			mActivity.startActivity(intent);
		}else if(v.getId() == R.id.linearlayout_restart){
			Intent intent = new Intent();
			// The restart action is sent as PUSH_MESSAGE_NOTIFICATION. This fragment's own
			// receiver also gets it, but handleReceiver has no branch for it, so it is ignored
			// here.
			intent.setAction(CommonConfiguration.PUSH_MESSAGE_NOTIFICATION);
			mActivity.sendBroadcast(intent);
		}else if(v.getId() == R.id.linearlayout_update){
			// Confirmation dialog for the firmware upgrade. Only the confirm button starts
			// getUpdateFilePath, and outside touches are disabled, so the user must choose a
			// button.
			final  Dialog confirmDialog = new Dialog(mActivity,R.style.okAndcannelDialogStyle);  
			confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		    confirmDialog.setContentView(R.layout.dialog_confirm_back); 
		    TextView dialog_message = (TextView) confirmDialog.findViewById(R.id.dialog_message); 
		    dialog_message.setText("更新失败可能会导致手环不可用"); 
			TextView dialog_button_ok = (TextView) confirmDialog  
		            .findViewById(R.id.dialog_text_confirm);  
		    dialog_button_ok.setOnClickListener(new View.OnClickListener() {  
		  
		        @Override  
		        public void onClick(View v) {  
		            confirmDialog.dismiss();  
		            getUpdateFilePath();  
		        }  
		    });  
		    TextView dialog_button_cancel = (TextView) confirmDialog  
		            .findViewById(R.id.dialog_text_back);  
		    dialog_button_cancel.setOnClickListener(new View.OnClickListener() {  
		        @Override  
		        public void onClick(View v) {  
		            confirmDialog.dismiss();  
		              
		        }  
		    });  
		    confirmDialog.show();  
		    confirmDialog.setCanceledOnTouchOutside(false);  
		}else if(v.getId() == R.id.linearlayout_sync_time){
			//同步时间
			Intent intent = new Intent();
			intent.setClass(mActivity, SyncTimeActivity.class);
			// Started from the fragment, not the activity, so the result comes back to this
			// fragment's onActivityResult.
			startActivityForResult(intent, RESULTCODE_SYNCTIME);
		}else if(v.getId() == R.id.linearlayout_service_address){
			//服务器地址
			Intent intent = new Intent();
			intent.setClass(mActivity, ServiceAddressActivity.class);
			startActivityForResult(intent, RESULTCODE_SERVICE_ADDRESS);
		}
	}
	private RecyclerView device_list;
	
	@Override
	public void onItemClick(View view, int position) throws IOException {
		TextView item_address =  (TextView) view.findViewById(R.id.item_address);
        TextView item_name =  (TextView) view.findViewById(R.id.item_name);
        TextView item_id =  (TextView) view.findViewById(R.id.item_id);
        //扫描结束，拿到连接的设备，存储
        deviceName = item_address.getText().toString();
		deviceAddress = item_name.getText().toString();
		// Saved before any result arrives, so a failed connection still leaves this device
		// recorded. A later is-linked reply saying "not linked" then retries the connection
		// through ConnectDeviceTask.
		sharedPreferencesDao.putString("deviceAddress", deviceAddress);
		sharedPreferencesDao.putString("deviceName", deviceName);
        //通知连接设备
        Intent intent = new Intent();
		intent.setAction(CommonConfiguration.CREATE_CONNECT_DEVICE_NOTIFICATION);
		intent.putExtra("deviceAddress",deviceAddress);
		intent.putExtra("deviceName", deviceName);
		mActivity.sendBroadcast(intent);
		dialog = new LoadingDialog(mActivity, "正在连接"+deviceName,1);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
        
	
        
	}

	@Override
	public void onResume() {
		super.onResume();
		new IslinkDeviceTask().execute();
		// Only the first returned row is used. An empty table leaves the label's previous text in
		// place.
		List<TargetRemind> targetRemindList = targetRemindDao.rawQuery("select id,remind_time from t_target_remind", null);
		if(!targetRemindList.isEmpty()){
			TargetRemind targetRemind = targetRemindList.get(0);
			text_target_remind.setText(targetRemind.getRemindTime());
		}
		if(sharedPreferencesDao.getString("syncTime")!=null && !"".equals(sharedPreferencesDao.getString("syncTime")) && !"null".equals(sharedPreferencesDao.getString("syncTime"))){
			textview_sync_time.setText(sharedPreferencesDao.getString("syncTime")+" 分钟");
		}else{
			textview_sync_time.setText("5 分钟");
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onStart() {
		super.onStart();

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// stopLeScan must get the same callback object that startLeScan got, which is why
		// mLeScanCallback is a single field.
		if (mBluetoothAdapter != null)
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		// Unregistering a receiver that never registered throws; the catch absorbs that case.
		try {
			if (internalReceiver!=null) {
				mActivity.unregisterReceiver(internalReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 注册通知广播接收器方法 (用此方法进行注册)
	 * 
	 * @param notifications
	 */
	protected final void registerReceiver(String[] notifications) {
		// A null array registers nothing. The receiver is created once and reused so onDestroy can
		// unregister the same instance. A failed registration is silently ignored.
		if (notifications != null) {
			IntentFilter intentfilter = new IntentFilter();
			for (int i = 0; i < notifications.length; i++) {
				intentfilter.addAction(notifications[i]);
			}
			if (internalReceiver == null) {
				internalReceiver = new InternalReceiver();
			}
			try {

				mActivity.registerReceiver(internalReceiver, intentfilter);
			} catch (Exception e) {
			}

		}
	}

	/**
	 * 广播接收器 继承自 BroadcastReceiver ，属于广播的子类
	 */
	private class InternalReceiver extends BroadcastReceiver {

		/**
		 * Null intents and null actions are filtered out here, so handleReceiver can call
		 * getAction().equals directly. Receivers registered this way run on the main thread, which
		 * lets handleReceiver update views directly.
		 */
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;

			if (intent.getAction() == null) {
				return;
			}
			handleReceiver(context, intent);
		}

	}


	/**
	 * Branches on the broadcast action: the version report, connect success, connect failure,
	 * is-linked reply and upgrade progress each update the views and preferences.
	 */
	protected void handleReceiver(Context context, Intent intent) {
		if (intent.getAction().equals("ON_GET_DEVICEVERSION")) {
			String version = intent.getStringExtra("version");
			device_version.setText("当前版本："+ version);
		}  else if(intent.getAction().equals(CommonConfiguration.RESULT_CONNECT_DEVICE_NOTIFICATION)){
			if(dialog!=null)
			dialog.dismiss();
			device_name.setText(intent.getStringExtra("deviceName"));
			device_num.setText(intent.getStringExtra("deviceAddress"));
			sharedPreferencesDao.putString("deviceName", deviceName);
			sharedPreferencesDao.putString("deviceAddress", deviceAddress);
			device_link.setText("已连接");
			linearlayout_list.setVisibility(View.VISIBLE);
		}else if(intent.getAction().equals(CommonConfiguration.RESULT_FAIL_CONNECT_DEVICE_NOTIFICATION)){
			if(dialog!=null)
			dialog.dismiss();
			String dName = intent.getStringExtra("deviceName");
			// A missing name becomes empty so the toast does not show "null".
			if(dName== null) dName = "";
			Toast.makeText(mActivity, "连接设备"+dName+"失败", Toast.LENGTH_SHORT).show();
		}else if(intent.getAction().equals(CommonConfiguration.RESULT_ISLINK_DEVICE_NOTIFICATION)){
			// Reloads the bound device from preferences. If one is stored and not linked, shows it
			// as not connected and starts ConnectDeviceTask to reconnect; if it is linked, shows
			// it as connected; if none is stored, only marks the button as not connected.
			Boolean isLink =  intent.getBooleanExtra("isLink", false);
			deviceName = sharedPreferencesDao.getString("deviceName");
			deviceAddress = sharedPreferencesDao.getString("deviceAddress");
			if(deviceName!=null && !"".equals(deviceName) && !"null".equals(deviceName)){
				if(!isLink){
					device_link.setText("未连接");
					linearlayout_list.setVisibility(View.VISIBLE);
					device_list.setVisibility(View.GONE);
					device_name.setText(deviceName);
					device_num.setText(deviceAddress);
					new ConnectDeviceTask().execute();
				}else{
					device_name.setText(deviceName);
					device_num.setText(deviceAddress);
					device_link.setText("已连接");
					linearlayout_list.setVisibility(View.VISIBLE);
					device_list.setVisibility(View.GONE);
				}
				
				
			}else{
				device_link.setText("未连接");
			}
		}else if(intent.getAction().equals(CommonConfiguration.RESULT_UPDATE_DEVICE_NOTIFICATION)){
			// Each progress broadcast shows the current dialog again, in case it was dismissed.
			if(dialog!=null)
			dialog.show();
			// A broadcast without "progress" counts as 0, so it can never complete the upgrade.
			progress = intent.getIntExtra("progress", 0);
			Log.i("TAG", progress+"!!!!!!!!!!!!!进度！！！！！！！！！！！！！");
			Integer code = intent.getIntExtra("code", 5);
			// At 100 the upgrade counts as done, and the version fetched by getUpdateFilePath
			// becomes the stored device version.
			if(progress == 100){
				Toast.makeText(mActivity, "升级成功", Toast.LENGTH_SHORT).show();
				if(dialog!=null)
				dialog.dismiss();
				sharedPreferencesDao.putString("deviceVersion", service_version);
				device_version.setText("当前版本："+service_version);
			}else if(code == 3){
				
			}else if(code == 4){
				
			}else if(code == 5){
				
			}else if(code == 6){
				
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Closes the host activity with RESULT_OK when REQUEST comes back.
		if (requestCode == REQUEST)
		{
			mActivity.setResult(Activity.RESULT_OK, new Intent());
			mActivity.finish();
		}else if(requestCode == RESULTCODE_SYNCTIME && resultCode == SyncTimeActivity.RESULTCODE_SYNCTIME){
			// The new value is read back from preferences, not from the returned intent.
			if(sharedPreferencesDao.getString("syncTime")!=null && !"".equals(sharedPreferencesDao.getString("syncTime")) && !"null".equals(sharedPreferencesDao.getString("syncTime"))){
				textview_sync_time.setText(sharedPreferencesDao.getString("syncTime")+" 分钟");
			}
			
		}
	}
	/********** android 6.0位置相关 *********/
		private void  mayRequestLocation(){
	    	// On API 23 and above, asks for coarse location only when it is not granted and a
	    	// rationale should be shown. A grant is handled below by starting the scan.
	    	if(Build.VERSION.SDK_INT >= 23){
	    		int locationPermission = ContextCompat.checkSelfPermission(mActivity,  Manifest.permission.ACCESS_COARSE_LOCATION);
	    		if(locationPermission != PackageManager.PERMISSION_GRANTED
	    				&& ActivityCompat.shouldShowRequestPermissionRationale(mActivity,  Manifest.permission.ACCESS_COARSE_LOCATION)){
	    			ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},REQUEST_FINE_LOCATION); 
	    		}
	    	}
	    }
	    
	    /**
	     * 6.0 的开放运行时权限的 结果回调
	     */
	    @Override
	    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
	                                           @NonNull int[] grantResults) {
	        switch (requestCode) {
	            case REQUEST_FINE_LOCATION:
	                // Scanning starts only if the first permission was granted and an adapter
	                // exists.
	                if(grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && mBluetoothAdapter != null)
	                	mBluetoothAdapter.startLeScan(mLeScanCallback); 
	                break;
	            default:
	                break;
	        }
	    }
	  /********** android 6.0位置相关结束*********/
	
	private void getUpdateFilePath(){
		// Sends the app name and stored device version to the update server and expects a JSON
		// array back. The reply counts as an update only if its text contains "SUCCESS" and it has
		// more than one element. Element 1 is then an inner array whose index 1 is the server
		// version and index 2 the download URL. For example, stored "1.1" against server "1.2"
		// with a URL ending "/fw.bin" leads to downloadFile.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("AppName", "ZCJK");
		params.put("Version", sharedPreferencesDao.getString("deviceVersion"));
		Log.i("TAG", sharedPreferencesDao.getString("deviceVersion")+"当前设备版本号：：：：：：：：：：：：：：：：：：：：：：：：：：：：：：：：：：：");
		client.get(CommonConfiguration.HTTP_SERVICE_ADDRESS+CommonConfiguration.HTTP_UPDATEDEVICE_ADDRESS,params,
				new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				// The checking dialog shown here is dismissed in onFinish, whatever the outcome.
				dialog = new LoadingDialog(mActivity,"正在检测版本");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
			@Override
			public void onFinish() {
				if(dialog!=null)
					dialog.dismiss();
				
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				if(response!=null){
					try {
						if(response.toString().indexOf("SUCCESS")==-1 ||response.length() <= 1){
							getActivity().runOnUiThread(new Runnable(){
                                public void run(){
									Toast.makeText(mActivity, "没有要更新的版本", Toast.LENGTH_SHORT).show();
								}
								
							});
						}else{
							JSONArray jsonArray = response.getJSONArray(1);
							Log.i("TAG",jsonArray.getString(1)+"服务器获得的版本号：：：：：：：：：：：：：：：：：：：：：：：：：：：：：：：");
							// Set before the comparison, so it also changes when the versions turn
							// out to be equal.
							service_version = jsonArray.getString(1);
							Log.i("TAG",sharedPreferencesDao.getString("deviceVersion")+"当前设备版本号：：：：：：：：：：：：：：：：：：：：：：：：：：：：：：：：：：：");
							// Versions are compared as exact strings, so "1.10" and "1.1" count as
							// different and no ordering is applied.
							if(jsonArray!=null && jsonArray.length() > 1 && !sharedPreferencesDao.getString("deviceVersion").equals(""+jsonArray.getString(1))){
								String downloadUrl =  jsonArray.getString(2);
								if(downloadUrl!=null && !"".equals(downloadUrl))
									downloadFile(downloadUrl);
							}
						}
					} catch (Exception e) {
						// Any JSON shape error lands here and ends the check with no message.
						e.printStackTrace();
					}
					
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(mActivity, "更新设备网络异常", Toast.LENGTH_SHORT).show();
			}
			
			
		});
	}
	
	private String uploadFilePath;
	/**
	 * Picks the SD card root if one exists, otherwise the cache directory, and appends "down/".
	 * The root string is joined directly, so it must end with a separator. The file is named after
	 * the URL's last path segment: a URL ending "/fw.bin" saves to root + "down/fw.bin". Any old
	 * copy is deleted, the file is downloaded, and on success the path is broadcast for the device
	 * side to flash.
	 */
	public void downloadFile(String downloadUrl){
		try {
			AsyncHttpClient client = new AsyncHttpClient();
			String root = "";
			if ( FileUtils.existsSD()) {
				root = new FileUtils(true).getSDCardRoot();
			} else {
				root = new FileUtils(mActivity)
						.getCacheDir();
			}
			root += "down/";
			File dir = new File(root);// 创建文件夹
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// uploadFilePath and file point to the same place; the string is what gets broadcast.
			uploadFilePath = root + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1) ;
			File file = new File(root,downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1));
			if(file.exists()){
				file.delete();
			}
			client.get(downloadUrl,
					new FileAsyncHttpResponseHandler(file) {

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable,
								File file) {
							// The download dialog is closed before the network error toast.
							if(dialog!=null)
								dialog.dismiss();
							Toast.makeText(mActivity, "更新设备网络异常", Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onStart() {
							super.onStart();
							dialog = new LoadingDialog(mActivity,"正在下载最新版本");
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
						}
						@Override
						public void onFinish() {
							super.onFinish();
							
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								File file) {
							if(dialog!=null)
								dialog.dismiss();
							Log.i("TAG", statusCode+"onSuccess+++++++++++++++++++++++++升级");
							if(!(uploadFilePath==null || "".equals(uploadFilePath))){
								try {
									// The upgrade dialog stays up until a progress broadcast of
									// 100 dismisses it.
									dialog = new LoadingDialog(mActivity,"正在升级,请勿关闭",1);
									dialog.setCanceledOnTouchOutside(false);
									dialog.show();
								} catch (Exception e) {
								}
								Intent intent = new Intent();  
						        intent.setAction(CommonConfiguration.TARGET_UPDATEDEVICE_NOTIFICATION);  
						        intent.putExtra("uploadFilePath", uploadFilePath);
						        mActivity.sendBroadcast(intent); 
							}else{
								Toast.makeText(mActivity, "没有升级文件", Toast.LENGTH_SHORT).show();
							}

						}

						// Download progress is not shown.
						@Override
						public void onProgress(long bytesWritten, long totalSize) {

						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Reconnects to the stored device. onPreExecute shows the connecting dialog on the UI thread,
	 * then the background step waits one second and broadcasts the connect request with the
	 * current deviceName and deviceAddress. The dialog is closed by the success or failure reply
	 * in handleReceiver.
	 */
	class ConnectDeviceTask extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			try {
				dialog = new LoadingDialog(mActivity,"正在连接"+deviceName,1);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} catch (Exception e) {
			}
					}
		@Override
		protected String doInBackground(String... params) {
				try {
					Thread.sleep(1000);
					Intent intent = new Intent();  
					intent.setAction(CommonConfiguration.CONNECT_DEVICE_NOTIFICATION);  
					intent.putExtra("deviceAddress",deviceAddress);
					intent.putExtra("deviceName", deviceName);
					// sendBroadcast may be called from this background thread; the reply still
					// arrives on the main thread.
					mActivity.sendBroadcast(intent);}catch (InterruptedException e) {
					e.printStackTrace();
				}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			
		}

		@Override
		protected void onProgressUpdate(String... values) {

		}

	}
	/**
	 * Started on every onResume. It waits one second on a background thread and then broadcasts
	 * the is-linked query. The reply, RESULT_ISLINK_DEVICE_NOTIFICATION, drives the status shown
	 * in handleReceiver.
	 */
	class IslinkDeviceTask extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
					}
		@Override
		protected String doInBackground(String... params) {
				try {
					Thread.sleep(1000);
					Intent intent = new Intent();  
					intent.setAction(CommonConfiguration.ISLINK_DEVICE_NOTIFICATION); 
					mActivity.sendBroadcast(intent);}catch (InterruptedException e) {
					e.printStackTrace();
				}
			// The result is unused; onPostExecute does nothing with it.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			
		}

		@Override
		protected void onProgressUpdate(String... values) {

		}

	}
}
