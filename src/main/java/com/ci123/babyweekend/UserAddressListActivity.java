/*
 * Shows the user's saved addresses in an XListView backed by dataList, a list of JSONObjects
 * shared with AddressListAdapterV2. The adapter reports row actions through onDelClick,
 * onEditClick and onSelectClick. Pull-to-refresh replaces the list from the server. Adding,
 * editing, deleting and setting the preferred address each change dataList, write it to the
 * "address_list" cache, then notify the adapter. The "from" extra decides the mode: "user_select"
 * and "web_select" return the chosen address to the caller, and any other mode marks the chosen
 * address as preferred.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.babyweekend.adapter.AddressListAdapterV2;
import com.ci123.babyweekend.interfaces.AddressListListener;
import com.ci123.babyweekend.overrideview.MyDialog;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.jerryjin.kit.navigationBar.NavigationBarHelper;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAddressListActivity extends SwipeBaseActivity implements View.OnClickListener, AddressListListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private Activity activity;
    private FrameLayout addBtn;
    private LinearLayout.LayoutParams addBtnParams;
    private XListView listView;

    /**
     * The same list object is handed to the adapter, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private List<JSONObject> dataList = new ArrayList<>();
    private AddressListAdapterV2 adapter;
    private ImageView backBtn;

    private String uid = "0", from;
    /**
     * True only for the two select modes; onItemClick ignores taps when it is false.
     */
    private boolean fromSelect;
    private RelativeLayout top;
    private TextView tvTitle;
    /**
     * Navigation bar height reported by the ImmersiveHelper callback and used in
     * onWindowFocusChanged.
     */
    private int navBarHeight;


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Same notch handling as the edit screen: the header grows by the notch height plus 20 px
        // and the title is centred in the 44dp bar below the padding.
        ImmersiveHelper.optimize(this, property -> {
            if (property.isNotchEnable()) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) top.getLayoutParams();
                int gap = 20;
                int notHeight = property.getNotchHeight() + gap;
                params.height += notHeight;
                top.setLayoutParams(params);
                top.setPadding(0, notHeight, 0, 0);
                RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
                titleParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                titleParams.topMargin = (DensityUtils.dp2px(activity, 44) - tvTitle.getHeight()) / 2;
                tvTitle.setLayoutParams(titleParams);
            }
        }, -1, (bar_left_right, show, barHeight) -> navBarHeight = barHeight);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_address_list);

        initView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (NavigationBarHelper.isNavBarShow(this) && ImmersiveHelper.hasNotch(this)) {
            // With a visible navigation bar on a notched screen, the add button is raised above
            // the bar plus 20dp, e.g. a 126 px bar plus 60 px gives a 186 px bottom margin.
            addBtnParams.bottomMargin = navBarHeight + DensityUtils.dp2px(activity, 20);
            addBtn.setLayoutParams(addBtnParams);
        }
    }

    private void initView() {
        activity = this;
        uid = SPUtils.getString(activity, "user_id", "0");
        from = getIntent().getStringExtra("from");
        // id of the currently selected address
        int id = getIntent().getIntExtra("id", 0);
        top = (RelativeLayout) findViewById(R.id.top);
        tvTitle = (TextView) findViewById(R.id.text_title);
        listView = (XListView) findViewById(R.id.listview);
        backBtn = (ImageView) findViewById(R.id.back);
        addBtn = (FrameLayout) findViewById(R.id.add_btn);
        addBtnParams = (LinearLayout.LayoutParams) addBtn.getLayoutParams();

        listView.setLastUpdateTime("" + System.currentTimeMillis());

        adapter = new AddressListAdapterV2(activity, dataList, from, this);
        adapter.setSelectId(id);

        listView.setXListViewListener(this);

        listView.setAdapter(adapter);
        // Paging is turned off, and onLoadMore does nothing.
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(this);

        backBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);

        // The null check keeps a missing "from" in the non-select mode with the layout's own
        // title.
        if (!TextUtils.isEmpty(from) && (from.equals("user_select") || from.equals("web_select"))) {
            fromSelect = true;
            tvTitle.setText("选择收货地址");
        } else {
            fromSelect = false;
        }

        listView.setHeaderHeight();
    }

    /**
     * A null or empty array leaves the current entries in place. Otherwise the list is cleared and
     * refilled in server order.
     */
    private void updateDataList(JSONArray data) {
        if (data == null || data.length() == 0) {
            return;
        }
        dataList.clear();
        for (int index = 0; index < data.length(); index++) {
            dataList.add(data.optJSONObject(index));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // The request always sends preferred=0 together with the stored user and mix ids.
        String url = "https://www.app.example/ios/weekend/user_address.php?preferred=" + "0" +
                "&user_id=" + uid + "&mix_id=" + SPUtils.getString(activity, "mix_id", "");
        HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null && response.optInt("ret") == 1) {
                    JSONArray data = response.optJSONArray("data");
                    updateDataList(data);
                    // The cache is rewritten only when ret == 1, after the list has been refilled.
                    FileUtils.saveListData(activity, "address_list", dataList);
                }
                // Called on both success and failure so that the refresh header always closes.
                stopLoad();
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                stopLoad();
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    @Override
    public void onLoadMore() {

    }

    private void stopLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // The timestamp is refreshed after every load attempt.
        listView.setLastUpdateTime("" + System.currentTimeMillis());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.add_btn:
                Intent intent = new Intent(activity, UserAddressActivity.class);
                intent.putExtra("from", "add");
                intent.putExtra("position", 0);
                // Request code 1 is what onActivityResult matches on; the "add" value makes the
                // result insert a new row.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                break;
        }
    }

    @Override
    public void onDelClick(int addressId, int position) {
        // Only the confirm button acts. The row is removed and the cache rewritten before the
        // server request is sent, and that request's response is not inspected.
        MyDialog myDialog = new MyDialog(activity, R.style.MyDialog);
        myDialog.setMyText("确定要删除吗？");
        myDialog.setMyDialogClickListener(new MyDialog.MyDialogClickListener() {
            @Override
            public void onClick(View v, TextView message) {
                switch (v.getId()) {
                    case R.id.dialog_ok:
                        dataList.remove(position);
                        FileUtils.saveListData(activity, "address_list", dataList);
                        adapter.notifyDataSetChanged();

                        String url = "https://www.app.example/ios/weekend/del_address.php?id=" + addressId +
                                "&user_id=" + uid + "&mix_id=" + SPUtils.getString(activity, "mix_id", "");
                        HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler());

                        break;
                }
            }
        });
        myDialog.show();
    }

    @Override
    public void onEditClick(int addressId, int position) {
        Intent intent = new Intent(activity, UserAddressActivity.class);
        intent.putExtra("from", "edit");
        intent.putExtra("position", position);
        // The position and the full JSON are sent so the returned record can replace the same
        // index.
        intent.putExtra("data", dataList.get(position).toString());
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
    }

    @Override
    public void onSelectClick(int addressId, int position) {
        // In "user_select" mode the caller gets the id, the region names and street joined with no
        // separators, the recipient and the mobile number, with result code 1.
        if (from.equals("user_select")) {
            adapter.setSelectId(addressId);
            adapter.notifyDataSetChanged();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("id", addressId);
            JSONObject data = dataList.get(position);
            bundle.putString("address", data.optString("p_name") + data.optString("c_name") + data.optString("a_name") +
                    data.optString("s_name") + data.optString("street"));
            bundle.putString("recvname", data.optString("recvname"));
            bundle.putString("mobile", data.optString("mobile"));

            intent.putExtras(bundle);
            setResult(1, intent);
            onBackPressed();
        } else if (from.equals("web_select")) {
            adapter.setSelectId(addressId);
            adapter.notifyDataSetChanged();
            // "web_select" returns the whole record as a JSON string with RESULT_OK.
            String data = dataList.get(position).toString();

            Intent intent = new Intent();
            intent.putExtra("data", data);
            setResult(RESULT_OK, intent);
            onBackPressed();
        } else {
            // In any other mode the server is told the new preferred id. Locally only the tapped
            // row is set to "1" and every other row to "0", then the list is cached and redrawn.
            String url = "https://www.app.example/ios/weekend/preferred_address.php?id=" + addressId +
                    "&user_id=" + uid + "&mix_id=" + SPUtils.getString(activity, "mix_id", "");
            HttpUtils.getInstance(activity).doAsyncGet(url, new JsonHttpResponseHandler());
            LogUtils.d("UserAddressListActivity99", "" + url);
            for (int index = 0; index < dataList.size(); index++) {
                try {
                    if (index == position) {
                        dataList.get(index).put("preferred", "1");
                    } else {
                        dataList.get(index).put("preferred", "0");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            FileUtils.saveListData(activity, "address_list", dataList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 is set by the edit screen only after a successful save, so cancelled edits
        // are ignored.
        if (requestCode == 1 && resultCode == 1 && data != null) {
            JSONObject returnData = null;
            try {
                returnData = new JSONObject(data.getStringExtra("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String from = data.getStringExtra("from");
            int position = data.getIntExtra("position", 0);

            // A new address goes to the top of the list, and an edited one replaces its entry at
            // the position it was opened from.
            if (from.equals("add")) {
                dataList.add(0, returnData);
            } else {
                dataList.remove(position);
                dataList.add(position, returnData);
            }
            FileUtils.saveListData(activity, "address_list", dataList);
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        // No result is set here; the select paths set theirs before calling this.
        finish();
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!fromSelect) {
            return;
        }
        // The row id, not the position, is used as the index into dataList, and ids outside 0 to
        // size - 1 are ignored.
        if (id < 0 || id >= dataList.size()) {
            return;
        }

        onSelectClick(dataList.get((int) id).optInt("id"), (int) id);
    }
}
