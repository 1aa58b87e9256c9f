/*
 * Profile screen that combines server data with local activity statistics. onCreate builds the
 * three DAOs, binds the views and then calls getUserInfo and setPersonSport. getUserInfo returns
 * at once and fills the name, age, sex and portrait when the asynchronous reply arrives.
 * setPersonSport runs its SQL queries synchronously on the main thread, so the statistics appear
 * before the profile. The statistics come from t_sport_info (averages, goal days, wear days) and
 * t_sport_details (best step values this week and today).
 */
package com.ralretec.health.person;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.framework.common.db.SharedPreferencesDao;
import com.app.framework.common.widget.image.CircleImageView;
import com.app.framework.common.widget.loading.activity.LoadingDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.ralretec.health.R;
import com.ralretec.health.base.SystemBarTintActivity;
import com.ralretec.health.config.CommonConfiguration;
import com.ralretec.health.db.dao.impl.SportDetailsDaoImpl;
import com.ralretec.health.db.dao.impl.SportInfoDaoImpl;
import com.ralretec.health.db.dao.impl.SportTargetDaoImpl;
import com.ralretec.health.db.entity.SportTarget;
import com.ralretec.health.util.CheckIdCardUtils;
import com.ralretec.health.util.WeekTool;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONException;

public class PersonInfoActivity extends SystemBarTintActivity implements View.OnClickListener {

	private PullToRefreshScrollView pullToRefreshScrollView;
	private SharedPreferencesDao sharedPreferencesDao;
	private LoadingDialog dialog;
	private AsyncHttpClient httpClient = new AsyncHttpClient();
	private CircleImageView personal_portrait;
	private TextView user_realname,user_age;
	private ImageView user_sex;
	private TextView text_avg_step;
	private TextView text_avg_calories;
	private TextView text_max_step_week;
	private TextView text_max_step_day;
	private TextView text_count_days;
	private TextView text_standards_days;
	private TextView text_best_week;
	private TextView text_best_day;
	/**
	 * These DAOs wrap the local tables that setPersonSport queries; each is created once in
	 * onCreate.
	 */
	private SportInfoDaoImpl sportInfoDao;
	private SportTargetDaoImpl sportTargetDao;
	private SportDetailsDaoImpl sportDetailsDao;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
		addToolBarAtTop(true, R.string.person_info_title, null);
        
		sharedPreferencesDao = new SharedPreferencesDao(this,CommonConfiguration.SHAREDPREFERENCES_NAME);

    	sportInfoDao = new SportInfoDaoImpl(this);
		sportTargetDao = new SportTargetDaoImpl(this);
		sportDetailsDao = new SportDetailsDaoImpl(this);
    	
    	initView();

        // The request is asynchronous, so this call returns before any profile data is set.
        getUserInfo();
        setPersonSport();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
    	pullToRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.pull_refresh_view);
		// Same mode toggle as the login screen: BOTH becomes PULL_FROM_START, and any other mode
		// becomes BOTH.
		pullToRefreshScrollView.setMode(pullToRefreshScrollView.getMode() == PullToRefreshBase.Mode.BOTH ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
		pullToRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(null);
		pullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(null);
		pullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel(null);
		pullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(null);
		pullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(null);

		personal_portrait = (CircleImageView) findViewById(R.id.personal_portrait);

		user_realname = (TextView) findViewById(R.id.user_realname);
		user_age = (TextView) findViewById(R.id.user_age);
		user_sex = (ImageView) findViewById(R.id.user_sex);

		text_avg_step = (TextView) findViewById(R.id.text_avg_step);
		text_avg_calories = (TextView) findViewById(R.id.text_avg_calories);
		text_max_step_week = (TextView) findViewById(R.id.text_max_step_week);
		text_max_step_day = (TextView) findViewById(R.id.text_max_step_day);
		text_count_days = (TextView) findViewById(R.id.text_count_days);
		text_standards_days = (TextView) findViewById(R.id.text_standards_days);
		text_best_week = (TextView) findViewById(R.id.text_best_week);
		text_best_day = (TextView) findViewById(R.id.text_best_day);
    }

	private void setPersonSport(){
		//获取平均步数
		int avgSteps;
		double  avgCalories;
		int standardsCountDays;
		Integer countDays;

		String sql = "select avg(i.steps) avgsteps from t_sport_info i ";
		// An aggregate without GROUP BY always yields one row, so get(0) is safe; over an empty
		// table avg is null and the code falls back to 0.
		List<Map<String,Object>> list = sportInfoDao.query2MapList(sql, new String[0]);
		Map<String,Object> map = list.get(0);
		// The average is parsed as a double and then truncated, so 1234.7 becomes 1234.
		avgSteps = map.get("avgsteps")!=null?(int) Double.parseDouble(""+map.get("avgsteps")):0;

		//获取平均卡路里calories
		String sql2 = "select avg(i.calories) avgcalories from t_sport_info i ";
		List<Map<String,Object>> list2 = sportInfoDao.query2MapList(sql2, new String[0]);
		Map<String,Object> map2 = list2.get(0);
		// Divided by 1000 and later shown with one decimal place, so an average of 2345 becomes
		// 2.345 and displays as 2.3.
		avgCalories = map2.get("avgcalories")!=null?Double.parseDouble(""+map2.get("avgcalories"))/1000:0;

		//获取运动目标
		SportTarget sportTarget;
		// Stays 0 when t_sport_target is empty; the goal-day query then counts every row whose
		// steps are at least 0.
		int target=0;
		String sql3 = "select steps from t_sport_target";
		// Only the first row's steps value is used as the goal.
		List<SportTarget> sportTargetList = sportTargetDao.rawQuery(sql3, null);
		if(!sportTargetList.isEmpty()){
			sportTarget = sportTargetList.get(0);
			target = sportTarget.getSteps();
		}

		//获取达标天数
		String sql4 = "select count(*) countdays from t_sport_info i where i.steps>=?";
		// The goal is passed as a string bind argument because query2MapList takes a String array.
		List<Map<String,Object>> list4 = sportInfoDao.query2MapList(sql4, new String[]{target+""});
		Map<String,Object> map4 = list4.get(0);
		standardsCountDays = map4.get("countdays")!=null?Integer.parseInt(""+map4.get("countdays")):0;

		//获取佩戴天数
		String sql5 = "select count(*) countdays from t_sport_info i where i.steps>0";
		// Wear days count only rows with more than zero steps, so rows with no recorded steps are
		// excluded.
		List<Map<String,Object>> list5 = sportInfoDao.query2MapList(sql5, new String[0]);
		Map<String,Object> map5 = list5.get(0);
		countDays = map5.get("countdays")!=null?Integer.parseInt(""+map5.get("countdays")):0;

		//获取周最大值
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		//1.获得某天所在某星期中的第一天和最后一天:
		int weekOfIndex = WeekTool.getWeekOfIndex(new Date());
		Calendar c = Calendar.getInstance();
		// The range starts weekOfIndex days before today; with weekOfIndex 3, for example, it
		// starts three days ago.
		c.add(Calendar.DATE, -weekOfIndex);
		String startTime = sdf.format(c.getTime());

		// A fresh instance is needed because c was already moved; the end date is six days after
		// the start date, which gives a seven-day span.
		c = Calendar.getInstance();
		c.add(Calendar.DATE, 6-weekOfIndex);
		String endTime = sdf.format(c.getTime());

		SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
		SimpleDateFormat sdfDateTime = new SimpleDateFormat("MM/dd");

		// A bare max() in SQLite takes date_time and hour from the row that holds the maximum.
		// This query targets t_sport_details even though it runs through sportInfoDao.
		String sql6 = "select max(i.steps) steps,i.date_time,i.hour from t_sport_details i where datetime(i.date_time)>=datetime(?) and datetime(i.date_time)<=datetime(?) ";
		List<Map<String,Object>> list6 = sportInfoDao.query2MapList(sql6, new String[]{startTime,endTime});
		Integer maxStepsWeek = 0;
		if(!list6.isEmpty()){
			Map<String,Object> map6 = list6.get(0);
			// Over zero matching rows, max returns a single row whose steps is null, so both a
			// real null and the string "null" are rejected.
			if(map6.get("steps")!=null&&!("null".equals(map6.get("steps")+""))){
				maxStepsWeek = Integer.parseInt(""+map6.get("steps"));
				try {
					Date dateTime = sdf.parse(map6.get("date_time")+"");
					// The label has the form MM/dd-hour,yyyy; if date_time fails to parse, the
					// label is left unchanged.
					text_best_week.setText(sdfDateTime.format(dateTime)+"-"+map6.get("hour")+","+sdfYear.format(dateTime));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}

		//获取日最大值
		Integer maxStepsDay = 0;
		// Matched by plain equality, so only details whose date_time is stored exactly as
		// yyyy-MM-dd for today are counted.
		String strDate = sdf.format(new Date());
		String sql7 = "select max(i.steps) steps,i.date_time,i.hour from t_sport_details i where i.date_time=?";
		List<Map<String,Object>> list7 = sportDetailsDao.query2MapList(sql7, new String[]{strDate});
		if(!list7.isEmpty()){
			Map<String,Object> map7 = list7.get(0);
			if(map7.get("steps")!=null&&!("null".equals(map7.get("steps")+""))){
				maxStepsDay = Integer.parseInt(""+map7.get("steps"));
				try {
					Date dateTime = sdf.parse(map7.get("date_time")+"");
					text_best_day.setText(sdfDateTime.format(dateTime)+"-"+map7.get("hour")+","+sdfYear.format(dateTime));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}

		// All labels are set at the end, so any value that was never found shows its default of 0.
		text_avg_step.setText(avgSteps+"");

		// The pattern "0.0" always shows one decimal digit, even for whole numbers.
		DecimalFormat df = new DecimalFormat("0.0");
		text_avg_calories.setText("" + df.format(avgCalories));

		text_max_step_week.setText(maxStepsWeek+"");
		text_max_step_day.setText(maxStepsDay+"");
		text_count_days.setText(countDays+"");
		text_standards_days.setText(standardsCountDays+"");
	}

	/**
	 * No view in this screen registers this listener, so the method never does anything.
	 */
	@Override
	public void onClick(View v) {
		
	}

	/**
	 * 获取用户基本信息
	 */
	private void getUserInfo(){
    	RequestParams params = new RequestParams();
    	// The username saved by a successful login is sent as UsersId; startfrom and limit both
    	// ask for a single record.
    	params.put("UsersId", sharedPreferencesDao.getString("userName"));
    	params.put("startfrom", 1);
		params.put("limit", 1);
    	
    	httpClient.get(CommonConfiguration.HTTP_SERVICE_ADDRESS + CommonConfiguration.HTTP_PERSONINFO_ADDRESS, params, new JsonHttpResponseHandler(){
    		@Override
    		public void onStart() {
    			super.onStart();
    			dialog = new LoadingDialog(PersonInfoActivity.this, "正在获取人员信息",1);
    			dialog.setCanceledOnTouchOutside(false);
    			dialog.show();
    		}
    		
    		@Override
    		public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
    			super.onSuccess(statusCode, headers, response);
    			if(response!=null){
    				try {
    					// Element 0 must equal SUCCESS; any other value leaves every profile view
    					// as the layout defines it.
    					String resultStr = (String) response.get(0);//获取结果,SUCCESS为成功
    					if(resultStr!=null&&"SUCCESS".equals(resultStr)){
    						// Element 1 is the person record: index 1 holds the ID card number,
    						// index 2 the real name and index 6 the portrait URL.
    						JSONArray person = response.getJSONArray(1);
							String realName = "";
							int age = 0;
							String sex = "";
    						if(person!=null){
								// Age and sex are derived from the ID card number; without one,
								// age stays 0 and sex stays empty.
								if(person.get(1)!=null){
									String cardID = person.get(1).toString();
									//获取年龄
									age = CheckIdCardUtils.getAgeByIdCard(cardID);
									//获取性别
									sex = CheckIdCardUtils.getGenderByIdCard(cardID);
								}
								realName = person.get(2).toString();
								// The head_picture image is shown while the portrait loads and
								// also if loading fails.
								Picasso.with(PersonInfoActivity.this).load(person.get(6)+"")
										.placeholder(R.mipmap.head_picture)
										.error(R.mipmap.head_picture)
										.into(personal_portrait);

    						}
							user_realname.setText(realName);
							user_age.setText(age+"");
							// Only F, in either case, shows the female icon; any other value,
							// including an empty one, shows the male icon.
							if("F".equalsIgnoreCase(sex)){
								user_sex.setImageResource(R.mipmap.sex_woman);
							}else{
								user_sex.setImageResource(R.mipmap.sex_man);
							}

    					}
    						
					} catch (JSONException e) {
						e.printStackTrace();
					}    				
    			}
    		}
    		
    		@Override
    		public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
    			// Routes the JSON-error overload to the string overload so both failure forms show
    			// the same toast.
    			onFailure(statusCode, headers, (String) null, throwable);
    		}
    		
    		@Override
    		public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
    			Toast.makeText(PersonInfoActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
    			// Nulling the field means the later onFinish sees null and does not dismiss the
    			// dialog a second time.
    			if(dialog!=null){
    				dialog.dismiss();
    				dialog = null;
    			}
    		}
    		
			@Override
			public void onFinish() {
				super.onFinish();
				// Also covers the success path, which never closes the dialog itself.
				if(dialog!=null){
    				dialog.dismiss();
    				dialog = null;
    			}
			}
    		
    	});
	}
}
