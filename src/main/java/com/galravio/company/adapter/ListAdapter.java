/*
 * Adapter for a JSON array of vehicles. Each row is a plain text item showing C, and a click
 * reports that row's A, with the fixed amount, to the SelectReslut. Rows without A, such as group
 * header rows, show their text but ignore clicks.
 */
package com.galravio.company.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravio.company.net.SelectReslut;

import org.json.JSONArray;

/**
 * 车辆列表：显示车牌（C），点选后把车辆id（A）交给SelectReslut；没有A的行是分组名，点选无反应
 */
public class ListAdapter extends BaseAdapter {
	private final Context context;
	private final JSONArray array;
	private final SelectReslut reslut;
	/**
	 * Passed unchanged with every pick; GroupFragment sets it to the number of rows after
	 * filtering.
	 */
	private final int amount;

	public ListAdapter(Context context, JSONArray array, SelectReslut reslut, int amount) {
		this.context = context;
		this.array = array;
		this.reslut = reslut;
		this.amount = amount;
	}

	@Override
	public int getCount() {
		return array.length();
	}

	@Override
	public Object getItem(int position) {
		return array.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(array.optJSONObject(position).optString("C"));
		// A new listener is set on every bind so a recycled view reports its current position, not
		// the one it was first made for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null reslut also turns every click into a no-op.
				if (reslut != null && array.optJSONObject(position).has("A")) {
					reslut.result(array.optJSONObject(position).optString("A"), amount);
				}
			}
		});
		return convertView;
	}
}
