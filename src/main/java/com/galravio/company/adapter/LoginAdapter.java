/*
 * Lists saved logins, each a JSON string from the history store. A row shows the entry's account,
 * and a click hands the whole stored string to LoginResult.
 */
package com.galravio.company.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravio.company.interfas.LoginResult;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录历史下拉列表：显示账号，点选后把该条记录交给LoginResult
 */
public class LoginAdapter extends BaseAdapter {
	private final Context context;
	private final List<String> list;
	private final LoginResult result;

	public LoginAdapter(Context context, List<String> list, LoginResult result) {
		this.context = context;
		this.list = list;
		this.result = result;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView text = (TextView) convertView;
		try {
			// A string that is not JSON is shown as it is rather than failing, for example a bare
			// account name.
			text.setText(new JSONObject(list.get(position)).optString("account"));
		} catch (JSONException e) {
			text.setText(list.get(position));
		}
		// The listener is rebuilt on every bind so a recycled row reports the entry now at its
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				result.result(list.get(position));
			}
		});
		return convertView;
	}
}
