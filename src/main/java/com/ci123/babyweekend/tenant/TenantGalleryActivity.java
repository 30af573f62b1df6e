/*
 * Shows a store's media in a two-column grid, in one of two modes picked by the launching intent:
 * a paged list of site discoveries (mediaType 0) or a picture/video gallery switched by tabs
 * (mediaType 1). onCreate reads the intent extras, builds the views and the adapter for that mode,
 * then starts the first load. Each network callback fills the list that backs the adapter and then
 * posts a message to the static handler TGH. TGH sets the empty-view status text, notifies the
 * adapters and ends the refresh or load-more animation. The static isRefreshing and page fields
 * carry state from the load methods to that handler.
 */
package com.ci123.babyweekend.tenant;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ci123.babyweekend.ImageShowActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.SwipeBaseActivity;
import com.ci123.babyweekend.smartrefresh.CustomRefreshFooter;
import com.ci123.babyweekend.smartrefresh.CustomRefreshHeader;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.Utils;
import com.ci123.babyweekend.video.VideoPlayer;
import com.google.android.material.tabs.TabLayout;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pull-to-refresh reloads the current mode from scratch, while pull-up paging is only done in
 * site-discovery mode.
 */
public class TenantGalleryActivity extends SwipeBaseActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {

    private static final String TAG = "TenantGalleryActivity";

    private ImageView back;
    private RelativeLayout top;
    /**
     * Handler message codes; arg1 names the list (0 = site discoveries, 1 = gallery) and arg2
     * carries the tab position, which picks the empty-data text.
     */
    private static final int MSG_FAIL = 0;
    private static final int MSG_SUCCESSFUL = 1;
    private static final int MSG_NO_RET = 2;
    private static final int MSG_EMPTY_DATA = 3;

    private int tabPos; //from 0
    /**
     * Tab now selected; the tab listener updates it, and onRefresh and the gallery callbacks read
     * it.
     */
    private int currentPos;
    private int mediaType;  // 0: site discoveries, 1: picture/video gallery
    private List<TenantMedia> tenantMedia = new ArrayList<>();
    private List<SiteDiscovery> siteDiscoveries = new ArrayList<>();
    /**
     * big_url of each picture, in the same order as tenantMedia, handed to the image viewer; video
     * loads leave it empty.
     */
    private ArrayList<String> paths = new ArrayList<>();

    /**
     * Both album ids are -1 when the intent lacks the extra.
     */
    private int albumIdPic;
    private int albumIdVideo;
    private SmartRefreshLayout refreshLayout;
    private TGH tgh;
    /**
     * These are static so the static handler TGH can read them, which also shares them across
     * every instance of this activity. page keeps its value until loadQuickSites(false) resets it
     * to 1, or a failed load-more steps it back.
     */
    private static boolean isRefreshing;
    private static int page = 1;
    private String storeId;
    private String from = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenant_gallery);
        resolveData();
        initView();
        prepareShowcase();
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        //使刘海屏沉浸时正常显示
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(@NonNull NotchProperty notchProperty) {
                if (notchProperty.isNotchEnable()) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) top
                            .getLayoutParams();
                    // Pushes the top bar below the notch by adding the notch height plus 20 px to
                    // the existing margin, e.g. margin 0 and notch 80 gives 100.
                    layoutParams.topMargin = layoutParams.topMargin + notchProperty.getNotchHeight() + 20;
                    top.setLayoutParams(layoutParams);
                }
            }
        }, -1, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int statusHeight, boolean navigationBarIsMin, int navigationHeight) {
                // Saved for onWindowFocusChanged, which may use it as the list's bottom margin.
                navBarHeight = navigationHeight;
            }
        });
    }

    private int navBarHeight;

    private LinearLayout.LayoutParams bottomParams;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only on notched devices with a visible navigation bar does the list get a bottom margin
        // equal to that bar's height; bottomParams is set in initView during onCreate, before
        // focus arrives.
        if (ImmersiveHelper.hasNotch(this) && NavigationBarHelper.isNavBarShow(this)) {
            bottomParams.bottomMargin = navBarHeight;
            refreshLayout.setLayoutParams(bottomParams);
        }
    }


    private void resolveData() {
        Intent i = getIntent();
        tabPos = i.getIntExtra("key_tenant_gallery_tab_pos", 0);
        currentPos = tabPos;
        // A value of -1 (extra missing) matches neither mode, so no adapter is attached and
        // nothing loads.
        mediaType = i.getIntExtra("key_tenant_gallery_media_type", -1);
        albumIdPic = i.getIntExtra("key_tenant_album_id_pic", -1);
        albumIdVideo = i.getIntExtra("key_tenant_album_id_video", -1);
        storeId = i.getStringExtra("store_id");
        // from may be null; loadData checks for that before comparing.
        from = i.getStringExtra("from");
    }


    private void initView() {
        top = findViewById(R.id.top);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        TextView title = findViewById(R.id.title_discover_site);
        TabLayout tabLayout = findViewById(R.id.gallery_tab);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabLayout.getLayoutParams();
        if (mediaType == 0) {
            title.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);
        } else if (mediaType == 1) {
            title.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
        }

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setRefreshHeader(new CustomRefreshHeader(this));
        refreshLayout.setRefreshFooter(new CustomRefreshFooter(this));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        RecyclerView bottom = findViewById(R.id.bottom);
        // The handler is made before any adapter and is given only the adapter of the current
        // mode, so the other adapter field stays null and handleMessage skips it.
        tgh = new TGH(bottom);
        tgh.setRefreshLayout(refreshLayout);

        // The cast requires the refresh layout's parent to be a LinearLayout.
        bottomParams = (LinearLayout.LayoutParams) refreshLayout.getLayoutParams();
        bottom.setLayoutManager(new GridLayoutManager(this, 2));
        ItemSpaceDecoration decoration = new ItemSpaceDecoration(DensityUtils.dp2px(this, 15));

        if (mediaType == 0) {
            SiteDiscoveryAdapter siteDiscoveryAdapter = new SiteDiscoveryAdapter(siteDiscoveries, this);
            tgh.setSiteDiscoveryAdapter(siteDiscoveryAdapter);
            siteDiscoveryAdapter.setEmptyView(makeEmptyView());
            siteDiscoveryAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // siteDiscoveries is the same list the adapter shows, so the clicked position
                    // indexes it directly.
                    SiteDiscovery discovery = siteDiscoveries.get(position);
                    if (discovery != null) {
                        Intent i = new Intent(TenantGalleryActivity.this, MyBoxActivity.class);
                        i.putExtra("url", discovery.getUrl());
                        startActivity(i);
                        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                }
            });

            bottom.setAdapter(siteDiscoveryAdapter);
        } else if (mediaType == 1) {
            TenantGalleryAdapter adapter = new TenantGalleryAdapter(tenantMedia, this);
            tgh.setGalleryAdapter(adapter);
            adapter.setEnableLoadMore(false);
            adapter.setEmptyView(makeEmptyView());
            adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    TenantMedia media = tenantMedia.get(position);
                    Log.e(TAG, "media: " + (media != null ? media.toString() : "null"));
                    Intent intent = new Intent();
                    if (media != null) {
                        // isPicOrVideo is true for pictures, since pictures are built with true in
                        // loadData. Each load holds one media type only, so for pictures position
                        // lines up with the same index in paths.
                        if (media.isPicOrVideo()) {
                            intent.setClass(TenantGalleryActivity.this, ImageShowActivity.class);
                            intent.putExtra("position", position);
                            intent.putStringArrayListExtra("pathList", paths);
                            intent.putExtra("type", 4);
                        } else {
                            intent.setClass(TenantGalleryActivity.this, VideoPlayer.class);
                            intent.putExtra("key_video_source", media.getSrc());
                            intent.putExtra("key_video_thumb", media.getThumb());
                            intent.putExtra("key_video_width", media.getWidth());
                            intent.putExtra("key_video_height", media.getHeight());
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                }
            });
            bottom.setAdapter(adapter);
        }

        tabLayout.addOnTabSelectedListener(new TabSelectedListenerImpl() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                // Tab 0 loads pictures from the picture album; any other tab loads videos from the
                // video album.
                int pos = tab.getPosition();
                currentPos = pos;
                if (pos == 0) {
                    loadData(0, albumIdPic);
                } else {
                    loadData(1, albumIdVideo);
                }
            }

        });

        // Selecting the tab from the intent can fire the listener above, which loads that tab's
        // media.
        TabLayout.Tab tab = tabLayout.getTabAt(tabPos);
        if (tab != null) {
            tab.select();
        }

    }

    private void prepareShowcase() {
        if (mediaType == 0) {
            loadQuickSites(false);
        } else if (mediaType == 1) {
            // The first gallery load uses the tab from the intent: 0 loads pictures with
            // albumIdPic, anything else loads videos with albumIdVideo.
            loadData(tabPos, tabPos == 0 ? albumIdPic : albumIdVideo);
        }
    }

    /**
     * @param type 1视频  0图片
     */
    private void loadData(int type, int albumId) {
        // Coming from a store page, album_id is sent as 0 and the type is shifted by one (0
        // becomes 1, 1 becomes 2); otherwise the album id and type are sent as given. Example: a
        // video tab opened from a store sends album_id=0&type=2.
        String url = "";
        if (from != null && from.equals("store")) {
            url = "http://www.weekend-outings.example/ios/weekend/store_pic_v2.php?album_id=" + 0 + "&store_id=" + storeId + "&type=" + (type == 0 ? 1 : 2);
        } else {
            url = "http://www.weekend-outings.example/ios/weekend/store_pic_v2.php?album_id=" + albumId + "&store_id=" + storeId + "&type=" + type;
        }
        // A final copy, so the anonymous callback can tell which JSON key to read.
        final int myType = type;

        // Set so the handler calls finishRefresh once this load's message arrives, whatever the
        // outcome.
        isRefreshing = true;

        Log.e(TAG, url);
        Log.e(TAG, " type " + myType);
        OkGo.<String>get(url).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONObject ret = Utils.strToObject(s);
                // Both lists are emptied before parsing, so a bad or failed reply still leaves an
                // empty grid after the handler notifies.
                paths.clear();
                tenantMedia.clear();
                Message msg = null;
                if (ret != null) {
                    if (ret.optInt("ret") == 1) {
                        LogUtils.d(TAG, " data " + ret);

                        JSONArray data = ret.optJSONArray("data");
                        if (data != null && data.length() > 0) {
                            int len = data.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject one = data.optJSONObject(i);
                                // Picture loads read the "pic" object of each element and video
                                // loads read "video"; elements without it are skipped, so a
                                // non-empty array can still end in MSG_EMPTY_DATA.
                                if (myType == 0) {
                                    JSONObject pic = one.optJSONObject("pic");
                                    if (pic != null) {
                                        TenantMedia media = new TenantMedia(pic, true);
                                        paths.add(pic.optString("big_url"));
                                        tenantMedia.add(media);
                                    }
                                } else if (myType == 1) {
                                    JSONObject video = one.optJSONObject("video");
                                    if (video != null) {
                                        TenantMedia media = new TenantMedia(video, false);
                                        tenantMedia.add(media);
                                    }
                                }
                            }

                            if (tenantMedia.size() == 0) {
                                msg = tgh.obtainMessage(MSG_EMPTY_DATA);
                                msg.arg1 = 1;
                                // arg2 is the tab selected when the reply arrives, which picks the
                                // no-pictures or no-videos text.
                                msg.arg2 = currentPos;
                            } else {
                                msg = tgh.obtainMessage(MSG_SUCCESSFUL);
                                msg.arg1 = 1;
                                msg.arg2 = currentPos;
                            }
                        } else {//empty
                            msg = tgh.obtainMessage(MSG_EMPTY_DATA);
                            msg.arg1 = 1;
                            msg.arg2 = currentPos;
                        }
                    } else {//ret err
                        msg = tgh.obtainMessage(MSG_NO_RET);
                        msg.arg1 = 1;
                        msg.arg2 = currentPos;
                    }
                } else {//fail
                    msg = tgh.obtainMessage(MSG_FAIL);
                    msg.arg1 = 1;
                    msg.arg2 = currentPos;
                }
                // Every branch above assigns msg, so it is non-null here.
                msg.sendToTarget();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                Message msg = tgh.obtainMessage(MSG_FAIL);
                msg.arg1 = 1;
                msg.arg2 = currentPos;
                msg.sendToTarget();
            }

        });
    }

    private void loadQuickSites(final boolean load) {

        // Load-more moves to the next page and appends, leaving isRefreshing false so the handler
        // ends load-more rather than refresh. A refresh empties the list and notifies at once so
        // the grid clears, then restarts from page 1.
        if (load) {
            page++;
            isRefreshing = false;
        } else {
            siteDiscoveries.clear();
            tgh.siteDiscoveryAdapter.notifyDataSetChanged();
            page = 1;
            isRefreshing = true;
        }

        // Query values added by AppUtils.getCommonParams are appended after the page.
        String url = "http://www.weekend-outings.example/ios/weekend/store_diaries.php?store_id=" + storeId + "&page=" + page
                + AppUtils.getCommonParams(this);

        Log.e(TAG, "quick sites url -> " + url);

        OkGo.<String>get(url).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONObject ret = Utils.strToObject(s);
                Message msg = null;
                if (ret != null) {
                    if (ret.optInt("ret") == 1) {
                        JSONArray data = ret.optJSONArray("data");
                        if (data != null && data.length() > 0) {

                            // Results are appended to the entries already loaded, so pages build
                            // up. An empty page sends MSG_EMPTY_DATA with arg2 left at 0, so the
                            // no-pictures text is set.
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject one = data.optJSONObject(i);
                                SiteDiscovery siteDiscovery = new SiteDiscovery(one);
                                siteDiscoveries.add(siteDiscovery);
                            }

                            msg = tgh.obtainMessage(MSG_SUCCESSFUL);
                            msg.arg1 = 0;
                        } else {//empty
                            msg = tgh.obtainMessage(MSG_EMPTY_DATA);
                            msg.arg1 = 0;
                        }
                    } else {//ret err
                        msg = tgh.obtainMessage(MSG_NO_RET);
                        msg.arg1 = 0;
                    }
                } else {//fail
                    msg = tgh.obtainMessage(MSG_FAIL);
                    msg.arg1 = 0;
                }
                msg.sendToTarget();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A failed load-more steps page back so the next pull asks for the same page
                // again; e.g. page 3 fails and returns to 2. It also ends the load-more animation
                // here.
                if (load) {
                    page--;
                    refreshLayout.finishLoadMore();
                }
                Message msg = tgh.obtainMessage(MSG_FAIL);
                msg.arg1 = 0;
                msg.sendToTarget();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The click is matched by view id, and only the back button is handled.
        if (v.getId() == back.getId()) {
            onBackPressed();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout layout) {
        if (mediaType == 0) {
            loadQuickSites(false);
        } else if (mediaType == 1) {
            loadData(currentPos, currentPos == 0 ? albumIdPic : albumIdVideo);
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout layout) {
        // Gallery results arrive in one response, so in gallery mode load-more ends at once
        // without a request.
        if (mediaType == 0) {
            loadQuickSites(true);
        } else if (mediaType == 1) {
            layout.finishLoadMore();
        }
    }

    /**
     * Builds the empty view as a centred vertical layout: a 90x100 dp image at index 0 and a text
     * view at index 1. TGH finds the text by index 1, so the order of the addView calls matters.
     * The text starts blank and TGH fills it.
     */
    private View makeEmptyView() {

        LinearLayout frameLayout = new LinearLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;

        frameLayout.setGravity(Gravity.CENTER);
        frameLayout.setLayoutParams(params);
        frameLayout.setOrientation(LinearLayout.VERTICAL);

        ImageView empty = new ImageView(this);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        p.width = DensityUtils.dp2px(this, 90);
        p.height = DensityUtils.dp2px(this, 100);
        p.gravity = Gravity.CENTER_HORIZONTAL;
        empty.setLayoutParams(p);
        empty.setImageResource(R.drawable.empty_view_img);

        TextView textView = new TextView(this);
        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        p2.topMargin = DensityUtils.dp2px(this, 8);
        p2.gravity = Gravity.CENTER_HORIZONTAL;
        textView.setTextSize(16);
        textView.setLayoutParams(p2);
        textView.setTextColor(getResources().getColor(R.color.app_secondary));

        frameLayout.addView(empty);
        frameLayout.addView(textView);

        return frameLayout;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is set after super.onBackPressed so it applies as the activity
        // finishes.
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);

    }


    /**
     * Built with no looper argument during onCreate, so it runs on the main thread. The network
     * callbacks only post messages to it, and it does all view updates for both lists.
     */
    private static class TGH extends Handler {

        RecyclerView recyclerView;

        TenantGalleryAdapter galleryAdapter;

        SiteDiscoveryAdapter siteDiscoveryAdapter;

        SmartRefreshLayout refreshLayout;

        TGH(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        void setGalleryAdapter(TenantGalleryAdapter adapter) {
            this.galleryAdapter = adapter;
        }

        void setSiteDiscoveryAdapter(SiteDiscoveryAdapter adapter) {
            this.siteDiscoveryAdapter = adapter;
        }

        void setRefreshLayout(SmartRefreshLayout layout) {
            this.refreshLayout = layout;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // arg1: 0 = site discoveries, 1 = gallery; the empty view's text child shows the status
            TextView tv = null;
            // The empty view is read through the adapter's container: child 0 is the layout from
            // makeEmptyView and its child 1 is the status text. arg1 0 expects the site-discovery
            // adapter to be set, and arg1 1 the gallery adapter.
            if (msg.arg1 == 0) {
                tv = (TextView) ((LinearLayout) ((ViewGroup)siteDiscoveryAdapter.getEmptyView()).getChildAt(0)).getChildAt(1);
            } else {
                tv = (TextView) ((LinearLayout) ((ViewGroup)galleryAdapter.getEmptyView()).getChildAt(0)).getChildAt(1);
            }

            // Only failure and empty-data cases change the text. On success the text stays as it
            // was.
            switch (msg.what) {
                case MSG_EMPTY_DATA:
                    // Tab 0 gets the no-pictures text ("暂无图片") and tab 1 the no-videos text
                    // ("暂无视频").
                    if (msg.arg2 == 0) {
                        //暂无图片
                        tv.setText("暂无图片");
                    } else if (msg.arg2 == 1) {
                        //暂无视频
                        tv.setText("暂无视频");
                    }
                    break;
                case MSG_FAIL:
                    tv.setText("服务器出错");
                    break;
                case MSG_NO_RET:
                    tv.setText("服务器无返回值");
                    break;
                case MSG_SUCCESSFUL:
                default:
                    break;
            }

            if (galleryAdapter != null) {
                galleryAdapter.notifyDataSetChanged();
            }

            if (siteDiscoveryAdapter != null) {
                siteDiscoveryAdapter.notifyDataSetChanged();
                // page above 1 means a load-more has run, so its animation ends after 400 ms;
                // after a refresh page is 1 and this is skipped.
                if (refreshLayout != null && page > 1) {
                    refreshLayout.finishLoadMore(400);
                }
            }

            // The flag is cleared once the refresh ends, so a later load-more message does not
            // finish a refresh again.
            if (refreshLayout != null && isRefreshing) {
                refreshLayout.finishRefresh();
                isRefreshing = false;
            }
        }

    }

}
