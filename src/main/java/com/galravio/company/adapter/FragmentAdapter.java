/*
 * Pages a fixed list of fragments. Each fragment is added to the manager without a container and
 * committed at once, and then the pager itself inserts the fragment's view. destroyItem only
 * detaches that view, so the fragment stays added and the same view is put back when its page
 * returns.
 */
package com.galravio.company.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 分页适配器。Fragment不挂到容器id上，而是把它的视图加进ViewPager，所以在PopupWindow里也能用
 */
public class FragmentAdapter extends PagerAdapter {
	private final FragmentManager manager;
	private final List<Fragment> fragments;

	public FragmentAdapter(FragmentManager manager, List<Fragment> fragments) {
		this.manager = manager;
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = fragments.get(position);
		if (!fragment.isAdded()) {
			// Committing now rather than later runs the add before getView is read below; the hash
			// in the tag keeps tags distinct per fragment.
			manager.beginTransaction().add(fragment, "page" + position + "_" + fragment.hashCode())
					.commitNowAllowingStateLoss();
		}
		View view = fragment.getView();
		// A view that still has a parent is not added again, since addView rejects a child that
		// already has one.
		if (view != null && view.getParent() == null) {
			container.addView(view);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = ((Fragment) object).getView();
		if (view != null) {
			container.removeView(view);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
