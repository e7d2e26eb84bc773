package obnoro.com.embargos.ui.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;

import obnoro.com.embargos.R;
import obnoro.com.embargos.ui.screens.sectionSearch.SearchResultsProductsOnlineFragment;
import obnoro.com.embargos.ui.screens.sectionSearch.SearchResultsProductsShopFragment;

/**
 * Search results' two tabs: page 0 products online, page 1 products in shops.
 */
public class SectionsSearchAdapter extends FragmentPagerAdapter {

	Context context;

	public SectionsSearchAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		return position == 0 ? new SearchResultsProductsOnlineFragment() : new SearchResultsProductsShopFragment();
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
