package com.galravio.company.monitor;

import android.os.Bundle;

import com.galravio.personal.main.BaseActivity;

/**
 * 街景
 */
public class StreetActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(true, "街景", "");
	}
}
