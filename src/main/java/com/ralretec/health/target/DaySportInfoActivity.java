/*
 * Shows one day's activity for the date passed in the intent extra "dateTime": a step-goal
 * progress ring, a 24-column hourly step chart, summary figures, and a list of cards for walking
 * or running segments, sleep and heart rate. onCreate creates the DAOs and sets up the
 * pull-to-refresh view. It calls initView before the list builders, because initView binds the
 * chart and RecyclerView that they fill. setHomeListData builds homeListData and sums each card's
 * measured layout height into measuredHeight, which setHomeListViewHolderAdapter then applies as
 * the list's fixed height. onResume reloads the day's summary row and, when one exists, rebuilds
 * the ring, chart and list.
 */
package com.ralretec.health.target;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.framework.common.db.SharedPreferencesDao;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralretec.health.R;
import com.ralretec.health.base.SystemBarTintActivity;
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
import com.ralretec.health.target.adapter.RecyclerViewHolderAdapter;
import com.ralretec.health.target.view.GrayProgressView;
import com.ralretec.health.target.view.ProgressView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

public class DaySportInfoActivity extends SystemBarTintActivity implements
    View.OnClickListener, RecyclerViewHolderAdapter.MyItemClickListener {
  public static String deviceAddress = "";
  private ColumnChartView chart;
  // 柱状图数据
  private ColumnChartData data;
  private TextView current_step,current_cal,current_dis;
  /**
   * Date key from the intent; every query filters date_time by it, and text_day shows it as given.
   */
  private String dateTime;
  ProgressView progressview = null;
  GrayProgressView grayprogressview = null;

  private SharedPreferencesDao sharedPreferencesDao;
  private SportInfoDaoImpl sportInfoDao;
  private SportDetailsDaoImpl sportDetailsDao;
  private SleepInfoDaoImpl sleepInfoDao;
  private HeartRateDaoImpl heartRateDao;
  RecyclerView homeListView;

  RecyclerViewHolderAdapter homeListViewAdapter;
  /**
   * One map per card, keyed by the adapter's field names plus "infoType"; setHomeListData replaces
   * the whole list on each call.
   */
  List<HashMap<String, Object>> homeListData = new ArrayList<HashMap<String, Object>>();
  private PullToRefreshScrollView pullToRefreshScrollView;
  private TextView text_day;
  private TextView top;
  /**
   * Running total of the measured heights of every card layout added, reset at the start of
   * setHomeListData and used as the RecyclerView height.
   */
  Integer measuredHeight = 0;
  private String deviceName = "";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_day_sport_info);

    dateTime = getIntent().getStringExtra("dateTime");
    addToolBarAtTop(true, R.string.day_sport_info_title, null);
    this.sportInfoDao = new SportInfoDaoImpl(DaySportInfoActivity.this);
    this.sportDetailsDao = new SportDetailsDaoImpl(DaySportInfoActivity.this);
    this.sleepInfoDao = new SleepInfoDaoImpl(DaySportInfoActivity.this);
    this.heartRateDao = new HeartRateDaoImpl(DaySportInfoActivity.this);

    this.sharedPreferencesDao = new SharedPreferencesDao(
        DaySportInfoActivity.this, CommonConfiguration.SHAREDPREFERENCES_NAME);

    pullToRefreshScrollView = (PullToRefreshScrollView) this
        .findViewById(R.id.pull_refresh_view);

    // Flips the mode from whatever the layout set: BOTH becomes PULL_FROM_START, and any other
    // mode becomes BOTH.
    pullToRefreshScrollView.setMode(pullToRefreshScrollView.getMode() == PullToRefreshBase.Mode.BOTH
        ? PullToRefreshBase.Mode.PULL_FROM_START
        : PullToRefreshBase.Mode.BOTH);
    // Clearing the drawable and every label leaves the pull header without icon or text.
    pullToRefreshScrollView.getLoadingLayoutProxy()
        .setLoadingDrawable(null);
    pullToRefreshScrollView.getLoadingLayoutProxy()
        .setRefreshingLabel(null);
    pullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel(null);
    pullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(null);
    pullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(null);

    // initView must come first: setHomeListViewHolderAdapter uses homeListView, and
    // generateSubcolumnsData uses chart, both of which are bound there.
    initView();
    setHomeListData();
    setHomeListViewHolderAdapter();
  }

  @Override
  public void onItemClick(View v, int position) throws IOException {

  }

  @Override
  public void onClick(View v) {

  }

  /**
   * Merges the day's five-minute detail rows into segment cards, then appends at most one sleep
   * card and one heart-rate card, measuring each card's layout as it goes.
   */
  private void setHomeListData() {
    SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    homeListData = new ArrayList<HashMap<String, Object>>();

    measuredHeight = 0;
    // Rows come newest first, so within a segment the first row gives its latest end time and the
    // last row gives its earliest start time.
    String sql = "select i.steps,i.distances,i.calories,i.start_time,i.end_time,i.type from t_sport_details i where i.date_time=? order by i.end_time desc";
    List<SportDetails> list = this.sportDetailsDao.rawQuery(sql,
        new String[]{dateTime});
    if (!list.isEmpty()) {
      Integer sumSteps = 0;
      float sumHot = 0;
      float sumDistance = 0;
      String startTime = "";
      String endTime = "";
      Integer type = null;
      int sumMinute = 0;
      int minute = 0;
      int hour = 0;
      String temp_time = "";

      for (int i = 0; i < list.size(); i++) {
        SportDetails sportDetails = list.get(i);
        // temp_time holds the previous (later) row's start, so the gap is that start minus this
        // row's end, and a gap split also needs at least 30 steps gathered; e.g. a row starting
        // 10:20 followed by one ending 10:00 is 20 minutes apart and splits if the segment has 150
        // steps.
        try {
          // A new segment starts when the type changes or after a gap of at least 15 minutes
          if (type == null
              || sportDetails.getType() != type
              || (!"".equals(temp_time) && !temp_time.equals(sportDetails.getEndTime())
              && ((sdfTime.parse(temp_time)).getTime() - (sdfTime
              .parse(sportDetails.getEndTime())).getTime()) >= 15 * 60 * 1000
              && sumSteps >= 30)) {
            // The first row has nothing gathered yet, so only later breaks flush the previous
            // segment.
            if (!(i == 0)) {
              addWalkData(type, sumSteps, sumHot, sumDistance, startTime,
                  endTime, hour, minute);
            }
            sumMinute = 0;
            sumSteps = 0;
            sumHot = 0;
            sumDistance = 0;
            // Fixed here at the segment's first, newest row; later rows of the segment do not
            // change it.
            endTime = sportDetails.getEndTime();
          }
          if (type == null) {
            endTime = sportDetails.getEndTime();
          }

          temp_time = sportDetails.getStartTime();
          type = sportDetails.getType();
          sumSteps = sumSteps + sportDetails.getSteps();
          sumHot = sumHot + sportDetails.getCalories();
          sumDistance = sumDistance + sportDetails.getDistances();
          // Overwritten on every row, so after the last row of a segment it holds the oldest start
          // time.
          startTime = sportDetails.getStartTime();

          // Counts five minutes for each row with steps; 14 such rows give 70, shown as 1 hour 10
          // minutes.
          if (sportDetails.getSteps() > 0) {
            sumMinute = sumMinute + 5;
          }
          minute = sumMinute % 60;
          hour = sumMinute / 60;
          // The final segment has no following break, so it is flushed on the last row.
          if (i == list.size() - 1) {
            addWalkData(type, sumSteps, sumHot, sumDistance, startTime,
                endTime, hour, minute);
          }
        } catch (Exception e) {
          // A row whose time fails to parse adds nothing to the sums; if it is the last row, the
          // final flush is not reached.
          e.printStackTrace();
        }
      }

    }
    String sqlSleep = "select i.start_time,i.end_time,i.wake_count,i.deep_time,i.light_time,i.draw_count,i.draw_text from t_sleep_info i where i.date_time=?";
    List<SleepInfo> listSleep = this.sleepInfoDao.rawQuery(sqlSleep,
        new String[]{dateTime});
    // Only the first sleep row for the date is used.
    sleep: if (!listSleep.isEmpty()) {
      SleepInfo sleepInfo = listSleep.get(0);
      HashMap<String, Object> map = new HashMap<String, Object>();
      String startTime = sleepInfo.getStartTime();
      // This leaves only the sleep block, so the heart-rate card is still built.
      if (startTime == null || "".equals(startTime)) {
        break sleep;
      }
      String endTime = sleepInfo.getEndTime();
      map.put("infoType", "4");
      map.put("item_image", R.mipmap.icon_sleep);
      SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
      try {
        // Shows only HH:mm of the stored "yyyy-MM-dd HH:mm" times.
        map.put("text_starttime", sdf.format(sdfTime.parse(startTime)));
        map.put("text_endtime", sdf.format(sdfTime.parse(endTime)));
      } catch (Exception e) {
        e.printStackTrace();
      }
      // tspan is in minutes. If parsing fails it stays 0, which also leaves the sleep block.
      long tspan = 0;
      try {
        // Dates are part of the parse, so a night from 23:10 to 06:45 the next day gives 455
        // minutes.
        tspan = (sdfTime.parse(endTime)).getTime()
            - (sdfTime.parse(startTime)).getTime();
        tspan = tspan / (1000 * 60);
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (tspan == 0) {
        break sleep;
      }
      String content = "睡眠";
      // 455 minutes gives "睡眠7小时35分钟"; the hour part is dropped when it is zero.
      int hour = (int) (tspan / 60);
      int minute = (int) (tspan % 60);
      if (hour != 0) {
        content = content + hour + "小时";
      }
      content = content + minute + "分钟";
      map.put("text_content", content);
      String deepText = "";
      // Deep and light times are treated as minutes and split the same way.
      hour = sleepInfo.getDeepTime() / 60;
      minute = sleepInfo.getDeepTime() % 60;
      if (hour != 0) {
        deepText = deepText + hour + "小时";
      }
      deepText = deepText + minute + "分钟";
      map.put("text_encino_sleep", deepText);

      String lightText = "";
      hour = sleepInfo.getLightTime() / 60;
      minute = sleepInfo.getLightTime() % 60;
      if (hour != 0) {
        lightText = lightText + hour + "小时";
      }
      lightText = lightText + minute + "分钟";
      map.put("text_light_sleep", lightText);
      String soberText = "";
      int sumSoberTime = 0;
      int break_count = 0;
      if (sleepInfo.getDrawText() != null && !"".equals(sleepInfo.getDrawText())) {
        String lastText = "";
        // Each "2" in drawText counts one minute awake, and each run of "2"s counts one break;
        // "1122122" gives 4 minutes and 2 breaks.
        for (int i = 0; i < sleepInfo.getDrawText().length(); i++) {
          String drawtext = sleepInfo.getDrawText().substring(i, i + 1);
          if ("2".equals(drawtext)) {
            sumSoberTime = sumSoberTime + 1;
            if (!lastText.equals(drawtext)) {
              break_count += 1;
            }
          }
          lastText = drawtext;
        }
      }
      hour = sumSoberTime / 60;
      minute = sumSoberTime % 60;
      if (hour != 0) {
        soberText = soberText + hour + "小时";
      }
      soberText = soberText + minute + "分钟";
      map.put("text_sober_sleep", soberText);
      map.put("text_break_sleep", "" + break_count);
      map.put("drawtext", sleepInfo.getDrawText());
      homeListData.add(map);
      // Inflated only to measure its natural height; the view itself is discarded.
      View view = LayoutInflater.from(this).inflate(R.layout.home_list_item_4, null);
      view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
      measuredHeight = measuredHeight + view.getMeasuredHeight();
    }
    // 添加心跳曲线图单位
    String sqlHeartRate = "select i.id,i.content from t_heart_rate_info i where i.date_time=?";
    List<HeartRateInfo> listHeartRate = this.heartRateDao.rawQuery(
        sqlHeartRate, new String[]{dateTime});
    // Built from the first heart-rate row whether or not a sleep card was added.
    if (!listHeartRate.isEmpty()) {
      HeartRateInfo heartRateInfo = listHeartRate.get(0);

      HashMap<String, Object> map = new HashMap<String, Object>();
      map.put("infoType", "5");
      map.put("drawtext", heartRateInfo.getContent());
      homeListData.add(map);

      View view = LayoutInflater.from(this).inflate(R.layout.home_list_item_5, null);
      view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
      measuredHeight = measuredHeight + view.getMeasuredHeight();
    }

  }

  /**
   * Adds one walking or running segment to the list data.
   */
  private void addWalkData(int type, int sumSteps, float sumHot,
                           float sumDistance, String startTime, String endTime, int hour,
                           int minute) {
    // Builds one segment card: the type picks the icon, the label and the layout whose height is
    // measured.
    String content = "";
    HashMap<String, Object> map = new HashMap<String, Object>();
    // Segment types 1 to 3 go in as infoType directly, next to the "4" and "5" used for the sleep
    // and heart-rate cards.
    map.put("infoType", "" + type);
    // Any other type gets no image and no label text, and adds no height.
    if (type == 1) {
      map.put("item_image", R.mipmap.icon_walk);
      content = "步行";
      View view = LayoutInflater.from(this).inflate(R.layout.home_list_item_1, null);
      view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
      measuredHeight = measuredHeight + view.getMeasuredHeight();
    } else if (type == 2) {
      map.put("item_image", R.mipmap.icon_low_run);
      content = "慢跑";
      View view = LayoutInflater.from(this).inflate(R.layout.home_list_item_2, null);
      view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
      measuredHeight = measuredHeight + view.getMeasuredHeight();

    } else if (type == 3) {
      map.put("item_image", R.mipmap.icon_run);
      content = "跑步";
      View view = LayoutInflater.from(this).inflate(R.layout.home_list_item_3, null);
      view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
      measuredHeight = measuredHeight + view.getMeasuredHeight();
    }
    DecimalFormat df = new DecimalFormat("0.0");
    DecimalFormat dfHot = new DecimalFormat("0.0");
    map.put("text_step", "" + sumSteps);
    // Stored calories are scaled by 0.1, so 1234 shows as "123.4".
    map.put("text_hot", "" + dfHot.format(sumHot * 0.1 * 1 / 1));
    // Metres to kilometres: 1500 shows as "1.5 km".
    map.put("text_distance", df.format(sumDistance * 0.001 * 1 / 1) + " km");
    // Keeps the text after the last space, the HH:mm of the timestamp.
    map.put("text_starttime",
        startTime.substring(startTime.lastIndexOf(" ") + 1, startTime.length()));
    map.put("text_endtime",
        endTime.substring(endTime.lastIndexOf(" ") + 1, endTime.length()));
    // One hour and five minutes gives "步行1小时5分钟"; 45 minutes alone gives "步行45分钟".
    if (hour != 0) {
      content = content + hour + "小时";
    }
    content = content + minute + "分钟";
    map.put("text_content", content);
    homeListData.add(map);
  }

  private void setHomeListViewHolderAdapter() {
    // A one-column grid lays the cards out as a plain vertical list.
    homeListView.setLayoutManager(new GridLayoutManager(this, 1));

    // The key and view-id arrays are parallel: each key at index n binds to the id at the same
    // index.
    homeListViewAdapter = new RecyclerViewHolderAdapter(this,
        homeListData, new String[]{"item_image", "text_starttime",
        "text_content", "text_endtime", "text_step", "text_hot",
        "text_distance", "text_encino_sleep", "text_sober_sleep",
        "text_light_sleep", "text_break_sleep", "sleep_chart",
        "heartrate_chart"}, new Integer[]{R.id.item_image,
        R.id.text_starttime, R.id.text_content, R.id.text_endtime,
        R.id.text_step, R.id.text_hot, R.id.text_distance,
        R.id.text_encino_sleep, R.id.text_sober_sleep,
        R.id.text_light_sleep, R.id.text_break_sleep, R.id.sleep_chart,
        R.id.heartrate_chart}, DaySportInfoActivity.this, null);
    homeListView.setAdapter(homeListViewAdapter);
    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) homeListView
        .getLayoutParams(); // 取控件当前的布局参数
    // Fixes the list height to the summed card heights so that every card shows inside the outer
    // scroll view.
    linearParams.height = measuredHeight;
    homeListView.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件
    homeListViewAdapter.notifyDataSetChanged();

  }

  /**
   * Binds the views and draws an empty chart; the coloured ring starts at 0 of 100 and the gray
   * ring at full.
   */
  private void initView() {
    progressview = (ProgressView) findViewById(R.id.progressview);
    progressview.setMaxCount(100);
    progressview.setCurrentCount(0);
    progressview.setScore(0);

    grayprogressview = (GrayProgressView) findViewById(R.id.grayprogressview);
    grayprogressview.setMaxCount(100);
    grayprogressview.setCurrentCount(100);
    grayprogressview.setScore(100);

    chart = (ColumnChartView) findViewById(R.id.chart);
    // With zoom and scroll off, the chart is a fixed view.
    chart.setZoomEnabled(false);
    chart.setScrollEnabled(false);
    generateSubcolumnsData();

    homeListView = (RecyclerView) findViewById(R.id.homeListView);

    current_step = (TextView) findViewById(R.id.current_step);
    current_cal = (TextView) findViewById(R.id.current_cal);
    current_dis = (TextView) findViewById(R.id.current_dis);

    text_day = (TextView) findViewById(R.id.text_day);
    text_day.setText(dateTime);

    top = (TextView) findViewById(R.id.top);
  }

  /**
   * Generates one column per hour, each with its step subcolumns.
   */
  private void generateSubcolumnsData() {
    // 显示的条数
    int numColumns = 23;
    // 每一条显示的数据条数
    int numSubcolumns = 4;
    // Sums steps per hour and grp_minute slot; each slot becomes one subcolumn of that hour's
    // column.
    String sql = "select sum(i.steps) steps,i.hour,i.grp_minute from t_sport_details i where i.date_time=? group by i.hour,i.grp_minute";
    List<Map<String, Object>> list = this.sportDetailsDao.query2MapList(sql,
        new String[]{dateTime});

    // Maps the hour's text form to its list of slot sums.
    Map<String, List> mapGrp = new HashMap<String, List>();
    if (!list.isEmpty()) {
      List hourSteps = new ArrayList();
      String hour = "";
      for (int i = 0; i < list.size(); i++) {
        Map row = list.get(i);
        // Starts a new list whenever the hour changes, so rows for one hour must arrive together;
        // a later separate run for the same hour replaces the earlier list.
        if (!hour.equals("" + row.get("hour"))) {
          hourSteps = new ArrayList();
        }
        hour = "" + row.get("hour");
        hourSteps.add(row.get("steps"));
        mapGrp.put(hour, hourSteps);
      }
    }

    List<Column> columns = new ArrayList<Column>();
    List<SubcolumnValue> values;

    // Inclusive bound: hours 0 to 23 give 24 columns.
    for (int i = 0; i <= numColumns; ++i) {
      values = new ArrayList<SubcolumnValue>();

      // Looks up "" + i, so stored hour values must print as plain integers such as "7".
      if (mapGrp.get("" + i) != null) {
        List hourSteps = mapGrp.get("" + i);
        // 每条数据的值
        for (int j = 0; j < hourSteps.size(); ++j) {
          Integer subValue = 0;
          // A null sum, or one that prints as "null", becomes 0.
          if (hourSteps.get(j) != null
              && !"null".equals(hourSteps.get(j).toString())) {
            subValue = Integer.parseInt(hourSteps.get(j).toString());
          }
          values.add(new SubcolumnValue(subValue, getResources().getColor(
              R.color.orange)));
        }
        // Pads to four subcolumns; an hour with four or more slots gets no padding.
        for (int j = 0; j < numSubcolumns - hourSteps.size(); j++) {
          values.add(new SubcolumnValue(0, getResources().getColor(
              R.color.orange)));
        }

      } else {
        for (int j = 0; j < numSubcolumns; ++j) {
          values.add(new SubcolumnValue(0, getResources().getColor(
              R.color.orange)));
        }
      }

      Column column = new Column(values);
      column.setHasLabels(false);
      column.setHasLabelsOnlyForSelected(false);
      columns.add(column);
    }

    data = new ColumnChartData(columns);

    data.setFillRatio(1.5f);

    // Null axes leave the chart without axis lines or labels.
    data.setAxisXBottom(null);
    data.setAxisYLeft(null);
    chart.setColumnChartData(data);


  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();

  }

  @Override
  public void onResume() {
    super.onResume();
    // Reads the day's summary row each time the screen resumes.
    String sql = "select i.steps,i.distances,i.calories,battery from t_sport_info i where i.date_time=?";
    List<SportInfo> list = sportInfoDao.rawQuery(sql,
        new String[]{dateTime});
    // With no summary row, nothing is refreshed, and the list built in onCreate stays as it is.
    if (!list.isEmpty()) {
      SportInfo sportInfo = list.get(0);

      DecimalFormat df = new DecimalFormat("0.0");
      current_step.setText(""+sportInfo.getSteps());
      // Both values are divided by 1000 to one decimal, so 45600 shows as "45.6".
      current_cal.setText(df.format(sportInfo.getCalories() * 0.001));
      current_dis.setText(df.format(sportInfo.getDistances() * 0.001));

      halfRound(sportInfo.getSteps());
      generateSubcolumnsData();
      setHomeListData();
      setHomeListViewHolderAdapter();

    }
    // Moves focus onto the top view and off the scroll view.
    top.setFocusable(true);
    top.requestFocus();
    pullToRefreshScrollView.setFocusable(false);
    pullToRefreshScrollView.requestFocus();
  }

  /**
   * Sets the ring to the step count as a whole percent of the stored target.
   */
  private void halfRound(int step) {

    // Used when t_sport_target has no rows; only its first row is read.
    Integer STEP_TARGET = 1000;
    List<SportTarget> result = new SportTargetDaoImpl(
        DaySportInfoActivity.this)
        .rawQuery("select steps from t_sport_target", null);
    if (!result.isEmpty()) {
      SportTarget sportTarget = result.get(0);
      STEP_TARGET = sportTarget.getSteps();
    }
    // 2350 steps against 8000 gives 29.375, truncated to 29; there is no upper clamp, so 12000
    // gives 150.
    progressview.setCurrentCount((int) (step * 100 / (STEP_TARGET * 1.0f)));
    progressview.setScore((int) (step * 100 / (STEP_TARGET * 1.0f)));
    progressview.setMaxCount(100);
  }
}
