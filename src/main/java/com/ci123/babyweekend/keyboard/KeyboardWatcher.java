/*
 * Adds itself as a global layout listener of the activity's content view, or of the decor view
 * when there is none. On each layout pass it compares the bottom of the visible window area with
 * the root height. keyboardOpen and lastKeyboardHeight keep the callbacks to real changes only.
 * Set the callback before observe: layouts that happen while it is null update the state without
 * notifying anyone.
 */
package com.ci123.babyweekend.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Tells when the soft keyboard opens (with its height in pixels) and closes, by watching the
 * visible height of the activity's window: a drop of more than a quarter of the root view's
 * height counts as an open keyboard. Usage:
 * {@code new KeyboardWatcher(activity).setKeyboardWatcherCallback(cb).observe()}.
 * The watcher stops by itself when the window's view tree goes away.
 */
public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface Callback {
        void onKeyboardOpened(int keyboardHeight);

        void onKeyboardClosed();
    }

    /**
     * The activity is held weakly so the watcher does not keep a finished activity in memory.
     */
    private final WeakReference<Activity> activityRef;
    private Callback callback;
    private View rootView;
    private boolean keyboardOpen;
    private int lastKeyboardHeight;

    public KeyboardWatcher(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public KeyboardWatcher setKeyboardWatcherCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /** Starts watching the activity's content view. */
    public KeyboardWatcher observe() {
        Activity activity = activityRef.get();
        // Calling observe a second time does nothing while a root view is being watched.
        if (activity == null || rootView != null) {
            return this;
        }
        rootView = activity.findViewById(android.R.id.content);
        if (rootView == null) {
            rootView = activity.getWindow().getDecorView();
        }
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return this;
    }

    @Override
    public void onGlobalLayout() {
        if (rootView == null) {
            return;
        }
        // Once the activity has been collected, the listener removes itself and clears rootView,
        // so later layout passes return at once.
        if (activityRef.get() == null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            rootView = null;
            return;
        }
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = rootView.getRootView().getHeight();
        // The root has no height before its first layout, and nothing can be measured yet.
        if (screenHeight <= 0) {
            return;
        }
        // Everything below the visible area counts as keyboard. For example, a 2000px root with
        // visible bottom 1200 gives 800, which is more than 2000 / 4 = 500, so the keyboard is
        // open. A 150px navigation bar stays below that limit.
        int keyboardHeight = screenHeight - visible.bottom;
        boolean open = keyboardHeight > screenHeight / 4;
        // While the keyboard stays open, a change in height fires onKeyboardOpened again with the
        // new height. The same height does not.
        if (open && (!keyboardOpen || keyboardHeight != lastKeyboardHeight)) {
            keyboardOpen = true;
            lastKeyboardHeight = keyboardHeight;
            if (callback != null) {
                callback.onKeyboardOpened(keyboardHeight);
            }
        } else if (!open && keyboardOpen) {
            keyboardOpen = false;
            lastKeyboardHeight = 0;
            if (callback != null) {
                callback.onKeyboardClosed();
            }
        }
    }
}
