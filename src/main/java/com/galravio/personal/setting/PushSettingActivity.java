/*
 * Shows a push switch. Each tap stores that the user has made a choice, along with the new state.
 * It registers with the push service only when the switch is turned on; turning it off sends
 * nothing.
 */
package com.galravio.personal.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.galravio.personal.application.Resource;
import com.galravio.personal.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.JpushUtil;
import com.galravio.vm_new.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 推送设置：开关记在 firstPushSetting（设置过）和 isPushState（开启），监控页登录时据此登记推送；
 * 打开时立即登记
 */
@ContentView(R.layout.activity_push_setting)
public class PushSettingActivity extends BaseActivity {
	@ViewInject(R.id.activity_push_setting_cb)
	CheckBox mCbPush;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(true, "推送设置", "");
		// Until the switch has ever been tapped, firstPushSetting reads false, so the box starts
		// checked; after that it mirrors isPushState.
		mCbPush.setChecked(!(Boolean) CommonUtil.getPreference("firstPushSetting", Boolean.class)
				|| (Boolean) CommonUtil.getPreference("isPushState", Boolean.class));
	}

	@Event(R.id.activity_push_setting_cb)
	private void onPushSwitch(View view) {
		CommonUtil.setPreferences("firstPushSetting", true);
		CommonUtil.setPreferences("isPushState", mCbPush.isChecked());
		if (mCbPush.isChecked()) {
			// The alias is 2_ followed by this device's registration id, sent along with the user
			// id.
			PushRegister.getRegister(this, JpushUtil.getAlias(this, "2"), "userId", Resource.EVUid);
		}
	}
}
