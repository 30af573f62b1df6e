/*
 * Shows and hides the clear icon by swapping the end compound drawable in and out. A focus
 * listener and a text watcher decide when it shows, and onTouchEvent treats an ACTION_UP inside
 * the icon's horizontal band as a tap on it.
 */
package com.ci123.babyweekend.overrideview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * EditText with a clear button at its end: the button shows while the field has focus and text,
 * and a tap on it empties the field. The button is the right compound drawable given in the
 * layout (android:drawableRight / drawableEnd), or the framework's delete icon when none is given.
 */
public class ClearEditText extends EditText {

    /**
     * Kept even while hidden, so the icon can be put back without loading it again. Its bounds are
     * set once in init.
     */
    private Drawable clearDrawable;
    /**
     * Mirrors the view's focus so the text watcher only shows the icon while the field is focused.
     */
    private boolean hasFocus;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        // Passing editTextStyle gives the view normal EditText styling when it is created from a
        // layout.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The relative drawables are checked first because a drawableEnd from the layout appears
        // there at index 2. drawableRight appears in the absolute array, which is checked next.
        Drawable[] drawables = getCompoundDrawablesRelative();
        clearDrawable = drawables[2];
        if (clearDrawable == null) {
            clearDrawable = getCompoundDrawables()[2];
        }
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(android.R.drawable.ic_delete);
        }
        // setCompoundDrawables uses the drawable's existing bounds, so the bounds have to be set
        // to its intrinsic size or the icon would not be drawn.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        // This listener is what keeps hasFocus up to date. A later call to
        // setOnFocusChangeListener on this view replaces it, and the icon then stops following
        // focus.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean focused) {
                hasFocus = focused;
                setClearIconVisible(focused && length() > 0);
            }
        });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text set while the field is not focused never shows the icon. The focus listener
                // checks the length again when focus arrives.
                if (hasFocus) {
                    setClearIconVisible(s.length() > 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getCompoundDrawables()[2] is not null only while the icon is shown, so a tap at the
        // right edge does nothing special while the icon is hidden.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // A tap that lands between the start of the icon and the right padding counts as a
            // tap on the icon.
            int right = getWidth() - getPaddingRight();
            // Example: with width 600, right padding 20 and an icon 48 wide, a tap with x from 532
            // to 580 counts as a tap on the icon.
            int left = right - clearDrawable.getBounds().width();
            float x = event.getX();
            if (x >= left && x <= right) {
                // Emptying the text fires onTextChanged, which hides the icon. Returning true
                // consumes the event, so the tap does not also move the cursor.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Only the end slot changes. The other three compound drawables are passed back unchanged.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }
}
