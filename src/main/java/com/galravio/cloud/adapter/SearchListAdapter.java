/*
 * Shows a mixed search result list in which each JSON object is either a vehicle group, recognised
 * by having "vehGroupName", or a vehicle, shown by "plate" and "vehicleStatus". Group rows show
 * the group icon, the right arrow and the divider. They also show a query button when mapVehOnLine
 * has a non-null value for the group's "vehGroupID", and that button sends code 2 with the group's
 * id and name to CloudEmuClick. Tapping any row sends code 1 and "vehicleId" to AlarmClick, but
 * only for objects that carry that key. Views are recycled through a ViewHolder stored as the view
 * tag and are sized from screen pixels read once in the constructor.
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
import com.galravio.company.interfas.CloudEmuClick;
import com.galravio.util.CommonUtil;
import com.galravio.vm_new.R;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchListAdapter extends BaseAdapter {
	private final Context context;
	private final JSONArray array;
	private final int[] displayPx;
	public PopupWindow window;
	private ViewHolder holder;
	/**
	 * Keyed by vehGroupID; only a non-null value is tested, and the value itself is never shown.
	 */
	private Map<String, String> mapVehOnLine;
	private CloudEmuClick emuData;
	private AlarmClick alarmClick;

	public SearchListAdapter(Context context, JSONArray array,Map<String, String> mapVehOnLine,CloudEmuClick emuData,AlarmClick alarmClick) {
		this.array = array;
		this.context = context;
		this.mapVehOnLine = mapVehOnLine;
		this.emuData = emuData;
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
				// A row tap reaches alarmClick only when the object has "vehicleId" and a callback
				// was given; otherwise the tap does nothing.
				if(array.optJSONObject(position).has("vehicleId") && alarmClick!=null){
					alarmClick.content(1, array.optJSONObject(position).optString("vehicleId"));
				}
			}
		});
		// Bound for every row; on vehicle rows the button is INVISIBLE, which stops it from
		// receiving taps, and emuData is called without a null check.
		holder.queryVeh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				emuData.state(2, array.optJSONObject(position).optString("vehGroupID"),array.optJSONObject(position).optString("vehGroupName"));
			}
		});
		if(jsonObject.has("vehGroupName")){
			holder.ivRight.setVisibility(View.VISIBLE);
			holder.line.setVisibility(View.VISIBLE);
			holder.ivState.setImageResource(R.drawable.ic_emu);
			// Both branches set the same name text and differ only in whether queryVeh is shown.
			if(mapVehOnLine!=null && mapVehOnLine.get(jsonObject.optString("vehGroupID"))!=null){
				holder.queryVeh.setVisibility(View.VISIBLE);
				holder.tvName.setText(jsonObject.optString("vehGroupName"));
			}else{
				holder.queryVeh.setVisibility(View.INVISIBLE);
				holder.tvName.setText(jsonObject.optString("vehGroupName"));
			}
		}else{
			// Every group-only control is hidden here so that a recycled group row does not carry
			// its arrow, divider or button into a vehicle row.
			holder.ivRight.setVisibility(View.INVISIBLE);
			holder.line.setVisibility(View.INVISIBLE);
			holder.queryVeh.setVisibility(View.INVISIBLE);
			// "1" shows the online icon, "2" the parking icon, and any other value or a missing
			// key the offline icon.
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
		}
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
