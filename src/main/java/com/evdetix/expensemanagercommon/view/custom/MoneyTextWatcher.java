/*
 * Reformats an EditText's money input after every edit so that the digits typed are read as cents
 * and shown with two decimals. It strips dollar signs, commas and dots, divides the remaining
 * digits by 100, and writes the result back with the cursor at the end. It detaches itself during
 * that write so the update does not trigger it again.
 */
package com.evdetix.expensemanagercommon.view.custom;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MoneyTextWatcher implements TextWatcher {
    // Watch text being typed/pasted into an EditText view, and convert to a 0.00-formatted value.

    private final DecimalFormat decimalFormat = new DecimalFormat("0.00");
    /**
     * Held weakly so the watcher does not keep the view alive; once the view is gone, edits are
     * ignored.
     */
    private final WeakReference<EditText> editTextRef;

    public MoneyTextWatcher(EditText editText) {
        editTextRef = new WeakReference<EditText>(editText);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        EditText editText = editTextRef.get();

        if (editText == null) {
            return;
        }

        String s = editable.toString();
        if (s == null || s.isEmpty()) {
            return;
        }
        s = s.replaceAll("[$,.]", "");

        Log.i("MoneyTextWatcher", "text = " + editable.toString());

        // A lone dash, "0.0" and "-0.0" are left as typed: deleting from "0.05" leaves "0.0"
        // alone, and one more delete gives "0.", which clears the field.
        if (!s.isEmpty() && !s.equalsIgnoreCase("-") && !editable.toString().equalsIgnoreCase("0.0") && !editable.toString().equalsIgnoreCase("-0.0")) {

            String formatted = "";

            if (editable.toString().equalsIgnoreCase("0.")) {
                // Starting from empty: clear the field for typing.
                formatted = "";
            }
            else {
                if (editable.toString().equalsIgnoreCase("-0.")) {
                    formatted = "-";  // Just allow the user to put in a leading dash.
                }
                else {
                    // For example "1.234" strips to "1234", scales to 1234.00 and divides by 100
                    // to 12.34; "-1.234" gives -12.34.
                    BigDecimal bigDecimal = new BigDecimal(s).setScale(2, BigDecimal.ROUND_FLOOR).divide(new BigDecimal(100), BigDecimal.ROUND_FLOOR);
                    formatted = decimalFormat.format(bigDecimal);
                }
            }

            // Refresh the edit view.
            editText.removeTextChangedListener(this);
            editText.setText(formatted);
            editText.setSelection(formatted.length());
            editText.addTextChangedListener(this);
        }
    }
}
