/*
 * Builds a vertical column of two single-line fields, each 48dp tall: a phone number limited to 11
 * characters and a masked password. It exposes their text and some simple checks to the screen
 * that holds it. setupCheckInputAvailable uses one TextWatcher on both fields to keep a button
 * enabled only while both hold text.
 */
package com.brineto.gift.widget.julyteaview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brineto.gift.R;
import com.brineto.gift.utils.DisplayUtil;

/**
 * The phone number and password fields of the login, register and reset screens.
 */
public class InputView extends LinearLayout {

    private EditText phone;

    private EditText password;

    public InputView(Context context) {
        super(context);
        init(context);
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        phone = createField(context);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        // The filter stops typing or pasting past 11 characters, the length phoneIsMobile expects.
        phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        phone.setHint(R.string.input_phone);
        password = createField(context);
        // Both flags are needed, because the password variation masks text only together with
        // TYPE_CLASS_TEXT.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setHint(R.string.input_password);
        // The 48dp height is converted with the device density, and the phone field is added
        // first, so it shows above the password.
        addView(phone, LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 48));
        addView(password, LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 48));
    }

    private EditText createField(Context context) {
        EditText editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setTextColor(getResources().getColor(R.color.text_black));
        // With one argument the size is in scaled pixels, so it follows the user's font scale.
        editText.setTextSize(16);
        return editText;
    }

    public void setPhoneHint(int resId) {
        phone.setHint(resId);
    }

    public void setPasswordHint(int resId) {
        password.setHint(resId);
    }

    public void setPhone(String text) {
        phone.setText(text);
    }

    public void changeFocus2Psw() {
        password.requestFocus();
    }

    /**
     * Enables the button found in parent only while both fields hold text.
     */
    public void setupCheckInputAvailable(View parent, int buttonId) {
        // The button must exist under parent; a missing id ends in a NullPointerException when it
        // is enabled below.
        final View button = parent.findViewById(buttonId);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after any edit of either field, so the button always follows the current
                // text of both.
                button.setEnabled(!phoneIsEmpty() && !passwordIsEmpty());
            }
        };
        phone.addTextChangedListener(watcher);
        password.addTextChangedListener(watcher);
        // Applied once now, because the watcher fires only on later changes.
        button.setEnabled(!phoneIsEmpty() && !passwordIsEmpty());
    }

    public String getPhone() {
        return phone.getText().toString().trim();
    }

    public String getPassword() {
        // Unlike the phone, the password is not trimmed, so surrounding spaces are part of it and
        // a password of only spaces is not empty.
        return password.getText().toString();
    }

    public boolean passwordIsEmpty() {
        return TextUtils.isEmpty(getPassword());
    }

    public boolean phoneIsEmpty() {
        return TextUtils.isEmpty(getPhone());
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public boolean phoneIsMobile() {
        // The whole trimmed text must match: 13812345678 passes, while 23812345678 and 1381234567
        // fail.
        return getPhone().matches("1\\d{10}");
    }

    public void setPasswordNull() {
        // Clearing the password also fires the watcher, so a button linked by
        // setupCheckInputAvailable becomes disabled.
        password.setText(null);
    }
}
