package com.galravio.personal.setting;

import android.os.Bundle;

import com.galravio.personal.main.BaseActivity;

/**
 * 推送设置
 */
public class PushSettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(true, "推送设置", "");
	}
}
