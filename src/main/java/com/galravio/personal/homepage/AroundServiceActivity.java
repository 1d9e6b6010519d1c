package com.galravio.personal.homepage;

import android.os.Bundle;

import com.galravio.personal.main.BaseActivity;

/**
 * 周边服务
 */
public class AroundServiceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(true, "周边服务", "");
	}
}
