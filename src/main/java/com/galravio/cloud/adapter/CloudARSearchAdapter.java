/*
 * Lists vehicles from a JSON array by their "plate" string and chooses each icon from the
 * "vehicleStatus" string. Tapping a row hands code 0 and the whole row object to the ARClick
 * callback. The layout's right arrow, divider and query button are hidden on every bind, so a row
 * shows only the icon and the plate. Views are recycled through a ViewHolder kept as the view tag,
 * and row and text sizes follow screen pixels read once in the constructor.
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

import com.galravio.company.interfas.ARClick;
import com.galravio.util.CommonUtil;
import com.galravio.vm_new.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudARSearchAdapter extends BaseAdapter {
	private final Context context;
	private final JSONArray array;
	private final int[] displayPx;
	public PopupWindow window;
	private ViewHolder holder;
	private ARClick alarmClick;

	public CloudARSearchAdapter(Context context, JSONArray array,ARClick alarmClick) {
		this.array = array;
		this.context = context;
		this.alarmClick = alarmClick;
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
					R.layout.layout_cloud_search, parent,false);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, displayPx[1] / 15);
			convertView.setLayoutParams(param);
			holder.ivState = (ImageView) convertView.findViewById(R.id.layout_cloud_search_state);
			holder.tvName = (TextView) convertView.findViewById(R.id.layout_cloud_search_plate);
			holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX,displayPx[1] / 15 / 3);
			holder.queryVeh=(ImageView) convertView.findViewById(R.id.layout_cloud_search_queryveh);
			holder.ivRight=(ImageView) convertView.findViewById(R.id.layout_cloud_search_right);
			holder.line=convertView.findViewById(R.id.layout_cloud_search_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// The object is read again by position at tap time; alarmClick is used without
					// a null check, so the constructor expects a non-null callback.
					alarmClick.content(0, array.optJSONObject(position));
			}
		});
		// Set on every bind so that no view, recycled or new, ever shows these three controls.
		holder.ivRight.setVisibility(View.INVISIBLE);
		holder.line.setVisibility(View.INVISIBLE);
		holder.queryVeh.setVisibility(View.INVISIBLE);
		// "1" picks the online icon, "2" the parking icon, and any other value or a missing key
		// the offline icon; optString turns an integer 1 into "1", so numeric values still match.
		if(jsonObject.has("vehicleStatus")){
			if(jsonObject.optString("vehicleStatus").equals("1")){
				holder.ivState.setImageResource(R.drawable.ic_car_online);
				}
				else if(jsonObject.optString("vehicleStatus").equals("2")){
					holder.ivState.setImageResource(R.drawable.ic_car_parking);
				}
			else{
					holder.ivState.setImageResource(R.drawable.ic_car_offline);
				}
		}else{
			holder.ivState.setImageResource(R.drawable.ic_car_offline);
		}
		holder.tvName.setText(jsonObject.optString("plate"));
		return convertView;
	}

	final class ViewHolder {
		private ImageView ivState;
		private TextView tvName;
		private View line;
		private ImageView queryVeh;
		private ImageView ivRight;
	}
}
