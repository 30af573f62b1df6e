/*
 * Searches stores for an activity and category and returns the chosen one to the caller. initViews
 * binds a RecyclerView to dataList through StoreSearchListAdapter, reads the act id and cate from
 * the intent, and fetches once without a keyword; every edit of the keyword box fetches again.
 * getData builds the query URL, and on a ret of 1 initData replaces dataList and refreshes the
 * adapter. A row tap fills selectData and areaStr, then goBack sets result 1 with the store fields
 * and calls onBackPressed. Scrolling, or touching the content area, hides the keyboard.
 */
package com.ci123.babyweekend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ci123.babyweekend.adapter.StoreSearchListAdapter;
import com.ci123.babyweekend.interfaces.OnRecyclerItemClick;
import com.ci123.babyweekend.newbase.NBaseActivity;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.KeyBoardUtils;
import com.ci123.babyweekend.util.Utils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreSearchList extends NBaseActivity implements OnRecyclerItemClick,View.OnClickListener,View.OnTouchListener {
    private  Activity activity;
    /**
     * Shared by reference with the adapter, so it is changed in place and never reassigned.
     */
    private List<JSONObject> dataList = new ArrayList<>();
    private RecyclerView recyclerView;
    private StoreSearchListAdapter adapter;
    private ImageView back;
    private JSONObject selectData;
    /**
     * Stays empty until a row is picked, so its initial value serves as the empty keyword for the
     * first fetch.
     */
    private String areaStr = "";
    private RelativeLayout top;
    private View bottomView;
    private EditText keyword;
    private String actId;
    private String cate;

    private static final String TAG = "StoreSearchList";
    private int navBarHeight;
    private LinearLayout.LayoutParams bottomParams;
    private LinearLayout.LayoutParams recyclerParams;

    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty property) {
                if (property.isNotchEnable()) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) top.getLayoutParams();
                    // Sets the top margin to the notch height plus 20, replacing any earlier value
                    // rather than adding to it.
                    layoutParams.topMargin = property.getNotchHeight() + 20;
                    top.setLayoutParams(layoutParams);
                }
            }
        }, -1, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int flags, boolean oldValue, int height) {
                navBarHeight = height;
            }
        });

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bottom spacer grows to the navigation bar height only when a notch and a visible bar
        // are both present; navBarHeight is 0 until the optimize callback has run.
        if (NavigationBarHelper.isNavBarShow(this) && ImmersiveHelper.hasNotch(this)) {
            bottomParams.bottomMargin = navBarHeight;
            bottomView.setLayoutParams(bottomParams);
        }

    }

    @Override
    protected void initViews() {
        activity = this;
        top = (RelativeLayout) findViewById(R.id.top);
        bottomView = findViewById(R.id.bottom_view);
        bottomParams = (LinearLayout.LayoutParams) bottomView.getLayoutParams();
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        adapter = new StoreSearchListAdapter(activity, this, dataList);
        recyclerView = findViewById(R.id.search_list);
        recyclerParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        actId = getIntent().getStringExtra("key_act_id");
        cate=getIntent().getStringExtra("cate_id");
        // areaStr is still empty at this point, so the first request carries no keyword parameter.
        getData(actId, cate, areaStr);

        keyword = findViewById(R.id.keyword);


        keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text is trimmed, so whitespace-only input counts as empty and fetches the
                // unfiltered list.
                String text = s.toString().trim();

                // Sends a request on every edit; each response that comes back with ret 1 replaces
                // the list.
                getData(actId, cate, text);
            }
        });

        // Touches on the content root pass through onTouch, which returns false so the touch is
        // not consumed.
        findViewById(android.R.id.content).setOnTouchListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The start of any drag or fling hides the keyboard; settling back to idle does
                // not.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    dismissEditText();
                }
            }
        });
    }

    private void getData(String actId, String cate, String key) {
        StringBuilder sb = new StringBuilder("http://www.app-host.example/ios/weekend/store_filter_v38.php");
        boolean aid = !TextUtils.isEmpty(actId);
        boolean c = !TextUtils.isEmpty(cate);
        boolean k = !TextUtils.isEmpty(key);



        // Each parameter is added only when non-empty; the first one present gets "?" and later
        // ones get "&". With act_id "5", no cate and keyword "a b", this gives
        // "...?act_id=5&keyword=a%20b".
        sb.append(aid ? "?act_id=" : "").append(aid ? actId : "");
        sb.append(aid ? c ? "&" : "" : c ? "?" : "").append(c ? "cate=" : "").append(c ? cate : "");
        sb.append((aid || c) ? k ? "&" : "" : k ? "?" : "").append(k ? "keyword=" : "").append(k ? Uri.encode(key) : "");
        // The common parameters always come last, joined with "?" when none of the three were
        // added and with "&" otherwise.
        sb.append(!(aid || c || k) ? "?" : "&").append(AppUtils.getCommonParams(activity));


        String url = sb.toString();

        Log.e(TAG, "搜索=" + url);

        // The request is tagged with this activity. Only the success callback is handled, so a
        // failed request leaves the list as it was.
        OkGo.<String>get(url).tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        JSONObject jsonObject = Utils.strToObject(s);

                        if (jsonObject != null) {
                            // Only ret 1 updates the list; any other value, or a body for which
                            // Utils.strToObject returns null, is ignored.
                            if (jsonObject.optInt("ret") == 1) {
                                JSONArray jsonArray = jsonObject.optJSONArray("data");
                                initData(jsonArray);
                            }
                        }
                    }


                });
    }

    private void initData(JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }

        // Cleared and refilled in place so the adapter's reference stays valid; an empty array
        // leaves the list empty.
        dataList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            dataList.add(jsonObject);
        }
        adapter.notifyDataSetChanged();

        // Posted so the check runs after the adapter change has been laid out. If the content is
        // taller than the view, for example a range of 1800 against a height of 1200, the bottom
        // margin becomes navBarHeight; otherwise it is reset to 0.
        recyclerView.post(() -> {
            if (recyclerView.getHeight() < recyclerView.computeVerticalScrollRange()) {
                Log.e(TAG, "recyclerView is scrollable.");
                recyclerParams.bottomMargin = navBarHeight;
            } else {
                Log.e(TAG, "recyclerView is not scrollable.");
                recyclerParams.bottomMargin = 0;
            }
            recyclerView.setLayoutParams(recyclerParams);
        });


    }

    @Override
    protected int getContentId() {
        return R.layout.activity_store_search_list;
    }

    public void onItemClick(View view, int pos) {
        // pos indexes dataList directly, so it must match the adapter's current contents.
        selectData = dataList.get(pos);

        // The area comes from the row's displayed location text, not from the JSON.
        TextView addressTV = (TextView) view.findViewById(R.id.location);
        areaStr = addressTV.getText().toString();
        goBack(1);
    }

    private void goBack(int code) {
        // Only code 1 sets a result, carrying the full JSON plus id, name, area and pic; any other
        // code backs out without setting a result.
        if (code == 1) {
            Intent intent = new Intent();
            intent.putExtra("key_store_search_ret", selectData.toString());
            intent.putExtra("id", selectData.optInt("id"));
            intent.putExtra("name", selectData.optString("name"));
            intent.putExtra("area", areaStr);
            intent.putExtra("pic", selectData.optString("pic"));

            setResult(1, intent);
        }
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            goBack(0);
        }
    }

    private void dismissEditText() {
        // Hides the soft keyboard and also clears focus so the cursor disappears.
        KeyBoardUtils.closeKeyBoard(this, keyword);
        keyword.clearFocus();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Any touched view other than the keyword box hides the keyboard.
        if (view.getId() != keyword.getId()) {
            dismissEditText();
        }
        return false;
    }
}
