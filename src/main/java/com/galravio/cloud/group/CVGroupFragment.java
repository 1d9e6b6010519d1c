/*
 * Cloud variant of the vehicle list page: it filters on the numeric p field instead of Status and
 * supplies a cloud list adapter.
 */
package com.galravio.cloud.group;

import android.content.Context;
import android.widget.BaseAdapter;

import com.galravio.cloud.adapter.CListAdapter;
import com.galravio.company.group.GroupFragment;
import com.galravio.company.net.SelectReslut;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 云平台车辆列表页：pageType 0 全部，1 在线（p 为 1、2），2 离线；顺序与传入一致
 */
public class CVGroupFragment extends GroupFragment {

	@Override
	protected boolean accepts(JSONObject object) {
		// p of 1 or 2 counts as online; anything else is offline, including a missing p, which
		// optInt reads as 0.
		boolean online = object.optInt("p") == 1 || object.optInt("p") == 2;
		// Any pageType other than 0, 1 or 2 shows nothing.
		return pageType == 0 || (pageType == 1 && online) || (pageType == 2 && !online);
	}

	@Override
	protected BaseAdapter adapter(Context context, JSONArray array, SelectReslut selectReslut) {
		return new CListAdapter(context, array, selectReslut);
	}
}
