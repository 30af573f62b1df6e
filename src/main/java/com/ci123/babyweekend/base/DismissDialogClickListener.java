/*
 * Click listener that closes the given dialog if it is still showing; bookCourse attaches it to
 * the booking dialog's background.
 */
package com.ci123.babyweekend.base;

import android.app.Dialog;
import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {

  final BaseJavaScriptInterface owner;
  final Dialog dialog;

  DismissDialogClickListener(BaseJavaScriptInterface bjsi, Dialog d) {
    owner = bjsi;
    dialog = d;
  }

  @Override
  public void onClick(View v) {
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }
}
