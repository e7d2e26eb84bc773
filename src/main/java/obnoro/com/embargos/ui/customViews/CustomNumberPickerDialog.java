package obnoro.com.embargos.ui.customViews;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import obnoro.com.embargos.R;

/**
 * Time dialog with two pickers: hours (numberPicker1, "00".."23") and minutes (numberPicker2,
 * "00".."59"). A picker's value is the index of its displayed text.
 */
public class CustomNumberPickerDialog extends Dialog {

    private String[] hours = values(24);
    private String[] minutes = values(60);

    public CustomNumberPickerDialog(Context context, String title, String buttonOk, String buttonCancel) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_number_picker_dialog);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((Button) findViewById(R.id.dialog_ok)).setText(buttonOk);
        ((Button) findViewById(R.id.dialog_cancel)).setText(buttonCancel);
        setPicker(R.id.numberPicker1, hours);
        setPicker(R.id.numberPicker2, minutes);
    }

    private void setPicker(int id, String[] values) {
        NumberPicker picker = (NumberPicker) findViewById(id);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
    }

    private static String[] values(int count) {
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            values[i] = String.format("%02d", i);
        }
        return values;
    }

    public void setOnClickOk(View.OnClickListener listener) {
        findViewById(R.id.dialog_ok).setOnClickListener(listener);
    }

    public void setOnClickCancel(View.OnClickListener listener) {
        findViewById(R.id.dialog_cancel).setOnClickListener(listener);
    }

    public String getHourByValue(int value) {
        return hours[value];
    }

    public String getMinuteByValue(int value) {
        return minutes[value];
    }
}
