/*
 * Binds a list of key-value rows to a RecyclerView whose items all use one layout resource,
 * placing each row's value for keys[i] into the view with id viewInts[i]. The constructors store
 * the data and optional callbacks, and measure one throwaway inflate to record a shared item width
 * and height. onCreateViewHolder inflates the layout into the shared view field, and the
 * ViewHolder constructor reads that field to collect one view per key. onBindViewHolder picks how
 * to fill each view from its class name, hides views listed in displayKeys when their value is
 * empty, forwards clicks and checked changes to the stored callbacks, and colours the rank number
 * of the first three rows.
 */
package com.ralretec.health.person.adapter;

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
import com.ralretec.health.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingRecyclerViewAdapter extends RecyclerView.Adapter<RankingRecyclerViewAdapter.ViewHolder> {

	/* 上下文对象 */
	private Context context = null;

	/* 视图生成对象 */
	private LayoutInflater inflater = null;

	/* 资源 */
	private Integer resource = null;

	/* 数据 */
	public List<HashMap<String, Object>> list = null;

	/* 键 */
	private String[] keys = null;

	/* 键对应的view */
	private Integer[] viewInts = null;

	/* item view高 */
	private Integer ItemViewHeight = 0;

	/* item view宽 */
	private Integer ItemViewWidth = 0;

	/* 初始化 view */
	private View view = null;

	/* 需要根据数据条件显示的view */
	private String[] displayKeys = null;

	/* view点击事件 */
	private MyItemClickListener myOnClickListener;

	/* view长点击事件 */
	private MyItemLongClickListener myOnLongClickListener;

	/* checkbox listener */
	private CheckBoxOnCheckedChangeListener checkBoxOnCheckedChangeListener;

	/* toggle button listener */
	private ToggleButtonOnCheckedChangeListener toggleButtonOnCheckedChangeListener;

	/**
	 * keys and viewInt are parallel arrays: the ViewHolder looks up viewInt[i] for every index of
	 * keys, so viewInt needs at least as many entries as keys. Callbacks a constructor does not
	 * take stay null, and binding then skips them.
	 */
	public RankingRecyclerViewAdapter(Context context,
			List<HashMap<String, Object>> list, int resource, String[] keys,
			Integer[] viewInt) {
		this.context = context;
		this.list = list;
		this.resource = resource;
		this.keys = keys;
		this.viewInts = viewInt;
		this.inflater = LayoutInflater.from(context);
		//计算统一item宽高．
		View v = inflater.inflate(resource, null);   
		// UNSPECIFIED specs give the layout's natural size. The throwaway
		// inflate is measured once and every item is assumed to share that size.
		v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		setItemViewHeight(v.getMeasuredHeight());
		setItemViewWidth(v.getMeasuredWidth());
	}

	/**
	 * Adds click and long-click callbacks for the whole item; either may be null, in which case
	 * that listener is not set.
	 */
	public RankingRecyclerViewAdapter(Context context,
			List<HashMap<String, Object>> list, int resource, String[] keys,
			Integer[] viewInt, MyItemClickListener myOnClickListener,
			MyItemLongClickListener myOnLongClickListener) {
		this.context = context;
		this.list = list;
		this.resource = resource;
		this.keys = keys;
		this.viewInts = viewInt;
		this.inflater = LayoutInflater.from(context);
		this.myOnClickListener = myOnClickListener;
		this.myOnLongClickListener = myOnLongClickListener;
		//计算统一item宽高．
		View v = inflater.inflate(resource, null);   
		v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		setItemViewHeight(v.getMeasuredHeight());
		setItemViewWidth(v.getMeasuredWidth());
	}

	/**
	 * Also takes the callback that CheckBox views report their checked changes to.
	 */
	public RankingRecyclerViewAdapter(Context context,
			List<HashMap<String, Object>> list, int resource, String[] keys,
			Integer[] viewInt, MyItemClickListener myOnClickListener,
			MyItemLongClickListener myOnLongClickListener,
			CheckBoxOnCheckedChangeListener checkBoxOnCheckedChangeListener) {
		this.context = context;
		this.list = list;
		this.resource = resource;
		this.keys = keys;
		this.viewInts = viewInt;
		this.inflater = LayoutInflater.from(context);
		this.myOnClickListener = myOnClickListener;
		this.myOnLongClickListener = myOnLongClickListener;
		this.checkBoxOnCheckedChangeListener = checkBoxOnCheckedChangeListener;
		//计算统一item宽高．
		View v = inflater.inflate(resource, null);   
		v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		setItemViewHeight(v.getMeasuredHeight());
		setItemViewWidth(v.getMeasuredWidth());
	}

	/**
	 * The toggle callback is only attached to views bound through the ToggleButton branch.
	 */
	public RankingRecyclerViewAdapter(Context context,
			List<HashMap<String, Object>> list, int resource, String[] keys,
			Integer[] viewInt, MyItemClickListener myOnClickListener,
			MyItemLongClickListener myOnLongClickListener,
			CheckBoxOnCheckedChangeListener checkBoxOnCheckedChangeListener,
			ToggleButtonOnCheckedChangeListener toggleButtonOnCheckedChangeListener) {
		this.context = context;
		this.list = list;
		this.resource = resource;
		this.keys = keys;
		this.viewInts = viewInt;
		this.inflater = LayoutInflater.from(context);
		this.myOnClickListener = myOnClickListener;
		this.myOnLongClickListener = myOnLongClickListener;
		this.checkBoxOnCheckedChangeListener = checkBoxOnCheckedChangeListener;
		this.toggleButtonOnCheckedChangeListener = toggleButtonOnCheckedChangeListener;
		//计算统一item宽高．
		View v = inflater.inflate(resource, null);   
		v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		setItemViewHeight(v.getMeasuredHeight());
		setItemViewWidth(v.getMeasuredWidth());
	}

	/**
	 * Takes no callbacks but a list of keys whose views are shown only while the row's value for
	 * that key is neither null nor an empty string.
	 */
	public RankingRecyclerViewAdapter(Context context,
			List<HashMap<String, Object>> list, int resource, String[] keys,
			Integer[] viewInt, String[] displayKeys) {
		this.context = context;
		this.list = list;
		this.resource = resource;
		this.keys = keys;
		this.viewInts = viewInt;
		this.inflater = LayoutInflater.from(context);
		//计算统一item宽高．
		View v = inflater.inflate(resource, null);   
		v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		setItemViewHeight(v.getMeasuredHeight());	
		setItemViewWidth(v.getMeasuredWidth());
		this.displayKeys = displayKeys;
	}

		/**
		 * Natural width of the item layout as measured in the constructor; the setter can replace
		 * it.
		 */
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


	/** 点击事件接口 */
	public interface MyItemClickListener {
		/**
		 * Receives the clicked view and the position given to the bind that set the listener; an
		 * IOException thrown here is caught and printed by the adapter.
		 */
		public void onItemClick(View view, int position) throws IOException;
	}

	/** 长点击事件接口 */
	public interface MyItemLongClickListener {
		/**
		 * The adapter always reports the long click as consumed once this returns.
		 */
		public void onItemLongClick(View view, int position);
	}

	/** checkBox 点击事件接口 */
	public interface CheckBoxOnCheckedChangeListener {
		/**
		 * Receives the whole item view, the box that changed and its new state. The setChecked
		 * done while binding does not reach it, because the old listener is detached first.
		 */
		public void setCheckBoxOnCheckedChangeListener(View v,
				CompoundButton box, boolean flag) throws IOException;
	}

	/** toggleButton 点击事件接口 */
	public interface ToggleButtonOnCheckedChangeListener {
		public void setToggleButtonOnCheckedChangeListener(View v,
				CompoundButton box, boolean flag) throws IOException;
	}

	@Override
	public RankingRecyclerViewAdapter.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		// The shared field is assigned before the holder is built, because the ViewHolder
		// constructor looks up the key views in this field rather than in its parameter.
		view = LayoutInflater.from(context).inflate(resource, null);   
		return new ViewHolder(view);
	}
	

	@Override
	public void onBindViewHolder(RankingRecyclerViewAdapter.ViewHolder holder,
			final int position) {
		// A key absent from the row map reads as null, which the image and visibility steps below
		// treat as empty.
		final Map<String, Object> valueMap = list.get(position);

		for (int i = 0; i < keys.length; i++) {
			final Map<String, View> viewMap = holder.viewMap;
			final View item = holder.item;
			// The branch is chosen by substring of the view's runtime class name and the first
			// match wins. Every key needs a view in the layout: an id that findViewById did not
			// find leaves null here.
			String viewType = viewMap.get(keys[i]).getClass().getName();
			if (viewType.indexOf("ImageView") != -1) {
				ImageView imageView = (ImageView) viewMap.get(keys[i]);

				// For a key listed in displayKeys the view is shown for a non-empty value and set
				// to GONE for null or an empty string; views of unlisted keys keep their current
				// visibility.
				if (displayKeys != null) {
					for (int j = 0; j < displayKeys.length; j++) {
						if (displayKeys[j].equals(keys[i])) {
							// A recycled view may have been hidden for an earlier row.
							imageView.setVisibility(View.VISIBLE);
							if (valueMap.get(keys[i]) == null
									|| "".equals(valueMap.get(keys[i]))) {
								imageView.setVisibility(View.GONE);
								break;
							}
						}
					}
				}

				// Null or an empty string loads nothing and clears the image a recycled view
				// still shows.
				if (valueMap.get(keys[i]) == null
						|| "".equals("" + valueMap.get(keys[i]))) {
					Picasso.with(context).load((String) null).into(imageView);
				} else {
					String imageType = valueMap.get(keys[i]).getClass()
							.getName();
					// A java.lang.Integer value has the class name java.lang.Integer, so it lands
					// here; it is turned back into an int through its string form and loaded by
					// Picasso as a drawable resource id.
					if (imageType.indexOf("Integer") != -1
							|| imageType.indexOf("int") != -1) {
						Picasso.with(context)
								.load(Integer.parseInt(""
										+ valueMap.get(keys[i]))).into(
										imageView);
					} else if ((imageType
							.indexOf("android.graphics.drawable.BitmapDrawable")) != -1) {
						imageView.setImageDrawable((BitmapDrawable) valueMap
								.get(keys[i]));
					} else if (imageType.indexOf("Bitmap") != -1) {
						imageView.setImageBitmap((Bitmap) valueMap.get(keys[i]));
					} else if (imageType.indexOf("Uri") != -1) {
						Picasso.with(context)
								.load((Uri) valueMap.get(keys[i])).into(
										imageView);
					} else if (imageType.indexOf("File") != -1) {
						Picasso.with(context)
								.load((File) valueMap.get(keys[i])).into(
										imageView);
					} else {
						// Any other type is turned into a string by concatenation and passed to
						// Picasso as a path or URL.
						Picasso.with(context).load("" + valueMap.get(keys[i]))
								.into(imageView);
					}
				}
			} else if (viewType.indexOf("TextView") != -1) {
				TextView textView = (TextView) viewMap.get(keys[i]);
				// Concatenation lets any value type be shown, so numbers need no conversion by the
				// caller.
				textView.setText("" + valueMap.get(keys[i]));

				if (displayKeys != null) {
					for (int j = 0; j < displayKeys.length; j++) {
						if (displayKeys[j].equals(keys[i])) {
							textView.setVisibility(View.VISIBLE);
							if (valueMap.get(keys[i]) == null
									|| "".equals(valueMap.get(keys[i]))) {
								textView.setVisibility(View.GONE);
								break;
							}

						}
					}
				}

			} else if (viewType.indexOf("CheckBox") != -1) {

				CheckBox checkBox = (CheckBox) viewMap.get(keys[i]);
				// The listener a recycled view still has must not hear this bind.
				checkBox.setOnCheckedChangeListener(null);
				// The value for a CheckBox key must be a non-null Boolean; the cast and unboxing
				// throw otherwise.
				checkBox.setChecked((Boolean) valueMap.get(keys[i]));
				if (checkBoxOnCheckedChangeListener != null) {
					// A fresh listener is attached on each bind and passes the whole item view
					// along with the box and its new state.
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							try {
								checkBoxOnCheckedChangeListener
										.setCheckBoxOnCheckedChangeListener(
												item, buttonView, isChecked);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});
				}
			} else if (viewType.indexOf("ToggleButton") != -1) {

				ToggleButton toggleButton = (ToggleButton) viewMap.get(keys[i]);
				// Same detach-then-set order as the CheckBox branch, so binding never fires the
				// toggle callback.
				toggleButton.setOnCheckedChangeListener(null);
				toggleButton.setChecked((Boolean) valueMap.get(keys[i]));
				if (toggleButtonOnCheckedChangeListener != null) {
					toggleButton
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									try {
										toggleButtonOnCheckedChangeListener
												.setToggleButtonOnCheckedChangeListener(
														item, buttonView,
														isChecked);
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							});
				}
			}

			// The reported position is the one this bind received, so a row that moves must be
			// rebound for clicks to report its new position.
			if (myOnClickListener != null) {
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
			if (myOnLongClickListener != null) {
				item.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						myOnLongClickListener.onItemLongClick(v, position);
						// Returning true consumes the long click, so no short click follows it.
						return true;
					}
				});
			}
			
			// The first three rows, positions 0 to 2, get an orange rank number, and the others
			// the layout's black. The layout must contain R.id.item_num.
			TextView textView = (TextView)item.findViewById(R.id.item_num);
			if (position < 3) {
				textView.setTextColor(context.getResources().getColor(R.color.orange));
			} else {
				textView.setTextColor(context.getResources().getColor(R.color.black_text));
			}
		}

	}


	@Override
	public int getItemCount() {
		// One item per map in the shared list; a change to the public list needs the usual notify
		// call before RecyclerView shows it.
		return list.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		
		/**
		 * Filled once when the holder is created and reused on every bind of this item.
		 */
		Map<String, View> viewMap = new HashMap<String, View>();
		View item = null;

		public ViewHolder(View itemView) {
			super(itemView);

			item = itemView;

			for (int i = 0; i < keys.length; i++) {
				// Looks up ids in the adapter's view field, which onCreateViewHolder sets to this
				// same inflated item just before calling the constructor.
				viewMap.put(keys[i], view.findViewById(viewInts[i]));
			}
		}
	}

}
