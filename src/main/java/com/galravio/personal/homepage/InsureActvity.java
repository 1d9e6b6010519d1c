package com.galravio.personal.homepage;

import android.os.Bundle;

import com.galravio.personal.main.BaseActivity;

/**
 * 车险
 */
public class InsureActvity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(true, "车险", "");
	}
}
