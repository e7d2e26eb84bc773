package obnoro.com.embargos.ui.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;

import obnoro.com.embargos.R;
import obnoro.com.embargos.ui.screens.sectionHome.HomeProductsOnlineFragment;
import obnoro.com.embargos.ui.screens.sectionHome.HomeProductsShopFragment;

/**
 * Home's two tabs: page 0 products online, page 1 products in shops.
 */
public class SectionsHomeAdapter extends FragmentPagerAdapter {

	Context context;

	public SectionsHomeAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		return position == 0 ? new HomeProductsOnlineFragment() : new HomeProductsShopFragment();
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return context.getString(position == 0 ? R.string.sections_tab_online : R.string.sections_tab_shop);
	}
}
