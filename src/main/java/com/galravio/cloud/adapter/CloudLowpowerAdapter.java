/*
 * Lists vehicles from a JSON array, showing each one's "plate", its "lastPower" string followed by
 * "%", and an icon chosen from "vehicleStatus". No click listeners are set and no size adjustments
 * are made, so the row height comes from the inflated layout. Views are recycled through a
 * ViewHolder stored as the view tag, which is reassigned to the field on each call.
 */
package com.galravio.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.vm_new.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudLowpowerAdapter extends BaseAdapter {
	private final Context context;
	private JSONArray arr;
	public PopupWindow window;
	private ViewHolder holder;

	public CloudLowpowerAdapter(Context context, JSONArray arr) {
		this.arr = arr;
		this.context = context;
	}

	@Override
	public int getCount() {
		return arr.length();
	}

	@Override
	public Object getItem(int position) {
		return arr.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A non-object element yields null here, so every element is expected to be a JSON object.
		JSONObject jsonObject = arr.optJSONObject(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_lowpower_item, parent,false);
			holder.ivState = (ImageView) convertView.findViewById(R.id.list_lowpower_item_ivstate);
			holder.tvPlate = (TextView) convertView.findViewById(R.id.list_lowpower_item_tvplate);
			holder.tvele = (TextView) convertView.findViewById(R.id.list_lowpower_item_tvele);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvPlate.setText(jsonObject.optString("plate"));
		// A missing "lastPower" shows only "%".
		holder.tvele.setText(jsonObject.optString("lastPower")+"%");
		// "1" shows the online icon and "2" the parking icon; "3", any other value and a missing
		// key all show the offline icon.
		if(jsonObject.optString("vehicleStatus").equals("1")){
			holder.ivState.setImageResource(R.drawable.ic_car_online);
			}
			else if(jsonObject.optString("vehicleStatus").equals("2")){
				holder.ivState.setImageResource(R.drawable.ic_car_parking);
			}else if(jsonObject.optString("vehicleStatus").equals("3")){
				holder.ivState.setImageResource(R.drawable.ic_car_offline);
			}
		else{
				holder.ivState.setImageResource(R.drawable.ic_car_offline);
			}
		return convertView;
	}

	final class ViewHolder {
		private ImageView ivState;
		private TextView tvPlate;
		private TextView tvele;
	}
}
