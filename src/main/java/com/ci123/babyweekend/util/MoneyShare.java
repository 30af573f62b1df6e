/*
 * Static relay between the order page and the share screen. setListener stores the page in a
 * static weak reference, and onExit on the shared instance reads it and forwards one call. A later
 * setListener replaces the earlier page, and null clears it.
 */
package com.ci123.babyweekend.util;

import com.ci123.babyweekend.interfaces.IMoneyShare;

import java.lang.ref.WeakReference;

/**
 * Tells the order page that opened the "share for money" screen that the screen was closed
 * (IMoneyShare.onExit). The page registers itself with setListener; it is held weakly, so a
 * finished page is not kept alive and simply gets no call.
 */
public class MoneyShare {

    private static final MoneyShare INSTANCE = new MoneyShare();

    /**
     * The field is static, so every getInstance user sees the same listener.
     */
    private static WeakReference<IMoneyShare> listener;

    private MoneyShare() {
    }

    public static MoneyShare getInstance() {
        return INSTANCE;
    }

    public static void setListener(IMoneyShare moneyShare) {
        listener = moneyShare == null ? null : new WeakReference<>(moneyShare);
    }

    public void onExit() {
        IMoneyShare target = listener == null ? null : listener.get();
        if (target != null) {
            target.onExit();
        }
    }
}
