package com.galravio.personal.homepage;

import android.os.Bundle;

import com.galravio.personal.main.BaseActivity;

/**
 * 事故处理
 */
public class AccidentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(true, "事故处理", "");
	}
}
