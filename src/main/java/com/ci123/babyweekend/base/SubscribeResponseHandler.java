/*
 * Processes the booking reply. On ret 1 it reads a URL from data, then either opens it in
 * MyBoxActivity or shows the server's message, and closes the dialog. Other replies and network
 * failures become toasts, and UI work goes through MainHandlerGlobal.
 */
package com.ci123.babyweekend.base;

import android.text.TextUtils;

import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.MainHandlerGlobal;
import com.ci123.babyweekend.util.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class SubscribeResponseHandler extends JsonHttpResponseHandler {

  final SubscribeClickListener clickListener;

  SubscribeResponseHandler(SubscribeClickListener c) {
    clickListener = c;
  }

  @Override
  public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    super.onSuccess(statusCode, headers, response);
    // A null response shows nothing; a ret other than 1 shows the server's msg as a toast.
    if (response != null && response.optInt("ret") == 1) {
      MainHandlerGlobal.retrieve().post(() -> {
        // optString returns text whether data came as a nested object or a string, so it can be
        // parsed again here.
        String data = response.optString("data").toString();
        String url = null;
        try {
          JSONObject json = new JSONObject(data);
          url = json.optString("url");
          String params = AppUtils.getCommonParams(clickListener.owner.activity);
          // Common parameters are added only when the URL lacks "user_id". "x/y" becomes "x/y?"
          // plus them, "x/y?a=1" gets "&" plus them, and "x/y?user_id=5" is left unchanged.
          if (!TextUtils.isEmpty(url) && !url.contains("user_id")) {
            if (url.contains("?")) {
              url = url + "&" + params;
            } else {
              url = url + "?" + params;
            }
          }
          boolean noData = TextUtils.isEmpty(url);
          if (!noData) {
            MyBoxActivity.toMe(clickListener.owner.activity, url);
          } else {
            ToastUtils.showToast(clickListener.owner.activity, response.optString("msg"));
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // This step also runs after a JSONException, so the dialog closes on every ret 1 reply.
        if (clickListener.dialog.isShowing()) {
          clickListener.dialog.dismiss();
        }
      });
    } else if (response != null) {
      MainHandlerGlobal.retrieve().toast(response.optString("msg"));
    }
  }

  /**
   * The library calls one of the two failure overloads depending on how the failed body was read,
   * and each shows its own message.
   */
  @Override
  public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
    super.onFailure(statusCode, headers, throwable, errorResponse);
    MainHandlerGlobal.retrieve().toast("连接网络失败啦~");
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    super.onFailure(statusCode, headers, responseString, throwable);
    MainHandlerGlobal.retrieve().toast("服务器开小差啦~");
  }
}
