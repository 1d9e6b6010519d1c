package com.galravio.personal.homepage;

import android.os.Bundle;

import com.galravio.personal.main.BaseActivity;

/**
 * 停车计时
 */
public class ParkingTimeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(true, "停车计时", "");
	}
}
