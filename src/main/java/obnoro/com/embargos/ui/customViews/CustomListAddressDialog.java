package obnoro.com.embargos.ui.customViews;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import obnoro.com.embargos.R;
import obnoro.com.embargos.model.Address;
import obnoro.com.embargos.ui.adapters.CustomListAddressAdapter;

/**
 * Dialog listing the user's addresses under a title. The list (custom_listview) exists from the
 * constructor on; the caller sets its item click.
 */
public class CustomListAddressDialog extends Dialog {

    public CustomListAddressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_list_dialog);
    }

    public void setItemList(List<Address> items, String title) {
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((ListView) findViewById(R.id.custom_listview)).setAdapter(
                new CustomListAddressAdapter(getContext(), R.layout.custom_list_item_dialog, items));
    }
}
