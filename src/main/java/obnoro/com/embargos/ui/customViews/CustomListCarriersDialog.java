package obnoro.com.embargos.ui.customViews;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import obnoro.com.embargos.R;
import obnoro.com.embargos.model.ProductCarriers;
import obnoro.com.embargos.ui.adapters.CustomListCarriersAdapter;

/**
 * Dialog listing a product's carriers under a title. The list (custom_listview) exists from the
 * constructor on; the caller sets its item click.
 */
public class CustomListCarriersDialog extends Dialog {

    public CustomListCarriersDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_list_dialog);
    }

    public void setItemList(List<ProductCarriers> items, String title) {
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((ListView) findViewById(R.id.custom_listview)).setAdapter(
                new CustomListCarriersAdapter(getContext(), R.layout.custom_list_item_dialog, items));
    }
}
