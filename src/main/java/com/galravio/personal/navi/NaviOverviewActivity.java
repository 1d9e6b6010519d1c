package com.galravio.personal.navi;

import android.os.Bundle;

import com.galravio.personal.main.BaseActivity;

/**
 * 导航
 */
public class NaviOverviewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(true, "导航", "");
	}
}
