/*
 * Lists the stored alarm clocks in a pull-to-refresh scroll view and lets each row's switch turn
 * its alarm on or off. getListData loads rows from t_alarm_clock_info into the key/value maps the
 * adapter binds. If the table is empty, it first inserts two default alarms. setListAdapterAdapter
 * builds the adapter from those maps and sizes the list to fit. Row clicks and toggles read their
 * values back from the row's views rather than from the maps. Both toggling and resuming send the
 * ALARM_CLOCK_NOTIFICATION broadcast.
 */
package com.ralretec.health.facility;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.app.framework.common.adapter.RecyclerViewHolderAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralretec.health.R;
import com.ralretec.health.base.SystemBarTintActivity;
import com.ralretec.health.config.CommonConfiguration;
import com.ralretec.health.db.dao.impl.AlarmClockInfoDaoImpl;
import com.ralretec.health.db.entity.AlarmClockInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlarmClockListActivity extends SystemBarTintActivity implements View.OnClickListener,RecyclerViewHolderAdapter.MyItemClickListener,RecyclerViewHolderAdapter.ToggleButtonOnCheckedChangeListener{
	
	private PullToRefreshScrollView pullToRefreshScrollView;
	private RecyclerView alarmClockListView;
	/**
	 * Holds one map per row; getListData replaces it with a new list each time, so the adapter
	 * must be rebuilt afterwards to see the new data.
	 */
	List<HashMap<String,Object>> alarmClockListData=new ArrayList<HashMap<String, Object>>();
	private RecyclerViewHolderAdapter pullListAdapter;
	private AlarmClockInfoDaoImpl alarmClockInfoDao;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_clock_list);
		addToolBarAtTop(true, R.string.alarm_clock_list_title,null);
		alarmClockInfoDao=new AlarmClockInfoDaoImpl(this);
		this.initView();
	}
	
	private void initView()
	{
		
		pullToRefreshScrollView=(PullToRefreshScrollView) findViewById(R.id.pull_refresh_view);
		// Switches the mode each time it runs: BOTH becomes PULL_FROM_START, and any other mode
		// becomes BOTH.
		pullToRefreshScrollView.setMode(pullToRefreshScrollView.getMode() == PullToRefreshBase.Mode.BOTH ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
		// Clearing the drawable and every label leaves the pull header with no icon or text.
		pullToRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(null);
		pullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(null);
		pullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel(null);
		pullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(null);
		pullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(null);
		
		alarmClockListView=(RecyclerView) findViewById(R.id.alarm_clock_list);
		
		this.getListData();

		this.setListAdapterAdapter();
	}
	//获取闹钟列表数据
	private void getListData()
	{
		// Rows come back sorted by id ascending, so list order matches insertion order.
		List<AlarmClockInfo> list=alarmClockInfoDao.rawQuery("select id,state,week_days,hours,minutes from t_alarm_clock_info order by id asc", null);
		
		alarmClockListData=new ArrayList<HashMap<String,Object>>();
		
		if(!list.isEmpty())
		{
			for(int i=0;i<list.size();i++)
			{
				HashMap<String,Object> map=new HashMap<String, Object>();
				AlarmClockInfo info=list.get(i);
				
				// Values are stored as strings because the adapter shows them in TextViews, and
				// the click handlers later parse them back from those views.
				map.put("item_id",""+info.getId());
				map.put("item_hours",""+info.getHours());
				map.put("item_minutes",""+info.getMinutes());
				map.put("item_did","");
				// Joins the stored hour and minute strings as they are, so "06" and "30" show as
				// "06:30" with no extra padding.
				map.put("item_date_time",info.getHours()+":"+info.getMinutes());
				// The stored flags string is dash-separated, e.g. "0-1-1-1-1-1-0", and weeks turns
				// it into readable day labels.
				map.put("item_week_days",weeks(info.getWeekDays().split("-")));
				
				if((info.getState())==1)
					map.put("item_toggle",true);
				else
					map.put("item_toggle",false);
				
				alarmClockListData.add(map);
			}
		}
		else
		{
			//如果数据库中闹钟信息为空，则创建两个默认的闹钟信息实体类并且把他们存入数据库
			for(int i=0;i<2;i++)
			{
				AlarmClockInfo info=new AlarmClockInfo();
				//0：关
				info.setState(0);
				//周一 周二 周三 周四 周五
				info.setWeekDays("0-1-1-1-1-1-0");
				// The first default alarm (i=0) is 06:30 and the second (i=1) is 12:00. Both start
				// switched off and repeat on the same five days.
				if(i==1)
				{
					info.setHours("12");
					info.setMinutes("00");
				}
				else
				{
					info.setHours("06");
					info.setMinutes("30");
				}
				
				alarmClockInfoDao.insert(info);
				
				HashMap<String,Object> map=new HashMap<String, Object>();
				// The map takes the id straight from the entity just inserted, as an object and
				// not a string.
				map.put("item_id",info.getId());
				
				if(i==1)
				{
					map.put("item_hours","12");
					map.put("item_minutes","00");
					map.put("item_did","");
					map.put("item_date_time","12:00");
				}
				else
				{
					map.put("item_hours","06");
					map.put("item_minutes","30");
					map.put("item_did","");
					map.put("item_date_time","06:30");
				}
				// This is exactly what weeks returns for "0-1-1-1-1-1-0", trailing space aside, so
				// default rows look the same as loaded ones.
				map.put("item_week_days","周一 周二 周三 周四 周五");
				map.put("item_toggle",false);
				
				alarmClockListData.add(map);
			}
		}
	}

	private void setListAdapterAdapter()
	{
		// A grid with one column lays the rows out as a single vertical list.
		alarmClockListView.setLayoutManager(new GridLayoutManager(this,1));
		
		// The key array and the view-id array are matched by position, so each key's value goes
		// into the view at the same index. They must stay the same length and order. Passing this
		// twice registers the activity for both item clicks and toggle changes.
		pullListAdapter = new RecyclerViewHolderAdapter(getApplicationContext(),alarmClockListData,
				R.layout.alarm_clock_list_item,
				new String[] {"item_id","item_date_time","item_week_days","item_toggle","item_hours","item_minutes","item_did"},
				new Integer[] {R.id.item_id,R.id.item_date_time,R.id.item_week_days,R.id.item_toggle,R.id.item_hours,R.id.item_minutes,R.id.item_did},
				this,null,null,this);
		
		alarmClockListView.setAdapter(pullListAdapter);
		
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) alarmClockListView.getLayoutParams();
		
		// The list sits inside a scroll view, so its height is set to fit every row. For example,
		// two rows 120 px high give 240 px.
		linearParams.height=pullListAdapter.getItemViewHeight()*alarmClockListData.size();
		
		alarmClockListView.setLayoutParams(linearParams);
	}

	//item点击监听器
	@Override
	public void onItemClick(View v,int position) throws IOException 
	{
		TextView textViewId=(TextView)v.findViewById(R.id.item_id);
		TextView textViewDid=(TextView)v.findViewById(R.id.item_did);
		TextView textViewHours=(TextView)v.findViewById(R.id.item_hours);
		TextView textViewMinutes=(TextView)v.findViewById(R.id.item_minutes);
		TextView textViewWeekDays=(TextView)v.findViewById(R.id.item_week_days);
		ToggleButton toggleButtonToggle=(ToggleButton)v.findViewById(R.id.item_toggle);
		
		Intent intent=new Intent();
		intent.putExtra("id",textViewId.getText().toString());
		intent.putExtra("did",textViewDid.getText().toString());
		intent.putExtra("hours",textViewHours.getText().toString());
		intent.putExtra("minutes",textViewMinutes.getText().toString());
		intent.putExtra("weekdays",weeksInt(textViewWeekDays.getText().toString()));
		intent.putExtra("state",toggleButtonToggle.isChecked());
		intent.setClass(this,	SetAlarmClockActivity.class);
		startActivity(intent);
	}
	//开关状态改变的监听器
	@Override
	public void setToggleButtonOnCheckedChangeListener(View v,CompoundButton buttonView,boolean isChecked) throws IOException 
	{
		TextView textViewId=(TextView)v.findViewById(R.id.item_id);
		TextView textViewHours=(TextView)v.findViewById(R.id.item_hours);
		TextView textViewMinutes=(TextView)v.findViewById(R.id.item_minutes);
		TextView textViewWeekDays=(TextView)v.findViewById(R.id.item_week_days);
		
		AlarmClockInfo info=new AlarmClockInfo();
		info.setId(Integer.parseInt((textViewId.getText().toString())));
		if(isChecked)
		{
			info.setState(1);
		}
		else
		{
			info.setState(0);
		}
		info.setHours(textViewHours.getText().toString());
		info.setMinutes(textViewMinutes.getText().toString());
		info.setWeekDays(weeksInt(textViewWeekDays.getText().toString()));
		
		alarmClockInfoDao.update(info);
		
		Intent intent=new Intent();
		intent.setAction(CommonConfiguration.ALARM_CLOCK_NOTIFICATION);
		sendBroadcast(intent);		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//重新获取数据刷新界面
		this.getListData();
		this.setListAdapterAdapter();
		Intent intent=new Intent();
		intent.setAction(CommonConfiguration.ALARM_CLOCK_NOTIFICATION);
		sendBroadcast(intent);
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Maps flag positions to fixed label slots: position 5 is 周一 and goes first, down through
	 * position 0, 周六, in slot 5, with position 6, 周日, in the last slot. Only a flag of "1" adds
	 * its label, and the slots are then joined in order. For "0-1-1-1-1-1-0", positions 1 to 5
	 * give "周一 周二 周三 周四 周五 ". Input longer than seven parts is ignored past position 6.
	 */
	private String weeks(String[] weeksArray)
	{
		String weeks="";
		String[] weeksArrayNew=new String[7];
		
		for(int i=0;i<weeksArray.length;i++)
		{
			if(i==0)
			{
				if("1".equals(weeksArray[i]))
					weeksArrayNew[5]="周六 ";
			}
			else if(i==1)
			{
				if("1".equals(weeksArray[i]))
					weeksArrayNew[4]="周五 ";
			}
			else if(i==2)
			{
				if("1".equals(weeksArray[i]))
					weeksArrayNew[3]="周四 ";
			}
			else if(i==3)
			{
				if("1".equals(weeksArray[i]))
					weeksArrayNew[2]="周三 ";
			}
			else if(i==4)
			{
				if("1".equals(weeksArray[i]))
					weeksArrayNew[1]="周二 ";
			}
			else if(i==5)
			{
				if("1".equals(weeksArray[i]))
					weeksArrayNew[0]="周一 ";
			}
			else if(i==6)
			{
				if("1".equals(weeksArray[i]))
					weeksArrayNew[6]="周日 ";
			}
		}
		
		for(int i=0;i<weeksArrayNew.length;i++)
		{
			weeks+=(weeksArrayNew[i]!=null?weeksArrayNew[i]:"");
		}
		
		return weeks;
	}
	
	/**
	 * Does the reverse of weeks, checking whether each day label appears in the text and writing
	 * the flags in stored position order, from 周六 to 周日. For "周一 周二 周三 周四 周五 " it returns
	 * "0-1-1-1-1-1-0". Text with no labels gives "0-0-0-0-0-0-0".
	 */
	private String weeksInt(String weeksText)
	{
		String weeksInt="";
		int weekLen=7;

		for(int i=0;i<weekLen;i++)
		{
			if(i==0)
			{
				if(weeksText.indexOf("周六")!=-1)
					weeksInt+="1-";
				else 
					weeksInt+="0-";
			}
			else if(i==1)
			{
				if(weeksText.indexOf("周五")!=-1)
					weeksInt+="1-";
				else 
					weeksInt+="0-";
			}
			else if(i==2)
			{
				if(weeksText.indexOf("周四")!=-1)
					weeksInt+="1-";
				else 
					weeksInt+="0-";
			}
			else if(i==3)
			{
				if(weeksText.indexOf("周三")!=-1)
					weeksInt+="1-";
				else 
					weeksInt+="0-";
			}
			else if(i==4)
			{
				if(weeksText.indexOf("周二")!=-1)
					weeksInt+="1-";
				else 
					weeksInt+="0-";
			}
			else if(i==5)
			{
				if(weeksText.indexOf("周一")!=-1)
					weeksInt+="1-";
				else 
					weeksInt+="0-";
			}
			else if(i==6)
			{
				if(weeksText.indexOf("周日")!=-1)
					weeksInt+="1";
				else 
					weeksInt+="0";
			}
		}
		
		return weeksInt;
	}

}
