/*
 * Groups shops under one province name, with a children list that starts empty.
 */
package obnoro.com.embargos.ui.adapters;

import java.util.ArrayList;
import java.util.List;

import obnoro.com.embargos.model.Shops;

public class ShopsItem {
	public ShopsItem(String province) {
		this.province = province;
	}

	public String province;
	public List<Shops> children = new ArrayList<Shops>();
}
