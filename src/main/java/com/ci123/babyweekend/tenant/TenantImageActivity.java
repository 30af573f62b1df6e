/*
 * Shows a merchant album as a grid of image or video thumbnails fetched from the server for the
 * album id passed in the starting intent. onCreate calls initView, which reads the "title", "type"
 * and "id" extras and starts an asynchronous JSON request. Its success callback appends Media
 * items to dataList, the same list the adapter holds, and then tells the adapter to refresh. The
 * window callbacks adjust margins around the notch and the navigation bar: onAttachedToWindow
 * records a height that onWindowFocusChanged later applies. Tapping a cell opens the image viewer
 * with every image URL, or the video player for that one video.
 */
package com.ci123.babyweekend.tenant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.ImageShowActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.SwipeBaseActivity;
import com.ci123.babyweekend.VideoViewActivity;
import com.ci123.babyweekend.localmedia.Media;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家相册
 */
public class TenantImageActivity extends SwipeBaseActivity implements View.OnClickListener {

    private TextView tvTitle;

    private RecyclerView recyclerView;
    private GridView gridView;
    /**
     * Built over dataList itself, so items appended to dataList show up once notifyDataSetChanged
     * is called.
     */
    private MediaAdapter adapter;
    private Activity activity;
    private String id;
    //title
    private String title;
    /**
     * Written by the optimize callback in onAttachedToWindow and read in onWindowFocusChanged; it
     * stays 0 until that callback fires.
     */
    private int navBarHeight;
    private RelativeLayout top;
    /**
     * The RecyclerView's own layout params, captured in initView so onWindowFocusChanged can
     * change its bottom margin in place.
     */
    private LinearLayout.LayoutParams bottomParams;
    /**
     * 0 loads images from each entry's "pic" object, 1 loads videos from "video"; any other value
     * leaves the grid empty.
     */
    private int type = 0;


    /**
     * Image URLs in response order, handed whole to the image viewer; only the type 0 branch fills
     * it.
     */
    private ArrayList<String> paths;

    private ArrayList<Media> dataList = new ArrayList<Media>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenant_image);
        // Must follow setContentView, because initView looks up views in the inflated layout.
        initView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty property) {
                if (property.isNotchEnable()) {
                    // The cast requires the top bar's parent to be a LinearLayout; with a notch 80
                    // px high the margin becomes 100 px.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) top.getLayoutParams();
                    layoutParams.topMargin = property.getNotchHeight() + 20;
                    top.setLayoutParams(layoutParams);
                }
            }
        }, ConstantsUtils.APP_TOOL_BAR_COLOR, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int vendor, boolean hasNotch, int notchHeight) {
                // This value later becomes the RecyclerView's bottom margin in
                // onWindowFocusChanged.
                navBarHeight = notchHeight;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 当窗口获取到焦点的时候，检查当前设备是否有虚拟导航栏
        if (ImmersiveHelper.hasNotch(this) && NavigationBarHelper.isNavBarShow(this)) {
            bottomParams.bottomMargin = navBarHeight;
            recyclerView.setLayoutParams(bottomParams);
        }
    }

    private void initView() {
        paths = new ArrayList<String>();
        activity = this;

        recyclerView = (RecyclerView) findViewById(R.id.recycler_media);
        bottomParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        // Three columns when the screen is wider than 1000 px and two otherwise, so 1080 px gives
        // 3 and 720 px gives 2.
        recyclerView.setLayoutManager(new GridLayoutManager(this, DeviceUtils.getScreenWidth(activity) > 1000 ? 3 : 2));
        top = (RelativeLayout) findViewById(R.id.top);
        findViewById(R.id.back).setOnClickListener(this);
        adapter = new MediaAdapter(dataList);
        recyclerView.setAdapter(adapter);
        //文字
        tvTitle = (TextView) findViewById(R.id.text_title);
        title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        } else {
            // Fallback title used when the extra is missing or empty.
            tvTitle.setText("商家相册");
        }
        type = getIntent().getIntExtra("type", 0);
        id = getIntent().getStringExtra("id");
        Log.e("ALBUM", "id: " + id);
        final String url = "http://www.family-outing.example/ios/weekend/store_pic.php?album_id=" + id;
        // The response is handled later on the callback; only a successful reply parsed as a
        // JSONObject is processed here.
        HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response == null) return;
                LogUtils.e("ALBUM", response.toString());
                // Only ret == 1 is handled; any other value leaves the grid empty.
                int ret = response.optInt("ret");
                if (ret == 1) {
                    JSONArray array = response.optJSONArray("data");
                    if (array != null && array.length() > 0) {
                        JSONObject obj;
                        int len = array.length();
                        if (type == 0) {
                            for (int i = 0; i < len; i++) {
                                obj = array.optJSONObject(i);
                                if (obj != null) {
                                    JSONObject jsonObject = obj.optJSONObject("pic");
                                    // The same URL goes into both dataList and paths in the same
                                    // step, so a cell's position indexes the matching entry in
                                    // paths.
                                    Media media = new Media(jsonObject.optString("big_url"), Media.TYPE_IMAGE);
                                    paths.add(jsonObject.optString("big_url"));
                                    dataList.add(media);
                                }
                            }
                        } else if (type == 1) {
                            for (int i = 0; i < len; i++) {
                                obj = array.optJSONObject(i);
                                if (obj != null) {
                                    JSONObject jsonObject = obj.optJSONObject("video");
                                    // "time", "width" and "height" are read as strings and parsed,
                                    // so a non-numeric value throws NumberFormatException inside
                                    // the callback.
                                    Media media = new Media(jsonObject.optString("pic"),jsonObject.optString("url"),Media.TYPE_VIDEO,Long.parseLong(jsonObject.optString("time")),false,Integer.parseInt(jsonObject.optString("width")),Integer.parseInt(jsonObject.optString("height")));
                                    dataList.add(media);
                                }
                            }
                        }
                        // Called once after every item has been appended, and only when the array
                        // is non-empty.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // 返回
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The transition is overridden after super so that the closing activity uses the slide-out
        // animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }

    class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {
        private DisplayImageOptions options;
        private List<Media> mediaList;
        private LayoutInflater inflater;

        public MediaAdapter(List<Media> list) {
            this.mediaList = list;
            inflater = LayoutInflater.from(activity);
            options = ImageUtils.getOptions(R.drawable.head_default);

        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.cell_media, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MediaAdapter.ViewHolder holder, int position) {
            // Reads the activity's dataList, which is the same list stored in mediaList.
            holder.onBind(dataList.get(position));
        }

        @Override
        public int getItemCount() {
            return mediaList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            RCImageView thumbnail;
            TextView tv;
            ImageView play;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
            }

            /**
             * Finds the child views on every bind, hides the count label, and shows the play icon
             * only for videos.
             */
            void onBind(Media value) {
                Media item = value;
                thumbnail = itemView.findViewById(R.id.cell_thumbnail);
                tv = itemView.findViewById(R.id.text_num_more);
                play = itemView.findViewById(R.id.play_button);
                tv.setVisibility(View.GONE);
                if (item.getType() == Media.TYPE_IMAGE) {
                    play.setVisibility(View.GONE);
                } else if (item.getType() == Media.TYPE_VIDEO) {
                    play.setVisibility(View.VISIBLE);
                }
                // A video shows its cover picture and an image shows its own URL, with the default
                // drawable shown while loading.
                Glide.with(getApplicationContext()).load(item.getType() == Media.TYPE_VIDEO ? item.getPic(): item.getPath()).apply(new RequestOptions().placeholder(R.drawable.head_default)).into(thumbnail);
                // Square cell side for three columns: if dp2px gives 126 px for 42 dp on a 1080 px
                // screen, each side is (1080 - 126) / 3 = 318 px.
                int width = (DeviceUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 42)) / 3;
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) thumbnail.getLayoutParams();
                params.width = width;
                params.height = width;
                params.topMargin = DensityUtils.dp2px(activity, 10);
                // The play icon is half the thumbnail's side and centred over it.
                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) play.getLayoutParams();
                params1.width = width / 2;
                params1.height = width / 2;
                params1.topMargin = DensityUtils.dp2px(activity, 10);
                params1.gravity = Gravity.CENTER;
                // 7 dp on each side of three cells adds up to the 42 dp subtracted from the width
                // above.
                params.leftMargin = DensityUtils.dp2px(activity, 7);
                params.rightMargin = DensityUtils.dp2px(activity, 7);

                // A new listener is set on every bind so that it captures the item now in this
                // cell.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.getType() == Media.TYPE_IMAGE){
                            Intent intent = new Intent(activity, com.ci123.babyweekend.ImageShowActivity.class);
                            // The adapter position indexes paths, which matches because images are
                            // appended to both lists in the same order.
                            intent.putExtra("position", getAdapterPosition());
                            intent.putStringArrayListExtra("pathList", paths);
                            intent.putExtra("type", 4);
                            startActivity(intent);
                            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        } else if (item.getType() == Media.TYPE_VIDEO) {
                            Intent intent = new Intent(activity, VideoViewActivity.class);
                            // The player gets the stream URL plus the video's width and height.
                            intent.putExtra("url", item.getPath());
                            intent.putExtra("width", item.getVideoWidth());
                            intent.putExtra("height", item.getVideoHeight());
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        }
                    }
                });
            }
        }
    }
}
