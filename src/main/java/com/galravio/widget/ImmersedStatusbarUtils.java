/*
 * Adds the platform status bar height to a title view's top padding, or nothing if that dimension
 * is missing. Each call adds the height again, so calling twice doubles the gap.
 */
package com.galravio.widget;

import android.app.Activity;
import android.view.View;

/**
 * 沉浸式状态栏：给标题栏留出状态栏的高度
 */
public class ImmersedStatusbarUtils {

	public static void initAfterSetContentView(Activity activity, View titleView) {
		if (titleView == null) {
			return;
		}
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
		titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop() + height,
				titleView.getPaddingRight(), titleView.getPaddingBottom());
	}
}
