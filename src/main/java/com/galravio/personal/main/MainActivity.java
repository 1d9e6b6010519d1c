/*
 * Home screen for personal users. It places the home-page fragment in its content frame and
 * exposes itself through a static instance field while it is alive.
 */
package com.galravio.personal.main;

import android.os.Bundle;

import com.aldetia.personal.fragment.CloudHomePageFragment;
import com.galravio.main.BaseActivity;
import com.galravio.vm_new.R;

import org.xutils.view.annotation.ContentView;

/**
 * 个人用户主界面：首页
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {
	/**
	 * Set on creation and cleared on destroy; other code can read it to reach the running screen.
	 */
	public static MainActivity instance;
	// 是否由通知打开
	public static boolean isNotice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so code reached from the base class's onCreate can
		// already see it.
		instance = this;
		super.onCreate(savedInstanceState);
		init(false, getString(R.string.app_name), "");
		// Added only on a fresh start. After recreation the fragment manager restores the fragment
		// itself, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.activity_main_content_fl, new CloudHomePageFragment()).commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the field only if a newer MainActivity has not already replaced it.
		if (instance == this) {
			instance = null;
		}
	}
}
