/*
 * Attaches a TextWatcher to one EditText. After every edit it strips the commas, puts one back
 * before each group of three characters counted from the right, and rewrites the field only when
 * the result differs from what is shown.
 */
package com.garvelia.properfuneral.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Shows the digits typed into an amount field grouped by thousands with commas. */
public class EdittextChange {

    private EditText editText;

    public EdittextChange(Context context, EditText editText) {
        this.editText = editText;
    }

    public void currencyChange() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 세 자리마다 쉼표 삽입
                StringBuffer sb = new StringBuffer(s.toString().replace(",", ""));
                // Inserting from the right keeps the earlier indices valid: for 1234567 the loop
                // inserts at 4 and then at 1, giving 1,234,567. The i >= 1 bound stops a leading
                // comma when the length is a multiple of three, as in 123456, which becomes
                // 123,456.
                for (int i = sb.length() - 3; i >= 1; i -= 3) {
                    sb.insert(i, ",");
                }
                if (!sb.toString().equals(s.toString())) {
                    // setText would call afterTextChanged again, so the listener is detached
                    // around it. The cursor is then put at the end so that typing continues after
                    // the last digit.
                    editText.removeTextChangedListener(this);
                    editText.setText(sb);
                    editText.setSelection(sb.length());
                    editText.addTextChangedListener(this);
                }
            }
        });
    }
}
