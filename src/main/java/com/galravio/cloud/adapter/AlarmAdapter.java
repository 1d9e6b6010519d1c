/*
 * Feeds a list view with one row per JSON object in the supplied array. Each row shows the
 * object's "P" and "T" strings beside a fixed alarm icon. getView inflates a row only when the
 * list offers no recycled view, caches the row's child views in a ViewHolder stored as the view
 * tag, and sizes the row and its text from screen pixels read once in the constructor. Tapping a
 * row passes code 1 and the row's "V" string to the AlarmClick callback, if one was given.
 */
package com.galravio.cloud.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.company.interfas.AlarmClick;
import com.galravio.util.CommonUtil;
import com.galravio.vm_new.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmAdapter extends BaseAdapter {
	private final Context context;
	private final JSONArray array;
	private final int[] displayPx;
	public PopupWindow window;
	/**
	 * Reassigned at the start of every getView call, so it only ever refers to the holder of the
	 * row being bound.
	 */
	private ViewHolder holder;
	private AlarmClick alarmClick;

	public AlarmAdapter(Context context, JSONArray array,AlarmClick alarmClick) {
		this.array = array;
		this.context = context;
		this.alarmClick = alarmClick;
		// Read once here so every getView call reuses the same numbers; the second value sets the
		// row height below.
		displayPx = new CommonUtil().getDisplayPxWithoutStateBar(context);
	}

	@Override
	public int getCount() {
		return array.length();
	}

	@Override
	public Object getItem(int position) {
		return array.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// optJSONObject yields null when the slot holds no object, so the setText calls at the end
		// expect every element to be an object.
		JSONObject jsonObject = array.optJSONObject(position);
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_cloud_alarm, parent,false);
			// Row height is one fifteenth of displayPx[1] with integer division: 1000 gives 66 px
			// rows, 22 px name text (66/3) and 16 px state text (66/4).
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, displayPx[1] / 15);
			convertView.setLayoutParams(param);
			holder.ivState = (ImageView) convertView.findViewById(R.id.layout_cloud_ivstate);
			holder.tvName = (TextView) convertView.findViewById(R.id.layout_cloud_tvplate);
			holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX,displayPx[1] / 15 / 3);
			holder.tvState=(TextView) convertView.findViewById(R.id.layout_cloud_tvstate);
			holder.tvState.setTextSize(TypedValue.COMPLEX_UNIT_PX,displayPx[1] / 15 / 4);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set again on each call because a recycled view still carries the listener from its old
		// row; the captured position is looked up in the array again when the tap happens.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(alarmClick!=null){
					alarmClick.content(1, array.optJSONObject(position).optString("V"));
				}
			}
		});
		holder.ivState.setImageResource(R.drawable.ic_car_alarm);
		holder.tvName.setText(jsonObject.optString("P"));
		holder.tvState.setText(jsonObject.optString("T"));
		return convertView;
	}

	final class ViewHolder {
		private ImageView ivState;
		private TextView tvName;
		private TextView tvState;
	}
}
