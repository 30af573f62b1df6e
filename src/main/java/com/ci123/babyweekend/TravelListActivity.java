/*
 * Shows the user's saved travelers in a pull-to-refresh list. When the "is_ok" extra is 1 it
 * becomes a picker: the user chooses travelers against required adult and child counts, and the
 * picks go back to the caller. The list is first filled from the locally cached "travel_list"
 * array, then refreshed by a background GET whose reply is posted to the main-thread handler,
 * which rewrites the cache. Selection lives in two parallel collections, okList of people ids and
 * travelers of Traveler objects, which the adapter callbacks, deletion and verify all update.
 * Adding or editing goes through TravelAddActivity with request code 101.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.babyweekend.adapter.TravelListAdapterV2;
import com.ci123.babyweekend.interfaces.TravelListListener;
import com.ci123.babyweekend.model.Traveler;
import com.ci123.babyweekend.overrideview.MyDialog;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 正式行程选择出行人页面
 */

public class TravelListActivity extends SwipeBaseActivity implements TravelListListener, XListView.IXListViewListener {

    /**
     * Rows shown by the adapter; the same list instance is handed to the adapter, so clearing,
     * refilling and then notifying is how every reload reaches the screen.
     */
    private List<JSONObject> listData = new ArrayList<>();
    /**
     * Selected people_id strings, replaced in onCreate by the "ok_list" extra; the adapter is
     * given this same list through setOkArray.
     */
    private ArrayList<String> okList = new ArrayList<>();
    /**
     * Required adult count from the intent; together with needBabyNum, 0 means no requirement for
     * that group.
     */
    private int needAdultNum = 0;
    private int needBabyNum = 0;
    /**
     * Compared with 1 when configuring the adapter and the add/edit screen, but with non-zero when
     * blocking the choice of a traveler without an id_card.
     */
    private int idCard = 0; //是否需要身份证信息
    private TravelListAdapterV2 listAdapter;
    private XListView listView;
    private FrameLayout addBtn;
    private ImageView ivBack;
    private TextView tvSure;
    private TextView tvTip;
    private TextView tvTitle;
    /**
     * True in selection mode; it gates the confirm button, the auto-pick, the selection callbacks
     * and the count check in verify.
     */
    private boolean isShowOk = false;
    private boolean checkTraveler;
    private String uid;
    private Activity activity;
    private static final String TAG = "TravelListActivity";

    // 存放选择出行人数据信息
    private ArrayList<Traveler> travelers = new ArrayList<>();
    /**
     * Filled by the ImmersiveHelper callback in onAttachedToWindow and read later in
     * onWindowFocusChanged.
     */
    private int navBarHeight;
    /**
     * Kept so the add button's bottom margin can be reset without fetching the params again.
     */
    private LinearLayout.LayoutParams addBtnParams;
    private RelativeLayout top;

    /**
     * On a notched screen, the top bar grows by notch height plus 20 px and is padded by the same
     * amount, so its content sits below the notch; e.g. a notch of 80 px gives eH = 100.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImmersiveHelper.optimize(this, property -> {
            if (property.isNotchEnable()) {
                LinearLayout.LayoutParams ps = (LinearLayout.LayoutParams) top.getLayoutParams();
                int eH = property.getNotchHeight() + 20;

                ps.height = ps.height + eH;
                top.setLayoutParams(ps);
                top.setPadding(0, eH, 0, 0);

                RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
                // With the added top padding, centring in the parent would push the title down. It
                // is centred horizontally instead, and its top margin centres it inside a 44 dp
                // band.
                rp.removeRule(RelativeLayout.CENTER_IN_PARENT);
                rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rp.topMargin = (DensityUtils.dp2px(activity, 44) - tvTitle.getHeight()) / 2;
                tvTitle.setLayoutParams(rp);
            }
        }, -1, (statusBarHeight, isNavBarAvailable, navBarHeight) -> this.navBarHeight = navBarHeight);
    }

    /**
     * When both a navigation bar and a notch are present, the add button is lifted above the bar
     * by its height plus 20 dp. The margin is assigned rather than added, so repeated focus
     * changes do not stack it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (NavigationBarHelper.isNavBarShow(this) && ImmersiveHelper.hasNotch(this)){
            addBtnParams.bottomMargin = navBarHeight + DensityUtils.dp2px(activity, 20);
            addBtn.setLayoutParams(addBtnParams);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_list);
        activity = this;
        // checkTraveler is read here but not referenced elsewhere in this class.
        checkTraveler = getIntent().getBooleanExtra("key_check_traveler", false);

        top = findViewById(R.id.top);
        tvTitle = findViewById(R.id.text_title);
        String from = getIntent().getStringExtra("from");
        travelers = getIntent().getParcelableArrayListExtra("travelers");
        okList = getIntent().getStringArrayListExtra("ok_list");
        needAdultNum = getIntent().getIntExtra("adult_num", 0);
        needBabyNum = getIntent().getIntExtra("baby_num", 0);
        idCard = getIntent().getIntExtra("id_card", 0);
        // With no stored id, "0" is sent to the server as the user id.
        uid = SPUtils.getString(activity, "user_id", "0");
        tvSure = (TextView) findViewById(R.id.tv_sure_btn);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        addBtn = (FrameLayout) findViewById(R.id.add_btn);
        addBtnParams = (LinearLayout.LayoutParams) addBtn.getLayoutParams();
        ivBack = (ImageView) findViewById(R.id.back);

        int ok = getIntent().getIntExtra("is_ok", 0);
        isShowOk = ok == 1;
        tvSure.setVisibility(isShowOk ? View.VISIBLE : View.GONE);
        listView = (XListView) findViewById(R.id.slv_list);
        LayoutInflater mInflater = LayoutInflater.from(activity);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        // The adapter shares listData and receives the id-card flag and the caller's "from" extra.
        listAdapter = new TravelListAdapterV2(activity, listData, idCard == 1, from);
        listAdapter.setTravelListListener(this);
        listAdapter.setOkArray(isShowOk, okList);
        // tvTip is reassigned to a new TextView used as the list header, so all later tip text
        // goes to this header and not to the tv_tip view found above.
        tvTip = new TextView(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        tvTip.setGravity(Gravity.CENTER);
        tvTip.setPadding(0, DensityUtils.dp2px(this, 15), 0, 0);
        tvTip.setTextColor(Color.parseColor("#ec5343"));
        tvTip.getPaint().setFakeBoldText(true);
        tvTip.setLayoutParams(params);
        // The header is added before setAdapter, the order ListView expects for header views.
        listView.addHeaderView(tvTip);
        listView.setAdapter(listAdapter);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, TravelAddActivity.class);
                if (idCard == 1) {
                    intent.putExtra("needIdCard", true);
                } else {
                    intent.putExtra("needIdCard", false);
                }
                startActivityForResult(intent, 101);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
        ivBack.setOnClickListener(view -> onBackPressed());
        tvSure.setOnClickListener(view -> verify());
        // Cached rows are shown at once if present; loadData still always runs so the list is then
        // replaced with server data.
        JSONArray arr = FileUtils.readJsonArrayData(activity, "travel_list");
        if (arr != null) {
            loadCache(arr);
        } else {
            tvTip.setText("数据加载中...");
        }
        loadData();
    }

    /**
     * Replaces listData with the rows of a cached array and updates the tip from its length;
     * onActivityResult also uses it.
     */
    private void loadCache(JSONArray arr) {
        changeTip(arr.length());
        listData.clear();
        for (int j = 0; j < arr.length(); j++) {
            listData.add(arr.optJSONObject(j));
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * doSyncGet blocks, so it runs on a new thread. The result is posted as message 1 carrying the
     * JSON, or as message 10 when the reply is null.
     */
    private void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String util = "https://www.family-trips.example/ios/weekend/people_list_v13.php";
                // The query carries the app version code, uid and the stored mix_id, which
                // defaults to an empty string.
                String url = util + "?mobile=105&version=" + AppUtils.getIntVersionName(activity) + "&user_id=" + uid + "&mix_id=" + SPUtils.getString(activity, "mix_id", "");
                JSONObject json = HttpUtils.getInstance(activity).doSyncGet(url);
                if (json != null) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = json;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(10);
                }
            }
        }).start();
    }

    /**
     * Runs on the main thread, so every list and tip update from network results happens here and
     * not on the worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    JSONObject json = (JSONObject) msg.obj;
                    // A reply without a "data" array is treated like a failed load by posting
                    // message 10.
                    JSONArray arr = json.optJSONArray("data");
                    if (arr != null) {
                        if (arr.length() > 0) {
                            changeTip(arr.length());
                            // Only a non-empty reply overwrites the cache; an empty one clears the
                            // screen but leaves the old cache.
                            FileUtils.saveJSONArrayData(activity, "travel_list", arr);
                            listData.clear();
                            for (int j = 0; j < arr.length(); j++) {
                                listData.add(arr.optJSONObject(j));
                            }
                            if (isShowOk) {
                                // Auto-pick runs only when the caller preselected nothing and some
                                // count is required. It walks the rows in order, taking the first
                                // needBabyNum with is_baby 1 and the first needAdultNum with
                                // is_baby 0. E.g. needing 1 child and 2 adults from [adult A,
                                // child B, adult C, adult D] picks A, B and C.
                                if (okList.size() == 0 && (needAdultNum > 0 || needBabyNum > 0)) {
                                    int baby = 0;
                                    int adult = 0;
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject object = arr.optJSONObject(i);
                                        if (object.optInt("is_baby") == 1 && needBabyNum > 0 && baby < needBabyNum) {
                                            travelers.add(new Traveler(object,true));
                                            okList.add(object.optString("people_id"));
                                            baby++;
                                        } else if (object.optInt("is_baby") == 0 && needAdultNum > 0 && adult < needAdultNum) {
                                            travelers.add(new Traveler(object,true));
                                            okList.add(object.optString("people_id"));
                                            adult++;
                                        }
                                    }
                                    listAdapter.setOkArray(isShowOk, okList);
                                }
                                listAdapter.notifyDataSetChanged();
                                // In selection mode the header shows the required counts in place
                                // of the total, e.g. 1 child and 2 adults gives "请选择1名儿童和2名成人".
                                if (needAdultNum == 0 && needBabyNum == 0) {
                                    tvTip.setText("请选择");
                                } else if (needAdultNum > 0 && needBabyNum > 0) {
                                    tvTip.setText("请选择" + needBabyNum + "名儿童和" + needAdultNum + "名成人");
                                } else if (needAdultNum > 0 && needBabyNum == 0) {
                                    tvTip.setText("请选择" + needAdultNum + "名成人");
                                } else if (needAdultNum == 0 && needBabyNum > 0) {
                                    tvTip.setText("请选择" + needBabyNum + "名儿童");
                                }
                            } else {
                                listAdapter.notifyDataSetChanged();
                            }
                        } else {
                            listData.clear();
                            if (isShowOk) {
                                if (needAdultNum == 0 && needBabyNum == 0) {
                                    tvTip.setText("请选择");
                                } else if (needAdultNum > 0 && needBabyNum > 0) {
                                    tvTip.setText("请选择" + needBabyNum + "名儿童和" + needAdultNum + "名成人");
                                } else if (needAdultNum > 0 && needBabyNum == 0) {
                                    tvTip.setText("请选择" + needAdultNum + "名成人");
                                } else if (needAdultNum == 0 && needBabyNum > 0) {
                                    tvTip.setText("请选择" + needBabyNum + "名儿童");
                                }
                                listAdapter.notifyDataSetChanged();
                            } else {
                                changeTip(0);
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // Re-posting message 10 shows the empty text. stopRefresh below then runs
                        // once for this message and once for the new one.
                        handler.sendEmptyMessage(10);
                    }
                    break;
                case 10:
                    tvTip.setText("还没有添加出行人");
                    break;
            }
            // Runs after every message, so the pull-to-refresh indicator stops on success, empty
            // and failure alike.
            listView.stopRefresh();
        }
    };

    /**
     * In selection mode the header is blanked; otherwise it shows the count, e.g. size 3 gives
     * "您有3位出行人", and 0 or less gives the empty text.
     */
    private void changeTip(int size) {
        if (isShowOk) {
            tvTip.setText("");
        } else {
            if (size <= 0) {
                tvTip.setText("还没有添加出行人");
            } else {
                tvTip.setText("您有" + size + "位出行人");
            }
        }
    }

    /**
     * The row is removed and the cache rewritten before the server call. The POST's default
     * response handler ignores the outcome, so the list does not wait on the server. position must
     * index listData as the adapter sees it.
     */
    @Override
    public void onDelClick(View view, String id, int position) {
        listData.remove(position);
        if (isShowOk) {
            // Deletion also drops the person from both selection collections, so verify and the
            // returned result no longer include them.
            okList.remove(id);
            removeTravelerByPid(id);
        }
        JSONArray arr = new JSONArray();
        for (int j = 0; j < listData.size(); j++) {
            arr.put(listData.get(j));
        }
        changeTip(arr.length());
        FileUtils.saveJSONArrayData(activity, "travel_list", arr);
        listAdapter.notifyDataSetChanged();
        String url = "https://www.family-trips.example/ios/weekend/del_people.php" + "?mobile=105&version=" + AppUtils.getIntVersionName(activity);
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", uid);
        params.put("people_id", id);
        HttpUtils.getInstance(activity).doAsyncPost(url, params, new ArrayList<>(), new JsonHttpResponseHandler());
    }

    @Override
    public void onEditClick(int position) {
        Intent intent = new Intent(activity, TravelAddActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("position", position);
        if (idCard == 1) {
            intent.putExtra("needIdCard", true);
        } else {
            intent.putExtra("needIdCard", false);
        }
        startActivityForResult(intent, 101);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
    }

    /**
     * The iv_ok tag "on" is read as the row's current state. Unselecting removes the id from
     * okList. Selecting adds it only if the row has an id_card or none is required. Only okList
     * changes here, not travelers.
     */
    @Override
    public void onOkClick(View parentView, String id, int position) {
        if (isShowOk) {
            ImageView iv = (ImageView) parentView.findViewById(R.id.iv_ok);
            Object mark = iv.getTag();
            if ("on".equals(mark)) {
                for (int j = 0; j < okList.size(); j++) {
                    if (id.equals(okList.get(j))) {
                        okList.remove(j);
                    }
                }
            } else {
                if (position < listData.size() && position >= 0) {
                    JSONObject obj = listData.get(position);
                    if (TextUtils.isEmpty(obj.optString("id_card")) && idCard != 0) {
                        ToastUtils.showToast(activity, "该出行人缺少身份证信息，请完善！", true);
                    } else {
                        okList.add(id);
                    }
                }
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSelectTraveler(View parentView, Traveler traveler, int position) {
        // 适配新接口出行人选择
        if (isShowOk) {
            if (position < listData.size() && position >= 0) {
                JSONObject obj = listData.get(position);
                if (TextUtils.isEmpty(obj.optString("id_card")) && idCard != 0) {
                    ToastUtils.showToast(activity, "该出行人缺少身份证信息，请完善！", true);
                } else {
                    String pid = traveler.getPid();
                    boolean isContainsPid = containsPid(pid);
                    if (!isContainsPid) {
                        travelers.add(traveler);
                        okList.add(pid);
                    } else {
                        boolean isChosen = traveler.isChosen();
                        if (!isChosen) {
                            removeTravelerByPid(pid);
                            okList.remove(pid);
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the first Traveler whose pid matches and does nothing when none matches.
     */
    private void removeTravelerByPid(String pid) {
        Traveler traveler = null;
        for (Traveler t : travelers) {
            String pid1 = t.getPid();
            if (pid1.equals(pid)) {
                traveler = t;
                break;
            }
        }

        if (traveler == null) return;
        travelers.remove(traveler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start/end and resume/pause are paired across onResume and onPause for the analytics
        // session.
        MobclickAgent.onPageStart(getClass().getCanonicalName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After an add or edit returns result code 1, the list is rebuilt from the cached array,
        // not refetched.
        if (requestCode == 101 && resultCode == 1) {
            JSONArray arr = FileUtils.readJsonArrayData(activity, "travel_list");
            loadCache(arr);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 是否存在pid
     */
    private boolean containsPid(String pid) {
        // Linear scan by pid over travelers; onSelectTraveler uses it to choose between adding and
        // removing.
        for (Traveler t : travelers) {
            String pid1 = t.getPid();
            if (pid1.equals(pid)) return true;
        }
        return false;
    }

    /**
     * Only selected ids that match a current row are counted. is_baby is compared as the string
     * "1" and anything else counts as an adult. The result is set before the check, so both the
     * ignore path and the normal finish return the same data.
     */
    private void verify() {
        if (isShowOk) {
            int adult = 0;
            int baby = 0;
            for (int j = 0; j < listData.size(); j++) {
                JSONObject o = listData.get(j);
                String id = o.optString("people_id");
                String isBaby = o.optString("is_baby");
                if (okList.contains(id)) {
                    if ("1".equals(isBaby)) {
                        baby += 1;
                    } else {
                        adult += 1;
                    }
                }
            }
            Intent intent = new Intent();
            intent.putStringArrayListExtra("ok_list", okList);
            intent.putParcelableArrayListExtra("travelers", travelers); // 针对新method
            intent.putExtra("res_adult_num", adult);
            intent.putExtra("res_baby_num", baby);
            setResult(1, intent);

            if (needAdultNum > 0 || needBabyNum > 0) {
                // A mismatch opens a dialog, e.g. requiring 2 adults and 1 child but selecting 2
                // adults and no child.
                if (adult != needAdultNum || baby != needBabyNum) {
                    final MyDialog dialog = new MyDialog(activity, R.style.MyDialog);
                    dialog.setMyText("您选择的出行人与要求不符合");
                    dialog.setBtnText("忽略", "继续选");
                    if (needAdultNum == 0 && needBabyNum == 0) {
                        tvTip.setText("请选择");
                    } else if (needAdultNum > 0 && needBabyNum > 0) {
                        tvTip.setText("请选择" + needBabyNum + "名儿童和" + needAdultNum + "名成人");
                    } else if (needAdultNum > 0 && needBabyNum == 0) {
                        tvTip.setText("请选择" + needAdultNum + "名成人");
                    } else if (needAdultNum == 0 && needBabyNum > 0) {
                        tvTip.setText("请选择" + needBabyNum + "名儿童");
                    }
                    dialog.setMyDialogClickListener(new MyDialog.MyDialogClickListener() {
                        @Override
                        public void onClick(View dialogView, TextView tv) {
                            switch (dialogView.getId()) {
                                // Only the dialog_cancle button finishes the screen, keeping the
                                // result already set; this listener takes no action for other
                                // buttons.
                                case R.id.dialog_cancle:
                                    activity.finish();
                                    overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
                                    break;
                            }
                        }
                    });
                    dialog.show();
                    return;
                }
            }
        }
        // Reached when not in selection mode, when no counts are required, or when both counts
        // match.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        activity.finish();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {

    }
}
