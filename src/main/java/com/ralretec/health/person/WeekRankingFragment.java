/*
 * Shows four fixed ranking entries as a one-column list and, during view setup, works out the
 * first and last dates of the current week as yyyy-MM-dd strings. onCreateView builds the view
 * only on its first call and caches it. On that call, initView binds the views and computes the
 * dates, getRankingListData fills the list, and setViewHolderAdapter attaches the adapter and
 * fixes the list height to item height times entry count. The order matters because the adapter
 * needs the bound RecyclerView and the filled list.
 */
package com.ralretec.health.person;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralretec.health.R;
import com.ralretec.health.person.adapter.RankingRecyclerViewAdapter;
import com.ralretec.health.util.WeekTool;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WeekRankingFragment extends Fragment implements View.OnClickListener, RankingRecyclerViewAdapter.MyItemClickListener {
	private Activity mActivity;

	private View view;

	private PullToRefreshScrollView pullToRefreshScrollView;	
	private RecyclerView rankingListView;
	private RankingRecyclerViewAdapter pullListAdapter;
	/**
	 * Overwritten in getRankingListData before the adapter receives it.
	 */
	private List<HashMap<String, Object>> rankingListData = new ArrayList<HashMap<String, Object>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // Kept as the context for the layout manager and the adapter. It is set here, before
	    // onCreateView runs.
	    mActivity = this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returning the cached view skips rebuilding the list and the adapter on later calls.
		if (view != null) {
			return view;
		} else {
			view = inflater.inflate(R.layout.fragment_week_ranking, container,
						false);
			
			initView();
			//获取排名信息
			getRankingListData();
            //设置列表适配器
            setViewHolderAdapter();
		    
	        return view;
		}
	}

	private void initView() {
		// Built with the default locale and time zone. It is a local, so it is not shared across
		// threads.
		SimpleDateFormat sdfD = new SimpleDateFormat("yyyy-MM-dd");

		pullToRefreshScrollView = (PullToRefreshScrollView)view.findViewById(R.id.pull_refresh_view);
		// BOTH becomes PULL_FROM_START, and any other mode becomes BOTH. The following calls null
		// out the loading drawable and every label.
		pullToRefreshScrollView.setMode(pullToRefreshScrollView.getMode() == PullToRefreshBase.Mode.BOTH ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
    	pullToRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(null);
        pullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(null);
        pullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel(null);
        pullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(null);
        pullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(null);
		
		rankingListView=(RecyclerView) view.findViewById(R.id.ranking_list);

 	    //获得当前日期在本周的序号
 		int index = WeekTool.getWeekOfIndex(new Date());
 		// Subtracting index from today gives the week's first day, and adding 6 - index gives its
 		// seventh day. With index 2, the range runs from two days back to four days ahead, seven
 		// days in all.
 		Calendar calFD = Calendar.getInstance();
 		calFD.add(Calendar.DATE,-index); //得到本周第一天
 		String weekFirstDay=sdfD.format(calFD.getTime());
 		
 		// A new Calendar is taken instead of adding to calFD again, so this offset is measured
 		// from today rather than from the first day.
 		calFD = Calendar.getInstance();
 		calFD.add(Calendar.DATE,6-index); //得到本周最后一天
 		String weekLastDay=sdfD.format(calFD.getTime());
	
	}
	
	private void getRankingListData() 
	{
		 // Starting a new list on each call keeps repeat calls from appending duplicate entries.
		 rankingListData=new ArrayList<HashMap<String, Object>>();
		 
		 HashMap<String,Object> map=new HashMap<String,Object>();
	     map.put("item_id","1");
	     map.put("item_num",1);
	     map.put("item_image", R.mipmap.head_picture);
	     map.put("item_name","张三");
	     // The entries use the same keys and value types as the daily list, including the 今日活动
	     // title: String ids, Integer ranks and steps, and a drawable resource id.
	     map.put("text_title","今日活动");
	     map.put("text_steps",6540);
	     rankingListData.add(map);
		    
			HashMap<String,Object> map1=new HashMap<String,Object>();
		    map1.put("item_id","2");
		    map1.put("item_num",2);
		    map1.put("item_image", R.mipmap.head_picture);
		    map1.put("item_name","李四");
		    map1.put("text_title","今日活动");
		    map1.put("text_steps",5800);
		    rankingListData.add(map1);
		    
		    HashMap<String,Object> map2=new HashMap<String,Object>();
		    map2.put("item_id","3");
		    map2.put("item_num",3);
		    map2.put("item_image", R.mipmap.head_picture);
		    map2.put("item_name","王麻子");
		    map2.put("text_title","今日活动");
		    map2.put("text_steps",4968);
		    rankingListData.add(map2);
			
		    HashMap<String,Object> map3=new HashMap<String,Object>();
		    map3.put("item_id","4");
		    map3.put("item_num",4);
		    map3.put("item_image", R.mipmap.head_picture);
		    map3.put("item_name","刘老六");
		    map3.put("text_title","今日活动");
		    map3.put("text_steps",3965);
		    rankingListData.add(map3);

	}
	
	/**
	 * 列表项点击事件回调
	 */
	@Override
	public void onItemClick(View view ,int position) throws IOException
	{
		
	}
	
	/**
	 * 设置列表项适配器
	 */
	private void setViewHolderAdapter()
	{
		// A span count of 1 makes the grid a single column.
		rankingListView.setLayoutManager(new GridLayoutManager(mActivity, 1));	
		
		// The key array and the view-id array are paired by index. Adding a field means adding it
		// to both arrays at the same position.
		pullListAdapter = new RankingRecyclerViewAdapter(
				mActivity,
				rankingListData,
				R.layout.ranking_list_item,
                new String[] {"item_id","item_num","item_image","item_name","text_title","text_steps"},					
                new Integer[] {R.id.item_id,R.id.item_num,R.id.item_image,R.id.item_name,R.id.text_title,R.id.text_steps},
                this,
                null);

		rankingListView.setAdapter(pullListAdapter);	
		
		//按列表项高度设置列表高度
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) rankingListView.getLayoutParams(); //取列表当前的布局参数
		// The cast only works when the layout params are LinearLayout.LayoutParams. Four entries
		// at, say, 90 pixels each make the list 360 pixels tall, so every item is shown at once.
		linearParams.height=pullListAdapter.getItemViewHeight() * rankingListData.size();
		rankingListView.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
		
		
	}

	
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
}
