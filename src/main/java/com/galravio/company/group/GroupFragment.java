/*
 * Vehicle list page that filters rows by pageType into a ListView made in code. setList may come
 * before or after the view exists: it stores the filtered copy, and show() sets the adapter only
 * once both view and data are present. Subclasses change the filter through accepts and the row
 * view through adapter.
 */
package com.galravio.company.group;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galravio.company.adapter.ListAdapter;
import com.galravio.company.net.SelectReslut;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 企业车辆列表页：pageType 1 在线，2 离线，3 报警，按 Status 筛选（与监控界面的分类相同）
 */
public class GroupFragment extends Fragment {
	/**
	 * Set by the owner before setList; 0, or any value other than 1, 2 or 3, shows every row.
	 */
	public int pageType;
	private ListView listView;
	private Context context;
	private JSONArray array;
	private SelectReslut selectReslut;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		show();
		return listView;
	}

	/** 视图未建好时先保存，建好后显示 */
	public void setList(Context context, JSONArray array, SelectReslut selectReslut) {
		this.context = context;
		this.selectReslut = selectReslut;
		// A new filtered copy each call; the caller's array is not changed.
		this.array = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			if (accepts(object)) {
				this.array.put(object);
			}
		}
		show();
	}

	/** 本页是否显示这辆车 */
	protected boolean accepts(JSONObject object) {
		// Status 为“报警,在线,行驶”，如 "1,1,0"；没有 Status 的算离线
		String[] status = object.optString("Status", "0,0,0").split(",");
		// For "1,1,0", pages 1 and 3 accept the row and page 2 rejects it.
		switch (pageType) {
		case 1:
			return status[1].equals("1");
		case 2:
			return !status[1].equals("1");
		case 3:
			return status[0].equals("1");
		default:
			return true;
		}
	}

	/** 本页的列表适配器 */
	protected BaseAdapter adapter(Context context, JSONArray array, SelectReslut selectReslut) {
		return new ListAdapter(context, array, selectReslut, array.length());
	}

	private void show() {
		if (listView != null && array != null) {
			listView.setAdapter(adapter(context, array, selectReslut));
		}
	}
}
