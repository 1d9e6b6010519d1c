/*
 * Lists alarm records from a JSON array in reverse array order. Each row fills five text fields
 * from the keys "a" through "e" and adds "km/h" after "d". Rows are recycled through a ViewHolder
 * kept as the view tag. No row size and no click listener are set, so the height comes from the
 * inflated layout.
 */
package com.galravio.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravio.vm_new.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudARAdapter extends BaseAdapter {
	private final Context context;
	private JSONArray jsonArray;
	private ViewHolder holder;

	public CloudARAdapter(Context context, JSONArray jsonArray) {
		this.jsonArray = jsonArray;
		this.context = context;
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return jsonArray.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// newest entries are at the end of the array, show them first
		JSONObject jsonObject = jsonArray
				.optJSONObject(jsonArray.length() - 1 - position);
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_alarmdetail_item, parent, false);
			holder.tvplate = (TextView) convertView.findViewById(R.id.alarmdetail_item_tvplate);
			holder.tvemu = (TextView) convertView.findViewById(R.id.alarmdetail_item_tvemu);
			holder.tvtime = (TextView) convertView.findViewById(R.id.alarmdetail_item_tvtime);
			holder.tvvelocity = (TextView) convertView.findViewById(R.id.alarmdetail_item_tvvelocity);
			holder.tvalarmtype = (TextView) convertView.findViewById(R.id.alarmdetail_item_tvalarmtype);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvplate.setText(jsonObject.optString("a"));
		holder.tvemu.setText(jsonObject.optString("b"));
		holder.tvtime.setText(jsonObject.optString("c"));
		// A missing "d" gives an empty string, so the row shows only "km/h".
		holder.tvvelocity.setText(jsonObject.optString("d")+"km/h");
		holder.tvalarmtype.setText(jsonObject.optString("e"));
		return convertView;
	}

	final class ViewHolder {
		private TextView tvplate;
		private TextView tvemu;
		private TextView tvtime;
		private TextView tvvelocity;
		private TextView tvalarmtype;
	}

}
