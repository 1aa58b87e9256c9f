/*
 * Shows a scrolling list of month calendars, newest first, where each day cell shows that day's
 * step count as a percentage of a stored step target and opens a day detail screen when tapped.
 * Month rows live as maps of "month" and "datetime" in one list, which getListData extends three
 * older months at a time, counting back with minMonth. setListAdapterAdapter then rebuilds the
 * adapter and sizes the RecyclerView to the full height of all rows, because the list sits inside
 * a pull-to-refresh scroll view. Pulling up loads older months, and touching a row or loading more
 * sets the toolbar title to a year.
 */
package com.ralretec.health.target;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralretec.health.R;
import com.ralretec.health.base.SystemBarTintActivity;
import com.ralretec.health.db.dao.impl.SportInfoDaoImpl;
import com.ralretec.health.db.dao.impl.SportTargetDaoImpl;
import com.ralretec.health.db.entity.SportInfo;
import com.ralretec.health.db.entity.SportTarget;
import com.ralretec.health.target.view.SmallGrayProgressView;
import com.ralretec.health.target.view.SmallProgressView;
import com.ralretec.health.util.WeekTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运动日历数据展示界面
 */
public class CalendarListDataActivity extends SystemBarTintActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {
    /**
     * Scroll container whose pull-up gesture loads older months; its refresh indicator is closed
     * one second after each pull.
     */
    private PullToRefreshScrollView pullToRefreshScrollView;
    /**
     * Rebuilt on every load by setListAdapterAdapter; it holds the same list object as
     * calendarListData rather than its own rows.
     */
    private CalendarRecyclerViewAdapter listAdapter;
    /**
     * Reads daily records from t_sport_info while rows are bound, so it must exist before the
     * adapter binds any row.
     */
    private SportInfoDaoImpl sportInfoDao;
    /**
     * Source of the step target that each day's steps are divided by.
     */
    private SportTargetDaoImpl sportTargetDao;
    private RecyclerView calendarListView;
    /**
     * Formats only the year, for the toolbar title.
     */
    private SimpleDateFormat yearDf = new SimpleDateFormat("yyyy");
    /**
     * Shared row data: each map has an Integer "month" from 1 to 12 and a String "datetime" in
     * yyyy-MM form. Rows are only ever appended, so index 0 stays the month that was current at
     * the first load and higher indexes go further back.
     */
    private List<HashMap<String, Object>> calendarListData = new ArrayList<HashMap<String, Object>>();
    /**
     * Year-month format shared by row building, binding and the last-updated label; binding parses
     * back exactly what getListData formatted with it.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
    /**
     * How many months back the next row lies, where 1 is the current month. After each getListData
     * call it points one past the last row added, so the first load leaves it at 4 and the next
     * pull starts from 4.
     */
    int minMonth = 1;

    /**
     * Sets up the screen in a fixed order: the DAOs exist before any row can bind, and getListData
     * fills the list before setListAdapterAdapter sizes the RecyclerView from the row count.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_data);
        // The title starts as the current year; the touch listener and pull-up loads replace it
        // later.
        addToolBarAtTop(true, yearDf.format(new Date()), null);
        sportInfoDao = new SportInfoDaoImpl(CalendarListDataActivity.this);
        sportTargetDao = new SportTargetDaoImpl(CalendarListDataActivity.this);
        initView();
        // minMonth is 1 here, so the first rows are the current month and the two before it.
        getListData(minMonth);
        setListAdapterAdapter();
    }

    /**
     * Wires the pull-to-refresh container and a row touch listener that keeps the title in step
     * with the touched month's year.
     */
    private void initView() {
        pullToRefreshScrollView = (PullToRefreshScrollView) this.findViewById(R.id.pull_refresh_view);
        pullToRefreshScrollView.setOnRefreshListener(this);
        // Flips whatever mode the layout set: BOTH becomes PULL_FROM_START, and any other mode
        // becomes BOTH.
        pullToRefreshScrollView.setMode(pullToRefreshScrollView.getMode() == PullToRefreshBase.Mode.BOTH ? PullToRefreshBase.Mode.PULL_FROM_START
                : PullToRefreshBase.Mode.BOTH);

        // Nulling the drawable and labels hides the indicator text until a pull-up sets its own
        // labels.
        pullToRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(null);
        pullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(null);
        pullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel(null);
        pullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(null);
        pullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(null);

        // 有数据的日历列表界面
        calendarListView = (RecyclerView) this.findViewById(R.id.calendar_list);
        // Reads the year from the touched row's datetime text, so touching a row from an earlier
        // year switches the title.
        calendarListView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // findChildViewUnder returns null when the touch falls outside every row; the
                // title is then left as it is.
                View childView = rv.findChildViewUnder(e.getX(), e.getY());
                if (childView != null) {
                    TextView text_datetime = (TextView) childView.findViewById(R.id.datetime);
                    // This TextView holds the yyyy-MM text written during binding.
                    String datetime = text_datetime.getText().toString();
                    // Cuts at the last '-', so a yyyy-MM text keeps only the yyyy part.
                    String year = datetime.substring(0, datetime.lastIndexOf("-"));
                    setCustomTitle(year);
                }
                // Returning false lets the RecyclerView and the scroll view handle the gesture as
                // usual; the listener only observes it.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                // Same year extraction as onInterceptTouchEvent, for events delivered to this
                // listener directly.
                View childView = rv.findChildViewUnder(e.getX(), e.getY());
                if (childView != null) {
                    TextView text_datetime = (TextView) childView.findViewById(R.id.datetime);
                    String datetime = text_datetime.getText().toString();
                    String year = datetime.substring(0, datetime.lastIndexOf("-"));
                    setCustomTitle(year);
                }
            }

            // No child request changes how this listener behaves, so nothing is stored.
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }


    /**
     * Appends three consecutive month rows going back in time, starting subMonth months back with
     * 1 meaning now. Each step rebuilds the calendar from the current time rather than stepping
     * the previous one. Example: with minMonth 4 and the current month February, offsets -3, -4
     * and -5 give November, October and September, each "datetime" carrying the prior year, and
     * minMonth ends at 7.
     */
    private void getListData(int subMonth) {
        Calendar calendar = Calendar.getInstance();
        // A value of 0 would give add(MONTH, +1), a future month, so it is treated as 1.
        minMonth = subMonth==0?1:subMonth;
        // Calendar.add rolls the year over, so going back from January lands in December of the
        // year before.
        calendar.add(Calendar.MONTH, -minMonth + 1);//往前推算月份
        // Calendar.MONTH is zero-based, so adding 1 keeps "month" in 1..12 as getMonth expects.
        int month = calendar.get(Calendar.MONTH) + 1;
        HashMap<String, Object> mapData = new HashMap<String, Object>();
        mapData.put("month", month);
        mapData.put("datetime", sdf.format(calendar.getTime()));
        calendarListData.add(mapData);

        // Each increment moves the next row one month further back.
        minMonth++;
        calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -minMonth + 1);//往前推算月份
        month = calendar.get(Calendar.MONTH) + 1;
        mapData = new HashMap<String, Object>();
        mapData.put("month", month);
        mapData.put("datetime", sdf.format(calendar.getTime()));
        calendarListData.add(mapData);

        minMonth++;
        calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -minMonth + 1);//往前推算月份
        month = calendar.get(Calendar.MONTH) + 1;
        mapData = new HashMap<String, Object>();
        mapData.put("month", month);
        mapData.put("datetime", sdf.format(calendar.getTime()));
        calendarListData.add(mapData);

        // Leaves minMonth at the offset of the next month to load, which onPullUpToRefresh passes
        // back in.
        minMonth++;
    }

    /**
     * Creates a fresh adapter over the shared list on each call and sets the RecyclerView height
     * to row height times row count, so the enclosing scroll view scrolls across every month.
     * Example: a measured row height of 900 px with 6 rows gives 5400 px.
     */
    private void setListAdapterAdapter() {
        // A one-column grid lays the months out as a plain vertical list.
        calendarListView.setLayoutManager(new GridLayoutManager(this, 1));
        listAdapter = new CalendarRecyclerViewAdapter(calendarListData, R.layout.calendar_list_item);
        // 设置RecyclerView的适配器
        calendarListView.setAdapter(listAdapter);

        // The cast requires the RecyclerView's parent in the layout to be a LinearLayout; any
        // other parent's params would throw ClassCastException.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) calendarListView.getLayoutParams(); //取列表控件当前的布局参数
        // The height is read right after construction, before any holder exists, so it is the row
        // height measured in the adapter constructor.
        linearParams.height = listAdapter.getItemViewHeight() * calendarListData.size();// 列表高度设为所有项高度之和

        calendarListView.setLayoutParams(linearParams); //使设置好的布局参数应用到列表控件

        // 重新加载RecyclerView项目内容并显示
        listAdapter.notifyDataSetChanged();
    }


    /**
     * 实现了View.OnClickListener接口，点击事件处理
     */
    @Override
    public void onClick(View v) {
        // No case performs an action; clicks on the month chart icon and on any other view pass
        // through with no effect.
        switch (v.getId()) {
            case R.id.icon_month_chart:
                break;
            default:
                break;
        }
    }

    /**
     * Pull-down only plays the refresh animation: it reloads nothing and closes the indicator
     * after 1000 ms.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // The id check limits handling to the calendar's own scroll view.
        if(refreshView.getId()==R.id.pull_refresh_view) {
            pullToRefreshScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The indicator stays open until onRefreshComplete is called; postDelayed runs
                    // it on the UI thread.
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }, 1000);
        }
    }

    /**
     * Loads three older months, rebuilds the adapter and its height, then moves the title to a
     * year at the old end of the list.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if(refreshView.getId()==R.id.pull_refresh_view) {
            // Labels are set here because initView cleared them; they stay set for later pulls.
            pullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("正在加载更多");
            pullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
            pullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
            // sdf has no day or time fields, so the last-updated label shows only the year and
            // month.
            pullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + sdf.format(new Date()));
            // minMonth already points to the next month back, so new rows follow the old ones
            // without gaps or repeats.
            getListData(minMonth);
            // Rebuilding also recomputes the RecyclerView height for the larger row count.
            setListAdapterAdapter();

            pullToRefreshScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Same delayed close as pull-down, run after the new rows are in place.
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }, 1000);

            // After getListData, minMonth is one past the last row added, so this date lies one
            // month before the oldest row. Example: after the first pull minMonth is 7, so the
            // calendar goes back 6 months while the oldest row is 5 back.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, -minMonth + 1);//往前推算月份

            // Here the title follows the loaded data rather than a touched row.
            setCustomTitle(yearDf.format(calendar.getTime()));
        }
    }
    /**
     * 根据月份序号获得中文形式名称
     * @param month 月份序号
     * @return 中文月份名称，序号无效时为空字符串
     */
    private String getMonth(int month) {
        // Values come from getListData, which stores Calendar.MONTH + 1, so in this screen they
        // stay within 1..12.
        String monthStr = "";
        if(month==1) monthStr = "一月";
        else if(month==2) monthStr = "二月";
        else if(month==3) monthStr = "三月";
        else if(month==4) monthStr = "四月";
        else if(month==5) monthStr = "五月";
        else if(month==6) monthStr = "六月";
        else if(month==7) monthStr = "七月";
        else if(month==8) monthStr = "八月";
        else if(month==9) monthStr = "九月";
        else if(month==10) monthStr = "十月";
        else if(month==11) monthStr = "十一月";
        else if(month==12) monthStr = "十二月";
        return monthStr;
    }

    /**
     * 有数据的日历列表界面适配器
     */
    class CalendarRecyclerViewAdapter extends RecyclerView.Adapter<CalendarRecyclerViewAdapter.ViewHolder> {

        /**
         * Created once in the constructor from the activity context.
         */
        private LayoutInflater inflater = null;
        /**
         * Same list object as the activity's calendarListData, so appended rows appear once the
         * adapter is told the data changed.
         */
        public List<HashMap<String, Object>> list = null;
        /**
         * Layout id of one month row, inflated both for measuring and for every holder.
         */
        private Integer resource = null;
        /**
         * Holds only the most recently inflated row.
         */
        private View view = null;
        /**
         * Row height in pixels that setListAdapterAdapter multiplies by the row count.
         */
        private Integer ItemViewHeight = 0;

        /**
         * Measures one detached row up front so the activity can size the list before RecyclerView
         * lays anything out.
         */
        public CalendarRecyclerViewAdapter(List<HashMap<String, Object>> list, int resource) {

            this.list = list;
            this.resource = resource;
            // 创建一个view，并且将布局加入view中
            inflater = LayoutInflater.from(CalendarListDataActivity.this);
            // 记录itemView高度
            View v = inflater.inflate(resource, null);
            // An UNSPECIFIED measure spec lets the row report its natural height even though it
            // has no parent.
            v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // getMeasuredHeight only reports a size after measure has run, which is why measuring
            // comes first.
            setItemViewHeight(v.getMeasuredHeight());
        }

        public Integer getItemViewHeight() {
            return ItemViewHeight;
        }

        public void setItemViewHeight(Integer itemViewHeight) {
            ItemViewHeight = itemViewHeight;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent; the holder maps its day cells right away in its
            // constructor.
            view = LayoutInflater.from(CalendarListDataActivity.this).inflate(resource, null);
            ViewHolder holder = new ViewHolder(view);
            // Adds this row's measured height to the stored value; this runs during layout, after
            // setListAdapterAdapter has already read the height.
            setItemViewHeight(getItemViewHeight() + view.getMeasuredHeight());
            return holder;
        }

        /**
         * Every row uses the same layout, so any recycled holder can bind any month.
         */
        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        /**
         * Binds one month: sets the name and datetime texts, places the days into 42 slots
         * starting at the 1st's slot, and fills each day's progress from the database. Unless
         * parsing fails, every slot has its visibility set on each bind, so a holder recycled from
         * another month keeps no stale days.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            Map<String, Object> valueMap = list.get(position);
            // 读取数据库中的目标步数
            List<SportTarget> listInitStep = sportTargetDao.rawQuery("select steps from t_sport_target",null);


            // The row root; day views are reached through holder.listDates, and texts through
            // findViewById.
            View item = holder.item;
            try {
                // Unboxing requires the "month" key that getListData stores; a missing key would
                // throw NullPointerException.
                int month = (Integer) valueMap.get("month");
                String datetime = (String) valueMap.get("datetime");//年月
                TextView text_month = (TextView) item.findViewById(R.id.month);
                // Shows the Chinese month name from getMonth.
                text_month.setText(getMonth(month));

                TextView text_datetime = (TextView) item.findViewById(R.id.datetime);
                // This yyyy-MM text is what the touch listener cuts the year from.
                text_datetime.setText(datetime);

                //根据年月查询每天数据
                Calendar calendar = Calendar.getInstance();
                // Parsing yyyy-MM already gives the 1st of that month, so setting DATE to 1 keeps
                // it there.
                calendar.setTime(sdf.parse(datetime));
                calendar.set(Calendar.DATE, 1);//设置为1号,当前日期既为本月第一天
                // Formatting back to yyyy-MM and parsing again below yields the same 1st-of-month
                // date.
                String startDate = sdf.format(calendar.getTime());
                calendar = Calendar.getInstance();
                calendar.setTime(sdf.parse(datetime));
                // getActualMaximum gives 28 to 31 depending on the month and leap year.
                calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));//设置为当月最后一天
                // dd prints the last date, for example 29 for a leap-year February, which becomes
                // monthDays.
                SimpleDateFormat sdfDay = new SimpleDateFormat("dd");
                int monthDays = Integer.parseInt(sdfDay.format(calendar.getTime()));
                // WeekTool decides which slot the 1st falls into; every slot before it stays
                // blank.
                int startWeekIndex = WeekTool.getWeekOfIndex(sdf.parse(startDate));
                // 获得视图对象
                List<Map<String, View>> listDates = holder.listDates;
                // day advances only in the visible branch, so it always equals i minus
                // startWeekIndex plus 1.
                int day = 1;
                // Walks all 42 slots, so every cell is given a state on each bind.
                for (int i = 0; i < listDates.size(); i++) {
                    Map<String, View> mapDates = listDates.get(i);

                    SmallGrayProgressView smallGrayProgressView = (SmallGrayProgressView) mapDates.get("grayprogress");
                    SmallProgressView smallProgressView = (SmallProgressView) mapDates.get("progress");
                    TextView tNumberView = (TextView) mapDates.get("text_day");

                    // Three cases per slot. Example: startWeekIndex 3 and a 30-day month hide
                    // slots 0 to 2, show days 1 to 30 in slots 3 to 32, and hide slots 33 to 41.
                    if (i < startWeekIndex) {//在起始日之前的不显示
                        smallGrayProgressView.setVisibility(View.INVISIBLE);
                        smallProgressView.setVisibility(View.INVISIBLE);
                        tNumberView.setVisibility(View.INVISIBLE);
                    } else if ((i - startWeekIndex) < monthDays) {
                        // Zero-pads the day to build a yyyy-MM-dd string, e.g. the month's
                        // datetime followed by "-05" for day 5; both the query and the detail
                        // screen receive it.
                        String date = datetime + "-" + (day > 9 ? day + "" : ("0" + day));
                        // A recycled row may have hidden this cell for another month.
                        smallGrayProgressView.setVisibility(View.VISIBLE);
                        smallProgressView.setVisibility(View.VISIBLE);
                        tNumberView.setVisibility(View.VISIBLE);
                        // 查询数据
                        List<SportInfo> list = sportInfoDao.rawQuery("select i.steps,i.distances,i.calories,battery from t_sport_info i where i.date_time=?", new String[]{date});
                        // 填充数据
                        tNumberView.setText(day + "");

                        // Incremented after the text is set so the next visible slot gets the next
                        // day.
                        day++;
                        // Both stay 0 when the day has no record, and the unconditional set calls
                        // below then clear any progress left from a recycled cell.
                        int currentCount = 0;
                        int score = 0;
                        // Only the first record of the day is used.
                        if (!list.isEmpty()) {
                            // Default target of 1000 steps when t_sport_target has no row.
                            Integer initStep = 1000;
                            SportInfo sportInfo = list.get(0);
                            if (!listInitStep.isEmpty()) {
                                // Only the first target row counts.
                                initStep = listInitStep.get(0).getSteps();
                            }
                            // Percentage of the target computed in float and truncated to int.
                            // Example: 7500 steps against 10000 gives 75; 2500 steps against the
                            // default 1000 gives 250, capped to 100 below. A target of 0 makes the
                            // ratio infinite, which the cast turns into Integer.MAX_VALUE and the
                            // cap into 100, or NaN and so 0 at 0 steps.
                            currentCount = (int) (sportInfo.getSteps() * 100 / (initStep * 1.0f));
                            score = (int) (sportInfo.getSteps() * 100 / (initStep * 1.0f));
                            // The caps keep the bar within its max of 100 on days over target.
                            if (currentCount > 100) {
                                currentCount = 100;
                            }
                            if (score > 100) {
                                score = 100;
                            }

                            smallProgressView.setCurrentCount(currentCount);
                            smallProgressView.setScore(score);
                            smallProgressView.setMaxCount(100);

                            smallGrayProgressView.setCurrentCount(100);
                            smallGrayProgressView.setScore(100);
                            smallGrayProgressView.setMaxCount(100);
                        }
                        // These run for every shown day, with or without a record, so the views
                        // always show this day's values.
                        smallProgressView.setCurrentCount(currentCount);
                        smallProgressView.setScore(score);
                        smallProgressView.setMaxCount(100);

                        // The gray view is always set to a full 100 of 100.
                        smallGrayProgressView.setCurrentCount(100);
                        smallGrayProgressView.setScore(100);
                        smallGrayProgressView.setMaxCount(100);

                        // Tapping the gray cell opens DaySportInfoActivity; date is captured per
                        // slot, so each cell opens its own day, and rebinding replaces the
                        // listener.
                        smallGrayProgressView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(CalendarListDataActivity.this, DaySportInfoActivity.class);
                                // Passes the yyyy-MM-dd string under the key "dateTime".
                                intent.putExtra("dateTime", date);
                                startActivity(intent);
                            }
                        });
                    }else{
                        // Slots past the last day of the month stay blank.
                        smallGrayProgressView.setVisibility(View.INVISIBLE);
                        smallProgressView.setVisibility(View.INVISIBLE);
                        tNumberView.setVisibility(View.INVISIBLE);
                    }
                }

            } catch (ParseException e) {
                // A parse failure ends the bind early, leaving the remaining slots as the holder
                // last showed them; datetime always comes from sdf.format, so it matches the
                // pattern parsed here.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // One row per month in the shared list.
            return list.size();
        }

        /**
         * Collects a month row's 42 day cells once, so each bind reuses the lookups instead of
         * searching the view tree again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            View item = null;
            /**
             * Holds the 42 day cells (six weeks) in slot order, so index i here is slot i in
             * onBindViewHolder. The keys "grayprogress", "progress" and "text_day" must match the
             * ones read there.
             */
            List<Map<String, View>> listDates = new ArrayList<Map<String, View>>();

            public ViewHolder(View itemView) {
                super(itemView);
                // Kept for the month and datetime texts looked up during binding.
                item = itemView;

                // Slot 1 of the layout becomes index 0; each following block adds the next
                // numbered slot, keeping the order onBindViewHolder relies on.
                Map<String, View> mapDates = new HashMap<String, View>();
                mapDates.put("grayprogress", itemView.findViewById(R.id.grayprogress_1));
                mapDates.put("progress", itemView.findViewById(R.id.progress_1));
                mapDates.put("text_day", itemView.findViewById(R.id.text_day_1));
                listDates.add(mapDates);

                Map<String, View> mapDates2 = new HashMap<String, View>();
                mapDates2.put("grayprogress", itemView.findViewById(R.id.grayprogress_2));
                mapDates2.put("progress", itemView.findViewById(R.id.progress_2));
                mapDates2.put("text_day", itemView.findViewById(R.id.text_day_2));
                listDates.add(mapDates2);

                Map<String, View> mapDates3 = new HashMap<String, View>();
                mapDates3.put("grayprogress", itemView.findViewById(R.id.grayprogress_3));
                mapDates3.put("progress", itemView.findViewById(R.id.progress_3));
                mapDates3.put("text_day", itemView.findViewById(R.id.text_day_3));
                listDates.add(mapDates3);

                Map<String, View> mapDates4 = new HashMap<String, View>();
                mapDates4.put("grayprogress", itemView.findViewById(R.id.grayprogress_4));
                mapDates4.put("progress", itemView.findViewById(R.id.progress_4));
                mapDates4.put("text_day", itemView.findViewById(R.id.text_day_4));
                listDates.add(mapDates4);

                Map<String, View> mapDates5 = new HashMap<String, View>();
                mapDates5.put("grayprogress", itemView.findViewById(R.id.grayprogress_5));
                mapDates5.put("progress", itemView.findViewById(R.id.progress_5));
                mapDates5.put("text_day", itemView.findViewById(R.id.text_day_5));
                listDates.add(mapDates5);

                Map<String, View> mapDates6 = new HashMap<String, View>();
                mapDates6.put("grayprogress", itemView.findViewById(R.id.grayprogress_6));
                mapDates6.put("progress", itemView.findViewById(R.id.progress_6));
                mapDates6.put("text_day", itemView.findViewById(R.id.text_day_6));
                listDates.add(mapDates6);

                Map<String, View> mapDates7 = new HashMap<String, View>();
                mapDates7.put("grayprogress", itemView.findViewById(R.id.grayprogress_7));
                mapDates7.put("progress", itemView.findViewById(R.id.progress_7));
                mapDates7.put("text_day", itemView.findViewById(R.id.text_day_7));
                listDates.add(mapDates7);

                Map<String, View> mapDates8 = new HashMap<String, View>();
                mapDates8.put("grayprogress", itemView.findViewById(R.id.grayprogress_8));
                mapDates8.put("progress", itemView.findViewById(R.id.progress_8));
                mapDates8.put("text_day", itemView.findViewById(R.id.text_day_8));
                listDates.add(mapDates8);

                Map<String, View> mapDates9 = new HashMap<String, View>();
                mapDates9.put("grayprogress", itemView.findViewById(R.id.grayprogress_9));
                mapDates9.put("progress", itemView.findViewById(R.id.progress_9));
                mapDates9.put("text_day", itemView.findViewById(R.id.text_day_9));
                listDates.add(mapDates9);

                Map<String, View> mapDates10 = new HashMap<String, View>();
                mapDates10.put("grayprogress", itemView.findViewById(R.id.grayprogress_10));
                mapDates10.put("progress", itemView.findViewById(R.id.progress_10));
                mapDates10.put("text_day", itemView.findViewById(R.id.text_day_10));
                listDates.add(mapDates10);

                Map<String, View> mapDates11 = new HashMap<String, View>();
                mapDates11.put("grayprogress", itemView.findViewById(R.id.grayprogress_11));
                mapDates11.put("progress", itemView.findViewById(R.id.progress_11));
                mapDates11.put("text_day", itemView.findViewById(R.id.text_day_11));
                listDates.add(mapDates11);

                Map<String, View> mapDates12 = new HashMap<String, View>();
                mapDates12.put("grayprogress", itemView.findViewById(R.id.grayprogress_12));
                mapDates12.put("progress", itemView.findViewById(R.id.progress_12));
                mapDates12.put("text_day", itemView.findViewById(R.id.text_day_12));
                listDates.add(mapDates12);

                Map<String, View> mapDates13 = new HashMap<String, View>();
                mapDates13.put("grayprogress", itemView.findViewById(R.id.grayprogress_13));
                mapDates13.put("progress", itemView.findViewById(R.id.progress_13));
                mapDates13.put("text_day", itemView.findViewById(R.id.text_day_13));
                listDates.add(mapDates13);

                Map<String, View> mapDates14 = new HashMap<String, View>();
                mapDates14.put("grayprogress", itemView.findViewById(R.id.grayprogress_14));
                mapDates14.put("progress", itemView.findViewById(R.id.progress_14));
                mapDates14.put("text_day", itemView.findViewById(R.id.text_day_14));
                listDates.add(mapDates14);

                Map<String, View> mapDates15 = new HashMap<String, View>();
                mapDates15.put("grayprogress", itemView.findViewById(R.id.grayprogress_15));
                mapDates15.put("progress", itemView.findViewById(R.id.progress_15));
                mapDates15.put("text_day", itemView.findViewById(R.id.text_day_15));
                listDates.add(mapDates15);

                Map<String, View> mapDates16 = new HashMap<String, View>();
                mapDates16.put("grayprogress", itemView.findViewById(R.id.grayprogress_16));
                mapDates16.put("progress", itemView.findViewById(R.id.progress_16));
                mapDates16.put("text_day", itemView.findViewById(R.id.text_day_16));
                listDates.add(mapDates16);

                Map<String, View> mapDates17 = new HashMap<String, View>();
                mapDates17.put("grayprogress", itemView.findViewById(R.id.grayprogress_17));
                mapDates17.put("progress", itemView.findViewById(R.id.progress_17));
                mapDates17.put("text_day", itemView.findViewById(R.id.text_day_17));
                listDates.add(mapDates17);

                Map<String, View> mapDates18 = new HashMap<String, View>();
                mapDates18.put("grayprogress", itemView.findViewById(R.id.grayprogress_18));
                mapDates18.put("progress", itemView.findViewById(R.id.progress_18));
                mapDates18.put("text_day", itemView.findViewById(R.id.text_day_18));
                listDates.add(mapDates18);

                Map<String, View> mapDates19 = new HashMap<String, View>();
                mapDates19.put("grayprogress", itemView.findViewById(R.id.grayprogress_19));
                mapDates19.put("progress", itemView.findViewById(R.id.progress_19));
                mapDates19.put("text_day", itemView.findViewById(R.id.text_day_19));
                listDates.add(mapDates19);

                Map<String, View> mapDates20 = new HashMap<String, View>();
                mapDates20.put("grayprogress", itemView.findViewById(R.id.grayprogress_20));
                mapDates20.put("progress", itemView.findViewById(R.id.progress_20));
                mapDates20.put("text_day", itemView.findViewById(R.id.text_day_20));
                listDates.add(mapDates20);

                Map<String, View> mapDates21 = new HashMap<String, View>();
                mapDates21.put("grayprogress", itemView.findViewById(R.id.grayprogress_21));
                mapDates21.put("progress", itemView.findViewById(R.id.progress_21));
                mapDates21.put("text_day", itemView.findViewById(R.id.text_day_21));
                listDates.add(mapDates21);

                Map<String, View> mapDates22 = new HashMap<String, View>();
                mapDates22.put("grayprogress", itemView.findViewById(R.id.grayprogress_22));
                mapDates22.put("progress", itemView.findViewById(R.id.progress_22));
                mapDates22.put("text_day", itemView.findViewById(R.id.text_day_22));
                listDates.add(mapDates22);

                Map<String, View> mapDates23 = new HashMap<String, View>();
                mapDates23.put("grayprogress", itemView.findViewById(R.id.grayprogress_23));
                mapDates23.put("progress", itemView.findViewById(R.id.progress_23));
                mapDates23.put("text_day", itemView.findViewById(R.id.text_day_23));
                listDates.add(mapDates23);

                Map<String, View> mapDates24 = new HashMap<String, View>();
                mapDates24.put("grayprogress", itemView.findViewById(R.id.grayprogress_24));
                mapDates24.put("progress", itemView.findViewById(R.id.progress_24));
                mapDates24.put("text_day", itemView.findViewById(R.id.text_day_24));
                listDates.add(mapDates24);

                Map<String, View> mapDates25 = new HashMap<String, View>();
                mapDates25.put("grayprogress", itemView.findViewById(R.id.grayprogress_25));
                mapDates25.put("progress", itemView.findViewById(R.id.progress_25));
                mapDates25.put("text_day", itemView.findViewById(R.id.text_day_25));
                listDates.add(mapDates25);

                Map<String, View> mapDates26 = new HashMap<String, View>();
                mapDates26.put("grayprogress", itemView.findViewById(R.id.grayprogress_26));
                mapDates26.put("progress", itemView.findViewById(R.id.progress_26));
                mapDates26.put("text_day", itemView.findViewById(R.id.text_day_26));
                listDates.add(mapDates26);

                Map<String, View> mapDates27 = new HashMap<String, View>();
                mapDates27.put("grayprogress", itemView.findViewById(R.id.grayprogress_27));
                mapDates27.put("progress", itemView.findViewById(R.id.progress_27));
                mapDates27.put("text_day", itemView.findViewById(R.id.text_day_27));
                listDates.add(mapDates27);

                Map<String, View> mapDates28 = new HashMap<String, View>();
                mapDates28.put("grayprogress", itemView.findViewById(R.id.grayprogress_28));
                mapDates28.put("progress", itemView.findViewById(R.id.progress_28));
                mapDates28.put("text_day", itemView.findViewById(R.id.text_day_28));
                listDates.add(mapDates28);

                Map<String, View> mapDates29 = new HashMap<String, View>();
                mapDates29.put("grayprogress", itemView.findViewById(R.id.grayprogress_29));
                mapDates29.put("progress", itemView.findViewById(R.id.progress_29));
                mapDates29.put("text_day", itemView.findViewById(R.id.text_day_29));
                listDates.add(mapDates29);

                Map<String, View> mapDates30 = new HashMap<String, View>();
                mapDates30.put("grayprogress", itemView.findViewById(R.id.grayprogress_30));
                mapDates30.put("progress", itemView.findViewById(R.id.progress_30));
                mapDates30.put("text_day", itemView.findViewById(R.id.text_day_30));
                listDates.add(mapDates30);

                Map<String, View> mapDates31 = new HashMap<String, View>();
                mapDates31.put("grayprogress", itemView.findViewById(R.id.grayprogress_31));
                mapDates31.put("progress", itemView.findViewById(R.id.progress_31));
                mapDates31.put("text_day", itemView.findViewById(R.id.text_day_31));
                listDates.add(mapDates31);

                Map<String, View> mapDates32 = new HashMap<String, View>();
                mapDates32.put("grayprogress", itemView.findViewById(R.id.grayprogress_32));
                mapDates32.put("progress", itemView.findViewById(R.id.progress_32));
                mapDates32.put("text_day", itemView.findViewById(R.id.text_day_32));
                listDates.add(mapDates32);

                Map<String, View> mapDates33 = new HashMap<String, View>();
                mapDates33.put("grayprogress", itemView.findViewById(R.id.grayprogress_33));
                mapDates33.put("progress", itemView.findViewById(R.id.progress_33));
                mapDates33.put("text_day", itemView.findViewById(R.id.text_day_33));
                listDates.add(mapDates33);

                Map<String, View> mapDates34 = new HashMap<String, View>();
                mapDates34.put("grayprogress", itemView.findViewById(R.id.grayprogress_34));
                mapDates34.put("progress", itemView.findViewById(R.id.progress_34));
                mapDates34.put("text_day", itemView.findViewById(R.id.text_day_34));
                listDates.add(mapDates34);

                Map<String, View> mapDates35 = new HashMap<String, View>();
                mapDates35.put("grayprogress", itemView.findViewById(R.id.grayprogress_35));
                mapDates35.put("progress", itemView.findViewById(R.id.progress_35));
                mapDates35.put("text_day", itemView.findViewById(R.id.text_day_35));
                listDates.add(mapDates35);

                Map<String, View> mapDates36 = new HashMap<String, View>();
                mapDates36.put("grayprogress", itemView.findViewById(R.id.grayprogress_36));
                mapDates36.put("progress", itemView.findViewById(R.id.progress_36));
                mapDates36.put("text_day", itemView.findViewById(R.id.text_day_36));
                listDates.add(mapDates36);

                Map<String, View> mapDates37 = new HashMap<String, View>();
                mapDates37.put("grayprogress", itemView.findViewById(R.id.grayprogress_37));
                mapDates37.put("progress", itemView.findViewById(R.id.progress_37));
                mapDates37.put("text_day", itemView.findViewById(R.id.text_day_37));
                listDates.add(mapDates37);

                Map<String, View> mapDates38 = new HashMap<String, View>();
                mapDates38.put("grayprogress", itemView.findViewById(R.id.grayprogress_38));
                mapDates38.put("progress", itemView.findViewById(R.id.progress_38));
                mapDates38.put("text_day", itemView.findViewById(R.id.text_day_38));
                listDates.add(mapDates38);

                Map<String, View> mapDates39 = new HashMap<String, View>();
                mapDates39.put("grayprogress", itemView.findViewById(R.id.grayprogress_39));
                mapDates39.put("progress", itemView.findViewById(R.id.progress_39));
                mapDates39.put("text_day", itemView.findViewById(R.id.text_day_39));
                listDates.add(mapDates39);

                Map<String, View> mapDates40 = new HashMap<String, View>();
                mapDates40.put("grayprogress", itemView.findViewById(R.id.grayprogress_40));
                mapDates40.put("progress", itemView.findViewById(R.id.progress_40));
                mapDates40.put("text_day", itemView.findViewById(R.id.text_day_40));
                listDates.add(mapDates40);

                Map<String, View> mapDates41 = new HashMap<String, View>();
                mapDates41.put("grayprogress", itemView.findViewById(R.id.grayprogress_41));
                mapDates41.put("progress", itemView.findViewById(R.id.progress_41));
                mapDates41.put("text_day", itemView.findViewById(R.id.text_day_41));
                listDates.add(mapDates41);

                // Slot 42 becomes index 41, the last slot the bind loop reaches.
                Map<String, View> mapDates42 = new HashMap<String, View>();
                mapDates42.put("grayprogress", itemView.findViewById(R.id.grayprogress_42));
                mapDates42.put("progress", itemView.findViewById(R.id.progress_42));
                mapDates42.put("text_day", itemView.findViewById(R.id.text_day_42));
                listDates.add(mapDates42);

            }
        }
    }
}
