/*
 * Base for fragments whose layout and fields come from xUtils annotations. View creation is handed
 * to the xUtils injector, and subclasses get a helper for the forward slide transition.
 */
package com.galravio.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galravio.vm_new.R;

import org.xutils.x;

/**
 * 公共Fragment：xUtils注入@ContentView布局及控件
 */
public class BaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// xUtils inflates the layout named by the subclass's @ContentView and fills its
		// @ViewInject fields and @Event handlers, so a subclass can use those fields right after
		// calling this.
		return x.view().inject(this, inflater, container);
	}

	/** 向左做跳转的动画 */
	public void showForwardAnim() {
		// Needs an attached activity, and replaces the transition of the start or finish just
		// called, so call it right after startActivity or finish.
		getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
}
