/*
 * LinearLayout holding one numeric password EditText capped at six characters. A TextWatcher
 * reports every change to the registered listener, and clearPassword empties the field.
 */
package org.telegram.ui.widget.gridPasswordView;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 6位数字密码输入框：每次输入变化都回调 onTextChanged，输满6位时回调 onInputFinish。
 */
public class GridPasswordView extends LinearLayout {

    /**
     * Used by both the length filter and the completion check, so the two stay in step.
     */
    private static final int PASSWORD_LENGTH = 6;

    private EditText mInputView;
    private OnPasswordChangedListener mListener;

    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }

    public GridPasswordView(Context context) {
        super(context);
        init(context);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mInputView = new EditText(context);
        // The number class with the password variation gives a digit keypad and masks the typed
        // digits.
        mInputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The filter refuses input beyond six characters, so the length reaches six exactly and
        // never passes it.
        mInputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        mInputView.setGravity(Gravity.CENTER);
        mInputView.setHint("请输入6位数字密码");
        addView(mInputView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // While no listener is set, edits pass without callbacks and are not replayed
                // later.
                if (mListener == null) {
                    return;
                }
                String psw = s.toString();
                // onTextChanged runs first, so on the sixth digit the listener gets both calls, in
                // that order.
                mListener.onTextChanged(psw);
                // Example: typing digits one by one fires onInputFinish once at length 6. Deleting
                // one digit and typing another fires it again.
                if (psw.length() == PASSWORD_LENGTH) {
                    mListener.onInputFinish(psw);
                }
            }
        });
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        mListener = listener;
    }

    public void clearPassword() {
        // Clearing also goes through the watcher, so the listener receives onTextChanged with an
        // empty string.
        mInputView.setText("");
    }
}
