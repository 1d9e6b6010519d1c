package com.galravio.cloud.main;

import android.os.Bundle;

import com.galravio.personal.main.BaseActivity;

/**
 * 轨迹回放
 */
public class CloudPlayActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(true, "轨迹回放", "");
	}
}
