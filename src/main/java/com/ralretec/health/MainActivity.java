/*
 * Hosts the app's four-tab main screen and drives connection to a saved Bluetooth device. onCreate
 * checks Bluetooth support, builds the tabs, registers one internal receiver for three connection
 * broadcasts, and starts ConnectDeviceTask, which shows a loading dialog and, after a one-second
 * pause, asks ManagerDeviceService to start. Broadcasts routed through handleReceiver close that
 * dialog and then persist the device on success, toast on failure, or rerun the task. The saved
 * name and address live in SharedPreferences and are mirrored in deviceName and the static
 * deviceAddress. When no name is saved, the person tab at index 1 is selected.
 */
package com.ralretec.health;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.app.framework.common.db.SharedPreferencesDao;
import com.app.framework.common.widget.loading.activity.LoadingDialog;
import com.ralretec.health.base.SystemBarTintActivity;
import com.ralretec.health.config.CommonConfiguration;
import com.ralretec.health.home.ExpertFragment;
import com.ralretec.health.home.FacilityFragment;
import com.ralretec.health.home.HomeFragment;
import com.ralretec.health.home.PersonFragment;
import com.ralretec.health.notification.MyNotificationService;
import com.ralretec.health.person.TargetSetActivity;
import com.ralretec.health.service.ManagerDeviceService;
import com.ralretec.health.target.CalendarListDataActivity;
import com.ralretec.health.target.WeekCountActivity;

@SuppressLint("NewApi")
public class MainActivity extends SystemBarTintActivity implements
		OnTabChangeListener, OnClickListener {
	private FragmentTabHost mTabHost = null;
	/**
	 * Index of the selected tab, in the order the tabs are added: 0 home, 1 person, 2 ranking, 3
	 * facility.
	 */
	private int tabHostId = 0;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
	 * the first press never exits.
	 */
	private long mExitTime;
	/**
	 * Created lazily by registerReceiver and unregistered in onDestroy only if it exists.
	 */
	private InternalReceiver internalReceiver;
	private ManagerDeviceService managerDeviceService;
	private String deviceName = "";
	/**
	 * Static so other classes can read the last loaded address; refreshed from preferences in
	 * onCreate, onResume and ConnectDeviceTask.
	 */
	public static String deviceAddress = "";
	/**
	 * Shown while a connection is attempted and dismissed when a success or failure broadcast
	 * arrives; nothing else closes it.
	 */
	private LoadingDialog dialog;
	private SharedPreferencesDao sharedPreferencesDao;
	private BluetoothAdapter mBluetoothAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		addToolBarAtTop(false, R.string.main_title, null);
		sharedPreferencesDao = new SharedPreferencesDao(this,
				CommonConfiguration.SHAREDPREFERENCES_NAME);
		Intent intent = new Intent(MainActivity.this,
				MyNotificationService.class);
		startService(intent);

		managerDeviceService = new ManagerDeviceService(MainActivity.this);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A null default adapter means no Bluetooth at all; a disabled adapter triggers the system
		// enable request with request code 10001.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "不支持设备链接!", Toast.LENGTH_SHORT).show();
		} else if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			enableBtIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			startActivityForResult(enableBtIntent, 10001);
		}
		// Missing BLE support only shows a toast; setup carries on.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
		}
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// The adapter is fetched again through BluetoothManager, replacing the earlier value; a
		// null here also only toasts.
		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
		}
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab call, and tabs must be added in the order that
		// tabHostId values assume.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null);

		mTabHost.setOnTabChangedListener(this);

		// Each tab's tag is the string that onTabChanged compares against, so a tag changed here
		// must also be changed there.
		mTabHost.addTab(
				mTabHost.newTabSpec(getString(R.string.fragment_home_title))
						.setIndicator(
								getTabItemView(R.drawable.tab_home,
										R.string.fragment_home_title)),
				HomeFragment.class, null);
		// This tab's tag is person_title while its label is fragment_person_title; onTabChanged
		// matches the tag.
		mTabHost.addTab(
				mTabHost.newTabSpec(getString(R.string.person_title))
						.setIndicator(
								getTabItemView(R.drawable.tab_person,
										R.string.fragment_person_title)),
				PersonFragment.class, null);
		mTabHost.addTab(
				mTabHost.newTabSpec(getString(R.string.fragment_ranking_title))
						.setIndicator(
								getTabItemView(R.drawable.tab_ranking,
										R.string.fragment_ranking_title)),
				ExpertFragment.class, null);
		mTabHost.addTab(
				mTabHost.newTabSpec(getString(R.string.fragment_facility_title))
						.setIndicator(
								getTabItemView(R.drawable.tab_facility,
										R.string.fragment_facility_title)),
				FacilityFragment.class, null);
		try {
			// Routes the connect-success, connect-failure and start-service broadcasts to
			// handleReceiver.
			registerReceiver(CommonConfiguration.RESULT_CONNECT_DEVICE_NOTIFICATION,
					CommonConfiguration.RESULT_FAIL_CONNECT_DEVICE_NOTIFICATION,
					CommonConfiguration.START_SERVICE_DEVICE_NOTIFICATION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		deviceName = sharedPreferencesDao.getString("deviceName");
		deviceAddress = sharedPreferencesDao.getString("deviceAddress");
		// 线程异步数据处理
		new ConnectDeviceTask().execute();
		// The task above was already started; with no saved name it shows no dialog, but
		// doInBackground still calls ManagerDeviceService.startService. The literal text "null"
		// counts as no device.
		if ((deviceName == null) || "".equals(deviceName) || "null".equals(deviceName)) {
			tabHostId = 1;
			mTabHost.setCurrentTab(tabHostId);
			Toast.makeText(MainActivity.this, "没有要连接的设备", Toast.LENGTH_SHORT).show();

		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Builds one tab indicator from the tab_item layout; an iconId of -1 leaves the image unset.
	 */
	private View getTabItemView(int iconId, int titleId) {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.tab_item, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		if (iconId != -1) {
			imageView.setImageResource(iconId);
		}

		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(titleId);

		return view;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two back presses within 2000 ms exit; a slower press only shows the toast and
			// restarts the window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(MainActivity.this, getString(R.string.system_exit), Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				// Ends the whole process, not just this activity.
				System.exit(0);
			}
			// Returning true consumes back, so the default handling never finishes the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("NewApi")
	@Override
	public void onTabChanged(String tag) {
		// Each branch sets tabHostId, the title and which toolbar icons show: only the person
		// branch shows the target icon, and only the home branch shows chart and calendar.
		if (tag.equals(getString(R.string.fragment_ranking_title))) {
			tabHostId = 2;
			setCustomTitle(R.string.fragment_ranking_title);
			final Toolbar tb = (Toolbar) this.findViewById(R.id.toolbar);
			tb.setNavigationIcon(null);
			supportInvalidateOptionsMenu();
			tb.setVisibility(View.VISIBLE);
			ImageView icon_target = (ImageView) tb
					.findViewById(R.id.icon_target);
			icon_target.setVisibility(View.GONE);
			ImageView icon_chart = (ImageView) tb.findViewById(R.id.icon_chart);
			icon_chart.setVisibility(View.GONE);
			ImageView icon_calendar = (ImageView) tb
					.findViewById(R.id.icon_calendar);
			icon_calendar.setVisibility(View.GONE);
			TextView sub_title = (TextView) tb.findViewById(R.id.sub_title);
			sub_title.setVisibility(View.GONE);

		}

		else if (tag.equals(getString(R.string.person_title))) {
			tabHostId = 1;
			setCustomTitle(R.string.person_title);
			final Toolbar tb = (Toolbar) this.findViewById(R.id.toolbar);
			tb.setNavigationIcon(null);
			supportInvalidateOptionsMenu();
			tb.setVisibility(View.VISIBLE);
			ImageView icon_target = (ImageView) tb
					.findViewById(R.id.icon_target);
			icon_target.setVisibility(View.VISIBLE);
			// A new listener replaces the previous one each time this tab is selected.
			icon_target.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, TargetSetActivity.class);
					startActivity(intent);
				}
			});
			ImageView icon_chart = (ImageView) tb.findViewById(R.id.icon_chart);
			icon_chart.setVisibility(View.GONE);

			ImageView icon_calendar = (ImageView) tb
					.findViewById(R.id.icon_calendar);
			icon_calendar.setVisibility(View.GONE);
			TextView sub_title = (TextView) tb.findViewById(R.id.sub_title);
			sub_title.setVisibility(View.GONE);
		} else if (tag.equals(getString(R.string.fragment_facility_title))) {
			tabHostId = 3;
			setCustomTitle(R.string.fragment_facility_title);
			final Toolbar tb = (Toolbar) this.findViewById(R.id.toolbar);
			tb.setNavigationIcon(null);
			supportInvalidateOptionsMenu();
			tb.setVisibility(View.VISIBLE);
			ImageView icon_target = (ImageView) tb
					.findViewById(R.id.icon_target);
			icon_target.setVisibility(View.GONE);
			ImageView icon_chart = (ImageView) tb.findViewById(R.id.icon_chart);
			icon_chart.setVisibility(View.GONE);

			ImageView icon_calendar = (ImageView) tb
					.findViewById(R.id.icon_calendar);
			icon_calendar.setVisibility(View.GONE);
			TextView sub_title = (TextView) tb.findViewById(R.id.sub_title);
			sub_title.setVisibility(View.GONE);
		} else {
			tabHostId = 0;
			setCustomTitle(R.string.fragment_home_title);
			final Toolbar tb = (Toolbar) this.findViewById(R.id.toolbar);
			ImageView icon_chart = (ImageView) tb.findViewById(R.id.icon_chart);
			icon_chart.setVisibility(View.VISIBLE);
			icon_chart.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, WeekCountActivity.class);
					startActivity(intent);
				}
			});
			ImageView icon_target = (ImageView) tb
					.findViewById(R.id.icon_target);
			icon_target.setVisibility(View.GONE);
			ImageView icon_calendar = (ImageView) tb
					.findViewById(R.id.icon_calendar);
			icon_calendar.setVisibility(View.VISIBLE);
			icon_calendar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this,
							CalendarListDataActivity.class);
					startActivity(intent);
				}
			});
			tb.setNavigationIcon(null);
			supportInvalidateOptionsMenu();
			tb.setVisibility(View.VISIBLE);
			TextView sub_title = (TextView) tb.findViewById(R.id.sub_title);
			sub_title.setVisibility(View.GONE);

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rereads preferences because the saved device may have changed while another screen was
		// in front; without a name the person tab is forced again.
		if ((sharedPreferencesDao.getString("deviceName") != null)
				&& !"".equals(sharedPreferencesDao.getString("deviceName"))
				&& !"null".equals(sharedPreferencesDao.getString("deviceName"))) {
			deviceAddress = sharedPreferencesDao.getString("deviceAddress");
			deviceName = sharedPreferencesDao.getString("deviceName");

		} else {
			tabHostId = 1;
			mTabHost.setCurrentTab(tabHostId);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (internalReceiver != null)
				unregisterReceiver(internalReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected final void registerReceiver(String... actions) {
		// A null actions array registers nothing; every action given goes into one filter.
		if (actions != null) {
			IntentFilter intentfilter = new IntentFilter();
			for (String action : actions)
				intentfilter.addAction(action);

			if (internalReceiver == null)
				internalReceiver = new InternalReceiver();
			try {
				// A registration failure is swallowed without any log.
				registerReceiver(internalReceiver, intentfilter);
			} catch (Exception exception) {
			}
		}
	}

	protected void handleReceiver(Context context, Intent intent) {
		// getAction is non-null here because InternalReceiver drops intents without an action.
		if (intent.getAction().equals(
				CommonConfiguration.RESULT_CONNECT_DEVICE_NOTIFICATION)) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Stores the values that ConnectDeviceTask loaded from preferences just before
			// connecting.
			sharedPreferencesDao.putString("deviceName", deviceName);
			sharedPreferencesDao.putString("deviceAddress", deviceAddress);
		} else if (intent.getAction().equals(
				CommonConfiguration.RESULT_FAIL_CONNECT_DEVICE_NOTIFICATION)) {
			if (dialog != null)
				dialog.dismiss();
			String dName = intent.getStringExtra("deviceName");
			// The extra may be absent; an empty string keeps the message from reading "null".
			if (dName == null)
				dName = "";
			Toast.makeText(MainActivity.this, "连接设备" + dName + "失败", Toast.LENGTH_SHORT)
					.show();
		}
		else if (intent.getAction().equals(CommonConfiguration.START_SERVICE_DEVICE_NOTIFICATION)) {
			startService();
		}
	}

	public void startService() {
		// A fresh task each time, since an AsyncTask instance can execute only once.
		new ConnectDeviceTask().execute();
	}

	public void stopService() {
		try {
			managerDeviceService.stopService();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	private class InternalReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Guards handleReceiver, which calls getAction().equals without a null check.
			if ((intent == null) || (intent.getAction() == null))
				return;
			handleReceiver(context, intent);
		}
	}

	class ConnectDeviceTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			try {
				// Runs on the UI thread before doInBackground, so the dialog can be shown from
				// here.
				deviceName = sharedPreferencesDao.getString("deviceName");
				deviceAddress = sharedPreferencesDao.getString("deviceAddress");
				if ((deviceName != null) && !"".equals(deviceName)
						&& !"null".equals(deviceName)) {
					// A dialog from an earlier run would otherwise stay on screen.
					if (dialog != null)
						dialog.dismiss();
					dialog = new LoadingDialog(MainActivity.this, "正在连接"
							+ deviceName, 1);
					// Touching outside cannot close the dialog; only a broadcast in handleReceiver
					// dismisses it.
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}

			} catch (Exception e) {
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				// Waits one second before the static start call; if the sleep is interrupted,
				// startService is skipped.
				Thread.sleep(1000);
				ManagerDeviceService.startService();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The result is unused; onPostExecute does nothing.
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}
}
