/*
 * Shows short or long toasts through one Toast that is built lazily from the application context,
 * so the cached instance does not hold an Activity. Each call resets the duration and text on that
 * shared instance before showing it.
 */
package com.ci123.babyweekend.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
  
  private static Toast toast;
  private ToastUtils() {
    
  }
  
  @SuppressLint("ShowToast")
  private static void getInstance(Context context) {
    if(null == toast) {
      toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
    }
  }

  public static void showToast(Context context, String text) {
    getInstance(context);
    toast.setDuration(Toast.LENGTH_SHORT);
    toast.setText(text);
    toast.show();
  }
  
  /**
   * A flag of true selects LENGTH_LONG, and false selects LENGTH_SHORT.
   */
  public static void showToast(Context context, String text, boolean flag) {
    getInstance(context);
    if(flag) {
      toast.setDuration(Toast.LENGTH_LONG);
    } else {
      toast.setDuration(Toast.LENGTH_SHORT);
    }
    toast.setText(text);
    toast.show();
  }
}
