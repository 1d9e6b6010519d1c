/*
 * Shows one row per JSON object, with its "c" string as the name and an icon and state text chosen
 * from the integer "p". Values 1 and 2 show the online icon with "g" as text. Value 3 shows the
 * offline icon and a duration built from "g" and the current clock. Any other value shows the
 * offline icon with "g" as text. Tapping a row whose object has "c" passes that string and the
 * array length to the SelectReslut callback. Views are recycled through a ViewHolder stored as the
 * view tag.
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

import com.galravio.company.net.SelectReslut;
import com.galravio.personal.api.TrackingApiConfig;
import com.galravio.util.CommonUtil;
import com.galravio.vm_new.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class CListAdapter extends BaseAdapter {
	private final Context context;
	private final JSONArray array;
	private final int[] displayPx;
	public PopupWindow window;
	private ViewHolder holder;
	private SelectReslut selectReslut;

	public CListAdapter(Context context, JSONArray array,SelectReslut selectReslut) {
		this.array = array;
		this.context = context;
		this.selectReslut = selectReslut;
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
		JSONObject jsonObject = array.optJSONObject(position);
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_vehicle_ev, parent,false);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, displayPx[1] / 15);
			convertView.setLayoutParams(param);
			holder.ivState = (ImageView) convertView.findViewById(R.id.layout_vehicle_imageview_state);
			holder.tvName = (TextView) convertView.findViewById(R.id.layout_vehicle_textview_plate);
			holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX,displayPx[1] / 15 / 3);
			holder.tvState = (TextView) convertView.findViewById(R.id.layout_vehicle_textview_state);
			holder.tvState.setTextSize(TypedValue.COMPLEX_UNIT_PX,displayPx[1] / 15 / 4);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rows without "c" ignore taps; the second argument is the length of the whole
				// array, not the tapped position.
				if(array.optJSONObject(position).has("c")){
					selectReslut.result(array.optJSONObject(position).optString("c"), array.length());
				}
			}
		});
		holder.tvName.setText(jsonObject.optString("c"));
		// optInt returns 0 for a missing or non-numeric "p", which falls through to the last
		// branch.
		if(jsonObject.optInt("p")==1 || jsonObject.optInt("p")==2){
			holder.ivState.setImageResource(R.drawable.ic_car_online);
			holder.tvState.setText(jsonObject.optString("g"));
		}else if(jsonObject.optInt("p")==3){
			holder.ivState.setImageResource(R.drawable.ic_car_offline);
			// Example: a clock of 10,000, a LOGIN_SYSTEM_TIME of 4,000 and a "g" of 2,000 give
			// 8,000 to getBreakOffTime; a missing "g" defaults to 0, so only the clock difference
			// is used.
			long curtime=System.currentTimeMillis()-TrackingApiConfig.LOGIN_SYSTEM_TIME;
			// Only this branch formats "g" through getBreakOffTime; the other branches show it as
			// raw text.
			holder.tvState.setText(CommonUtil.getBreakOffTime(curtime+jsonObject.optLong("g",0)));
		}else{
			holder.ivState.setImageResource(R.drawable.ic_car_offline);
			holder.tvState.setText(jsonObject.optString("g"));
		}
		
		return convertView;
	}

	final class ViewHolder {
		private ImageView ivState;
		private TextView tvName;
		private TextView tvState;
	}
}
