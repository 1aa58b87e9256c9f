/*
 * Binds a list of maps to a RecyclerView, one map per item, with each item inflated from one
 * layout resource. keys and viewInts are parallel arrays pairing a map key with a view id; every
 * ViewHolder resolves those views once when it is created. onBindViewHolder then writes each value
 * into its view according to the view's class name: images by the value's runtime type, text by
 * its string form, and CheckBox or ToggleButton state from a Boolean. Optional callbacks for item
 * clicks, long clicks and the two kinds of checked change are attached during binding and receive
 * the item's root view or its position. The constructors differ only in which callbacks or
 * displayKeys they set, and each one measures the layout once to record its natural size.
 */
package com.app.framework.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerViewHolderAdapter extends RecyclerView.Adapter<RecyclerViewHolderAdapter.ViewHolder> {

    private Context context = null;
    private LayoutInflater inflater = null;
    private Integer resource = null;
    /**
     * Read by getItemCount and onBindViewHolder on each call, so changes made through this field
     * show only after the adapter is notified.
     */
    public List<HashMap<String, Object>> list = null;
    private String[] keys = null;
    private Integer[] viewInts = null;
    /**
     * Holds the item view most recently inflated; ViewHolder's constructor resolves its child
     * views from this field, not from its own argument.
     */
    private View view = null;
    /**
     * 列表中的每列高度
     */
    private Integer ItemViewHeight = 0;
    /**
     * 列表中的每列宽度
     */
    private Integer ItemViewWidth = 0;

    /**
     * Set only by the displayKeys constructor; it limits which keys may hide their ImageView or
     * TextView when the value is missing.
     */
    private String[] displayKeys = null;

    private MyItemClickListener myOnClickListener;
    private MyItemLongClickListener myOnLongClickListener;

    private CheckBoxOnCheckedChangeListener checkBoxOnCheckedChangeListener;
    /**
     * Called with the item's root view, the changed button and its new state; an IOException it
     * throws is caught and printed inside the adapter's wrapper.
     */
    public interface CheckBoxOnCheckedChangeListener {
        public void setCheckBoxOnCheckedChangeListener(View v, CompoundButton buttonView, boolean isChecked) throws IOException;
    }

    private ToggleButtonOnCheckedChangeListener toggleButtonOnCheckedChangeListener;
    public interface ToggleButtonOnCheckedChangeListener {
        public void setToggleButtonOnCheckedChangeListener(View v, CompoundButton buttonView, boolean isChecked) throws IOException;
    }

    /**
     * Receives the clicked root view and the position that was captured when that holder was last
     * bound.
     */
    public interface MyItemClickListener {
        public void onItemClick(View view, int position) throws IOException;
    }

    /**
     * The adapter's wrapper always returns true, which consumes the long press so the short click
     * does not fire as well.
     */
    public interface MyItemLongClickListener {
        public void onItemLongClick(View view, int position);
    }

    public RecyclerViewHolderAdapter(Context context, List<HashMap<String, Object>> list, int resource, String[] keys, Integer[] viewInt) {

        this.context = context;
        this.list = list;
        this.resource = resource;
        this.keys = keys;
        this.viewInts = viewInt;

        inflater = LayoutInflater.from(context);

        // 测量items布局的大小
        final View v = inflater.inflate(resource, null);
        // With a null root and an unconstrained spec, the recorded size comes from the layout's
        // own content, not from the RecyclerView's width.
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setItemViewHeight(v.getMeasuredHeight());
        setItemViewWidth(v.getMeasuredWidth());

    }

    /**
     * Either listener may be null; binding then attaches no listener of that kind.
     */
    public RecyclerViewHolderAdapter(Context context, List<HashMap<String, Object>> list, int resource, String[] keys, Integer[] viewInt, MyItemClickListener myOnClickListener, MyItemLongClickListener myOnLongClickListener) {

        this.context = context;
        this.list = list;
        this.resource = resource;
        this.keys = keys;
        this.viewInts = viewInt;

        inflater = LayoutInflater.from(context);

        this.myOnClickListener = myOnClickListener;
        this.myOnLongClickListener = myOnLongClickListener;

        // 测量items布局的大小
        final View v = inflater.inflate(resource, null);
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setItemViewHeight(v.getMeasuredHeight());
        setItemViewWidth(v.getMeasuredWidth());

    }

    public RecyclerViewHolderAdapter(Context context, List<HashMap<String, Object>> list, int resource, String[] keys, Integer[] viewInt, MyItemClickListener myOnClickListener, MyItemLongClickListener myOnLongClickListener, CheckBoxOnCheckedChangeListener checkBoxOnCheckedChangeListener) {

        this.context = context;
        this.list = list;
        this.resource = resource;
        this.keys = keys;
        this.viewInts = viewInt;

        inflater = LayoutInflater.from(context);

        this.myOnClickListener = myOnClickListener;
        this.myOnLongClickListener = myOnLongClickListener;
        this.checkBoxOnCheckedChangeListener = checkBoxOnCheckedChangeListener;

        // 测量items布局的大小
        final View v = inflater.inflate(resource, null);
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setItemViewHeight(v.getMeasuredHeight());
        setItemViewWidth(v.getMeasuredWidth());

    }

    public RecyclerViewHolderAdapter(Context context, List<HashMap<String, Object>> list, int resource, String[] keys, Integer[] viewInt, MyItemClickListener myOnClickListener, MyItemLongClickListener myOnLongClickListener, CheckBoxOnCheckedChangeListener checkBoxOnCheckedChangeListener, ToggleButtonOnCheckedChangeListener toggleButtonOnCheckedChangeListener) {

        this.context = context;
        this.list = list;
        this.resource = resource;
        this.keys = keys;
        this.viewInts = viewInt;

        inflater = LayoutInflater.from(context);

        this.myOnClickListener = myOnClickListener;
        this.myOnLongClickListener = myOnLongClickListener;
        this.checkBoxOnCheckedChangeListener = checkBoxOnCheckedChangeListener;
        this.toggleButtonOnCheckedChangeListener = toggleButtonOnCheckedChangeListener;

        // 测量items布局的大小
        final View v = inflater.inflate(resource, null);
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setItemViewHeight(v.getMeasuredHeight());
        setItemViewWidth(v.getMeasuredWidth());

    }

    /**
     * Passes no callbacks, so items bound by this adapter get no click or checked-change
     * listeners.
     */
    public RecyclerViewHolderAdapter(Context context, List<HashMap<String, Object>> list, int resource, String[] keys, Integer[] viewInt, String[] displayKeys) {

        this.context = context;
        this.list = list;
        this.resource = resource;
        this.keys = keys;
        this.viewInts = viewInt;

        inflater = LayoutInflater.from(context);

        // 测量items布局的大小
        final View v = inflater.inflate(resource, null);
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setItemViewHeight(v.getMeasuredHeight());
        setItemViewWidth(v.getMeasuredWidth());

        this.displayKeys = displayKeys;

    }

    public Integer getItemViewWidth() {
        return ItemViewWidth;
    }

    public void setItemViewWidth(Integer itemViewWidth) {
        ItemViewWidth = itemViewWidth;
    }

    public Integer getItemViewHeight() {
        return ItemViewHeight;
    }

    public void setItemViewHeight(Integer itemViewHeight) {
        ItemViewHeight = itemViewHeight;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This must be assigned before the ViewHolder is built, because the holder's constructor
        // reads this field. Inflating against the parent keeps the root layout_* attributes of the
        // item layout.
        view = LayoutInflater.from(context).inflate(resource, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Map<String, Object> valueMap = list.get(position);
        // Runs once per key on the same holder; e.g. keys {"icon","name"} with ids {a, b} fill
        // view a and then view b.
        for (int i = 0; i < this.keys.length; i++) {

            final Map<String, View> viewMap = holder.viewMap;
            final View item = holder.item;

            // Tests run in the order ImageView, TextView, CheckBox, ToggleButton on the class
            // name; a view matching none is left as it is, but the click listeners below are still
            // attached.
            String viewType = viewMap.get(keys[i]).getClass().getName();

            if (viewType.indexOf("ImageView") != -1) {

                ImageView imageView = (ImageView) viewMap.get(keys[i]);

                if (this.displayKeys != null) {

                    for (int j = 0; j < this.displayKeys.length; j++) {

                        if (!(this.displayKeys[j].equals(this.keys[i]))) {
                            continue;
                        }

                        // A recycled holder may have been hidden for an earlier row.
                        imageView.setVisibility(View.VISIBLE);
                        // Only a null value or the String "" itself hides the view; an Integer 0
                        // keeps it visible.
                        if (valueMap.get(this.keys[i]) == null || "".equals(valueMap.get(this.keys[i]))) {
                            imageView.setVisibility(View.GONE);
                            break;
                        }

                    }

                }

                // Null values and values whose string form is empty load no image.
                if (null != valueMap.get(this.keys[i]) && !"".equals("" + valueMap.get(this.keys[i]))) {

                    String imageType = valueMap.get(this.keys[i]).getClass().getName();

                    // The value's runtime class picks the loader. An Integer is parsed from its
                    // string form and loaded as a drawable resource id. The BitmapDrawable test
                    // must stay before the Bitmap test, because
                    // android.graphics.drawable.BitmapDrawable also contains Bitmap and would
                    // otherwise be cast to Bitmap. A Uri or File goes to Picasso as it is, and
                    // anything else is loaded from its string form.
                    if (imageType.indexOf("Integer") != -1 || imageType.indexOf("int") != -1) {

                        Picasso.with(this.context).load(Integer.parseInt("" + valueMap.get(this.keys[i]))).into(imageView);

                    } else if (imageType.indexOf("android.graphics.drawable.BitmapDrawable") != -1) {

                        imageView.setImageDrawable((BitmapDrawable) valueMap.get(this.keys[i]));

                    } else if (imageType.indexOf("Bitmap") != -1) {

                        imageView.setImageBitmap((Bitmap) valueMap.get(this.keys[i]));

                    } else if (imageType.indexOf("Uri") != -1) {

                        Picasso.with(this.context).load((Uri) valueMap.get(this.keys[i])).into(imageView);

                    } else if (imageType.indexOf("File") != -1) {

                        Picasso.with(this.context).load((File) valueMap.get(this.keys[i])).into(imageView);

                    } else {

                        Picasso.with(this.context).load("" + valueMap.get(this.keys[i])).into(imageView);

                    }

                } else {

                    // Clears the image a recycled holder still shows.
                    Picasso.with(this.context).load((String) null).into(imageView);

                }

            } else if (viewType.indexOf("TextView") != -1) {

                TextView textView = (TextView) viewMap.get(this.keys[i]);
                // Text is set before the visibility pass, so a hidden view still holds the current
                // value.
                textView.setText("" + valueMap.get(this.keys[i]));

                if (this.displayKeys != null) {

                    for (int j = 0; j < this.displayKeys.length; j++) {

                        if (!(this.displayKeys[j].equals(this.keys[i]))) {
                            continue;
                        }

                        textView.setVisibility(View.VISIBLE);
                        if (valueMap.get(this.keys[i]) == null || "".equals(valueMap.get(this.keys[i]))) {
                            textView.setVisibility(View.GONE);
                            break;
                        }

                    }

                }

            } else if (viewType.indexOf("CheckBox") != -1) {

                CheckBox checkBox = (CheckBox) viewMap.get(this.keys[i]);
                // The listener a recycled holder still has must not hear this bind.
                checkBox.setOnCheckedChangeListener(null);
                // The value under this key must be a Boolean; null or another type fails the cast
                // or the unboxing.
                checkBox.setChecked(((Boolean) valueMap.get(this.keys[i])).booleanValue());
                if (null != checkBoxOnCheckedChangeListener) {

                    // The new listener captures this holder's item root, so the callback can tell
                    // which row changed.
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            try {
                                checkBoxOnCheckedChangeListener.setCheckBoxOnCheckedChangeListener(item, buttonView, isChecked);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }

            } else if (viewType.indexOf("ToggleButton") != -1) {

                ToggleButton toggleButton = (ToggleButton) viewMap.get(this.keys[i]);
                // As with the CheckBox, the old listener is cleared first so that setChecked below
                // reports nothing to the previous row's callback.
                toggleButton.setOnCheckedChangeListener(null);
                toggleButton.setChecked(((Boolean) valueMap.get(this.keys[i])).booleanValue());
                if (null != toggleButtonOnCheckedChangeListener) {

                    toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            try {
                                toggleButtonOnCheckedChangeListener.setToggleButtonOnCheckedChangeListener(item, buttonView, isChecked);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }

            }

            // Attached inside the key loop, so the listener is set again for each key; the
            // position it reports is the one passed to this bind.
            if (null != myOnClickListener) {

                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            myOnClickListener.onItemClick(v, position);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
            if (null != myOnLongClickListener) {

                item.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        myOnLongClickListener.onItemLongClick(v, position);
                        return true;
                    }
                });

            }

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Declared as an inner class so its constructor can read the adapter's keys, viewInts and view
     * fields; each holder's viewMap is built once and reused by every later bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        Map<String, View> viewMap = new HashMap<String, View>();
        View item = null;

        public ViewHolder(View itemView) {

            super(itemView);

            item = itemView;

            for (int i = 0; i < keys.length; i++) {
                // When called from onCreateViewHolder, view is the item just inflated there, the
                // same object as itemView.
                this.viewMap.put(keys[i], view.findViewById(viewInts[i]));
            }

        }

    }

}
