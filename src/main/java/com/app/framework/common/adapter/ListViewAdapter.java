/*
 * Backs a ListView with a list of maps, one map per row, with every row drawn from a single layout
 * resource. keys and viewInts are parallel: the value under keys[i] goes into the view with id
 * viewInts[i]. Each getView call first resolves those views and, for keys named in displayKeys,
 * hides a view whose value is null or the empty string. A second pass then fills ImageViews
 * according to the value's runtime type, and TextViews with a SpannableString or the value's
 * string form. Both constructors also inflate the layout once, off screen, to record its natural
 * width and height for callers.
 */
package com.app.framework.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListViewAdapter extends BaseAdapter {

    private Context context = null;

    private Integer resource = null;

    /**
     * Read by getCount, getItem and getView on each call, so changes made through this field show
     * only after the adapter is told its data changed.
     */
    public List<HashMap<String, Object>> list = null;

    private String[] keys = null;

    private Integer[] viewInts = null;

    /**
     * Null unless the second constructor is used; only keys listed here can have their views
     * hidden.
     */
    private String[] displayKeys = null;

    private LayoutInflater layoutInflater = null;

    /**
     * 列表中的每列高度
     */
    private Integer ItemViewHeight = 0;
    /**
     * 列表中的每列宽度
     */
    private Integer ItemViewWidth = 0;

    public ListViewAdapter(Context context, List<HashMap<String, Object>> list, int resource, String[] keys, Integer[] viewInt) {

        this.context = context;
        this.list = list;
        this.resource = resource;
        this.keys = keys;
        this.viewInts = viewInt;

        layoutInflater = LayoutInflater.from(context);

        // 测量items布局的大小
        final View v = layoutInflater.inflate(resource, null);
        // With a null root and an unconstrained spec, the size comes from the layout's own content
        // rather than from any list width; e.g. a row whose content is 48px high records a height
        // of 48.
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setItemViewHeight(v.getMeasuredHeight());
        setItemViewWidth(v.getMeasuredWidth());

    }

    public ListViewAdapter(Context context, List<HashMap<String, Object>> list, int resource, String[] keys, Integer[] viewInt, String[] displayKeys) {

        this.context = context;
        this.list = list;
        this.resource = resource;
        this.keys = keys;
        this.viewInts = viewInt;
        this.displayKeys = displayKeys;

        layoutInflater = LayoutInflater.from(context);

        // 测量items布局的大小
        final View v = layoutInflater.inflate(resource, null);
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setItemViewHeight(v.getMeasuredHeight());
        setItemViewWidth(v.getMeasuredWidth());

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
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Map<String, Object> valueMap = list.get(position);

        // A recycled row is reused; a new one is inflated against parent without attaching, so the
        // root layout parameters of the resource apply.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, parent, false);
        }

        // Rebuilt on every call: one findViewById per key for each row drawn.
        Map<String, View> viewMap = new HashMap<String, View>();

        for (int i = 0; i < keys.length; i++) {

            viewMap.put(keys[i], convertView.findViewById(viewInts[i]));

            // With displayKeys {"title"}, a title value of null or "" sets the view to GONE, while
            // "x" or the Integer 0 leaves it VISIBLE; emptiness here means the String "" itself,
            // not an empty string form.
            if (displayKeys != null) {
                for (int j = 0; j < displayKeys.length; j++) {
                    if (!(displayKeys[j].equals(keys[i]))) {
                        continue;
                    }
                    // A reused row view may have been hidden for an earlier row.
                    convertView.findViewById(viewInts[i]).setVisibility(View.VISIBLE);
                    if (valueMap.get(keys[i]) == null || "".equals(valueMap.get(keys[i]))) {
                        convertView.findViewById(viewInts[i]).setVisibility(View.GONE);
                        break;
                    }
                }
            }

        }

        for (int i = 0; i < keys.length; i++) {

            // The branch is picked by a substring of the view's class name; a view matching none
            // of the tests is left as it is.
            String viewType = viewMap.get(keys[i]).getClass().getName();

            if (viewType.indexOf("ImageView") != -1) {

                ImageView imageView = (ImageView) viewMap.get(keys[i]);

                // Here emptiness is tested on the string form. A null value, or one printing as
                // "", leaves the ImageView empty.
                if (valueMap.get(keys[i]) != null && !"".equals("" + valueMap.get(keys[i]))) {

                    String imageType = valueMap.get(keys[i]).getClass().getName();

                    // The value's runtime class picks the loader: an Integer's string form is
                    // parsed and loaded as a drawable resource id, a Bitmap is set directly, a Uri
                    // or File goes to Picasso as it is, and anything else is loaded from its
                    // string form as a path or URL.
                    if (imageType.indexOf("Integer") != -1 || imageType.indexOf("int") != -1) {

                        Picasso.with(context).load(Integer.parseInt("" + valueMap.get(keys[i]))).into(imageView);

                    } else if (imageType.indexOf("Bitmap") != -1) {

                        imageView.setImageBitmap((Bitmap) valueMap.get(keys[i]));

                    } else if (imageType.indexOf("Uri") != -1) {

                        Picasso.with(context).load((Uri) valueMap.get(keys[i])).into(imageView);

                    } else if (imageType.indexOf("File") != -1) {

                        Picasso.with(context).load((File) valueMap.get(keys[i])).into(imageView);

                    } else {

                        Picasso.with(context).load("" + valueMap.get(keys[i])).into(imageView);

                    }

                } else {

                    // Clears the image a reused row view still shows.
                    Picasso.with(context).load((String) null).into(imageView);

                }

            }

            if (viewType.indexOf("CircleImageView") != -1) {

                ImageView imageView = (ImageView) viewMap.get(keys[i]);

                if (valueMap.get(keys[i]) != null && !"".equals("" + valueMap.get(keys[i]))) {

                    String imageType = valueMap.get(keys[i]).getClass().getName();

                    if (imageType.indexOf("Integer") != -1 || imageType.indexOf("int") != -1) {

                        Picasso.with(context).load(Integer.parseInt("" + valueMap.get(keys[i]))).into(imageView);

                    } else if (imageType.indexOf("Bitmap") != -1) {

                        imageView.setImageBitmap((Bitmap) valueMap.get(keys[i]));

                    } else if (imageType.indexOf("Uri") != -1) {

                        Picasso.with(context).load((Uri) valueMap.get(keys[i])).into(imageView);

                    } else if (imageType.indexOf("File") != -1) {

                        Picasso.with(context).load((File) valueMap.get(keys[i])).into(imageView);

                    } else {

                        Picasso.with(context).load("" + valueMap.get(keys[i])).into(imageView);

                    }

                } else {

                    // Clears the image a reused row view still shows.
                    Picasso.with(context).load((String) null).into(imageView);

                }

            } else if (viewType.indexOf("TextView") != -1) {

                TextView textView = (TextView) viewMap.get(keys[i]);

                // A SpannableString is passed as it is, so its styling spans survive; every other
                // value, null included, is shown through its string form, so null appears as the
                // text null.
                if (valueMap.get(keys[i]) != null && valueMap.get(keys[i]).getClass().getName().indexOf("SpannableString") != -1) {

                    textView.setText((SpannableString) (valueMap.get(keys[i])));

                } else {

                    textView.setText("" + valueMap.get(keys[i]));

                }


            }

        }

        return convertView;

    }

}
