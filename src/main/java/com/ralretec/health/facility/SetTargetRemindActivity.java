/*
 * Sets the single target-reminder time. initView shows it on a 24-hour TimePicker, taking it from
 * the first row of t_target_remind if the table has any, else from the "time" extra, else 12:00.
 * Saving clears the table and inserts one row with the picked time as zero-padded "HH:MM", so the
 * table holds at most one row for the next load to read. Back and the header back area open a
 * dialog whose confirm button leaves without saving.
 */
package com.ralretec.health.facility;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ralretec.health.R;
import com.ralretec.health.db.dao.impl.TargetRemindDaoImpl;
import com.ralretec.health.db.entity.TargetRemind;

import java.util.List;

/**
 * 描述：  设置设备提醒-目标提醒-提醒时间
 * 
 */
public class SetTargetRemindActivity extends Activity implements OnClickListener {

	//保存
	private TextView text_save;
	private LinearLayout linearLayout_go_back;
	//标题
	private TextView title;
	//时间
	private TimePicker date_time;

	//时间
	private String time = "";

	private TargetRemindDaoImpl targetRemindDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_target_remind);
		targetRemindDao = new TargetRemindDaoImpl(this);
		// May be null; initView falls back to "12:00" for it only when no stored row exists.
		time = getIntent().getStringExtra("time");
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
		title.setText(getResources().getText(R.string.target_remind_title));
		date_time = (TimePicker) findViewById(R.id.date_time);
		date_time.setIs24HourView(true);
		date_time
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
											  int minute) {

					}
				});
		String querySql = "select id,remind_time from t_target_remind";
		List<TargetRemind> targetRemindList = targetRemindDao.rawQuery(querySql, null);
		// A stored row takes precedence over the Intent value.
		if (!targetRemindList.isEmpty()) {
			time = targetRemindList.get(0).getRemindTime();
			try {
				// The hour is the text before the last colon and the minute the text after it,
				// e.g. "08:30" gives 8 and 30. Each part is parsed in its own try, so a bad part
				// leaves only that field at the picker's default.
				date_time.setCurrentHour(Integer.parseInt(time.substring(0, time.lastIndexOf(":"))));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				date_time.setCurrentMinute(Integer.parseInt(time.substring(time.lastIndexOf(":") + 1, time.length())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Null, empty, or the literal text "null" falls back to noon.
			if (time == null || "".equals(time) || "null".equals(time)) {
				time = "12:00";
			}
			try {
				date_time.setCurrentHour(Integer.parseInt(time.substring(0, time.lastIndexOf(":"))));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				date_time.setCurrentMinute(Integer.parseInt(time.substring(time.lastIndexOf(":") + 1, time.length())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.text_save) {//保存
			// 清空目标提醒表
			String delSql = "delete from t_target_remind";
			// Deleting every row before the insert keeps the table to one row, which is why
			// initView reads only get(0).
			targetRemindDao.execSql(delSql, null);
			String hours = "";
			String minutes = "";
			hours = date_time.getCurrentHour() > 9 ? date_time
					.getCurrentHour() + "" : "0" + date_time.getCurrentHour();
			//分
			minutes = date_time.getCurrentMinute() > 9 ? date_time
					.getCurrentMinute() + "" : "0" + date_time.getCurrentMinute();
			TargetRemind target = new TargetRemind();
			// Stored as zero-padded "HH:MM", e.g. 9 and 5 give "09:05", the form initView splits
			// on its last colon.
			target.setRemindTime(hours + ":" + minutes);
			targetRemindDao.insert(target);
			Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	//重写返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and replaced by the confirmation dialog.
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
				// Confirm leaves without writing, dropping the picked time.
				finish();
				dialog.dismiss();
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
		dialog.setCanceledOnTouchOutside(false);
	}

}
