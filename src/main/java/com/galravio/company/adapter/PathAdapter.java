/*
 * Builds each track row in code: a text with start, end and mileage that takes the spare width,
 * then two text buttons. A button click reports its type and the row position to the listener,
 * type 0 for delete and 1 for replay. The listener is set after construction, and while it is null
 * clicks do nothing.
 */
package com.galravio.company.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravio.company.net.ListListener;

import java.util.List;
import java.util.Map;

/**
 * 轨迹列表：每条显示起止时间和里程，带删除（类型0）和回放（类型1）
 */
public class PathAdapter extends BaseAdapter {
	private final Context context;
	private final List<Map<String, String>> list;
	private ListListener listener;

	public PathAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	public void setListener(ListListener listener) {
		this.listener = listener;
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
		// A new row is built on every call and convertView is not reused, so no listener from an
		// earlier position can carry over.
		LinearLayout row = new LinearLayout(context);
		TextView text = new TextView(context);
		Map<String, String> item = list.get(position);
		text.setText(item.get("from") + " - " + item.get("to") + "\n里程：" + item.get("mile"));
		row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		String[] words = { "删除", "回放" };
		for (int i = 0; i < words.length; i++) {
			// Copied into a final local so each button's listener keeps its own type.
			final int type = i;
			TextView button = new TextView(context);
			button.setText(words[i]);
			button.setPadding(16, 8, 16, 8);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.result(type, position);
					}
				}
			});
			row.addView(button);
		}
		return row;
	}
}
