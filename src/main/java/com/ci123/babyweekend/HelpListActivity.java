/*
 * Help-post list with two tabs that loads pages of posts from a server into an XListView.
 * Selecting a tab through changeTop sets type to 2 or 3, resets page to 1 and calls getData.
 * getData fetches the JSON list for the user, type and page with OkGo, then replaces dataList (on
 * page 1) or extends it before notifying the adapter. Pull-to-refresh restarts at page 1, and
 * load-more requests the next page. initViews picks the starting tab from the intent's type extra
 * by simulating a tab click, and that click triggers the first fetch.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.babyweekend.adapter.HelpListAdapter;
import com.ci123.babyweekend.newbase.NBaseActivity;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpListActivity extends NBaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private Activity activity;

    private RelativeLayout top;
    private ImageView backBtn;
    private LinearLayout.LayoutParams bottomParams;
    private int navBarHeight;
    private XListView listView;
    private HelpListAdapter adapter;
    /**
     * The same list object is passed to HelpListAdapter. getData mutates it in place and then
     * calls notifyDataSetChanged.
     */
    private List<HelpListModel> dataList = new ArrayList<>();
    /**
     * 1-based page number sent to the server. The value 1 also means the response replaces rows
     * instead of appending them.
     */
    private int page = 1;
    /**
     * List type sent to the server: 2 for the first tab and 3 for the second. It is read from the
     * intent first and then set by changeTop.
     */
    private int type = 3;

    private LinearLayout topBox;
    private TextView topTitle1;
    private TextView topTitle2;
    private View topLine1;
    private View topLine2;
    private List<TextView> titleList = new ArrayList<>();
    private List<View> lineList = new ArrayList<>();
    /**
     * Starts at 3, which matches neither tab index 0 nor 1, so the first changeTop call from
     * initViews never takes the early return and always loads data.
     */
    private int curTop = 3;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                if (notchProperty.isNotchEnable()) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) top.getLayoutParams();
                    // Sets the top margin rather than adding to it. A notch height of 80 gives a
                    // margin of 100.
                    params.topMargin = notchProperty.getNotchHeight() + 20;
                    top.setLayoutParams(params);
                }
            }
        }, ConstantsUtils.APP_TOOL_BAR_COLOR, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int statusBarHeight, boolean hasNot, int navBarHeight) {
                HelpListActivity.this.navBarHeight = navBarHeight;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The list gets a bottom margin equal to navBarHeight only on devices that have a notch
        // and a visible navigation bar.
        if (ImmersiveHelper.hasNotch(this) && NavigationBarHelper.isNavBarShow(this)) {
            bottomParams.bottomMargin = navBarHeight;
            listView.setLayoutParams(bottomParams);
        }
    }

    @Override
    protected void initViews() {
        activity = this;

        top = findViewById(R.id.top);
        backBtn = findViewById(R.id.back);
        listView = findViewById(R.id.listview);
        // The cast requires the list's parent to be a LinearLayout. These params are changed in
        // place in onWindowFocusChanged.
        bottomParams = (LinearLayout.LayoutParams) listView.getLayoutParams();

        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);

        adapter = new HelpListAdapter(this, dataList);
        listView.setAdapter(adapter);

        backBtn.setOnClickListener(this);

        // A missing extra gives 3, which opens the second tab. Any other value opens the first
        // tab, whose changeTop sets type to 2, so an extra of 5 ends up requesting type 2.
        type = getIntent().getIntExtra("type", 3);

        topBox = findViewById(R.id.top_box);
        topTitle1 = findViewById(R.id.top_title_1);
        topTitle2 = findViewById(R.id.top_title_2);
        topLine1 = findViewById(R.id.top_line_1);
        topLine2 = findViewById(R.id.top_line_2);

        titleList.add(topTitle1);
        titleList.add(topTitle2);

        lineList.add(topLine1);
        lineList.add(topLine2);

        topTitle1.setOnClickListener(this);
        topTitle2.setOnClickListener(this);

        if (type == 3) {
            // performClick goes through onClick to changeTop, which styles the tab, sets type and
            // starts the first fetch.
            topTitle2.performClick();
        } else {
            topTitle1.performClick();
        }
    }

    private void changeTop(int newTop) {
        // Tapping the tab that is already selected neither restyles nor refetches.
        if (newTop == curTop) return;
        for (int i = 0; i < 2; i++) {
            TextView tv = titleList.get(i);
            View v = lineList.get(i);
            if (newTop == i) {
                tv.setTextColor(Color.parseColor("#ff5000"));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                v.setVisibility(View.VISIBLE);
                // The selected tab sets type: the first gives 2 and the second 3, the values that
                // select them.
                type = i + 2;
            } else {
                tv.setTextColor(Color.parseColor("#000000"));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                v.setVisibility(View.INVISIBLE);
            }
        }
        curTop = newTop;
        // page returns to 1 so getData replaces the previous tab's rows instead of appending to
        // them.
        page = 1;
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.top_title_1:
                changeTop(0);
                break;
            case R.id.top_title_2:
                changeTop(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // Incremented before fetching. Because page is then above 1, the response appends to the
        // existing rows.
        page++;
        getData();
    }

    private void getData() {
        // Example request for user 42, first tab, page 1: user_id=42&type=2&page=1. A missing user
        // id is sent as 0. tag(this) groups the request under this activity for OkGo's
        // cancel-by-tag.
        OkGo.get("http://www.parenting-app.example/ios/weekend/ask_recommend.php?" +
                "user_id=" + SPUtils.getString(activity, "user_id", "0") +
                "&type=" + type +
                "&page=" + page).tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        // Runs first, so the refresh and load indicators stop on any successful
                        // HTTP response, even when ret is not 1 and nothing is added.
                        stopLoad();
                        JSONObject data = Utils.strToObject(body);
                        if (data != null && data.optInt("ret") == 1) {
                            JSONArray array = data.optJSONArray("data");
                            // page is read when the response arrives, and a value of 1 clears the
                            // old rows before the new ones are added.
                            if (page == 1) {
                                dataList.clear();
                            }
                            // Maps each JSON object to a model: act_name becomes title, reply_num
                            // becomes num and pic becomes img. optInt and optString yield 0 or an
                            // empty string for missing keys.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.optJSONObject(i);
                                HelpListModel model = new HelpListModel();
                                model.setId(obj.optInt("id"));
                                model.setTitle(obj.optString("act_name"));
                                model.setContent(obj.optString("content"));
                                model.setNum(obj.optInt("reply_num"));
                                model.setDated(obj.optString("dated"));
                                model.setImg(obj.optString("pic"));
                                dataList.add(model);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private void stopLoad() {
        // Stops both indicators because the caller cannot tell which gesture started the request.
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_help_list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking. onPageStart here pairs with onPageEnd in onPause under the same
        // canonical class name.
        MobclickAgent.onPageStart(this.getClass().getCanonicalName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    /**
     * One row of the help list, filled by getData from a JSON object and read by HelpListAdapter.
     * It is an inner class, so each instance holds a reference to the activity.
     */
    public class HelpListModel {
        private int id;
        private String title;
        private String content;
        private String dated;
        private String img;
        private int num;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getDated() {
            return dated;
        }

        public void setDated(String dated) {
            this.dated = dated;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }
}
