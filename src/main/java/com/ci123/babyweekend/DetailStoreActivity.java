/*
 * Shows the stores of one activity. The store count and activity id come from the intent, and the
 * list header shows the count. Store rows are read from a locally saved JSON array, named after
 * the activity id, on an IO thread and handed to the adapter on the main thread. Window callbacks
 * move the top bar below a notch and lift the list above a visible navigation bar. Both the back
 * button and system back close the screen with a slide-out animation.
 */
package com.ci123.babyweekend;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.babyweekend.adapter.DetailActivityStoreAdapter;
import com.ci123.babyweekend.async.RxObserverImpl;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.FileUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.jerryjin.kit.statusBar.OnOptimizeCallback;
import com.umeng.analytics.MobclickAgent;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailStoreActivity extends SwipeBaseActivity implements View.OnClickListener {

    /**
     * Formats the store count; for example, 3 gives "3家门店".
     */
    private static final String PATTERN = "%d家门店";

    private TextView tvHead;
    private ImageView back;
    private XListView xListView;
    private RelativeLayout top;
    private LinearLayout.LayoutParams bottomParams;

    private DetailActivityStoreAdapter adapter;

    /**
     * Set by the optimize callback in onAttachedToWindow; it is 0 until then, so an earlier focus
     * change would apply a zero margin.
     */
    private int navBarHeight;

    private int storeNum;
    private String actId;
    /**
     * The observer clears and refills this list instead of replacing it, so the reference passed
     * to the adapter in initViews is never swapped out.
     */
    private List<JSONObject> storeObjects = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_store);
        initArgs();
        initViews();
        initData();
    }

    private void initArgs() {
        Intent intent = getIntent();
        storeNum = intent.getIntExtra("key_store_num", 0);
        actId = intent.getStringExtra("key_act_id");
        // A missing or zero count closes the screen, but onCreate still goes on into initViews and
        // initData, because finish does not return early.
        if (storeNum == 0) {
            finish();
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        ImmersiveHelper.optimize(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                if (notchProperty.isNotchEnable()) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) top.getLayoutParams();
                    // Pushes the top bar 20 px below the notch; for example, a notch height of 80
                    // gives a top margin of 100.
                    params.topMargin = notchProperty.getNotchHeight() + 20;
                    top.setLayoutParams(params);
                }
            }
        }, -1, new OnOptimizeCallback() {
            @Override
            public void onOptimized(int systemUiFlags, boolean hasNotch, int navigationBarHeight) {
                navBarHeight = navigationBarHeight;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applies only when the device has a notch and the navigation bar is shown. It reuses the
        // list's own LayoutParams object captured in initViews.
        if (ImmersiveHelper.hasNotch(this) && NavigationBarHelper.isNavBarShow(this)) {
            bottomParams.bottomMargin = navBarHeight;
            xListView.setLayoutParams(bottomParams);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getCanonicalName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    private void initViews() {
        top = findViewById(R.id.top);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        xListView = findViewById(R.id.list_view);
        // Inflated against the list with attachToRoot false, so the header gets its layout params
        // but is added only through addHeaderView.
        final View head = LayoutInflater.from(this).inflate(R.layout.item_store_head, xListView, false);
        tvHead = head.findViewById(R.id.text_info);
        xListView.addHeaderView(head);
        bottomParams = (LinearLayout.LayoutParams) xListView.getLayoutParams();
        adapter = new DetailActivityStoreAdapter(this, storeObjects);
        xListView.setAdapter(adapter);
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
    }

    private void initData() {
        tvHead.setText(String.format(Locale.getDefault(), PATTERN, storeNum));
        // subscribeOn moves the file read to an IO thread, and observeOn delivers onNext on the
        // main thread, where the observer updates views.
        jsonArrayObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(jsonArrayObserver);
    }

    /**
     * Built as a field initializer, but actId is read only when subscribe runs, which is after
     * initArgs has set it. It emits one value and never completes.
     */
    private Observable<JSONArray> jsonArrayObservable = Observable.create(new ObservableOnSubscribe<JSONArray>() {
        @Override
        public void subscribe(ObservableEmitter<JSONArray> e) throws Exception {
            // The name joins a fixed prefix with the id, so actId "12" reads "detail_store_act_12"
            // and a null id reads "detail_store_act_null".
            e.onNext(FileUtils.readJsonArrayData(DetailStoreActivity.this, "detail_store_act_" + actId));
        }
    });

    private RxObserverImpl<JSONArray> jsonArrayObserver = new RxObserverImpl<JSONArray>() {
        @Override
        public void onNext(JSONArray array) {
            storeObjects.clear();
            // A null or empty array leaves the list empty but still notifies the adapter.
            // optJSONObject can add null for elements that are not objects.
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    storeObjects.add(array.optJSONObject(i));
                }
            }
            adapter.notifyDataSetChanged();
            // Refresh and load-more state is ended here after each delivery, even though both
            // features were turned off in initViews.
            xListView.stopRefresh();
            xListView.stopLoadMore();
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == back.getId()) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // The transition set right after finish applies to this closing, sliding the screen out to
        // the right.
        finish();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }
}
