/*
 * Pager adapter over a fixed list of BaseFragment pages supplied by the caller; each position is
 * served straight from the list.
 */
package com.galravio.personal.homepage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galravio.main.BaseFragment;

import java.util.List;

/**
 * 首页新闻轮播
 */
public class NewsAdapter extends FragmentPagerAdapter {
	private final List<BaseFragment> fragments;

	public NewsAdapter(FragmentManager fm, List<BaseFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	/** 每个页面自己的 id：换了新闻后，分页器不会按旧 id 取回上次的页面 */
	@Override
	public long getItemId(int position) {
		// The id comes from the fragment object, not from the position. A different fragment at
		// the same position therefore gets a different id, and with it a different tag.
		return fragments.get(position).hashCode();
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
