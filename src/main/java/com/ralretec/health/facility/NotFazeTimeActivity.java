/*
 * Edits the single do-not-disturb period: a start time, an end time (HH:mm) and an on/off state
 * kept in t_notfaze_time. One TimePicker serves both times. selectTime decides which field its
 * changes are written to, and the combined "start-end" label is refreshed on every change. Saving
 * deletes all rows and then inserts one. The back key and the back button both open a dialog whose
 * confirm button closes the screen without saving.
 */
package com.ralretec.health.facility;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralretec.health.R;
import com.ralretec.health.db.dao.impl.NotFazeTimeDaoImpl;
import com.ralretec.health.db.entity.NotFazeTime;

import java.util.List;

public class NotFazeTimeActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	
	private TimePicker date_time;
	private TextView title;
	private LinearLayout linearLayout_go_back;
	private LinearLayout linearlayout_set_info;
	private LinearLayout linearlayout_start_time;
	private LinearLayout linearlayout_end_time;
	private TextView text_notfaze_time;
	private TextView text_starttime;
	private TextView text_endtime;
	private TextView text_save;	
	private ToggleButton toggle_notfaze_state;
	/**
	 * Set only by selectTime, and never both true at once. Before the user picks a field, both are
	 * false, so picker changes write into neither time.
	 */
	private Boolean isStartTime=false;
	private Boolean isEndTime=false;
	private NotFazeTimeDaoImpl notFazeTimeDao;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature request has to come before content is set, so it runs before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notfaze_time);
		notFazeTimeDao=new NotFazeTimeDaoImpl(this);
		initView();
	}
	
	private void initView()
	{
		text_save=(TextView) findViewById(R.id.text_save);
		text_save.setOnClickListener(this);
		
		linearLayout_go_back=(LinearLayout)findViewById(R.id.go_back);
		linearLayout_go_back.setVisibility(View.VISIBLE);
		linearLayout_go_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isSave();
			}
		});
		
		title=(TextView)findViewById(R.id.title);
		title.setText(getResources().getText(R.string.notfaze_time_title));
		
		date_time=(TimePicker)findViewById(R.id.date_time);
		date_time.setIs24HourView(true);
		date_time.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// Pads single-digit values with a zero: hour 7 and minute 5 give "07:05", while 23
				// and 30 give "23:30".
				if(isStartTime)
				{
					String startTime ="";
					if(hourOfDay>9)
					{
						startTime+=hourOfDay;
					}
					else
					{
						startTime="0"+hourOfDay;
					}
					
					startTime+=":";
					
					if(minute>9)
					{
						startTime+=minute;
					}
					else
					{
						startTime+="0"+minute;
					}
					
					text_starttime.setText(startTime);
				}
				
				if(isEndTime)
				{
					String endTime ="";
					if(hourOfDay>9)
					{
						endTime+=hourOfDay;
					}
					else
					{
						endTime="0"+hourOfDay;
					}
					
					endTime+=":";
					
					if(minute>9)
					{
						endTime+=minute;
					}
					else
					{
						endTime+="0"+minute;
					}
					
					text_endtime.setText(endTime);
				}
				
				// Runs on every change, even when no field is selected, and rebuilds the label
				// from whatever both fields hold.
				text_notfaze_time.setText(text_starttime.getText().toString()+"-"+text_endtime.getText().toString());
			}
		});
		
		linearlayout_set_info=(LinearLayout)findViewById(R.id.linearlayout_set_info);
		linearlayout_start_time=(LinearLayout) findViewById(R.id.linearlayout_start_time);
		linearlayout_start_time.setOnClickListener(this);
		linearlayout_end_time=(LinearLayout) findViewById(R.id.linearlayout_end_time);
		linearlayout_end_time.setOnClickListener(this);
		text_notfaze_time=(TextView)findViewById(R.id.text_notfaze_time);
		text_starttime=(TextView)findViewById(R.id.text_starttime);
		text_endtime=(TextView)findViewById(R.id.text_endtime);
		toggle_notfaze_state=(ToggleButton)findViewById(R.id.toggle_notfaze_state);
		// The listener is attached before the stored state is applied, so the setChecked calls
		// below also run onCheckedChanged.
		toggle_notfaze_state.setOnCheckedChangeListener(this);
		
		//初始化界面上的控件，从数据库中获取免打扰状态,1开，0关
		if(toggle_notfaze_state.isChecked())
			linearlayout_set_info.setVisibility(View.VISIBLE);
		else 
			linearlayout_set_info.setVisibility(View.GONE);
		
		List<NotFazeTime> notFazeTimeList=notFazeTimeDao.rawQuery("select id,start_time,end_time,state from t_notfaze_time", null);
		
		if(!notFazeTimeList.isEmpty())
		{
			// Only the first row is read. Saving always leaves exactly one row, because it deletes
			// every row before inserting.
			NotFazeTime notFazeTime=notFazeTimeList.get(0);
			text_notfaze_time.setText(notFazeTime.getStartTime()+"-"+notFazeTime.getEndTime());
			text_starttime.setText(notFazeTime.getStartTime());
			text_endtime.setText(notFazeTime.getEndTime());
			if(notFazeTime.getState()==1)
			{
				linearlayout_set_info.setVisibility(View.VISIBLE);
				toggle_notfaze_state.setChecked(true);
			}
			else
			{
				linearlayout_set_info.setVisibility(View.GONE);
				toggle_notfaze_state.setChecked(false);
			}
		}
		else
		{
			// With no stored row, defaults to 23:00–06:30 and leaves the switch as the layout set
			// it.
			text_notfaze_time.setText("23:00-06:30");
			text_starttime.setText("23:00");
			text_endtime.setText("06:30");
		}
	}

	@Override
	public void onClick(View v) {
		
		if(v.getId()==R.id.text_save)
		{
			//先判断时间，开始时间与结束时间是否相同，如果相同，提示不能保存相同时间，并且返回；
			//开始时间与结束时间不同，则保存到数据库
			if(text_starttime.getText().toString().equals(text_endtime.getText().toString()))
			{
				final Dialog dialog = new Dialog(this, R.style.okAndcannelDialogStyle);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_confirm_back);
				TextView dialog_message=(TextView)dialog.findViewById(R.id.dialog_message);
				dialog_message.setText("设置相同时间将无法保存");
				
				TextView dialog_button_ok=(TextView)dialog.findViewById(R.id.dialog_text_confirm);
				dialog_button_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NotFazeTimeActivity.this.finish();
						dialog.dismiss();
					}
				});

				TextView dialog_button_cancel=(TextView)dialog.findViewById(R.id.dialog_text_back);
				dialog_button_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
			}
			else
			{
				notFazeTimeDao.execSql("delete from t_notfaze_time",null);
				
				NotFazeTime notFazeTime=new NotFazeTime();
				notFazeTime.setStartTime(text_starttime.getText().toString());
				notFazeTime.setEndTime(text_endtime.getText().toString());
				if(toggle_notfaze_state.isChecked())
					notFazeTime.setState(1);
				else 
					notFazeTime.setState(0);
				
				notFazeTimeDao.insert(notFazeTime);
				Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show();
				this.finish();
			}
		}
		else if(v.getId()==R.id.linearlayout_start_time)
		{
			// selectTime must run first, because setting the picker below fires onTimeChanged.
			// That callback must write into the field being edited.
			selectTime(1);
			//将时间选择器设置为原来的时间
			String startTime=text_starttime.getText().toString();
			if(startTime!=null&&!"".equals(startTime))
			{
				try 
				{
					// Splits at the last colon: "23:00" gives hour 23 and minute 0. Setting the
					// hour fires onTimeChanged with the old minute until the minute is set too. A
					// failed parse is printed and leaves that part of the picker unchanged.
					date_time.setCurrentHour(Integer.parseInt(startTime.substring(0,startTime.lastIndexOf(":"))));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try 
				{
					date_time.setCurrentMinute(Integer.parseInt(startTime.substring(startTime.lastIndexOf(":")+1,startTime.length())));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else if(v.getId()==R.id.linearlayout_end_time)
		{
			selectTime(2);
			//将时间选择器设置为原来的时间
			String endTime=text_endtime.getText().toString();
			
			if(endTime!=null&&!"".equals(endTime))
			{
				try 
				{
					date_time.setCurrentHour(Integer.parseInt(endTime.substring(0,endTime.lastIndexOf(":"))));
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				try {
					date_time.setCurrentMinute(Integer.parseInt(endTime.substring(endTime.lastIndexOf(":")+1,endTime.length())));	
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 1 selects the start time and 2 the end time, and any other value changes nothing. The
	 * selected row is highlighted and the other reset to white.
	 */
	private void selectTime(int type)
	{
		if(type==1)
		{
			isStartTime=true;
			isEndTime=false;
			linearlayout_start_time.setBackgroundResource(R.color.edit_save_btn_color_disable);
			linearlayout_end_time.setBackgroundResource(R.color.white);
		}
		else if(type==2)
		{
			isEndTime=true;
			isStartTime=false;
			linearlayout_start_time.setBackgroundResource(R.color.white);
			linearlayout_end_time.setBackgroundResource(R.color.edit_save_btn_color_disable);
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false ;
		// Consuming the back key with true stops the default finish, so the dialog alone decides
		// whether to leave.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			isSave();
			result = true ;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result ;
	}
	
	/**
	 * Shows the confirm/back dialog. Confirm finishes the activity without writing anything, and
	 * back only dismisses the dialog. Touches outside the dialog don't dismiss it.
	 */
	private void isSave()
	{
		final Dialog dialog = new Dialog(this, R.style.okAndcannelDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirm_back);
		
		TextView dialog_button_ok=(TextView)dialog.findViewById(R.id.dialog_text_confirm);
		dialog_button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NotFazeTimeActivity.this.finish();
				dialog.dismiss();
			}
		});

		TextView dialog_button_cancel=(TextView)dialog.findViewById(R.id.dialog_text_back);
		dialog_button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		if(v.getId()==R.id.toggle_notfaze_state)
		{
			if(isChecked)
				linearlayout_set_info.setVisibility(View.VISIBLE);
			else 
				linearlayout_set_info.setVisibility(View.GONE);
		}
	}
}
