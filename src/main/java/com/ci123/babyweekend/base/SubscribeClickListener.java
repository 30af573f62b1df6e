/*
 * Handles the booking button in the dialog built by bookCourse. A non-empty phone number triggers
 * an asynchronous POST with the user id, course id, store id, appointment type, phone and app
 * version, and the reply goes to SubscribeResponseHandler. An empty phone field does nothing.
 */
package com.ci123.babyweekend.base;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.CommonUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the bridge (for its activity), the phone field, the store id and the dialog, so the
 * response handler can reach them.
 */
class SubscribeClickListener implements View.OnClickListener {

  final BaseJavaScriptInterface owner;
  final EditText etMobile;
  final String storeId;
  final Dialog dialog;

  SubscribeClickListener(BaseJavaScriptInterface bjsi, EditText et, String si, Dialog dialog) {
    owner = bjsi;
    etMobile = et;
    storeId = si;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    String mobile = etMobile.getText().toString();
    if (!TextUtils.isEmpty(mobile)) {

      LogUtils.d("storesubscribev46","BaseJavaScriptInterface");

      Map<String,String> params = new HashMap<String,String>();
      params.put("user_id",SPUtils.getString(owner.activity,"user_id","0"));
      // The casts hold because bookCourse creates this listener only when the bridge's activity is
      // a MyBoxActivity. courseId and appointmentSource are read at click time, not when the
      // dialog was built.
      params.put("course_id",((MyBoxActivity)(owner.activity)).courseId);
      params.put("store_id",storeId);
      params.put("type", CommonUtils.resolveAppointmentType(((MyBoxActivity)owner.activity).appointmentSource));
      params.put("tel",mobile);
      params.put("version",AppUtils.getIntVersionName(owner.activity));
      params.put("mobile","105");

      // No files are attached. The handler keeps this listener to reach the activity and the
      // dialog.
      HttpUtils.getInstance(owner.activity).doAsyncPost("http://www.family-weekend.example/ios/weekend/store_subscribe_v46.php", params, new ArrayList<>(), new SubscribeResponseHandler(this));
    }
  }

}
