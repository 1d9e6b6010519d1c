package com.aldetia.personal.homepage;

import android.os.Bundle;

import com.galravio.personal.main.BaseActivity;

/**
 * 行车记录
 */
public class CloudCarRecordActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(true, "行车记录", "");
	}
}
