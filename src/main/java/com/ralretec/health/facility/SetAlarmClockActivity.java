/*
 * Edits one stored alarm. onCreate copies the alarm passed in the launching Intent into an
 * AlarmClockInfo. initView shows its time on a 24-hour TimePicker and decodes its day mask into
 * seven toggle buttons. onClick flips those buttons and, on save, rebuilds the mask and time and
 * updates the record by id. The seven day flags are the shared state: weeks() sets them from the
 * stored mask, clicks toggle them, and weeksInt() reads them back when saving. After the update
 * the screen sends a broadcast with the alarm-notification action and closes, while back and the
 * header back area open a dialog whose confirm button leaves without saving.
 */
package com.ralretec.health.facility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ralretec.health.R;
import com.ralretec.health.config.CommonConfiguration;
import com.ralretec.health.db.dao.impl.AlarmClockInfoDaoImpl;
import com.ralretec.health.db.entity.AlarmClockInfo;

/**
 * 描述：  设置闹钟
 * 
 */
public class SetAlarmClockActivity extends Activity implements OnClickListener {

	//日
	private Button sunday;
	//一
	private Button monday;
	//二
	private Button tuesday;
	//三
	private Button wednesday;
	//四
	private Button thursday;
	//五
	private Button friday;
	//六
	private Button saturday;
	//保存
	private TextView text_save;
	/**
	 * Header back area; clicking it opens the same leave dialog as the hardware back key.
	 */
	private LinearLayout linearLayout_go_back;
	//标题
	private TextView title;
	//时间
	private TimePicker date_time;

	//闹钟实体类
	private AlarmClockInfo alarmClockInfo;

	//闹钟ID
	private String id;
	//设备ID
	private String did;
	//开启状态
	private Boolean state;
	//时
	private String hours;
	//分
	private String minutes;
	//周 例周一 0-0-0-0-0-1-0
	private String weekdays;
	
	//日保存状态
	private Boolean sundayState = false;
	//一保存状态
	private Boolean mondayState = false;
	//二保存状态
	private Boolean tuesdayState = false;
	//三保存状态
	private Boolean wednesdayState = false;
	//四保存状态
	private Boolean thursdayState = false;
	//五保存状态
	private Boolean fridayState = false;
	//六保存状态
	private Boolean saturdayState = false;

	/**
	 * Used only for update() on save, keyed by the id taken from the launching Intent.
	 */
	private AlarmClockInfoDaoImpl alarmClockInfoDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before super.onCreate and setContentView, because
		// Android requires window features to be set before content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_alarm_clock);
		alarmClockInfo = new AlarmClockInfo();
		alarmClockInfoDao = new AlarmClockInfoDaoImpl(this);
		id = getIntent().getStringExtra("id");
		// The "id" extra must be a decimal integer string, otherwise parseInt throws
		// NumberFormatException and the screen fails to open.
		alarmClockInfo.setId(Integer.parseInt(id));
		did = getIntent().getStringExtra("did");
		hours = getIntent().getStringExtra("hours");
		minutes = getIntent().getStringExtra("minutes");
		weekdays = getIntent().getStringExtra("weekdays");
		// A missing "state" extra counts as off.
		state = getIntent().getBooleanExtra("state", false);
		alarmClockInfo.setHours(hours);
		alarmClockInfo.setMinutes(minutes);
		alarmClockInfo.setDid(did);
		alarmClockInfo.setWeekDays(weekdays);
		
		// The entity stores on/off as 1 or 0; nothing on this screen changes it, so save writes it
		// back as received.
		if(state){
			alarmClockInfo.setState(1);
		}else{
			alarmClockInfo.setState(0);
		}
		// initView reads hours, minutes and week days from alarmClockInfo, so the entity must be
		// filled before this call.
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
		// Leaving through the header asks for confirmation instead of finishing at once.
		linearLayout_go_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isSave();
			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getText(R.string.alarm_clock_list_title));
		date_time = (TimePicker) findViewById(R.id.date_time);
		// 24-hour mode keeps getCurrentHour() in 0 to 23, which matches the two-digit hour written
		// on save.
		date_time.setIs24HourView(true);
		date_time
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
											  int minute) {

					}
				});
		//一
		monday = (Button) findViewById(R.id.monday);
		monday.setOnClickListener(this);
		//二
		tuesday = (Button) findViewById(R.id.tuesday);
		tuesday.setOnClickListener(this);
		//三
		wednesday = (Button) findViewById(R.id.wednesday);
		wednesday.setOnClickListener(this);
		//四
		thursday = (Button) findViewById(R.id.thursday);
		thursday.setOnClickListener(this);
		//五
		friday = (Button) findViewById(R.id.friday);
		friday.setOnClickListener(this);
		//六
		saturday = (Button) findViewById(R.id.saturday);
		saturday.setOnClickListener(this);

		//日
		sunday = (Button) findViewById(R.id.sunday);
		sunday.setOnClickListener(this);
		// Hour and minute are parsed separately inside try blocks, so a missing or non-numeric
		// value leaves only that picker field at its default while the other is still applied.
		if (alarmClockInfo.getHours() != null) {
			try {
				date_time.setCurrentHour(Integer.parseInt(alarmClockInfo.getHours()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (alarmClockInfo.getMinutes() != null) {
			try {
				date_time.setCurrentMinute(Integer.parseInt(alarmClockInfo.getMinutes()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The mask is split on dashes and handed to weeks(), which sets each day button's look and
		// selection flag; the text weeks() returns is not used here.
		if (alarmClockInfo.getWeekDays() != null) {
			String[] weeksArray = alarmClockInfo.getWeekDays().split("-");
			weeks(weeksArray);
		} else {
			String[] weeksArray = weekdays.split("-");
			weeks(weeksArray);
		}
	}

	@Override
	public void onClick(View v) {
		// Each day button toggles its own flag and swaps between the selected look (select circle,
		// red text) and the normal look (normal circle, gray text); only the flag is read when
		// saving.
		if (v.getId() == R.id.monday) {//一
			if (mondayState) {//取消
				monday.setBackgroundResource(R.drawable.week_circle_normal);
				mondayState = false;
				monday.setTextColor(getResources().getColor(R.color.week_text_gray));
			} else {//选中
				monday.setBackgroundResource(R.drawable.week_circle_select);
				mondayState = true;
				monday.setTextColor(getResources().getColor(R.color.week_text_red));
			}
		} else if (v.getId() == R.id.tuesday) {//二
			if (tuesdayState) {//取消
				tuesday.setBackgroundResource(R.drawable.week_circle_normal);
				tuesdayState = false;
				tuesday.setTextColor(getResources().getColor(R.color.week_text_gray));
			} else {//选中
				tuesday.setBackgroundResource(R.drawable.week_circle_select);
				tuesdayState = true;
				tuesday.setTextColor(getResources().getColor(R.color.week_text_red));
			}
		} else if (v.getId() == R.id.wednesday) {//三
			if (wednesdayState) {//取消
				wednesday.setBackgroundResource(R.drawable.week_circle_normal);
				wednesdayState = false;
				wednesday.setTextColor(getResources().getColor(R.color.week_text_gray));
			} else {//选中
				wednesday.setBackgroundResource(R.drawable.week_circle_select);
				wednesdayState = true;
				wednesday.setTextColor(getResources().getColor(R.color.week_text_red));
			}
		} else if (v.getId() == R.id.thursday) {//四
			if (thursdayState) {//取消
				thursday.setBackgroundResource(R.drawable.week_circle_normal);
				thursdayState = false;
				thursday.setTextColor(getResources().getColor(R.color.week_text_gray));
			} else {//选中
				thursday.setBackgroundResource(R.drawable.week_circle_select);
				thursdayState = true;
				thursday.setTextColor(getResources().getColor(R.color.week_text_red));
			}
		} else if (v.getId() == R.id.friday) {//五
			if (fridayState) {//取消
				friday.setBackgroundResource(R.drawable.week_circle_normal);
				fridayState = false;
				friday.setTextColor(getResources().getColor(R.color.week_text_gray));
			} else {//选中
				friday.setBackgroundResource(R.drawable.week_circle_select);
				fridayState = true;
				friday.setTextColor(getResources().getColor(R.color.week_text_red));
			}
		} else if (v.getId() == R.id.saturday) {//六
			if (saturdayState) {//取消
				saturday.setBackgroundResource(R.drawable.week_circle_normal);
				saturdayState = false;
				saturday.setTextColor(getResources().getColor(R.color.week_text_gray));
			} else {//选中
				saturday.setBackgroundResource(R.drawable.week_circle_select);
				saturdayState = true;
				saturday.setTextColor(getResources().getColor(R.color.week_text_red));
			}
		} else if (v.getId() == R.id.sunday) {//日
			if (sundayState) {
				sunday.setBackgroundResource(R.drawable.week_circle_normal);
				sundayState = false;
				sunday.setTextColor(getResources().getColor(R.color.week_text_gray));
			} else {// 选中
				sunday.setBackgroundResource(R.drawable.week_circle_select);
				sundayState = true;
				sunday.setTextColor(getResources().getColor(R.color.week_text_red));
			}
		} else if (v.getId() == R.id.text_save) {//保存
			//周
			alarmClockInfo.setWeekDays(weeksInt());
			//时
			alarmClockInfo.setHours(date_time.getCurrentHour() > 9 ? date_time
					.getCurrentHour() + "" : "0" + date_time.getCurrentHour());
			//分
			alarmClockInfo.setMinutes(date_time.getCurrentMinute() > 9 ? date_time
					.getCurrentMinute() + "" : "0" + date_time.getCurrentMinute());
			// Before this update the mask is rebuilt from the day flags and hour and minute are
			// zero-padded to two digits, e.g. 7:05 gives hours "07" and minutes "05", while 14:30
			// stays "14" and "30".
			alarmClockInfoDao.update(alarmClockInfo);
			Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();

			Intent intent = new Intent();
			// The Intent carries only the alarm-notification action and no extras, so listeners
			// get just the signal that an alarm was saved.
			intent.setAction(CommonConfiguration.ALARM_CLOCK_NOTIFICATION);
			sendBroadcast(intent);

			finish();
		}
	}

	/**
	 * 描述：将周转换成中文字符串
	 * @param weeksArray weeksArray  0-0-0-0-0-0-0
	 * @return                                                                         
	 */
	private String weeks(String[] weeksArray) {
		String weeks = "";
		// Day names go into Monday-to-Sunday slots, independent of the mask's order; slots for
		// unselected days stay null.
		String[] weeksArrayNew = new String[7];
		// Mask positions map to days in the order Saturday, Friday, Thursday, Wednesday, Tuesday,
		// Monday, Sunday, so "0-0-0-0-0-1-0" selects only Monday. Only the exact text "1" selects
		// a day and any other value clears it. A mask with fewer than seven parts leaves the
		// remaining days at their current flags, and parts past the seventh are ignored.
		for (int i = 0; i < weeksArray.length; i++) {
			if (i == 0) {
				if ("1".equals(weeksArray[i])) {
					saturday.setBackgroundResource(R.drawable.week_circle_select);
					saturdayState = true;
					saturday.setTextColor(getResources().getColor(R.color.week_text_red));
					weeksArrayNew[5] = "周六";
				} else {
					saturday.setBackgroundResource(R.drawable.week_circle_normal);
					saturdayState = false;
					saturday.setTextColor(getResources().getColor(R.color.week_text_gray));
				}
			} else if (i == 1) {
				if ("1".equals(weeksArray[i])) {
					friday.setBackgroundResource(R.drawable.week_circle_select);
					fridayState = true;
					friday.setTextColor(getResources().getColor(R.color.week_text_red));
					weeksArrayNew[4] = "周五";
				} else {
					friday.setBackgroundResource(R.drawable.week_circle_normal);
					fridayState = false;
					friday.setTextColor(getResources().getColor(R.color.week_text_gray));
				}
			} else if (i == 2) {
				if ("1".equals(weeksArray[i])) {
					thursday.setBackgroundResource(R.drawable.week_circle_select);
					thursdayState = true;
					thursday.setTextColor(getResources().getColor(R.color.week_text_red));
					weeksArrayNew[3] = "周四";
				} else {
					thursday.setBackgroundResource(R.drawable.week_circle_normal);
					thursdayState = false;
					thursday.setTextColor(getResources().getColor(R.color.week_text_gray));
				}
			} else if (i == 3) {
				if ("1".equals(weeksArray[i])) {
					wednesday.setBackgroundResource(R.drawable.week_circle_select);
					wednesdayState = true;
					wednesday.setTextColor(getResources().getColor(R.color.week_text_red));
					weeksArrayNew[2] = "周三";
				} else {
					wednesday.setBackgroundResource(R.drawable.week_circle_normal);
					wednesdayState = false;
					wednesday.setTextColor(getResources().getColor(R.color.week_text_gray));
				}
			} else if (i == 4) {
				if ("1".equals(weeksArray[i])) {
					tuesday.setBackgroundResource(R.drawable.week_circle_select);
					tuesdayState = true;
					tuesday.setTextColor(getResources().getColor(R.color.week_text_red));
					weeksArrayNew[1] = "周二";
				} else {
					tuesday.setBackgroundResource(R.drawable.week_circle_normal);
					tuesdayState = false;
					tuesday.setTextColor(getResources().getColor(R.color.week_text_gray));
				}
			} else if (i == 5) {
				if ("1".equals(weeksArray[i])) {
					monday.setBackgroundResource(R.drawable.week_circle_select);
					mondayState = true;
					monday.setTextColor(getResources().getColor(R.color.week_text_red));
					weeksArrayNew[0] = "周一";
				} else {
					monday.setBackgroundResource(R.drawable.week_circle_normal);
					mondayState = false;
					monday.setTextColor(getResources().getColor(R.color.week_text_gray));
				}
			} else if (i == 6) {
				if ("1".equals(weeksArray[i])) {
					sunday.setBackgroundResource(R.drawable.week_circle_select);
					sundayState = true;
					sunday.setTextColor(getResources().getColor(R.color.week_text_red));
					weeksArrayNew[6] = "周日";
				} else {
					sunday.setBackgroundResource(R.drawable.week_circle_normal);
					sundayState = false;
					sunday.setTextColor(getResources().getColor(R.color.week_text_gray));
				}
			}
		}
		// Joins all seven slots in Monday-to-Sunday order, each followed by a space.
		for (int i = 0; i < weeksArrayNew.length; i++) {
			weeks = weeks + weeksArrayNew[i] + " ";
		}
		return weeks;
	}

	/**
	 * 描述：格式化整型的星期
	 * @return                                                                         
	 */
	private String weeksInt() {
		// Writes the flags in the same Saturday-first order that weeks() reads, so a saved mask
		// decodes back to the same buttons. For example, Monday and Sunday selected gives
		// "0-0-0-0-0-1-1": seven digits with dashes between them.
		String weeksInt = "";
		if (saturdayState) {
			weeksInt = weeksInt + "1-";
		} else {
			weeksInt = weeksInt + "0-";
		}
		if (fridayState) {
			weeksInt = weeksInt + "1-";
		} else {
			weeksInt = weeksInt + "0-";
		}
		if (thursdayState) {
			weeksInt = weeksInt + "1-";
		} else {
			weeksInt = weeksInt + "0-";
		}
		if (wednesdayState) {
			weeksInt = weeksInt + "1-";
		} else {
			weeksInt = weeksInt + "0-";
		}
		if (tuesdayState) {
			weeksInt = weeksInt + "1-";
		} else {
			weeksInt = weeksInt + "0-";
		}
		if (mondayState) {
			weeksInt = weeksInt + "1-";
		} else {
			weeksInt = weeksInt + "0-";
		}
		// Sunday is the last position, so it gets no trailing dash.
		if (sundayState) {
			weeksInt = weeksInt + "1";
		} else {
			weeksInt = weeksInt + "0";
		}
		return weeksInt;
	}

	//重写返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes back so the system does not close the activity and the dialog
		// decides instead; other keys get the default handling.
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
		// Custom-layout dialog: confirm closes the screen and drops any edits, cancel only
		// dismisses the dialog.
		final Dialog dialog = new Dialog(this, R.style.okAndcannelDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirm_back);
		TextView dialog_button_ok = (TextView) dialog
				.findViewById(R.id.dialog_text_confirm);
		dialog_button_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Leaves without writing anything, so day and time changes made since opening are
				// lost.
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
		// Touching outside the dialog does not close it, so only its two buttons end it.
		dialog.setCanceledOnTouchOutside(false);
	}

}
