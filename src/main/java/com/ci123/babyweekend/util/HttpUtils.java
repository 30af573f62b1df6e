/*
 * Sends HTTP requests through one shared instance. Each request carries cookies from a
 * PersistentCookieStore and a user agent made of a fixed prefix plus the "save_agent" preference.
 * doAsyncPost puts its arguments into fields and starts a MyTask. The task copies them, builds the
 * client on the main thread and then, off the main thread, adds form fields and either one marked
 * video or a set of compressed, rotation-corrected images before posting through AsyncHttpClient.
 * The synchronous helpers block on a DefaultHttpClient and return the JSON body. getRoot gives the
 * folder for the video thumbnail file.
 */
package com.ci123.babyweekend.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtils {
    /**
     * Created lazily by getInstance. Every caller shares this one instance and its fields.
     */
    private static HttpUtils httpUtils = null;
    /**
     * Taken from the first getInstance call only. Later Context arguments are ignored, and all
     * requests use this one for cookies and preferences.
     */
    private static Context context;
    /**
     * These four fields pass the doAsyncPost arguments to the MyTask created right after they are
     * set.
     */
    private String url;
    private Map<String, String> map;
    private List<String> pathList;
    private JsonHttpResponseHandler jsonHttpResponseHandler;
    private HttpUtils() {
        map = new HashMap<>();
        pathList = new ArrayList<>();
    }
    /**
     * The unsynchronized check skips locking once the instance exists. The second check inside the
     * lock stops two threads that both saw null from building two instances.
     */
    public static HttpUtils getInstance(Context con) {
        if (httpUtils == null) {
            synchronized (HttpUtils.class) {
                if (httpUtils == null) {
                    context = con;
                    httpUtils = new HttpUtils();
                }
            }
        }
        return httpUtils;
    }

    /**
     *
     * @param url
     * 路径
     * @param map
     * 参数
     * @param pathList
     * 图片或视频路径
     * @param jsonHttpResponseHandler
     * 回调
     */
    public void doAsyncPost(String url, Map<String, String> map, List<String> pathList, JsonHttpResponseHandler jsonHttpResponseHandler) {
        this.url = url;
        // Shared fields, copied by the task when it is created, so a later call does not change
        // what an earlier task sends. pathList must not be null.
        this.map = map;
        this.pathList = pathList;
        this.jsonHttpResponseHandler = jsonHttpResponseHandler;
        // AsyncTask.execute must be called on the main thread, which makes doAsyncPost a
        // main-thread call.
        new MyTask().execute();
    }

    /**
     *
     * @param url
     * 路径
     * @param jsonHttpResponseHandler
     * 回调
     */
    public void doAsyncGet(String url, JsonHttpResponseHandler jsonHttpResponseHandler) {
        // A fresh client is built each call, but the persistent cookie store means earlier session
        // cookies go out again. The GET is asynchronous, and a null handler means nothing is sent.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(myCookieStore);
        String agent = SPUtils.getString(context, "save_agent", "android");
        // If "save_agent" was never saved, the agent is the fixed prefix, a space and "android".
        String userAgent = "babyweekend " + agent;
        client.setUserAgent(userAgent);
        if (jsonHttpResponseHandler != null) {
            client.get(url, jsonHttpResponseHandler);
        }
    }

    /**
     *
     * @param url
     * 路径
     * @return
     * 请求结果
     */
    public JSONObject doSyncGet(String url) {
        // Blocks the calling thread until the server answers, so it must not run on the main
        // thread. It returns the parsed body only for status 200. Other statuses, network failures
        // or a non-object body give null, and the exception is swallowed silently.
        try {
            PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
            AbstractHttpClient httpClient = new DefaultHttpClient();
            httpClient.setCookieStore(myCookieStore);
            String agent = SPUtils.getString(context, "save_agent", "android");
            String userAgent = "babyweekend " + agent;
            httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);

            HttpResponse response = httpClient.execute(new HttpGet(url));
            if (response.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(result);
                return jsonObject;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     *
     * @param url
     * 路径
     * @param list
     * 参数
     * @return
     * 请求结果
     */
    public JSONObject doSyncPost(String url, List<? extends NameValuePair> list) {

        // Behaves like doSyncGet with a POST whose body is list as a UTF-8 URL-encoded form. For
        // example, (a,1) and (b,"x y") give a=1&b=x+y. Exceptions are printed, then null is
        // returned.
        try {
            PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
            AbstractHttpClient httpClient = new DefaultHttpClient();
            httpClient.setCookieStore(myCookieStore);
            String agent = SPUtils.getString(context, "save_agent", "android");
            String userAgent = "babyweekend " + agent;
            httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);

            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, HTTP.UTF_8);
            org.apache.http.client.methods.HttpPost httpPost = new org.apache.http.client.methods.HttpPost(url);
            httpPost.setEntity(entity);
            HttpResponse response = httpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(result);
                return jsonObject;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each task has its own client and RequestParams. byteArrayInputStream ends up holding only
     * the most recently built image stream.
     */
    private class MyTask extends AsyncTask<Void, Void, Void> {
        private final String url = HttpUtils.this.url;
        private final Map<String, String> map = HttpUtils.this.map;
        private final List<String> pathList = HttpUtils.this.pathList;
        private final JsonHttpResponseHandler jsonHttpResponseHandler = HttpUtils.this.jsonHttpResponseHandler;
        AsyncHttpClient client = null;
        RequestParams requestParams = null;
        ByteArrayInputStream byteArrayInputStream = null;
        /**
         * Runs on the main thread before doInBackground, so client and requestParams exist when
         * the background step uses them.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
            requestParams = new RequestParams();
            client = new AsyncHttpClient();
            client.setCookieStore(myCookieStore);
            String agent = SPUtils.getString(context, "save_agent", "android");
            String userAgent = "babyweekend " + agent;
            client.setUserAgent(userAgent);
        }
        @Override
        protected Void doInBackground(Void... voids) {
            // Every map entry becomes a text form field. A null or empty map contributes nothing.
            if (map != null && map.isEmpty() == false) {
                Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    requestParams.put(entry.getKey(), entry.getValue());
                }
            }
            int count = pathList.size();
            int index = 0;
            // A video is sent only when the list holds exactly one entry containing
            // "video=upload=". In any other case every entry is treated as an image path, marker
            // or not.
            if (pathList.size() == 1 && pathList.get(0).contains("video=upload=")) {
                // The part after "=upload=" is the file path, e.g. "video=upload=/sdcard/a.mp4"
                // gives "/sdcard/a.mp4".
                String videoPath = pathList.get(0).split("=upload=")[1];
                LogUtils.d("doInBackground", "videoPath-->" + videoPath);
                try {
                    // 获取视频相关信息
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(videoPath);
                    // prepare loads the file's metadata synchronously. If it fails with
                    // IOException, no video, size fields or thumbnail are added, but the form
                    // fields are still posted.
                    mediaPlayer.prepare();
                    File file = new File(videoPath);

                    int videoWidth = mediaPlayer.getVideoWidth();
                    int videoHeight = mediaPlayer.getVideoHeight();
                    // Milliseconds become whole seconds: 61,900 gives 61. filesize divides as
                    // integers before the float conversion, so 5,000,000 bytes gives 4882 KB, then
                    // 4 MB, sent as 4.0.
                    int filetime = mediaPlayer.getDuration() / 1000;
                    float filesize = (file.length() / 1024) / 1024;

                    requestParams.put("filevideo", file, "video/mp4");
                    requestParams.put("video_width", videoWidth);
                    requestParams.put("video_height", videoHeight);
                    requestParams.put("filetime", filetime);
                    requestParams.put("filesize", filesize);

                    // 获取视频预览图
                    Bitmap bitmap = null;
                    // The MINI_KIND frame is saved as a quality-100 JPEG to cache.jpg under
                    // getRoot(). The "fileimage" part is built separately from
                    // ImageUtils.getBitmapByte bytes, not read back from that file.
                    bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                    if (bitmap != null) {
                        File cacheImage = new File(getRoot() + "/cache.jpg");
                        FileOutputStream out = new FileOutputStream(cacheImage);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        byte[] bitmapByte = ImageUtils.getBitmapByte(bitmap);
                        byteArrayInputStream = new ByteArrayInputStream(bitmapByte);
                        requestParams.put("fileimage", byteArrayInputStream, "cache.jpg", "image/jpg");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // An empty list skips this loop, so only the form fields are posted.
                if (count != 0) {
                    for (int i = 0; i < count; i++) {
                        byteArrayInputStream = null;
                        String path = pathList.get(i);
                        // File name after the last slash: "/storage/DCIM/b.png" gives "b.png". A
                        // path with no slash is kept whole.
                        String fileName = path.substring(path.lastIndexOf("/") + 1);
                        //压缩
                        Bitmap bitmap = ImageUtils.getimage(path);
                        if (bitmap != null) {
                            // getByteCount()/1024/1024 is whole megabytes, so a 12,000,000-byte
                            // bitmap logs as 11.
                            LogUtils.i("图片压缩", "压缩前图片的大小3" + bitmap.getByteCount() / 1024 / 1024 + "M宽度为" + bitmap.getWidth() + "高度为" + bitmap.getHeight());
                        }

                        // ImageUtils.getimage returns null for a path it cannot decode, and that
                        // entry adds no part.
                        if (bitmap != null) {
                            int degree = ImageUtils.readPictureDegree(path);
                            LogUtils.d("图片压缩", "degree-->" + degree);
                            if (degree != 0) {//旋转
                                // The rotated copy takes over and the source is recycled straight
                                // away, so the old reference must not be drawn again.
                                Bitmap bitmap1 = ImageUtils.rotaingImageView(degree, bitmap);
                                bitmap.recycle();
                                bitmap = bitmap1;
                            }
                            LogUtils.i("图片压缩", "压缩后图片的大小4" + bitmap.getByteCount() / 1024 / 1024 + "M宽度为" + bitmap.getWidth() + "高度为" + bitmap.getHeight());

                            byte[] bitmapByte = ImageUtils.getBitmapByte(bitmap);
                            byteArrayInputStream = new ByteArrayInputStream(bitmapByte);
                            // index grows only for decoded images, so names stay consecutive: with
                            // paths A, B, C where B fails, A is pic0 and C is pic1.
                            requestParams.put("pic" + index, byteArrayInputStream, fileName);
                            index++;
                        }
                    }
                }
            }

            // A null handler means no request, even though every file was read and encoded.
            // client.post returns at once, and the upload continues after this task ends.
            if (jsonHttpResponseHandler != null) {
                client.post(url, requestParams, jsonHttpResponseHandler);
            }
            return null;
        }
        /**
         * Runs on the main thread after doInBackground and closes only the last stream kept in the
         * field. Closing a ByteArrayInputStream does not discard its bytes.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                    byteArrayInputStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    /**
     * Uses the app-specific external "video_compress" directory when it exists.
     * getExternalFilesDir returns null when shared storage is unavailable, and a fixed path on the
     * external storage mount is used instead.
     */
    private String getRoot() {
        File externalFilesDir = context.getExternalFilesDir("video_compress");
        String root;
        if (externalFilesDir != null && externalFilesDir.exists() && externalFilesDir.isDirectory())
            root = externalFilesDir.getPath();
        else
            root = "/mnt/sdcard/Android/data/com.ci123.babyweekend/files/video_compress";
        return root;
    }
}
