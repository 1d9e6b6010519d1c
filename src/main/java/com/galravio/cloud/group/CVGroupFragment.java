package com.galravio.cloud.group;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galravio.cloud.adapter.CListAdapter;
import com.galravio.company.net.SelectReslut;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 云平台车辆列表页：pageType 0 全部，1 在线（p 为 1、2），2 离线；顺序与传入一致
 */
public class CVGroupFragment extends Fragment {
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
		this.array = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			boolean online = object.optInt("p") == 1 || object.optInt("p") == 2;
			if (pageType == 0 || (pageType == 1 && online) || (pageType == 2 && !online)) {
				this.array.put(object);
			}
		}
		show();
	}

	private void show() {
		if (listView != null && array != null) {
			listView.setAdapter(new CListAdapter(context, array, selectReslut));
		}
	}
}
