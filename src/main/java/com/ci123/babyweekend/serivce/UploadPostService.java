/*
 * Uploads a post in the background and reports its progress by broadcasting the post title and a
 * status code to the UploadPostReceiver action. A start that comes from the "mypostlist" screen
 * only re-broadcasts the last status kept in uploadType. Any other start reads the URL, image
 * paths and params, broadcasts "1", and then posts through HttpUtils. The response handler passes
 * the parsed JSON, or null, to the private sendBroadcast, which picks the final status, shows a
 * toast, and clears the saved draft on success.
 */
package com.ci123.babyweekend.serivce;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.ci123.babyweekend.model.SerializableMap;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 后台上传帖子
 */
public class UploadPostService extends Service {

    /**
     * Holds the last status across starts of this service instance, so "mypostlist" can query it;
     * it starts at "4", the value left after a success.
     */
    private String uploadType = "4";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can restart a service with a null intent, and this check skips that case.
        if (intent != null && intent.getExtras() != null) {
            if ("mypostlist".equals(intent.getStringExtra("from")))//我的话题列表进入
            {
                Intent in = new Intent("com.ci123.babyweekend.UploadPostReceiver");
                in.putExtra("pub_title", SPUtils.getString(this, "pub_title", ""));//话题标题
                in.putExtra("type", uploadType);//类型
                sendBroadcast(in);//发送广播

            } else {
                // The else branch needs the "params" extra to hold a SerializableMap, because its
                // map is read without a null check.
                String url = intent.getStringExtra("requestURL");
                ArrayList<String> pathList = intent.getStringArrayListExtra("path_list");  //图片路径
                SerializableMap serializableMap = (SerializableMap) intent.getSerializableExtra("params");
                Map<String, String> params = serializableMap.getMap(); //参数

                Intent in = new Intent("com.ci123.babyweekend.UploadPostReceiver");
                in.putExtra("pub_title", SPUtils.getString(this, "pub_title", ""));//话题标题
                uploadType = "1";
                in.putExtra("type", uploadType);//类型 1:正在上传
                sendBroadcast(in);//发送广播

                // 发送帖子
                HttpUtils.getInstance(this).doAsyncPost(url, params, pathList, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // Without the cast on a JSONObject argument, these calls resolve to the
                        // private overload and not to Context.sendBroadcast(Intent).
                        sendBroadcast(response);//发送广播

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        sendBroadcast(errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        // A plain text body is not JSON; it takes the network-failure branch.
                        sendBroadcast((JSONObject) null);
                    }
                });
            }
        }
        // The base Service decides the restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 根据上传结果发送广播
     *
     * @param jo 服务器返回的数据，网络失败时为null
     */
    private void sendBroadcast(JSONObject jo) {
        Intent in = new Intent("com.ci123.babyweekend.UploadPostReceiver");
        in.putExtra("pub_title", SPUtils.getString(this, "pub_title", ""));//话题标题
        String broadType = "2";  //广播类型
        if (jo == null) {
            broadType = "2";  //广播类型 失败
            uploadType = broadType;
            ToastUtils.showToast(this, "网络不稳定，发送失败！");

        } else {
            JSONObject data = jo.optJSONObject("data");
            int id = data != null ? data.optInt("id") : 0;
            // Success is judged only by data.id being positive; a missing "data" object counts as
            // id 0, which is a failure.
            if (0 < id) {      //上传成功
                // Example: the response {"data":{"id":57}} sets uploadType to "4" but broadcasts
                // type "3" with post_id "57", so a later "mypostlist" query sees "4".
                broadType = "4"; // 上传成功
                uploadType = broadType;
                Toast.makeText(this, "上传成功", Toast.LENGTH_SHORT).show();
                in.putExtra("post_id", String.valueOf(id));

                // Clears the saved draft images, title and content so the publish screen opens
                // empty after a successful post.
                SPUtils.saveSelectedImags(this, "post_publish_selected_images", new ArrayList<>());
                SPUtils.putString(this, "pub_title", "");
                SPUtils.putString(this, "pub_content", "");
                // This stores the current time in epoch milliseconds as a decimal string.
                SPUtils.putString(this, "last_action", new Date(System.currentTimeMillis()).getTime() + "");
                broadType = "3";  //成功
            } else {        //上传失败
                broadType = "2";// 上传失败
                uploadType = broadType;
                // Example: the response {"msg_id":3} shows the case-3 toast and broadcasts type
                // "2"; any unlisted code falls to default.
                int msgId = jo.optInt("msg_id");
                switch (msgId) {
                    case 1:
                        ToastUtils.showToast(this, "发布失败，数据异常");
                        break;
                    case 2:
                        ToastUtils.showToast(this, "发布失败，重复提交");
                        break;
                    case 3:
                        ToastUtils.showToast(this, "发布失败，您已被禁言");
                        break;
                    case 4:
                        ToastUtils.showToast(this, "发布失败,内容中含有敏感词");
                        break;
                    case 5:
                        ToastUtils.showToast(this, "发布失败,请稍后重试5");
                        break;
                    case 6:
                        ToastUtils.showToast(this, "发布失败,请稍后重试6");
                        break;
                    case 17:
                        ToastUtils.showToast(this, "发布失败,请稍后重试17");
                        break;
                    default:
                        ToastUtils.showToast(this, "发布失败,请稍后重试");
                        break;
                }
            }
        }
        in.putExtra("type", broadType);//类型 2:发送失败 3:发送成功
        sendBroadcast(in);//发送广播
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // The service is start-only; binding returns no interface.
        return null;
    }
}
