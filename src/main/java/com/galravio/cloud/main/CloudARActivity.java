package com.galravio.cloud.main;

import android.os.Bundle;

import com.galravio.personal.main.BaseActivity;

/**
 * 报警记录
 */
public class CloudARActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(true, "报警记录", "");
	}
}
