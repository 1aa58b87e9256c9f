/*
 * Builds a swipeable home screen of daily health pages. Each page shows one day's step, calorie
 * and distance totals, a progress ring against the step target, an hourly step column chart, and a
 * list of activity, sleep and heart-rate rows read from the local database. initListViews inflates
 * a page, fills it through initView for a day chosen by the count field, and inserts it at the
 * front of listViews, so today stays last and older days sit to its left. Selecting the third page
 * prepends one more day and rebuilds the pager adapter. An internal broadcast receiver redraws
 * today's page when sports data arrives and closes the connection dialog on connect results, while
 * pull-to-refresh on today's page sends the broadcasts that request that data.
 */
package com.ralretec.health.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.framework.common.db.SharedPreferencesDao;
import com.app.framework.common.widget.loading.activity.LoadingDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralretec.health.R;
import com.ralretec.health.config.CommonConfiguration;
import com.ralretec.health.db.dao.impl.HeartRateDaoImpl;
import com.ralretec.health.db.dao.impl.SleepInfoDaoImpl;
import com.ralretec.health.db.dao.impl.SportDetailsDaoImpl;
import com.ralretec.health.db.dao.impl.SportInfoDaoImpl;
import com.ralretec.health.db.dao.impl.SportTargetDaoImpl;
import com.ralretec.health.db.entity.HeartRateInfo;
import com.ralretec.health.db.entity.SleepInfo;
import com.ralretec.health.db.entity.SportDetails;
import com.ralretec.health.db.entity.SportInfo;
import com.ralretec.health.db.entity.SportTarget;
import com.ralretec.health.service.ManagerDeviceService;
import com.ralretec.health.target.adapter.RecyclerViewHolderAdapter;
import com.ralretec.health.target.view.GrayProgressView;
import com.ralretec.health.target.view.ProgressView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * Serves as its own click, item-click and pull-to-refresh listener, but those interface methods
 * have empty bodies; the listeners that act are the page-change listener and the anonymous refresh
 * listener attached in initView.
 */
@SuppressLint("NewApi")
public class HomeFragment extends Fragment implements View.OnClickListener, RecyclerViewHolderAdapter.MyItemClickListener, PullToRefreshBase.OnRefreshListener2 {
	/**
	 * Set in onCreate; every DAO, inflater, toast and broadcast in this class goes through it, so
	 * it must be set before onCreateView runs.
	 */
	private Activity mActivity;
	private ViewPager pager;
	/**
	 * Replaced whenever a page is prepended, because MyPageAdapter fixes its page count when it is
	 * constructed.
	 */
	private MyPageAdapter adapter;
	/**
	 * Root view cached after the first inflation; onCreateView returns it on later calls.
	 */
	private View view;
	/**
	 * Static, so the last loaded device address is shared by every instance of this fragment and
	 * can be read from other classes.
	 */
	public static String deviceAddress = "";
	/**
	 * Shown by ConnectDeviceTask and dismissed by handleReceiver when a connect or connect-failure
	 * broadcast arrives.
	 */
	private LoadingDialog dialog;
	/**
	 * Running total of row heights in pixels. setHomeListData resets it and adds each row layout's
	 * measured height, then setHomeListViewHolderAdapter uses it as the list height, so those two
	 * must run in that order for the same page.
	 */
	Integer measuredHeight = 0;
	private BluetoothAdapter mBluetoothAdapter;
	private ManagerDeviceService managerDeviceService;
	private String deviceName = "";
	private SportInfoDaoImpl sportInfoDao;
	private  SportDetailsDaoImpl sportDetailsDao;
	private  SleepInfoDaoImpl sleepInfoDao;
	private HeartRateDaoImpl heartRateDao;
	private  SharedPreferencesDao sharedPreferencesDao;

	/**
	 * Created once and reused by registerReceiver; onDestroy unregisters it if it exists.
	 */
	private InternalReceiver internalReceiver;
	
	/**
	 * Day pages, oldest at index 0 and today last; MyPageAdapter holds this same list object.
	 */
	private ArrayList<View> listViews = null;
	/**
	 * Day offset for the next page. A page built with count c shows today minus (10 - c) days, so
	 * 10 is today and 9 is yesterday, and each built page decrements it.
	 */
	private int count = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		sportInfoDao = new SportInfoDaoImpl(mActivity);
		sportDetailsDao = new SportDetailsDaoImpl(mActivity);
		sleepInfoDao = new SleepInfoDaoImpl(mActivity);
		heartRateDao = new HeartRateDaoImpl(mActivity);
		sharedPreferencesDao = new SharedPreferencesDao(mActivity,
				CommonConfiguration.SHAREDPREFERENCES_NAME);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view != null) {
			return view;
		}
		// The DAOs and preferences are created again with the same arguments before any page
		// queries them.
		sportInfoDao = new SportInfoDaoImpl(mActivity);
		sportDetailsDao = new SportDetailsDaoImpl(mActivity);
		sleepInfoDao = new SleepInfoDaoImpl(mActivity);
		heartRateDao = new HeartRateDaoImpl(mActivity);
		sharedPreferencesDao = new SharedPreferencesDao(mActivity,
				CommonConfiguration.SHAREDPREFERENCES_NAME);
		// Registers for sports-data and connection-result broadcasts; a failure is only logged and
		// leaves the page without live updates.
		try {
			registerReceiver(new String[] {
					CommonConfiguration.RESULT_BLE_SPORTSDATA_NOTIFICATION,
					CommonConfiguration.RESULT_CONNECT_DEVICE_NOTIFICATION,
					CommonConfiguration.RESULT_FAIL_CONNECT_DEVICE_NOTIFICATION });
		} catch (Exception e) {
			e.printStackTrace();
		}
		view = inflater.inflate(R.layout.fragment_home_page, container, false);
		pager = (ViewPager) view.findViewById(R.id.viewpager);
		pager.setOnPageChangeListener(pageChangeListener);

        
        // Builds pages with count 10, 9 and 8 (today, yesterday, two days ago). Each is inserted
        // at index 0, so the list ends oldest first with today at index 2, and the field ends at
        // 7.
        initListViews(count--);
        initListViews(count--);
        initListViews(count--);
        adapter = new MyPageAdapter(listViews);
        pager.setAdapter(adapter);
		// ViewPager clamps an index past the end to the last page, so 4 selects index 2, which is
		// today's page.
		pager.setCurrentItem(4);
		// The stored device name is also used in ConnectDeviceTask's dialog text.
		deviceName = sharedPreferencesDao.getString("deviceName");
		deviceAddress = sharedPreferencesDao.getString("deviceAddress");
		if (deviceName != null && !"".equals(deviceName)
				&& !"null".equals(deviceName)) {
			deviceName = sharedPreferencesDao.getString("deviceName");
			deviceAddress = sharedPreferencesDao.getString("deviceAddress");
		}
		return view;
	}

	/** ViewPager切换监听方法 */   
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// 翻到第三页时在最前面再加一天的页面
			if(position == 2) {
			// Index 2 means only two older pages remain to the left. Prepending a page shifts
			// every index up by one, so selecting position + 1 keeps the same day on screen and
			// puts the new, older day further left. A fresh adapter is needed because
			// MyPageAdapter's count is fixed when it is built.
			initListViews(count--);
			adapter = new MyPageAdapter(listViews);  
            pager.setAdapter(adapter);  
            pager.setCurrentItem(position+1);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * Returns the list rows for one yyyy-MM-dd date as maps keyed by the names
	 * setHomeListViewHolderAdapter binds. Activity rows come first from the sport-segment table,
	 * then at most one sleep row and at most one heart-rate row. It also rebuilds measuredHeight
	 * from the row layouts it measures. Stored times are read as yyyy-MM-dd HH:mm.
	 */
	private List setHomeListData(String inquiryDate) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
		List homelistData = new ArrayList();
		measuredHeight = 0;
		// 1-步行 2-慢跑 3-跑步         
		List<SportDetails> listSportDetails = sportDetailsDao
				.rawQuery("select i.steps,i.distances,i.calories,i.start_time,i.end_time,i.type from t_sport_details i "
						+ "where i.date_time=? order by i.end_time desc",
						new String[] { inquiryDate });
		// Segments arrive newest first and are merged into rows. A row is emitted only when the
		// next row starts or when the last segment is reached.
		if (!listSportDetails.isEmpty()) {
			Integer steps = 0;
			float  hots = 0;
			float distances = 0;
			String rowEndTime = "";
			String rowStartTime = "";
			Integer rowType = null;
			int minute = 0;
			int remainderMinute = 0;
			int hour = 0;
			// Holds the previous segment's start time; going backwards in time, that is the edge
			// facing the current segment's end.
			String tempEndTime = "";
			for(int i=0;i < listSportDetails.size() ; i++) {
				SportDetails sportDetails = listSportDetails.get(i);
				// A new row starts on the first segment, on a change of type, or when the gap from
				// this segment's end to the previous segment's start is at least 15 minutes and
				// the open row already has 30 or more steps. Because && binds tighter than ||, the
				// time test is only the third alternative. Example: previous start 10:00 and this
				// end 09:40 give a 20-minute gap, which splits a row holding 45 steps but not one
				// holding 20. An unparsable time throws here, and the catch skips this segment.
				try {
					// 运动模式变化了，或者已满30步后休息15分钟以上，则另起一行
					if (rowType == null || sportDetails.getType() != rowType
							|| !"".equals(tempEndTime) && !tempEndTime.equals(sportDetails.getEndTime())
							&& simpleDateFormat.parse(tempEndTime).getTime()-simpleDateFormat.parse(sportDetails.getEndTime()).getTime()>=1000*60*15
							&& steps.intValue() >= 30) {
						// On the first segment there is no finished row yet, so nothing is
						// emitted.
						if(i!=0) {
							homelistData.add(addWalkData(rowType, steps, hots, distances, rowStartTime, rowEndTime, hour, remainderMinute));
						}
						minute = 0;
						steps = 0;
						hots = 0;
						distances = 0;
						// Newest first means the first segment of a row supplies its end time and
						// the last one (rowStartTime) supplies its start.
						rowEndTime = sportDetails.getEndTime();
					}
					if (rowType == null) {
						rowEndTime = sportDetails.getEndTime();
					}
					tempEndTime = sportDetails.getStartTime();
					rowType = sportDetails.getType();
					steps += sportDetails.getSteps();
					hots += sportDetails.getCalories();
					distances += sportDetails.getDistances();
					// Overwritten by every segment of the row, so it ends as the start of the
					// row's oldest segment.
					rowStartTime = sportDetails.getStartTime();
					// Each segment with steps counts as five minutes; zero-step segments add their
					// totals but no time. Example: segments with 100, 0 and 50 steps give 10
					// minutes, so hour is 0 and remainderMinute is 10.
					if (sportDetails.getSteps() > 0) {
						minute += 5;
					}
					remainderMinute = minute % 60;
					hour = minute / 60;
					// The last segment flushes the open row, since no later segment will start a
					// new one.
					if(i==listSportDetails.size()-1) {
						homelistData.add(addWalkData(rowType, steps, hots, distances, rowStartTime, rowEndTime, hour, remainderMinute));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// 4-睡眠
		List<SleepInfo> listSleepInfo = sleepInfoDao
				.rawQuery(
						"select i.start_time,i.end_time,i.wake_count,i.deep_time,i.light_time,"
								+ "i.draw_count,i.draw_text from t_sleep_info i where i.date_time=?",
						new String[] { inquiryDate });
		// Only the first sleep record for the date is used.
		sleep: if (!listSleepInfo.isEmpty()) {
			SleepInfo sleepInfo = listSleepInfo.get(0);
			HashMap rowMap = new HashMap();
			String start_time = sleepInfo.getStartTime();
			if(start_time == null || "".equals(start_time)) {
				// Leaving the sleep block here still lets the heart-rate row below be added, as
				// does the zero-duration case below.
				break sleep;
			}
			String end_time = sleepInfo.getEndTime();
			rowMap.put("infoType", "4");
			rowMap.put("item_image", R.mipmap.icon_sleep);
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

			try {
				// Both parses below use the same strings, so a parse failure here also fails the
				// duration parse. The duration then stays zero and the row is dropped.
				rowMap.put("text_starttime", timeFormat.format(simpleDateFormat.parse(start_time)));
				rowMap.put("text_endtime", timeFormat.format(simpleDateFormat.parse(end_time)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			long minuteStartEndTime = 0;
			try {
				minuteStartEndTime = simpleDateFormat.parse(end_time).getTime() - simpleDateFormat.parse(start_time).getTime();
				// Truncates to whole minutes. Example: 23:10 to 06:45 the next day is 455 minutes,
				// shown as 睡眠7小时35分钟.
				minuteStartEndTime = minuteStartEndTime/(60*1000);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// A sleep span under one minute is dropped; the heart-rate row is still added.
			if(minuteStartEndTime == 0) {
				break sleep;
			}
			String text_content = "睡眠";
			int hourStartEndTime = (int) (minuteStartEndTime/60);
			int remainderHourStartEndTime = (int) (minuteStartEndTime%60);
			if(hourStartEndTime!=0) {
				text_content = text_content + hourStartEndTime + "小时";
			}
			text_content = text_content + remainderHourStartEndTime + "分钟";
			rowMap.put("text_content",text_content);
			String text_encino_sleep = "";
			// Deep and light values are split as minutes into hours and minutes, and the hour part
			// is shown only when nonzero: 95 gives 1小时35分钟 and 40 gives 40分钟.
			int deepTime = sleepInfo.getDeepTime().intValue()/60;
			int remainderDeepTime = sleepInfo.getDeepTime().intValue()%60;
			if(deepTime!=0) {
				text_encino_sleep = text_encino_sleep + deepTime + "小时";
			}
			text_encino_sleep = text_encino_sleep + remainderDeepTime + "分钟";
			rowMap.put("text_encino_sleep", text_encino_sleep);
			String text_light_sleep = "";
			int lightTime = sleepInfo.getLightTime().intValue()/60;
			int remainderlightTime = sleepInfo.getLightTime().intValue()%60;
			if(lightTime!=0) {
				text_light_sleep = text_light_sleep + lightTime + "小时";
			}
			text_light_sleep = text_light_sleep + remainderlightTime + "分钟";
			rowMap.put("text_light_sleep", text_light_sleep);
			String text_sober_sleep = "";
			int soberMinutes=0;
			int break_count = 0;
			// Each character of the draw text is one slot. Every '2' adds one sober minute, and a
			// '2' that follows a different character starts a new awake run counted as a break.
			// Example: "11221112" gives 3 sober minutes and 2 breaks.
			if(sleepInfo.getDrawText() != null && !"".equals(sleepInfo.getDrawText())) {
				String tempDrawtext = "";
			for(int i=0;i < sleepInfo.getDrawText().length() ; i++) {
				String drawtext = sleepInfo.getDrawText().substring(i,i+1);
				if("2".equals(drawtext)){
					soberMinutes++;
					if(!tempDrawtext.equals(drawtext)) {
						break_count++;
					}
				}
				tempDrawtext = drawtext;
			}
			}
			int soberHour = soberMinutes/60;
			int remainderSoberMinute = soberMinutes%60;
			if(soberHour!=0) {
				text_sober_sleep = text_sober_sleep + soberHour + "小时";
			}
			text_sober_sleep = text_sober_sleep + remainderSoberMinute + "分钟";
			rowMap.put("text_sober_sleep", text_sober_sleep);
			rowMap.put("text_break_sleep", ""+break_count);
			rowMap.put("drawtext", sleepInfo.getDrawText());
			homelistData.add(rowMap);
			// The row layout is inflated only to measure its natural height for measuredHeight;
			// this instance is never shown.
			View convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.home_list_item_4, null);
			// An UNSPECIFIED spec lets the row report its natural height.
			convertView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			measuredHeight += convertView.getMeasuredHeight();
		}
		// 5-心跳
		List<HeartRateInfo> listheartRateInfo = heartRateDao.rawQuery("select i.id,i.content from t_heart_rate_info i where i.date_time=?",
				new String[] { inquiryDate });
		if (!listheartRateInfo.isEmpty()) {
			// Only the first heart-rate record for the date is used, and its content is passed on
			// unparsed under the same drawtext key the sleep row uses.
			HeartRateInfo heartRateInfo = listheartRateInfo.get(0);
			HashMap rowMap = new HashMap();
			rowMap.put("infoType", "5");
			rowMap.put("drawtext", heartRateInfo.getContent());
			homelistData.add(rowMap);
			View convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.home_list_item_5, null);
			convertView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			measuredHeight += convertView.getMeasuredHeight();
		}
		return homelistData;
	}

	/**
	 * Turns one merged activity row into a list map and adds the matching row layout's height to
	 * measuredHeight. Types 1, 2 and 3 choose the walk, jog or run icon, label and layout; any
	 * other type gets no icon or label and adds no height. Calories are scaled by 0.1 and distance
	 * by 0.001 into km, each with one decimal: calories 1234 and distance 2500 give 123.4 and 2.5
	 * km.
	 */
	private HashMap addWalkData(int type,int steps,float hots, float distances,String startTime,String endTime,int hour,int minute) { 
		HashMap rowMap = new HashMap();
		String text_content = "";
		rowMap.put("infoType", ""+type);
		if(type==1) {
			rowMap.put("item_image", R.mipmap.icon_walk);
			text_content = "步行";
			View convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.home_list_item_1, null);
			convertView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			measuredHeight += convertView.getMeasuredHeight();
		} else if(type == 2) {
			rowMap.put("item_image", R.mipmap.icon_low_run);
			text_content = "慢跑";
			View convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.home_list_item_2, null);
			convertView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			measuredHeight += convertView.getMeasuredHeight();
		} else if(type==3) {
			rowMap.put("item_image", R.mipmap.icon_run);
			text_content = "跑步";
			View convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.home_list_item_3, null);
			convertView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			measuredHeight += convertView.getMeasuredHeight();
		}
		DecimalFormat format = new DecimalFormat("0.0");
		DecimalFormat format_hot = new DecimalFormat("0.0");
		rowMap.put("text_step", ""+steps);
		rowMap.put("text_hot", ""+format_hot.format(hots*0.1));
		rowMap.put("text_distance", format.format(distances *0.001) + " km");
		// Keeps the text after the last space, turning yyyy-MM-dd HH:mm into HH:mm. A string with
		// no space is kept whole, because lastIndexOf gives -1.
		rowMap.put("text_starttime", startTime.substring(startTime.lastIndexOf(" ")+1, startTime.length()));
		rowMap.put("text_endtime", endTime.substring(endTime.lastIndexOf(" ")+1, endTime.length()));
		// Hours appear only when nonzero: hour 1 and minute 5 give the label followed by 1小时5分钟,
		// and hour 0 gives just the minutes.
		if(hour!=0) {
			text_content = text_content + hour + "小时";
		}
		text_content = text_content + minute + "分钟";
		rowMap.put("text_content",text_content);
		return rowMap;
	}

	/**
	 * Binds each key in the first array to the view ID at the same index in the second, so both
	 * arrays must keep the same length and order. The height comes from measuredHeight, so this
	 * must follow setHomeListData for the same data.
	 */
	private void setHomeListViewHolderAdapter(List homeListdata,RecyclerView homeListView) {

		homeListView.setLayoutManager(new GridLayoutManager(mActivity, 1));
		RecyclerViewHolderAdapter homeListViewAdapter = new RecyclerViewHolderAdapter(
				mActivity, homeListdata, new String[] { "item_image",
						"text_starttime", "text_content", "text_endtime",
						"text_step", "text_hot", "text_distance",
						"text_encino_sleep", "text_sober_sleep",
						"text_light_sleep", "text_break_sleep","sleep_chart","heartrate_chart" }, new Integer[] {
						R.id.item_image, R.id.text_starttime,
						R.id.text_content, R.id.text_endtime,
						R.id.text_step, R.id.text_hot, R.id.text_distance,
						R.id.text_encino_sleep, R.id.text_sober_sleep,
						R.id.text_light_sleep, R.id.text_break_sleep,
						R.id.sleep_chart,R.id.heartrate_chart  }, this, null);

		homeListView.setAdapter(homeListViewAdapter);
		// The cast requires the list's parent to be a LinearLayout and throws ClassCastException
		// otherwise.
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) homeListView.getLayoutParams();
        linearParams.height = measuredHeight;
        homeListView.setLayoutParams(linearParams); 
		homeListViewAdapter.notifyDataSetChanged();
	}

	public void onPullDownToRefresh(PullToRefreshBase refreshView) {

	}

	public void onPullUpToRefresh(PullToRefreshBase refreshView) {

	}

	/**
	 * Fills one day page for today minus (10 - count) days. It resets both rings, draws the hourly
	 * chart, shows the day's totals and target progress, labels the day and builds the row list.
	 * Only today's page gets a refresh listener.
	 */
	private void initView(View v,int count) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar = Calendar.getInstance();
			// Example: count 7 gives an offset of -3 days.
			calendar.add(Calendar.DATE, -(10 - count));
			String inquiryDate = sdf.format(calendar.getTime());

		final PullToRefreshScrollView pullToRefreshScrollView = (PullToRefreshScrollView) v
				.findViewById(R.id.pull_refresh_view);

		// 设置下拉刷新或者上拉加载
		pullToRefreshScrollView
				.setMode(pullToRefreshScrollView.getMode() == (PullToRefreshBase.Mode.BOTH) ? PullToRefreshBase.Mode.PULL_FROM_START
						: PullToRefreshBase.Mode.BOTH);
		// The mode line above toggles the view: BOTH becomes PULL_FROM_START and any other mode
		// becomes BOTH. The drawable and labels are cleared so nothing shows until a refresh
		// listener sets them.
		pullToRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(null);
		pullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(null);
		pullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel(null);
		pullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(null);
		pullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(null);
		ProgressView progressview = (ProgressView) v
				.findViewById(R.id.progressview);
		// The colored ring starts empty and the gray ring full; halfRound raises the colored one
		// only when the day has a totals row.
		progressview.setMaxCount(100f);
		progressview.setCurrentCount(0f);
		progressview.setScore(0);
		GrayProgressView grayprogressview = (GrayProgressView) v
				.findViewById(R.id.grayprogressview);
		grayprogressview.setMaxCount(100f);
		grayprogressview.setCurrentCount(100f);
		grayprogressview.setScore(100);

		ColumnChartView chart = (ColumnChartView) v.findViewById(R.id.chart);
		chart.setZoomEnabled(false);
		chart.setScrollEnabled(false);
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
		generateSubcolumnsData(v,dateTimeFormat.format(calendar.getTime()));
		RecyclerView homeListView = (RecyclerView) v
				.findViewById(R.id.homeListView);
		TextView current_step = (TextView) v.findViewById(R.id.current_step);
		TextView current_cal = (TextView) v.findViewById(R.id.current_cal);
		TextView current_dis = (TextView) v.findViewById(R.id.current_dis);
		// Only the first totals row for the date is read. Calories and distance are scaled by
		// 0.001 with one decimal, so a distance of 3456 shows as 3.5.
		List<SportInfo> listSportDetails = sportInfoDao
				.rawQuery("select i.steps,i.distances,i.calories,battery from t_sport_info i where i.date_time=?",
						new String[] { inquiryDate });
		if (!listSportDetails.isEmpty()) {
			SportInfo sportInfo = listSportDetails.get(0);
			DecimalFormat format = new DecimalFormat("0.0");
			current_step.setText("" + sportInfo.getSteps());
			current_cal.setText(format.format(sportInfo.getCalories() * 0.001));
			current_dis.setText(format.format(sportInfo.getDistances() * 0.001));
			halfRound(v, sportInfo.getSteps());
		}
		dayText(v,inquiryDate);
		List homeListdata = setHomeListData(inquiryDate);
		setHomeListViewHolderAdapter(homeListdata, homeListView);
		// Today is the date at build time, so a page built before midnight keeps its listener
		// after midnight.
		if(inquiryDate.equals(dateTimeFormat.format(new Date()))) {
			pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ScrollView> refreshView) {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					pullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(
							"正在刷新");
					pullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel(
							"下拉刷新更多");
					pullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(
							"释放开始刷新");
					pullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后更新时间:" + sdf.format(new Date()));

					// RefreshDataTask only sends request broadcasts. The spinner closes after a
					// fixed 1.5 seconds whether or not data has arrived, and the page is redrawn
					// only when handleReceiver gets the sports-data result.
					new RefreshDataTask().execute();

					// 完成刷新操作，显示刷新结果
					pullToRefreshScrollView.postDelayed(new Runnable() {
						@Override
						public void run() {
							pullToRefreshScrollView.onRefreshComplete();
						}
					}, 1500);
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ScrollView> refreshView) {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					pullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(
							"正在加载");
					pullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel(
							"上拉加载更多");
					pullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(
							"释放开始加载");
					pullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后加载时间:" + sdf.format(new Date()));

					// Pulling up sends the same request as pulling down; only the labels differ.
					new RefreshDataTask().execute();

					// 完成刷新操作，显示刷新结果
					pullToRefreshScrollView.postDelayed(new Runnable() {
						@Override
						public void run() {
							pullToRefreshScrollView.onRefreshComplete();
						}
					}, 1500);
				}
			});
		}
	}

	/**
	 * Labels the page 今天, 昨天 or MM-dd and returns inquiryDate as given. If a parse fails, the
	 * difference stays 0 and the page is labeled 今天.
	 */
	private String dayText(View v , String inquiryDate) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		String toDay = simpleDateFormat.format(new Date()); 
		long diffMillis = 0;
		try {
			// Both dates are parsed at midnight, so the difference is a whole number of days in
			// milliseconds, give or take a daylight-saving hour. One day shows as yesterday, and
			// anything else shows as MM-dd.
			diffMillis = simpleDateFormat.parse(toDay).getTime() - simpleDateFormat.parse(inquiryDate).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		TextView text_day = (TextView) v.findViewById(R.id.text_day);
		if(diffMillis == 0) {
			text_day.setText("今天");
		}  else if(Math.round(diffMillis / (1000 * 60 * 60 * 24.0)) == 1) {
			text_day.setText("昨天");
		} else {
			try {
				text_day.setText(sdf.format(simpleDateFormat.parse(inquiryDate)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return inquiryDate;
	}

	/**
	 * Draws 24 hourly columns for hours 0 to 23, each made of the step sums for that hour's minute
	 * groups. Rows are gathered into per-hour lists keyed by the hour as text, which must match
	 * the unpadded numbers 0 to 23 used below to be found.
	 */
	private void generateSubcolumnsData(View v,String inquiryDate) {
		ColumnChartView chart = (ColumnChartView) v.findViewById(R.id.chart);
		chart.setZoomEnabled(false);
		chart.setScrollEnabled(false);
		// 查询表信息
		List<Map<String, Object>> listSportInfo = sportDetailsDao
				.query2MapList("select sum(i.steps) steps,i.hour,i.grp_minute from t_sport_details i where i.date_time=? group by i.hour,i.grp_minute",
						new String[] { inquiryDate });
		Map mapSport = new HashMap<String ,List>();
		Map row = null;
		List hourSteps = null;
		String tempHour = "";
		if (!listSportInfo.isEmpty()) {
			for(int i=0;i<listSportInfo.size() ; i++) {
				row = listSportInfo.get(i);
				// A new list starts whenever the hour differs from the previous row's, so one
				// hour's groups share a list only while they arrive next to each other. A later
				// run of the same hour replaces the earlier list in the map.
				if(!tempHour.equals(row.get("hour")+"")) {
					hourSteps = new ArrayList();
				}
				tempHour = row.get("hour")+"";
				hourSteps.add(row.get("steps"));
				mapSport.put(tempHour, hourSteps);
			}
		}

		// The loop runs from 0 to numColumns inclusive, which gives 24 columns.
		int numColumns = 23;
		// One column per hour, each with up to four subcolumns.
		List<Column> columns = new ArrayList<Column>();
		List<SubcolumnValue> values;
		for (int i = 0; i <= numColumns; ++i) {
			values = new ArrayList<SubcolumnValue>();
			if(mapSport.get(i+"") != null) {
				hourSteps = (List)mapSport.get(i+"");
				// Null sums become 0. Example: hour 9 with sums 120 and 80 gives subcolumns 120,
				// 80, 0, 0.
				for (int j = 0; j < hourSteps.size(); ++j) {
					 int arrayValue = 0;
					if(hourSteps.get(j) != null && !"null".equals(hourSteps.get(j).toString())) {
						arrayValue = Integer.parseInt(hourSteps.get(j).toString());
					}
					values.add(new SubcolumnValue(arrayValue,
							mActivity.getResources().getColor(
									R.color.orange)));
				}
				// Pads to four subcolumns; an hour with four or more groups gets no padding.
				for(int j =0; j<4-hourSteps.size();j++) {
					values.add(new SubcolumnValue(0,
							mActivity.getResources().getColor(
									R.color.orange)));
				}
			} else {
					// Hours without data still get a column of four zeros, which keeps each
					// column's index equal to its hour.
					for (int j = 0; j < 4; ++j) {
						values.add(new SubcolumnValue(0,
								mActivity.getResources().getColor(
										R.color.orange)));
					}
			}

			Column column = new Column(values);
			column.setHasLabels(false);
			column.setHasLabelsOnlyForSelected(false);
			columns.add(column);
		}

		ColumnChartData data = new ColumnChartData(columns);

		data.setFillRatio(1.5f);
		data.setAxisXBottom(null);
		data.setAxisYLeft(null);

		chart.setColumnChartData(data);
	}

	public void onClick(View v) {
	}
	
	@Override
	public void onItemClick(View view, int position) throws IOException {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver was registered on the activity, so it is unregistered there; failures are
		// only logged.
		try {
			if (internalReceiver != null) {
				mActivity.unregisterReceiver(internalReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Sets the colored ring to steps as a percentage of the target taken from the first row of
	 * t_sport_target, or 1000 steps if that table is empty. Example: 7500 steps against 10000
	 * gives 75, and 1500 against the default 1000 gives 150, which is above the ring's maximum of
	 * 100. With a zero target the float quotient is infinite, and the int cast turns it into
	 * Integer.MAX_VALUE.
	 */
	private void halfRound(View v,int steps) {
		Integer initStep = 1000;
		List<SportTarget> listInitStep = new SportTargetDaoImpl(mActivity)
				.rawQuery("select steps from t_sport_target", null);
		if (!listInitStep.isEmpty()) {
			SportTarget sportTarget = listInitStep.get(0);
			initStep = sportTarget.getSteps();
		}
		ProgressView progressview = (ProgressView) v
				.findViewById(R.id.progressview);
		progressview.setCurrentCount((int) (steps * 100 / (initStep * 1.0f)));
		progressview.setScore((int) (steps * 100 / (initStep * 1.0f)));
		progressview.setMaxCount(100f);	
	}

	/**
	 * Shows a connecting dialog and checks Bluetooth on the UI thread, then after one second
	 * starts ManagerDeviceService in the background. The dialog stays open until handleReceiver
	 * gets a connect or connect-failure broadcast.
	 */
	class ConnectDeviceTask extends AsyncTask<Integer, Integer, Integer> {

		protected void onPreExecute() {
			// Dialog failures are swallowed so the Bluetooth checks still run.
			try {
				dialog = new LoadingDialog(mActivity, "正在连接" + deviceName,
						1);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} catch (Exception e) {
			}
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter == null) {
				Toast.makeText(mActivity, "不支持设备链接!", Toast.LENGTH_SHORT).show();
			} else {
				/* Ask for bluetooth opening */
				if (!mBluetoothAdapter.isEnabled()) {
					// Asks the user to turn Bluetooth on; the result returns to this fragment's
					// onActivityResult with request code 10001.
					Intent enableIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					enableIntent.putExtra(
							BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
					startActivityForResult(enableIntent, 10001);
				}
			}
			if (!mActivity.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE)) {
				Toast.makeText(mActivity, R.string.ble_not_supported,
						Toast.LENGTH_SHORT).show();
			}

			/* Get the adapter from the system bluetooth service */
			final BluetoothManager bluetoothManager = (BluetoothManager) mActivity
					.getSystemService(Context.BLUETOOTH_SERVICE);
			// This adapter from BluetoothManager replaces the one from getDefaultAdapter. Each
			// unsupported case only shows a toast, and execution continues.
			mBluetoothAdapter = bluetoothManager.getAdapter();
			if (mBluetoothAdapter == null) {
				Toast.makeText(mActivity, R.string.error_bluetooth_not_supported,
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
				try {
					// If this sleep is interrupted, the service is not created or started.
					Thread.sleep(1 * 1000L);
					managerDeviceService = new ManagerDeviceService(mActivity);
					managerDeviceService.startService();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

	/**
	 * Waits one second off the UI thread, then broadcasts a sports-data request and an alarm-clock
	 * action. It returns null, and nothing runs after it.
	 */
	class RefreshDataTask extends AsyncTask<Integer, Integer, Integer> {

		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				Thread.sleep(1 * 1000L);
				Intent intent = new Intent();
				intent.setAction(CommonConfiguration.GET_BLE_SPORTSDATA_NOTIFICATION);
				mActivity.sendBroadcast(intent);
				Intent alarmIntent = new Intent();
				alarmIntent.setAction(CommonConfiguration.ALARM_CLOCK_NOTIFICATION);
				mActivity.sendBroadcast(alarmIntent);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

	/**
	 * Adds every action to one filter and registers the single InternalReceiver on the activity. A
	 * null array registers nothing.
	 */
	protected final void registerReceiver(String[] actionArray) {
		if (actionArray != null) {
			IntentFilter intentfilter = new IntentFilter();
			String action = null;
			for (int i = 0; i < actionArray.length; i++) {
				action = actionArray[i];
				intentfilter.addAction(action);
			}
			if (internalReceiver == null) {
				internalReceiver = new InternalReceiver();
			}
			try {
				mActivity.registerReceiver(internalReceiver, intentfilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Dispatches on the intent's action. A sports-data result redraws today's page from the
	 * database. A connect result closes the dialog, and a failed connect also shows a toast with
	 * the device name from the intent. The action must be non-null, which InternalReceiver checks.
	 */
	protected void handleReceiver(Context context, Intent intent) {
		if (intent.getAction().equals(
				CommonConfiguration.RESULT_BLE_SPORTSDATA_NOTIFICATION)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			List<SportInfo> listSportDetails = sportInfoDao
					.rawQuery("select i.steps,i.distances,i.calories,battery from t_sport_info i where i.date_time=?",
							new String[] { sdf.format(new Date()) });
			if (!listSportDetails.isEmpty()) {
				SportInfo sportInfo = listSportDetails.get(0);
				DecimalFormat format = new DecimalFormat("0.0");
				// The last page is today's, because pages are only ever inserted at index 0. The
				// redraw happens only if today's totals row exists; otherwise the chart and list
				// keep their old contents.
				View v = listViews.get(listViews.size() - 1);
                 TextView current_step = (TextView) v.findViewById(R.id.current_step);
                TextView current_cal = (TextView) v.findViewById(R.id.current_cal);
                TextView current_dis = (TextView) v.findViewById(R.id.current_dis);
				current_step.setText("" + sportInfo.getSteps());
				current_cal.setText(format.format(sportInfo.getCalories() * 0.001));
				current_dis.setText(format.format(sportInfo.getDistances()*0.001));
				halfRound(v, sportInfo.getSteps());
				generateSubcolumnsData(v, sdf.format(new Date()));
				// setHomeListData must run before setHomeListViewHolderAdapter, because it resets
				// and refills measuredHeight.
				List homeListdata = setHomeListData(sdf.format(new Date()));
				RecyclerView homeListView = (RecyclerView) v
						.findViewById(R.id.homeListView);
				setHomeListViewHolderAdapter(homeListdata, homeListView);
			}

		} else if (intent.getAction().equals(
				CommonConfiguration.RESULT_CONNECT_DEVICE_NOTIFICATION)) {
			if (dialog != null) {
				dialog.dismiss();
			}
		} else if (intent.getAction().equals(
				CommonConfiguration.RESULT_FAIL_CONNECT_DEVICE_NOTIFICATION)) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// A missing extra shows as an empty name in the toast.
			String dName = intent.getStringExtra("deviceName");
			if (dName == null) {
				dName = "";
			}
			Toast.makeText(mActivity, "连接设备" + dName + "失败", Toast.LENGTH_SHORT).show();
		}
	}

	private class InternalReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {

			// Drops null intents and null actions before handleReceiver, which calls equals on the
			// action.
			if (intent != null) {
				String action = intent.getAction();
				if (action != null) {
					handleReceiver(context, intent);
				}
			}
		}
	}
	
	
	 
    /**  
    * 初始化数据  
    */       
     private void initListViews(int count) {   
        // Inflates a day page, fills it for the given count and inserts it at index 0. Each new,
        // older day goes to the left and today stays last. The list is created on first use.
        if (listViews == null){   
            listViews = new ArrayList<View>(); 
        }  
        View viewPage = LayoutInflater.from(mActivity).inflate(
        		R.layout.fragment_home, null);
       initView(viewPage,count);
       listViews.add(0, viewPage);
    }   
         
    /**  
    * 填充ViewPager页面的适配器  
    *   
    */ 
    class MyPageAdapter extends PagerAdapter {   
        /**
         * Pages over the fragment's list of day views. size is copied only in the constructor or
         * setListViews, so views added to the list later are not counted until a new adapter is
         * set.
         */
        private ArrayList<View> listViews;   
         
        private int size;   
        public MyPageAdapter(ArrayList<View> listViews) {   
            this.listViews = listViews;   
            size = listViews==null ? 0 : listViews.size();   
        }   
         
        public void setListViews(ArrayList<View> listViews) {   
            this.listViews = listViews;   
            size = listViews==null ? 0 : listViews.size();   
        }   
     
        @Override
        public int getCount() {   
            return size;   
        }   
         
        /**
         * getCount returns size, so the position passed in is below size and position % size is
         * the position itself.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {   
            ((ViewPager) container).removeView(listViews.get(position % size));   
            
        }   
     
        @Override
        public void finishUpdate(View container) {   
        } 
         
         
        @Override   
        public Object instantiateItem(View container, int position){   
            // Adds the page view at index 0 of the pager and returns the view itself as the key,
            // which isViewFromObject compares by identity. If the view already has a parent,
            // addView throws IllegalStateException; the error is logged and the view is still
            // returned.
            try {   
                ((ViewPager) container).addView(listViews.get(position % size), 0);   
    
               } catch (Exception e) {   
                Log.e("jdoe","exception："+e.getMessage());   
               }   
               return listViews.get(position % size);   

        }   
     
        @Override
        public boolean isViewFromObject(View view, Object object) {   
            return view == object;   
        }   
    }   
	
}
