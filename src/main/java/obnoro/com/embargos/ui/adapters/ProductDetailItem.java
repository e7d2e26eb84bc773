/*
 * Pairs a label string with a list of child objects that starts empty.
 */
package obnoro.com.embargos.ui.adapters;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailItem {
	public ProductDetailItem(String string) {
		this.string = string;
	}

	public String string;
	public List<Object> children = new ArrayList<Object>();
}
