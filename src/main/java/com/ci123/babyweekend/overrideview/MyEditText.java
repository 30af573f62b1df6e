/*
 * Extends EditText with two optional hooks: selection changes are passed to a listener, and
 * backspace presses fire a delete listener. onCreateInputConnection wraps the framework connection
 * in MyInputConnection, so every key event from the keyboard passes through sendKeyEvent.
 * Single-character backward deletions that arrive as text edits are turned into DEL key events, so
 * the delete listener fires for both kinds of input.
 */
package com.ci123.babyweekend.overrideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class MyEditText extends EditText {

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private OnSelectionChangedListener listener;

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // The base class runs first, so the selection is already in place when the listener sees
        // it.
        super.onSelectionChanged(selStart, selEnd);
        if(listener != null){
            listener.onSelectionChanged(selStart, selEnd);
        }
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener){
        this.listener = listener;
    }

    public interface OnSelectionChangedListener{
        void onSelectionChanged(int selStart, int selEnd);
    }


    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Each connection the framework asks for is wrapped as mutable, so sendKeyEvent and
        // deleteSurroundingText go through the overrides below.
        return new MyInputConnection(super.onCreateInputConnection(outAttrs), true);
    }


    public interface DelKeyEventListener{
        /**
         * 删除按键被点击
         */
        void onDelClick();
    }
    private DelKeyEventListener delKeyEventListener;

    public void setDelKeyEventListener(DelKeyEventListener delKeyEventListener) {
        this.delKeyEventListener = delKeyEventListener;
    }

    private class MyInputConnection extends InputConnectionWrapper {

        MyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only ACTION_DOWN counts, so one backspace press with its down and up events calls
            // onDelClick once.
            if(event.getAction() == KeyEvent.ACTION_DOWN){
                int keyCode = event.getKeyCode();
                if(keyCode == KeyEvent.KEYCODE_DEL){
                    if(delKeyEventListener != null){
                        delKeyEventListener.onDelClick();   // 在这做删除键监听回调
                    }
                }
            }
            // The event is always forwarded, so the listener observes deletions but cannot cancel
            // them.
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // a single-character backward delete is turned into a backspace key press
            if (beforeLength == 1 && afterLength == 0) {
                // Because of &&, the up event is sent only if the down event was accepted, and the
                // result is true only when both were. All other lengths go to the wrapped
                // connection unchanged.
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }
}
