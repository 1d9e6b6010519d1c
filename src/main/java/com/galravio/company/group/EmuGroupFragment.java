package com.galravio.company.group;

import android.content.Context;

import com.galravio.company.net.SelectReslut;

import org.json.JSONArray;

/**
 * 企业全部车辆页：分组后的全部车辆
 */
public class EmuGroupFragment extends GroupFragment {

	public void setList(Context context, JSONArray arrayEmu, JSONArray array, SelectReslut selectReslut) {
		setList(context, array, selectReslut);
	}
}
