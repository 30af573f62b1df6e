/* Stand-in for Alipay's PayTask (com.alipay.sdk.app; billing). There is no Alipay app or payment
   server here, so every payment ends unpaid: pay() answers the result string the SDK gives when the
   user cancels (resultStatus 6001). A test that needs a paid order sets the next answer itself with
   setNextResultForTest, which the app never calls. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** What the SDK answers when the user leaves the payment without paying. */
    static final String RESULT_CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";

    private static String nextResult;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Blocks until the payment ends, as the real one does, and returns its result string. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        // orderInfo and isShowPayLoading are ignored and nothing is shown, unlike Alipay's
        // PayTask, which opens the payment for that order.
        synchronized (PayTask.class) {
            String result = nextResult;
            nextResult = null;
            return result != null ? result : RESULT_CANCELLED;
        }
    }

    /**
     * For tests only: the result string the next pay() returns (once), e.g.
     * "resultStatus={9000};memo={};result={...}". null goes back to unpaid.
     */
    public static void setNextResultForTest(String result) {
        synchronized (PayTask.class) {
            nextResult = result;
        }
    }
}
