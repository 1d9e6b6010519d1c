/*
 * Shows three rows of a circular list, with the selected item in larger text between its
 * neighbours. Tapping the top or bottom row selects one step back or forward. Tapping the middle
 * row reselects the same item and notifies again.
 */
package com.galravio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择器：显示选中项及上下相邻项，点上下项即选中
 */
public class PickerView extends LinearLayout {
	public interface onSelectListener {
		void onSelect(String text);
	}

	private final TextView[] rows = new TextView[3];
	private List<String> data = new ArrayList<String>();
	private int selected;
	private onSelectListener listener;

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new TextView(context);
			rows[i].setGravity(Gravity.CENTER);
			rows[i].setTextSize(i == 1 ? 22 : 16);
			final int step = i - 1;
			rows[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelected(selected + step);
				}
			});
			addView(rows[i], new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	public void setData(List<String> data) {
		this.data = data;
		// The middle item is chosen first: index 2 for both five and four items; a listener set
		// before setData is notified of it.
		setSelected(data.size() / 2);
	}

	public void setOnSelectListener(onSelectListener listener) {
		this.listener = listener;
	}

	/** 选中第 index 项（首尾循环） */
	public void setSelected(int index) {
		if (data.isEmpty()) {
			return;
		}
		// Indexes wrap both ways: with five items, -1 becomes 4 and 5 becomes 0.
		selected = (index % data.size() + data.size()) % data.size();
		for (int i = 0; i < rows.length; i++) {
			// With a single item, all three rows show it.
			rows[i].setText(data.get((selected + i - 1 + data.size()) % data.size()));
		}
		if (listener != null) {
			listener.onSelect(data.get(selected));
		}
	}
}
