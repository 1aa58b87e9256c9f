/*
 * Lets the user view and edit the base HTTP service address, which is kept in shared preferences
 * under "serviceAddress" and copied into the static CommonConfiguration.HTTP_SERVICE_ADDRESS with
 * a trailing slash. When the page opens, the field is filled from preferences and the static value
 * is set at once. Saving writes both places, shows a toast, returns RESULTCODE_SERVICE_ADDRESS and
 * finishes. The hardware back key and the top-left back button both open a confirm dialog;
 * confirming runs the same save path, and cancelling keeps the page open.
 */
package com.ralretec.health.facility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.framework.common.db.SharedPreferencesDao;
import com.ralretec.health.R;
import com.ralretec.health.config.CommonConfiguration;

/**
 * 服务地址设置
 */
public class ServiceAddressActivity extends Activity implements View.OnClickListener{

	/** 服务地址设置返回码 */
	public static final int RESULTCODE_SERVICE_ADDRESS = 2;

	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which is why this comes before
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_address);
		// Created before initView, which reads the stored address through it.
		sharedPreferencesDao = new SharedPreferencesDao(this,CommonConfiguration.SHAREDPREFERENCES_NAME);
		initView();
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		text_save = (TextView) findViewById(R.id.text_save);
		text_save.setOnClickListener(this);
		// 左上角返回时按钮
		linearLayout_go_back = (LinearLayout) findViewById(R.id.go_back);
		linearLayout_go_back.setVisibility(View.VISIBLE);
		linearLayout_go_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isSave();
			}
		});
		// 标题barTitle
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getText(R.string.service_address_title));
		text_service_address = (TextView) findViewById(R.id.text_service_address);
		// The field starts with the stored address. With none it falls back to the default address,
		// which is set both in memory and in the field.
		text_service_address.setText(sharedPreferencesDao.getString("serviceAddress"));
		if(TextUtils.isEmpty(text_service_address.getText().toString()) || "".equals(text_service_address.getText().toString())){
			CommonConfiguration.HTTP_SERVICE_ADDRESS = "http://hc.service.example/";
			text_service_address.setText("http://hc.service.example/");
		}else{
			sharedPreferencesDao.putString("serviceAddress",text_service_address.getText().toString());
			if(!text_service_address.getText().toString().endsWith("/")){
				CommonConfiguration.HTTP_SERVICE_ADDRESS=text_service_address.getText().toString()+"/";
			}else{
				CommonConfiguration.HTTP_SERVICE_ADDRESS=text_service_address.getText().toString();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_save:
			// An empty field resets only the in-memory address; the stored preference is left as
			// it was, so any earlier saved value loads again next time the page opens.
			if(TextUtils.isEmpty(text_service_address.getText().toString()) || "".equals(text_service_address.getText().toString())){
				CommonConfiguration.HTTP_SERVICE_ADDRESS = "http://hc.service.example/";
			}else{
				sharedPreferencesDao.putString("serviceAddress",text_service_address.getText().toString());
				if(!text_service_address.getText().toString().endsWith("/")){
					CommonConfiguration.HTTP_SERVICE_ADDRESS=text_service_address.getText().toString()+"/";
				}else{
					CommonConfiguration.HTTP_SERVICE_ADDRESS=text_service_address.getText().toString();
				}
			}
			Toast.makeText(this,"保存成功!",Toast.LENGTH_SHORT).show();
			// The caller tells this screen apart by result code 2; the intent carries no data.
			setResult(RESULTCODE_SERVICE_ADDRESS, new Intent());// 返回码
			finish();
			break;
		}
	}

	/**
	 * 重写此方法，当点击实体键的返回键时，将确认此次输入是否需要进行保存
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBack = false;
		// The back key is consumed by returning true, so the activity only closes through the
		// dialog's confirm path.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isBack = true;
			isSave();
		} else {
			// Any other key gets the default handling.
			isBack = super.onKeyDown(keyCode, event);
		}
		return isBack;
	}

	/**
	 * 是否保存输入
	 * 
	 */
	private void isSave() {
		final Dialog dialog = new Dialog(ServiceAddressActivity.this,
				R.style.okAndcannelDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirm_back);
		// 按钮确定键
		TextView dialog_button_ok = (TextView) dialog
				.findViewById(R.id.dialog_text_confirm);
		dialog_button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Saves the same way as the save button, which also sets the result and finishes.
				ServiceAddressActivity.this.onClick(text_save);
			}
		});
		// Negative 键
		TextView dialog_button_cancel = (TextView) dialog
				.findViewById(R.id.dialog_text_back);
		dialog_button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog; the typed address stays in the field and nothing
				// is saved.
				dialog.dismiss();
			}
		});
		dialog.show();
		// Touching outside the dialog doesn't close it, so the user has to pick one of the two
		// buttons.
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * These views are all looked up in initView.
	 */
	private LinearLayout linearLayout_go_back;
	private TextView title;
	private TextView text_save;
	private TextView text_service_address;
	private SharedPreferencesDao sharedPreferencesDao;
}
