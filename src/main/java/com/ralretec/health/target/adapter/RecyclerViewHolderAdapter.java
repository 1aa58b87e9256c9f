/*
 * Binds a list of key/value maps to RecyclerView rows and picks one of five row layouts from each
 * map's "infoType" string. onCreateViewHolder inflates the chosen layout into the shared view
 * field, and the ViewHolder constructor then reads that field to look up child views through the
 * parallel keys and viewInts arrays. onCreateViewHolder also adds each layout's natural height to
 * a running total. onBindViewHolder fills text views and loads the row image according to the
 * image value's runtime class. It draws a column chart or a line chart from the row's "drawtext"
 * string, then attaches the optional click and long-click callbacks.
 */
package com.ralretec.health.target.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralretec.health.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

public class RecyclerViewHolderAdapter extends RecyclerView.Adapter<RecyclerViewHolderAdapter.ViewHolder>
{
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Holds one map per row; position indexes it directly and getItemCount returns its size.
     */
    public List<HashMap<String, Object>> list = null;
    /**
     * keys[i] names the child view whose id is viewInts[i]; ViewHolder walks keys.length entries,
     * so viewInts must be at least that long.
     */
    private String[] keys = null;
    private Integer[] viewInts = null;
    /**
     * Most recently inflated row layout, written in onCreateViewHolder and read by the ViewHolder
     * constructor right after.
     */
    private View view = null;
    /**
     * Running sum of measured heights of every holder created; starts at 0 and only grows here.
     */
    private Integer ItemViewHeight = 0;
    private Integer ItemViewWidth = 0;
    private String[] displayKeys = null;
    /**
     * The chart fields hold whichever chart the current bind assigned, and the generate methods
     * draw into that one, so the assignment must come first.
     */
    private ColumnChartData data;
    private LineChartData lineData;
    private LineChartView lineChart;
    private ColumnChartView chart;

    private MyItemClickListener myOnClickListener;
    private MyItemLongClickListener myOnLongClickListener;

    /**
     * Stores the list reference itself, so later changes to that list show up in getItemCount and
     * binding; the inflater is created once from the context.
     */
    public RecyclerViewHolderAdapter(Context context,
                                     List<HashMap<String, Object>> list, String[] keys, Integer[] viewInt,
                                     MyItemClickListener myOnClickListener,
                                     MyItemLongClickListener myOnLongClickListener)
    {
        this.context = context;
        this.list = list;
        this.keys = keys;
        this.viewInts = viewInt;
        inflater = LayoutInflater.from(context);
        this.myOnClickListener = myOnClickListener;

        this.myOnLongClickListener = myOnLongClickListener;
    }

    public Integer getItemViewWidth()
    {
        return ItemViewWidth;
    }

    public void setItemViewWidth(Integer itemViewWidth)
    {
        ItemViewWidth = itemViewWidth;
    }

    public Integer getItemViewHeight()
    {
        return ItemViewHeight;
    }

    public void setItemViewHeight(Integer itemViewHeight)
    {
        ItemViewHeight = itemViewHeight;
    }

    public interface MyItemClickListener
    {
        /**
         * The adapter's click handler catches this IOException and prints it rather than passing
         * it on.
         */
        public void onItemClick(View view, int position) throws IOException;
    }

    public interface MyItemLongClickListener
    {
        public void onItemLongClick(View view, int position);
    }

    /**
     * Maps "1" to "5" to types 1 to 5; any other value, including null or a missing key, falls
     * back to 1, e.g. "7" gives 1. A non-String value makes the cast throw ClassCastException.
     */
    @Override
    public int getItemViewType(int position)
    {
        int res = 1;
        String infoType = (String) list.get(position).get("infoType");
        if ("1".equals(infoType))
        {
            res = 1;
        } else if ("2".equals(infoType))
        {
            res = 2;
        } else if ("3".equals(infoType))
        {
            res = 3;
        } else if ("4".equals(infoType))
        {
            res = 4;
        } else if ("5".equals(infoType))
        {
            res = 5;
        }
        return res;

    }

    /**
     * Each type inflates its layout twice: one copy goes to the view field for the holder, the
     * other is only measured to add its height to the total.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = null;
        if (viewType == 1)
        {
            view = LayoutInflater.from(context).inflate(R.layout.home_list_item_1, null);
            v = inflater.inflate(R.layout.home_list_item_1, null);
        } else if (viewType == 2)
        {
            view = LayoutInflater.from(context).inflate(R.layout.home_list_item_2, null);
            v = inflater.inflate(R.layout.home_list_item_2, null);
        } else if (viewType == 3)
        {
            view = LayoutInflater.from(context).inflate(R.layout.home_list_item_3, null);
            v = inflater.inflate(R.layout.home_list_item_3, null);
        } else if (viewType == 4)
        {
            view = LayoutInflater.from(context).inflate(R.layout.home_list_item_4, null);
            v = inflater.inflate(R.layout.home_list_item_4, null);
        } else if (viewType == 5)
        {
            view = LayoutInflater.from(context).inflate(R.layout.home_list_item_5, null);
            v = inflater.inflate(R.layout.home_list_item_5, null);
        }
        // The holder is built from the view field, not v, so the field assignment above must
        // happen before this call.
        ViewHolder holder = new ViewHolder(view);
        // Both measure specs are UNSPECIFIED, so the measured height is the layout's natural
        // height with no parent limit.
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Example: holders with natural heights 120 and 80 leave the total at 200.
        setItemViewHeight(getItemViewHeight() + v.getMeasuredHeight());
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {
        Map<String, Object> valueMap = list.get(position);
        Map<String, View> viewMap = holder.viewMap;
        String infoType = (String) valueMap.get("infoType");
        ImageView item_image = ((ImageView) viewMap.get("item_image"));
        // No image is loaded when the value is null or its string form is empty.
        if (valueMap.get("item_image") != null && !"".equals("" + valueMap.get("item_image")))
        {
            // Branches test substrings of the runtime class name in order; a java.lang.String path
            // matches none of them and reaches the last branch, whose string form is used as the
            // load path.
            String imageType = valueMap.get("item_image").getClass().getName();
            if (imageType.indexOf("Integer") != -1 || imageType.indexOf("int") != -1)
            {// 本地ID图片
                Picasso.with(context).load(Integer.parseInt(("" + valueMap.get("item_image")))).into(item_image);
            } else if (imageType.indexOf("Bitmap") != -1)
            {// 本地BitMap图片
                item_image.setImageBitmap(((Bitmap) valueMap.get("item_image")));
            } else if (imageType.indexOf("Uri") != -1)
            {// 本地Uri图片
                Picasso.with(context).load((Uri) valueMap.get("item_image")).into(item_image);
            } else if (imageType.indexOf("File") != -1)
            {// 本地文件图片
                Picasso.with(context).load(((File) valueMap.get("item_image"))).into(item_image);
            } else
            {// 按路径字符串获取
                Picasso.with(context).load("" + valueMap.get("item_image")).into(item_image);
            }
        }
        // Type 5 rows skip these three text keys; for other types a key with no matching view
        // gives null from viewMap.
        if (!"5".equals(infoType))
        {
            TextView text_starttime = ((TextView) viewMap.get("text_starttime"));
            text_starttime.setText((String) valueMap.get("text_starttime"));
            TextView text_content = (TextView) viewMap.get("text_content");
            text_content.setText((String) valueMap.get("text_content"));
            TextView text_endtime = ((TextView) viewMap.get("text_endtime"));
            text_endtime.setText((String) valueMap.get("text_endtime"));
        }

        // Types 1, 2 and 3 fill the same three text views from the same keys.
        if ("1".equals(infoType))
        {// 步数
            TextView text_step = ((TextView) viewMap.get("text_step"));
            text_step.setText((String) valueMap.get("text_step"));

            TextView text_hot = ((TextView) viewMap.get("text_hot"));
            text_hot.setText((String) valueMap.get("text_hot"));

            TextView text_distance = ((TextView) viewMap.get("text_distance"));
            text_distance.setText((String) valueMap.get("text_distance"));

        } else if ("2".equals(infoType))
        {// 跑步
            TextView text_step = ((TextView) viewMap.get("text_step"));
            text_step.setText((String) valueMap.get("text_step"));

            TextView text_hot = ((TextView) viewMap.get("text_hot"));
            text_hot.setText((String) valueMap.get("text_hot"));

            TextView text_distance = ((TextView) viewMap.get("text_distance"));
            text_distance.setText((String) valueMap.get("text_distance"));

        } else if ("3".equals(infoType))
        {// 骑行

            TextView text_step = ((TextView) viewMap.get("text_step"));
            text_step.setText((String) valueMap.get("text_step"));

            TextView text_hot = ((TextView) viewMap.get("text_hot"));
            text_hot.setText((String) valueMap.get("text_hot"));

            TextView text_distance = ((TextView) viewMap.get("text_distance"));
            text_distance.setText((String) valueMap.get("text_distance"));

        } else if ("4".equals(infoType))
        {// 睡眠
            chart = (ColumnChartView) viewMap.get("sleep_chart");
            TextView text_deep_sleep = ((TextView) viewMap.get("text_encino_sleep"));
            text_deep_sleep.setText((String) valueMap.get("text_encino_sleep"));

            TextView text_sober_sleep = ((TextView) viewMap.get("text_sober_sleep"));
            text_sober_sleep.setText((String) valueMap.get("text_sober_sleep"));

            TextView text_light_sleep = ((TextView) viewMap.get("text_light_sleep"));
            text_light_sleep.setText((String) valueMap.get("text_light_sleep"));

            TextView text_break_sleep = ((TextView) viewMap.get("text_break_sleep"));
            // String concatenation turns a null value into "null次".
            text_break_sleep.setText(valueMap.get("text_break_sleep") + "次");

            String drawtext = (String) valueMap.get("drawtext");

            // drawtext must be non-null, since generateDefaultData calls length() on it.
            generateDefaultData(drawtext);

        } else if ("5".equals(infoType))
        {// 心率
            lineChart = (LineChartView) viewMap.get("heartrate_chart");
            String drawtext = (String) valueMap.get("drawtext");
            // The line chart must be assigned before this call, since generateLineDefaultData
            // draws into the lineChart field.
            generateLineDefaultData(drawtext);
        }
        // Listeners are set again on each bind, and each captures the position given to that bind.
        if (myOnClickListener != null)
        {
            holder.item.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        myOnClickListener.onItemClick(v, position);
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        if (myOnLongClickListener != null)
        {
            holder.item.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    myOnLongClickListener.onItemLongClick(v, position);
                    // Returning true consumes the long press.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount()
    {
        return list.size();
    }

    /**
     * Lookups come from the adapter's keys and viewInts, so every row type gets the same key set;
     * keys whose id is absent from a layout map to null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        Map<String, View> viewMap = new HashMap<String, View>();
        View item = null;

        public ViewHolder(View itemView)
        {
            super(itemView);
            item = itemView;
            // Uses the adapter's view field rather than itemView; both are the same object when
            // built from onCreateViewHolder.
            for (int i = 0; i < keys.length; i++)
            {
                viewMap.put(keys[i], view.findViewById(viewInts[i]));
            }

        }
    }

    /**
     * Builds one column per character: '1' gives height 5, '2' gives 0.2, '3' gives 3, and any
     * other character gives an empty column. Example: "213" yields three columns of heights 0.2, 5
     * and 3; an empty string yields no columns.
     */
    private void generateDefaultData(String drawtexts)
    {
        int length = drawtexts.length();
        List<Column> columns = new ArrayList<Column>();
        for (int i = 0; i < length; i++)
        {
            List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
            String text = drawtexts.substring(i, i + 1);
            if ("2".equals(text))
            {
                values.add(new SubcolumnValue(0.2f, context.getResources().getColor(R.color.lightskyblue)));
            } else if ("1".equals(text))
            {
                values.add(new SubcolumnValue(5f, context.getResources().getColor(R.color.deep_color)));
            } else if ("3".equals(text))
            {
                values.add(new SubcolumnValue(3f, context.getResources().getColor(R.color.light_color)));
            }

            Column column = new Column(values);
            column.setHasLabels(false);
            column.setHasLabelsOnlyForSelected(false);
            columns.add(column);
        }

        data = new ColumnChartData(columns);
        // A fill ratio of 1.0 makes each column take its whole slot width.
        data.setFillRatio(1.0f);
        chart.setColumnChartData(data);
        chart.setZoomEnabled(false);
        // Zoom and scroll are off, so the whole series stays in view.
        chart.setScrollEnabled(false);
    }

    /**
     * numSubcolumns is 1, so exactly one line is built. Example: "72;-1;80" gives points (0,72),
     * (1,60) and (2,80). Any other non-integer piece, including the single empty piece from an
     * empty string, makes parseInt throw NumberFormatException.
     */
    private void generateLineDefaultData(String drawtexts)
    {

        int numSubcolumns = 1;
        String subs[] = drawtexts.split(";");

        List<Line> lines = new ArrayList<Line>();
        for (int i = 0; i < numSubcolumns; ++i)
        {
            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < subs.length; ++j)
            {
                String val = subs[j];
                // Missing readings are drawn as 60
                if ("-1".equals(subs[j]) || "null".equalsIgnoreCase(val)) {
                    val = "60";
                }
                values.add(new PointValue(j, Integer.parseInt(val)));
            }
            Line line = new Line(values);
            line.setColor(ChartUtils.COLORS[4]);
            line.setStrokeWidth(2);
            line.setShape(ValueShape.CIRCLE);
            line.setCubic(false);
            line.setFilled(false);
            line.setHasLabels(false);
            line.setHasLabelsOnlyForSelected(false);
            line.setHasLines(true);
            // Points are hidden, so only the straight segments between readings are drawn.
            line.setHasPoints(false);

            lines.add(line);
        }
        lineData = new LineChartData(lines);
        // The base value only affects the filled area, which is off here.
        lineData.setBaseValue(Float.NEGATIVE_INFINITY);
        lineChart.setLineChartData(lineData);
        lineChart.setZoomEnabled(false);
        lineChart.setScrollEnabled(false);
    }

}
