/*
 * Login screen that checks Bluetooth support, pre-fills saved credentials and posts them to the
 * login endpoint. A successful reply saves the credentials and a device address to shared
 * preferences and starts ConnectDeviceTask. That task waits briefly, reads the saved device name
 * back and broadcasts a request to start the device service. The activity then finishes. An
 * internal receiver listens for device connect success and failure broadcasts, dismisses the
 * shared loading dialog and reports the outcome in a toast.
 */
package com.ralretec.health.person;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.app.framework.common.db.SharedPreferencesDao;
import com.app.framework.common.widget.loading.activity.LoadingDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralretec.health.R;
import com.ralretec.health.base.SystemBarTintActivity;
import com.ralretec.health.config.CommonConfiguration;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends SystemBarTintActivity implements View.OnClickListener {

    /**
     * Serves only as a scroll container; initView clears every loading label and drawable, so
     * pulling shows no text.
     */
    private PullToRefreshScrollView pullToRefreshScrollView;
    private Button button_login;
    private EditText edittext_username,edittext_password;
    /**
     * One client instance handles every login post from this screen.
     */
    private AsyncHttpClient httpClient = new AsyncHttpClient();
    private SharedPreferencesDao sharedPreferencesDao;
    /**
     * Shared by the HTTP callbacks and handleReceiver; each checks for null before dismissing.
     */
    private LoadingDialog dialog;
    //蓝牙-----start-----
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Created lazily by registerReceiver and unregistered in onDestroy; null means nothing was
     * registered.
     */
    private InternalReceiver internalReceiver;
    /**
     * Written by ConnectDeviceTask on its background thread and read by handleReceiver for the
     * success toast.
     */
    private String deviceName = "";
    public String deviceAddress = "";
    //蓝牙-----end-----

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        addToolBarAtTop(true, R.string.login_title, null);

        sharedPreferencesDao = new SharedPreferencesDao(this,CommonConfiguration.SHAREDPREFERENCES_NAME);
        initView();

        //蓝牙-----start-----
        try {
			// Listens for both connect-result actions; a registration failure is only printed, so
			// the screen still opens.
			registerReceiver(new String[]{CommonConfiguration.RESULT_CONNECT_DEVICE_NOTIFICATION,CommonConfiguration.RESULT_FAIL_CONNECT_DEVICE_NOTIFICATION});
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();  
        if(mBluetoothAdapter ==null){
        	Toast.makeText(this, "不支持设备链接!",Toast.LENGTH_SHORT).show();
        } else if (!mBluetoothAdapter.isEnabled()) {  
            Intent enableBtIntent =new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);  
            enableBtIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);  
            startActivityForResult(enableBtIntent, 10001);  
        }

        // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
        }

        // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager =(BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Replaces the adapter from getDefaultAdapter with the one from BluetoothManager, so the
        // null check below applies to this second lookup.
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
        }
      //蓝牙-----end-----
    }
    
    /**
     * 初始化控件
     */
    private void initView(){
    	pullToRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.pull_refresh_view);
		// Switches the mode: a layout set to BOTH becomes PULL_FROM_START, and any other mode
		// becomes BOTH.
		pullToRefreshScrollView.setMode(pullToRefreshScrollView.getMode() == PullToRefreshBase.Mode.BOTH ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
		pullToRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(null);
		pullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(null);
		pullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel(null);
		pullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(null);
		pullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(null);

    	button_login = (Button) findViewById(R.id.button_login);
    	button_login.setOnClickListener(this);
        edittext_username = (EditText)findViewById(R.id.edittext_username);
        edittext_password = (EditText)findViewById(R.id.edittext_password);
        
        // These values are written only after a successful login; null or empty values leave the
        // fields as the layout defines them.
        String userName = sharedPreferencesDao.getString("userName");
        String password = sharedPreferencesDao.getString("password");
        if(userName!=null&&!"".equals(userName)){
        	edittext_username.setText(userName);
        }
        if(password!=null&&!"".equals(password)){
        	edittext_password.setText(password);
        }
    }

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.button_login){
			// The username is checked first, so when both fields are empty only the username field
			// shakes; login runs only when both are non-empty.
			if(TextUtils.isEmpty(edittext_username.getText().toString())){
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				edittext_username.startAnimation(shake);
			}else if(TextUtils.isEmpty(edittext_password.getText().toString())){
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				edittext_password.startAnimation(shake);
			}else{
				login();
			}
		}
	}

	
	/**
	 * 登录验证
	 */
	private void login(){
		RequestParams params = new RequestParams();
		// Sent as form fields named LoginName and LoginPassword, with the text exactly as typed
		// and no trimming.
		params.put("LoginName", edittext_username.getText().toString());
		params.put("LoginPassword",edittext_password.getText().toString());
		httpClient.post(CommonConfiguration.HTTP_SERVICE_ADDRESS + CommonConfiguration.HTTP_LOGIN_ADDRESS, params, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				// A new dialog is built for every request, and outside touches cannot cancel it
				// while the login is pending.
				dialog = new LoadingDialog(LoginActivity.this, "正在登录验证");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after both success and failure, so the dialog is closed whatever the
				// outcome.
				if(dialog!=null){
					dialog.dismiss();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Routes the JSON-error overload to the string overload so both failure forms show
				// the same toast.
				onFailure(statusCode, headers, (String) null, throwable);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Toast.makeText(LoginActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				
				if(dialog!=null){
					dialog.dismiss();
					dialog = null;
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				// Counts as success only if the serialized array contains SUCCESS anywhere and has
				// exactly four elements; any other reply, such as a three-element array, shows the
				// failure toast.
				if(response!=null&&response.toString().indexOf("SUCCESS")!=-1&&response.length()==4){//数组格式：["SUCCESS",1,"a10000000000",11]
					try {
						Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
						//1.保存用户名
						sharedPreferencesDao.putString("userName",edittext_username.getText().toString());
						//2.保存密码
						sharedPreferencesDao.putString("password", edittext_password.getText().toString());
						//3.保存设备名
						sharedPreferencesDao.putString("deviceName", edittext_username.getText().toString());
						//4.保存设备地址
						sharedPreferencesDao.putString("deviceAddress", response.getString(2));
						// Must run after the puts above, because the task reads deviceName back
						// from preferences; note that the saved device name is the username.
						new ConnectDeviceTask().execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs even if saving or starting the task threw, so a successful login always
					// closes the screen.
					LoginActivity.this.finish();
				}else{
					Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}
	
 	/**
	 * 注册广播接收器
	 * @param action 需要监听的广播
	 */
	protected final void registerReceiver(String[] action){
		// A null array returns without registering, leaving internalReceiver null.
		if(action == null){
			return;
		}
		IntentFilter intentfilter = new IntentFilter();
		for(String item: action){
			intentfilter.addAction(item);
		}
		// Reuses one receiver instance so onDestroy has a single object to unregister.
		if(internalReceiver==null){
			internalReceiver = new InternalReceiver();
		}
		try {
			registerReceiver(internalReceiver, intentfilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理广播，子类监听广播时重写此方法
	 * @param context
	 * @param intent
	 */
	protected void handleReceiver(Context context, Intent intent) {
		// A success message uses the deviceName field set by the task; a failure message uses the
		// broadcast's deviceName extra, with null shown as empty.
		if(intent.getAction().equals(CommonConfiguration.RESULT_CONNECT_DEVICE_NOTIFICATION)){//连接设备成功
			if(dialog!=null){
				dialog.dismiss();
			}
			Toast.makeText(this, "连接设备"+deviceName+"成功", Toast.LENGTH_SHORT).show();
		}else if(intent.getAction().equals(CommonConfiguration.RESULT_FAIL_CONNECT_DEVICE_NOTIFICATION)){//连接设备失败
			if(dialog!=null){
				dialog.dismiss();
			}
			String dName = intent.getStringExtra("deviceName");
			if(dName == null){
				dName = "";
			}
			Toast.makeText(this, "连接设备"+dName+"失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Kept in a try block because registration in onCreate may have failed, and
			// unregistering an unregistered receiver throws.
			if(internalReceiver!=null){
				unregisterReceiver(internalReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private class InternalReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Drops intents with no action, since handleReceiver calls getAction().equals without
			// a null check.
			if(intent!=null&&intent.getAction()!=null){
				handleReceiver(context, intent);
			}
		}
		
	}
	
	/**
	 * 连接设备
	 * @Description 连接设备
	 */
	class ConnectDeviceTask extends AsyncTask<Integer, Integer, Integer> {
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			// The result is 0 on the normal path, 1 when no device name is saved, and also 0 if
			// the sleep is interrupted.
			int flag = 0;
			try {
				// Delays the preference read and broadcast by 1.5 seconds after login.
				Thread.sleep(1500);
				
				deviceName = sharedPreferencesDao.getString("deviceName");
		        deviceAddress = sharedPreferencesDao.getString("deviceAddress");
		        // The literal string "null" is treated the same as a missing name.
		        if(deviceName == null || "".equals(deviceName) || "null".equals(deviceName)){//没有要连接的设备
		        	return 1;
		        }
		        
		        Intent intent = new Intent();
		        intent.setAction(CommonConfiguration.START_SERVICE_DEVICE_NOTIFICATION);
		        // Sent from the background thread; no result comes back here, because outcomes
		        // arrive later through the connect-result broadcasts.
		        sendBroadcast(intent);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return flag;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// Only result 1 produces feedback; 0 is silent.
			if(result==1){
				Toast.makeText(LoginActivity.this, "没有要连接的设备", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
}
