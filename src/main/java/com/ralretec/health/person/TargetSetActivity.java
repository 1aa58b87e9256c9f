/*
 * Lets the user pick a daily step goal on a ruler widget, stores it as the only row of
 * t_sport_target, and shows which of three level labels the goal falls in with estimated walking
 * and running times. onCreate sets up the toolbar and calls initView, which binds the views, loads
 * the stored goal (1000 when there is none) and passes it to setStepType. Ruler drags, label taps
 * and the initial load all go through setStepType, which recolours the labels, can re-initialise
 * the ruler, and rewrites the time texts. Saving clears the table, inserts the shown value and
 * sends a broadcast.
 */
package com.ralretec.health.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.framework.common.ruler.CustomRuler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralretec.health.R;
import com.ralretec.health.base.SystemBarTintActivity;
import com.ralretec.health.config.CommonConfiguration;
import com.ralretec.health.db.dao.impl.SportTargetDaoImpl;
import com.ralretec.health.db.entity.SportTarget;

import java.util.List;

public class TargetSetActivity extends SystemBarTintActivity implements View.OnClickListener{

	private PullToRefreshScrollView pullToRefreshScrollView;
	private TextView text_walk;//步行提示
	private TextView text_running;//跑步提示
	private TextView text_step;//步数
	private TextView lable_hobby;//爱好者
	private TextView lable_amateur;//业余选手
	private TextView lable_specialty;//专业选手
	private Button button_save;
	private CustomRuler customruler;
	
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_targetset);
        addToolBarAtTop( true, R.string.targetset_title, null );

        initView();
    }

    private void initView()
    {
    	pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_view);
    	// Flips the mode: BOTH becomes PULL_FROM_START and any other mode becomes BOTH. The
    	// following calls set the loading drawable and every label to null.
    	pullToRefreshScrollView.setMode(pullToRefreshScrollView.getMode() == PullToRefreshBase.Mode.BOTH ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
    	pullToRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(null);
        pullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(null);
        pullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel(null);
        pullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(null);
        pullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(null);

        text_walk=(TextView)findViewById(R.id.text_walk);
        text_running=(TextView)findViewById(R.id.text_running);
        text_step=(TextView)findViewById(R.id.text_step);

    	lable_hobby=(TextView)findViewById(R.id.lable_hobby);
    	lable_hobby.setOnClickListener(this);
    	lable_amateur=(TextView)findViewById(R.id.lable_amateur);
    	lable_amateur.setOnClickListener(this);
    	lable_specialty=(TextView)findViewById(R.id.lable_specialty);
    	lable_specialty.setOnClickListener(this);
    
    	button_save=(Button)findViewById(R.id.button_save);
    	button_save.setOnClickListener(this);
    	
    	customruler=(CustomRuler)findViewById(R.id.customruler);
            
    	
        //从数据库中查出步数
    	Integer initStep=1000;
		SportTargetDaoImpl sportTargetDaoImpl=new SportTargetDaoImpl(TargetSetActivity.this);
		// Only the steps column is selected, and only the first row is used. On an empty table
		// initStep stays 1000 and text_step keeps its layout text.
		List<SportTarget> targets=sportTargetDaoImpl.rawQuery("select steps from t_sport_target", null);
		if(!targets.isEmpty())
		{
			SportTarget sportTarget=targets.get(0);
			text_step.setText(sportTarget.getSteps()+"");
			initStep=sportTarget.getSteps();
			setStepType(sportTarget.getSteps(), 1);
		}
		
		customruler.setValueChangeListener(new CustomRuler.OnValueChangeListener() {
           //设置数值滑动监听器
		   @Override
		   public void onValueChange(float value) {
		      // The ruler reports thousands, and the product is truncated, so 12.3456 becomes
		      // 12345. Passing 0 leaves the ruler alone while it is being dragged.
		      text_step.setText((int)(value*1000)+"");//设置数值文本
		      setStepType((int)(value*1000),0);//设置类型
		   }
		});
		
		// This call runs on both paths. With a stored goal it repeats the call above with the same
		// value. With none it uses 1000, which highlights the first label and re-initialises the
		// ruler with 1000/1000 = 1.
		setStepType(initStep,1);
    }

    @Override
    public void onClick(View view) {
    	
    	if(view.getId()==R.id.button_save)
    	{
    		//存入数据库
    		SportTargetDaoImpl sportTargetDao=new SportTargetDaoImpl(this);
    		//先删除
    		sportTargetDao.execSql("delete from t_sport_target", null);
    		
    		SportTarget sportTarget=new SportTarget();
    		// parseInt needs text_step to hold a whole number; any other text throws
    		// NumberFormatException.
    		sportTarget.setSteps(Integer.parseInt(text_step.getText().toString()));   		
    		sportTargetDao.insert(sportTarget);
    		
    		Toast.makeText(this, "保存成功!", Toast.LENGTH_SHORT).show();
    		
            //广播通知数据更改
            Intent intent = new Intent();
            intent.setAction(CommonConfiguration.RESULT_BLE_SPORTSDATA_NOTIFICATION);
            sendBroadcast(intent);
    	}
    	else if(view.getId()==R.id.lable_hobby)
    	{
    		// 11000 and 21000 below are exactly the band boundaries in setStepType, and 1000 lies
    		// in the lowest band. Passing 1 also resets the ruler to that value.
    		setStepType(1000, 1);
    	}
    	else if(view.getId()==R.id.lable_amateur)
    	{
    		setStepType(11000, 1);
    	}
    	else if(view.getId()==R.id.lable_specialty)
    	{
    		setStepType(21000, 1);
    	}
    	
    	
    }
    
    /**
     * 设置STEP类别
     * @param step 步数
     * @param isChangeRuler 为1时重新给定比例尺
     */
    private void setStepType(int step,Integer isChangeRuler)
    {
        
		//设置类型图标
		if (step < 11000)
		{
			// Below 11000, including zero or negative, highlights the first label; 11000 to 20999
			// the second; 21000 and above the third. Each branch sets all three colours, so the
			// previous highlight is cleared.
			lable_hobby.setTextColor(this.getResources().getColor(R.color.orange));
			lable_amateur.setTextColor(this.getResources().getColor(R.color.black_text));
			lable_specialty.setTextColor(this.getResources().getColor(R.color.black_text));	
		} 
		else if (step >= 11000 && step < 21000) 
		{
			lable_hobby.setTextColor(this.getResources().getColor(R.color.black_text));
			lable_amateur.setTextColor(this.getResources().getColor(R.color.orange));
			lable_specialty.setTextColor(this.getResources().getColor(R.color.black_text));		
		}
		else if (step >= 21000) {
			
			lable_hobby.setTextColor(this.getResources().getColor(R.color.black_text));
			lable_amateur.setTextColor(this.getResources().getColor(R.color.black_text));
			lable_specialty.setTextColor(this.getResources().getColor(R.color.orange));	
		}
		
		//重新给定比例尺
		if(isChangeRuler==1)
		{
			//控制比例尺
			customruler.initViewParam(step/1000, 100, 2, 10);
		}
		
		
		// Minutes are the step count times a per-step coefficient from CommonConfiguration. The
		// ruler reset above uses step/1000 with integer division, so 13500 passes 13.
		float walk_minute=step*CommonConfiguration.SPORT_WALK_TIME_COEFFICIENT;
		float run_minute=step*CommonConfiguration.SPORT_RUN_TIME_COEFFICIENT;
		
		int walk_hour=(int)(walk_minute/60);
		int run_hour=(int)(run_minute/60);
		
		// The float remainder is truncated, so 135.7 minutes gives 2 hours and 15 minutes.
		int walk_min=(int)(walk_minute%60);
		int run_min=(int)(run_minute%60);
		
		
		String text_walk_string="步行";
		// Hours are written only when nonzero, so 45.0 minutes shows 步行45分钟 while 135.0 shows
		// 步行2小时15分钟.
		if(walk_hour!=0)
		{
			text_walk_string+=walk_hour+"小时";
		}
		text_walk_string+=walk_min+"分钟";
		
		String text_running_string="跑步";
		if(run_hour!=0)
		{
			text_running_string+=run_hour+"小时";
		}
		text_running_string+=run_min+"分钟";
        
		text_walk.setText(text_walk_string);
		text_running.setText(text_running_string);
		
    }
}
