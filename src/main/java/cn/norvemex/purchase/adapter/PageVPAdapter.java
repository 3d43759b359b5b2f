/*
 * The page count comes from fragments, so titles must be at least as long as fragments, or
 * getPageTitle goes out of bounds.
 */
package cn.norvemex.purchase.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter over a fixed array of fragments; titles[i] is the title of fragments[i].
 */
public class PageVPAdapter extends FragmentPagerAdapter {
	private final String[] titles;
	private final Fragment[] fragments;

	public PageVPAdapter(FragmentManager fm, String[] titles, Fragment[] fragments) {
		super(fm);
		this.titles = titles;
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
