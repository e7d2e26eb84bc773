package obnoro.com.embargos.ui.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;

import obnoro.com.embargos.R;
import obnoro.com.embargos.ui.screens.sectionLoginRegister.LoginFragment;
import obnoro.com.embargos.ui.screens.sectionLoginRegister.RegisterFragment;

/**
 * The login/register tabs: page 0 register, page 1 login.
 */
public class SectionsLoginRegisterAdapter extends FragmentPagerAdapter {

	Context context;

	public SectionsLoginRegisterAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		return position == 0 ? new RegisterFragment() : new LoginFragment();
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return context.getString(position == 0 ? R.string.sections_tab_register : R.string.sections_tab_login);
	}
}
