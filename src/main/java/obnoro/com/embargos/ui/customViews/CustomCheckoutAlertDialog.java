package obnoro.com.embargos.ui.customViews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import obnoro.com.embargos.R;
import obnoro.com.embargos.utils.ImageUtils;

/**
 * Purchase confirmation: the product's image (the bitmap, else loaded from imageUrl), title,
 * name, quantity line, price, shipping and total, with OK and Cancel buttons.
 */
public class CustomCheckoutAlertDialog extends Dialog {

    public CustomCheckoutAlertDialog(Context context, Activity activity, String title, String message, String subtitle,
                                     String price, String shipping, String total, String imageUrl, Bitmap image,
                                     String buttonOk, String buttonCancel) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_checkout_alert_dialog);

        ImageView imageView = (ImageView) findViewById(R.id.dialog_image);
        if (image != null) {
            imageView.setImageBitmap(image);
        } else {
            ImageUtils.loadImage(activity, imageUrl, null, imageView, 0);
        }
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
        ((TextView) findViewById(R.id.dialog_subtitle)).setText(subtitle);
        ((TextView) findViewById(R.id.dialog_price)).setText(context.getString(R.string.dialog_checkout_price, price));
        ((TextView) findViewById(R.id.dialog_shipping)).setText(context.getString(R.string.dialog_checkout_shipping, shipping));
        ((TextView) findViewById(R.id.dialog_total)).setText(context.getString(R.string.dialog_checkout_total, total));
        ((Button) findViewById(R.id.dialog_ok)).setText(buttonOk);
        ((Button) findViewById(R.id.dialog_cancel)).setText(buttonCancel);
    }

    public void setOnClickOk(View.OnClickListener listener) {
        findViewById(R.id.dialog_ok).setOnClickListener(listener);
    }

    public void setOnClickCancel(View.OnClickListener listener) {
        findViewById(R.id.dialog_cancel).setOnClickListener(listener);
    }
}
