/*
 * Shows the user's personal page: a pull-to-refresh screen whose statistics are read from local
 * SQLite tables by initView and written into text views. The statistics are average steps and
 * calories, this week's and today's highest step count, days with any steps, and days meeting the
 * stored step target. initView runs when the view is first inflated and again whenever the
 * receiver registered in onCreate gets the sports-data action; that receiver is unregistered in
 * onDestroy. onResume picks between the login and logout rows by whether a device name is stored,
 * and onClick routes each row to another screen, sending ranking and personal-info taps to login
 * while no user name or password is stored. Confirming logout broadcasts a disconnect action,
 * blanks the stored credentials and device, and stops the host activity's service.
 */
package com.ralretec.health.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.framework.common.adapter.RecyclerViewHolderAdapter;
import com.app.framework.common.db.SharedPreferencesDao;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralretec.health.MainActivity;
import com.ralretec.health.R;
import com.ralretec.health.config.CommonConfiguration;
import com.ralretec.health.db.dao.impl.SportDetailsDaoImpl;
import com.ralretec.health.db.dao.impl.SportInfoDaoImpl;
import com.ralretec.health.db.dao.impl.SportTargetDaoImpl;
import com.ralretec.health.db.entity.SportTarget;
import com.ralretec.health.person.LoginActivity;
import com.ralretec.health.person.PersonInfoActivity;
import com.ralretec.health.person.RankingCountActivity;
import com.ralretec.health.person.TargetSetActivity;
import com.ralretec.health.util.WeekTool;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PersonFragment extends Fragment implements View.OnClickListener,RecyclerViewHolderAdapter.MyItemClickListener{

    /**
     * Cached across onCreateView calls, so the layout is inflated and its statistics queried only
     * once per fragment instance.
     */
    private View view;

    /**
     * Assigned in onCreate and used afterwards for the DAOs, for starting activities and for
     * unregistering the receiver.
     */
    private Activity mActivity;
    
    /**
     * Holds the userName, password, deviceName and deviceAddress strings that this class reads and
     * blanks on logout.
     */
    private SharedPreferencesDao sharedPreferencesDao;
    
    private PullToRefreshScrollView pullToRefreshScrollView;
    
    /**排行榜*/
    private LinearLayout linearlayout_ranking;
    
    /**目标设置*/
    private LinearLayout linearlayout_targetset;
    
    /**个人信息*/
    private LinearLayout linearlayout_person_info;
    
    /**登录*/
    private LinearLayout linearlayout_login;
    
    /**退出*/
    private LinearLayout linearlayout_out;
    
    private SportInfoDaoImpl sportInfoDao;
    
    private SportDetailsDaoImpl sportDetailsDao;
    
    private SportTargetDaoImpl sportTargetDao;
    
    private TextView text_avg_step;
    
    private TextView text_avg_calories;
    
    private TextView text_max_step_week;
    
    private TextView text_max_step_day;
    
    private TextView text_count_days;
    
    private TextView text_standards_days;
    
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so the two calls stay
     * paired over the fragment's life.
     */
    private PersonBroadCastReceiver personBroadCastReceiver;
    
    @SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Registration calls getActivity() itself because mActivity is assigned only on the next
    	// line.
    	registerBroadCast();
        mActivity =  getActivity();
        sharedPreferencesDao=new SharedPreferencesDao(mActivity,
                CommonConfiguration.SHAREDPREFERENCES_NAME);
        
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    						 Bundle savedInstanceState) {
    	// A returned cached view skips the DAO setup and initView, so after the first call the
    	// numbers change only through the broadcast receiver.
    	if(this.view != null){
    		return this.view;
    	}else{
    		this.view = inflater.inflate(R.layout.fragment_person, container, false);
    		// The DAOs must exist before initView, which queries through all three of them.
    		sportInfoDao = new SportInfoDaoImpl(mActivity);
    		sportTargetDao = new SportTargetDaoImpl(mActivity);
    		sportDetailsDao = new SportDetailsDaoImpl(mActivity);
    		initView();
    		return this.view;
    	}
    }
    
    @SuppressWarnings("deprecation")
	private void initView(){
    	pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_view);
        // Flips the mode: BOTH becomes PULL_FROM_START and any other mode becomes BOTH. Since
        // initView also runs on each broadcast, every rerun flips it again.
        pullToRefreshScrollView.setMode(pullToRefreshScrollView.getMode() == PullToRefreshBase.Mode.BOTH ? PullToRefreshBase.Mode.PULL_FROM_START: PullToRefreshBase.Mode.BOTH);
        // Nulling the drawable and every label leaves the pull header without icon or text.
        pullToRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(null);
        pullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(null);
        pullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel(null);
        pullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(null);
        pullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(null);
        
        linearlayout_ranking = (LinearLayout) view.findViewById(R.id.linearlayout_ranking);
        linearlayout_ranking.setOnClickListener(this);
        
        linearlayout_targetset = (LinearLayout) view.findViewById(R.id.linearlayout_targetset);
        linearlayout_targetset.setOnClickListener(this);
        
        linearlayout_person_info = (LinearLayout) view.findViewById(R.id.linearlayout_person_info);
        linearlayout_person_info.setOnClickListener(this);
        
        linearlayout_login = (LinearLayout) view.findViewById(R.id.linearlayout_login);
        linearlayout_login.setOnClickListener(this);
        
        linearlayout_out = (LinearLayout) view.findViewById(R.id.linearlayout_out);
        linearlayout_out.setOnClickListener(this);
        
        text_avg_step = (TextView) view.findViewById(R.id.text_avg_step);
        text_avg_calories = (TextView) view.findViewById(R.id.text_avg_calories);
        text_max_step_week = (TextView) view.findViewById(R.id.text_max_step_week);
        text_max_step_day = (TextView) view.findViewById(R.id.text_max_step_day);
        
        text_count_days = (TextView) view.findViewById(R.id.text_count_days);
        text_standards_days = (TextView) view.findViewById(R.id.text_standards_days);
    	
        
    	// An aggregate without GROUP BY returns exactly one row even on an empty table, so index 0
    	// exists; on no rows avg is NULL and the null check keeps 0.
    	List<Map<String, Object>> list = sportInfoDao.query2MapList("select avg(i.steps) avgsteps from t_sport_info i ", 
        		new String[]{});
        Map<String, Object> map = list.get(0);
        
        //平均步数
        int avgSteps = 0;
        if(map.get("avgsteps") != null){
        	// The value is turned into text, parsed as a double and truncated, so an average of
        	// 4567.8 shows as 4567.
        	avgSteps = (int)Double.parseDouble(""+map.get("avgsteps"));
        }
        
        list = sportInfoDao.query2MapList("select avg(i.calories) avgcalories from t_sport_info i ", 
        		new String[]{});
        map = list.get(0);
        
        //平均热量
        Double avgCalories = 0.0;
        if(map.get("avgcalories") != null){
        	// The average is divided by 1000 before display; an average of 123456 becomes 123.456
        	// and is shown as 123.5 by the "0.0" format below.
        	avgCalories = Double.parseDouble(""+map.get("avgcalories"))/1000;
        }
        
        // Only the first row's steps is used; with no row the target stays 0, so the next count
        // includes every row with steps of 0 or more.
        List<SportTarget> sportTargetList = sportTargetDao.rawQuery("select steps from t_sport_target", null);
        int target = 0;
        if(!sportTargetList.isEmpty()){
        	SportTarget sportTarget = sportTargetList.get(0);
        	target = sportTarget.getSteps();
        }
        
        // Counts rows of t_sport_info at or above the target, passing the target as a string bind
        // argument.
        list = sportInfoDao.query2MapList("select count(*) countdays from t_sport_info i where i.steps>=?", 
        		new String[]{(target)+""});
        map = list.get(0);
        
        //达标天数
        int standardsCountDays = 0;
        if(map.get("countdays") != null){
        	standardsCountDays = Integer.parseInt(""+map.get("countdays"));
        }
        
        // Unlike the target count, this one skips rows with zero steps, so it counts only days
        // with some activity.
        list = sportInfoDao.query2MapList("select count(*) countdays from t_sport_info i where i.steps>0", 
        		new String[]{});
        map = list.get(0);
        
        //运动天数
        Integer countDays = 0;
        if(map.get("countdays") != null){
        	countDays = Integer.parseInt(""+map.get("countdays"));
        }
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The window runs from today minus weekIndex days to six days after that start; with
        // weekIndex 3 it spans today−3 to today+3.
        int weekIndex = WeekTool.getWeekOfIndex(new Date());
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -weekIndex); 
        String startTime = sdf.format(cal.getTime());
        
        cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 6-weekIndex); 
        String endTime = sdf.format(cal.getTime());

        // The bounds are yyyy-MM-dd strings, so datetime() turns both into midnight; a row on the
        // end day is included only if its date_time is no later than that midnight.
        List<Map<String, Object>> sportInfoMax = sportInfoDao.query2MapList( "select max(i.steps) steps from t_sport_details i where datetime(i.date_time)>=datetime(?) and datetime(i.date_time)<=datetime(?) " , new String[]{startTime,endTime});

        Integer maxStepsWeek = 0;
        if (!sportInfoMax.isEmpty()) {
            map =  sportInfoMax.get(0);
            // Max over no matching rows gives NULL, which may arrive as null or as the text
            // "null"; both leave the value at 0.
            if(map.get("steps") != null && !"null".equals(""+map.get("steps")))
                maxStepsWeek = Integer.parseInt(""+map.get("steps"));
        }

        // Exact equality with today's yyyy-MM-dd text, so only rows whose date_time is stored in
        // exactly that form match.
        List<Map<String, Object>> sportMaxDay = sportDetailsDao.query2MapList( "select max(i.steps) steps from t_sport_details i where i.date_time=?" , new String[]{sdf.format(new Date())});

        Integer maxStepsDay = 0;
        if (!sportMaxDay.isEmpty()) {
            map =  sportMaxDay.get(0);
            if(map.get("steps") != null && !"null".equals(""+map.get("steps")))
            	maxStepsDay = Integer.parseInt(""+map.get("steps"));
        }
        
        // Concatenating with an empty string turns each number into the text shown.
        text_avg_step.setText(avgSteps+"");
        
        DecimalFormat df = new DecimalFormat("0.0");    
        text_avg_calories.setText(""+df.format(avgCalories));

        text_max_step_week.setText(maxStepsWeek+"");

        text_max_step_day.setText(maxStepsDay+"");
        
        text_count_days.setText(countDays+"");
        
        text_standards_days.setText(standardsCountDays+"");

    }
    
    /**
     * Required by the item-click interface; no item clicks are handled here.
     */
    @Override
    public void onItemClick(View view, int position) throws IOException {
        
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
    	// One Intent is filled by whichever branch matches the clicked row's id; a view with
    	// another id starts nothing.
    	Intent intent = new Intent();
        if(v.getId() == R.id.linearlayout_targetset){
            intent.setClass(mActivity, TargetSetActivity.class);
            mActivity.startActivity(intent);
        }else if(v.getId() == R.id.linearlayout_person_info){
        	String userName = sharedPreferencesDao.getString("userName");
            String password = sharedPreferencesDao.getString("password");
            // A user counts as logged out when either value is null, empty, or the literal "null"
            // in any case; both must be present to continue.
            if(userName ==null ||"".equals(userName) ||  "null".equalsIgnoreCase(userName) || password ==null || "".equals(password) || "null".equalsIgnoreCase(password)){
            	intent.setClass(mActivity, LoginActivity.class);
                mActivity.startActivity(intent);
            }else{
            	intent.setClass(mActivity, PersonInfoActivity.class);
            	mActivity.startActivity(intent);
            }
        }else if(v.getId() == R.id.linearlayout_ranking){
        	String userName = sharedPreferencesDao.getString("userName");
            String password = sharedPreferencesDao.getString("password");
            if(userName ==null ||"".equals(userName) ||  "null".equalsIgnoreCase(userName) || password ==null || "".equals(password) || "null".equalsIgnoreCase(password)){
            	intent.setClass(mActivity, LoginActivity.class);
                mActivity.startActivity(intent);
            }else{
            	intent.setClass(mActivity, RankingCountActivity.class);
            	// The stored user name goes to the ranking screen under the extra key "loginName".
            	intent.putExtra("loginName", userName);
            	mActivity.startActivity(intent);
            }
        }else if(v.getId() == R.id.linearlayout_login){
        	intent.setClass(mActivity, LoginActivity.class);
            mActivity.startActivity(intent);
        }else if(v.getId() == R.id.linearlayout_out){
        	// Confirmation dialog: the confirm button performs the logout, and the back button
        	// only dismisses.
        	final Dialog dialog = new Dialog(mActivity, R.style.okAndcannelDialogStyle);
        	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		dialog.setContentView(R.layout.dialog_confirm_back);
    		TextView textMessage = (TextView) dialog
    				.findViewById(R.id.dialog_message);
    		textMessage.setText("是否退出登录？");
    		TextView dialog_button_ok = (TextView) dialog
    				.findViewById(R.id.dialog_text_confirm);
    		dialog_button_ok.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				dialog.dismiss();
    				Intent intent = new Intent();
    	            // The disconnect broadcast goes out before the stored device fields are
    	            // blanked below.
    	            intent.setAction(CommonConfiguration.DIS_CONNECT_DEVICE_NOTIFICATION);
    	            mActivity.sendBroadcast(intent);
    	            // Empty strings are written rather than removing keys; the checks in onClick
    	            // and onResume treat empty as absent.
    	            sharedPreferencesDao.putString("userName","");
    	            sharedPreferencesDao.putString("password","");
    	            sharedPreferencesDao.putString("deviceName","");
    	            sharedPreferencesDao.putString("deviceAddress","");
    	            linearlayout_out.setVisibility(View.GONE);
    	            linearlayout_login.setVisibility(View.VISIBLE);
    	            // The cast requires the host to be MainActivity; any other host throws
    	            // ClassCastException here.
    	            MainActivity mainActivity = (MainActivity)getActivity();
    	            mainActivity.stopService();
    			}
    		});
    		TextView dialog_button_cancel = (TextView) dialog
    				.findViewById(R.id.dialog_text_back);
    		dialog_button_cancel.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				dialog.dismiss();
    			}
    		});
    		dialog.show();
    		// Set after show; touching outside the dialog no longer closes it, so only the two
    		// buttons can.
    		dialog.setCanceledOnTouchOutside(false);
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // relies on the registration in onCreate having run.
        mActivity.unregisterReceiver(personBroadCastReceiver);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// The login and logout rows depend only on the stored device name, not on the user name or
    	// password.
    	String deviceName = sharedPreferencesDao.getString("deviceName");
        sharedPreferencesDao.getString("deviceAddress");
        if(deviceName ==null || 
        		"".equals(deviceName) || 
        		"null".equalsIgnoreCase(deviceName)){
            linearlayout_out.setVisibility(View.GONE);
            linearlayout_login.setVisibility(View.VISIBLE);
        }else{
        	linearlayout_out.setVisibility(View.VISIBLE);
            linearlayout_login.setVisibility(View.GONE);
        }
    	
    }
    
    private void registerBroadCast(){
    	IntentFilter filter = new IntentFilter();
    	filter.addAction(CommonConfiguration.RESULT_BLE_SPORTSDATA_NOTIFICATION);
    	personBroadCastReceiver = new PersonBroadCastReceiver();
    	getActivity().registerReceiver(personBroadCastReceiver, filter);
    }
    
    /**
     * 广播接收器
     * */
    class PersonBroadCastReceiver extends BroadcastReceiver {
        @SuppressWarnings("deprecation")
		@Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds the statistics by rerunning initView, which also looks up the views again,
            // resets the click listeners and flips the pull mode again.
            if(intent.getAction().equals(CommonConfiguration.RESULT_BLE_SPORTSDATA_NOTIFICATION)){
            	initView();
            }
        }
    }
}
