/*
 * Shows or hides the soft keyboard for one EditText through the system InputMethodManager. Both
 * methods do nothing when the context or the field is null.
 */
package com.ci123.babyweekend.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘工具类
 */
public class KeyBoardUtils {

    private KeyBoardUtils() {
    }

    /**
     * 打开软键盘：输入框先获得焦点
     */
    public static void openKeyBoard(Context context, EditText editText) {
        if (context == null || editText == null) {
            return;
        }
        // The field is made focusable and focused before the request, because showSoftInput works
        // on the view that holds input focus. SHOW_IMPLICIT asks for the keyboard without forcing
        // it.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 关闭软键盘
     */
    public static void closeKeyBoard(Context context, EditText editText) {
        if (context == null || editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding goes by the field's window token, so it closes the keyboard for the whole
            // window. Flag 0 hides it however it was opened.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
