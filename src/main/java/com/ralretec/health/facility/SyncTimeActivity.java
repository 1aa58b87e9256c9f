/*
 * Edits the sync interval kept under the "syncTime" key of the app's shared preferences. initView
 * shows the stored value, or "5" when none is stored. The save button writes the field back,
 * storing "5" if the field is empty. Both the save button and the leave dialog's confirm button
 * write the value, set RESULTCODE_SYNCTIME as the activity result and finish, so the caller gets
 * the same result code either way; cancel in the dialog only closes it.
 */
package com.ralretec.health.facility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.framework.common.db.SharedPreferencesDao;
import com.ralretec.health.R;
import com.ralretec.health.config.CommonConfiguration;

/**
 * 描述：  同步时间间隔设置
 * 
 */
public class SyncTimeActivity extends Activity implements OnClickListener {

	/**
	 * Result code returned to the caller after the interval is written, from either save path.
	 */
	public final static int RESULTCODE_SYNCTIME = 1;
	//保存
	private TextView text_save;
	private LinearLayout linearLayout_go_back;
	//标题
	private TextView title;
	//同步时间
	private TextView text_sync_time;
	private SharedPreferencesDao sharedPreferencesDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sync_time);
		// All reads and writes use the preferences file named by
		// CommonConfiguration.SHAREDPREFERENCES_NAME.
		sharedPreferencesDao = new SharedPreferencesDao(this, CommonConfiguration.SHAREDPREFERENCES_NAME);
		initView();
	}

	/**
	 * 描述： 初始化界面
	 */
	private void initView() {
		//保存
		text_save = (TextView) findViewById(R.id.text_save);
		text_save.setOnClickListener(this);
		linearLayout_go_back = (LinearLayout) findViewById(R.id.go_back);
		linearLayout_go_back.setVisibility(View.VISIBLE);
		linearLayout_go_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isSave();
			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getText(R.string.sync_time_title));
		//同步时间
		text_sync_time = (TextView) findViewById(R.id.text_sync_time);
		// With no stored "syncTime" the field shows the default "5"; otherwise the stored value.
		if (TextUtils.isEmpty(sharedPreferencesDao.getString("syncTime")) || "".equals(sharedPreferencesDao.getString("syncTime"))) {
			// The default "5" is only shown here and is not written back until a save.
			text_sync_time.setText("5");
		} else {
			text_sync_time.setText(sharedPreferencesDao.getString("syncTime"));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.text_save) {//保存
			// TextUtils.isEmpty is true for both null and "", so an empty field stores the default
			// "5" instead of an empty string.
			if (TextUtils.isEmpty(text_sync_time.getText().toString()) || "".equals(text_sync_time.getText().toString())) {
				sharedPreferencesDao.putString("syncTime", "5");
			} else {
				sharedPreferencesDao.putString("syncTime", text_sync_time.getText().toString());
			}
			Toast.makeText(this, "保存成功!", Toast.LENGTH_SHORT).show();
			// The Intent is empty; the caller learns that the interval was saved only from the
			// result code.
			setResult(RESULTCODE_SYNCTIME, new Intent());
			finish();
		}
	}

	//重写返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the dialog decides how the screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isSave();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 描述：提示是否保存
	 */
	private void isSave() {
		final Dialog dialog = new Dialog(this, R.style.okAndcannelDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirm_back);
		TextView dialog_button_ok = (TextView) dialog
				.findViewById(R.id.dialog_text_confirm);
		dialog_button_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Unlike the save button, this path stores the field text as it is, with no "5"
				// fallback; an empty stored value shows as "5" again on the next open.
				sharedPreferencesDao.putString("syncTime", text_sync_time.getText().toString());
				setResult(RESULTCODE_SYNCTIME, new Intent());
				finish();
			}
		});
		TextView dialog_button_cancel = (TextView) dialog
				.findViewById(R.id.dialog_text_back);
		dialog_button_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// Touching outside does not close the dialog, so only its buttons end it.
		dialog.setCanceledOnTouchOutside(false);
	}

}
