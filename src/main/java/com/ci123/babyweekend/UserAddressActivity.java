/*
 * Screen for adding or editing one delivery address. onCreate reads the "from", "position" and
 * optional "data" extras and, in edit mode, fills the form from that JSON. The region is picked in
 * AddressPickerDialogFragment, whose AddressPickMessage arrives over EventBus in citySelectResult
 * and overwrites the four region ids and the label. Saving validates the form and posts it. On
 * success the response data and a result code of 1 are stored, then onBackPressed hands "from",
 * "position" and that data back to the caller. EventBus registration in onCreate is paired with
 * unregistering in onDestroy.
 */
package com.ci123.babyweekend;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ci123.babyweekend.dialogfragment.AddressPickerDialogFragment;
import com.ci123.babyweekend.model.address.AddressPickMessage;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.KeyBoardUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.jerryjin.kit.ImmersiveHelper;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAddressActivity extends SwipeBaseActivity implements View.OnClickListener {

    private TextView rightBtn;
    private ImageView backBtn;
    private TextView title, tv_address_main;

    private EditText et_receive_name, et_phone, et_address_detail;

    private AddressPickerDialogFragment addressPickerDialogFragment;

    /**
     * List positions of the last region pick, sent back to the picker so it reopens at the same
     * selection; all zero until a pick arrives.
     */
    private int provinceLastPos, cityLastPos, countyLastPos, streetLastPos;
    /**
     * Time of the last accepted click, read by the one-second guard in onClick.
     */
    private long clickAt;
    private RelativeLayout top;


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On notched screens the header grows by the notch height plus 20 px and is padded down by
        // the same amount, so a 60 px notch adds 80 px. The title stops being centred in the whole
        // header and is instead centred in the bar area below the padding.
        ImmersiveHelper.optimize(this, property -> {
            if (property.isNotchEnable()) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) top.getLayoutParams();
                int gap = 20;
                int notHeight = property.getNotchHeight() + gap;
                params.height += notHeight;
                top.setLayoutParams(params);
                top.setPadding(0, notHeight, 0, 0);
                RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
                titleParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // Centres the title vertically in a 44dp bar, e.g. 44dp as 132 px with a 60 px
                // title gives a margin of (132 - 60) / 2 = 36 px.
                titleParams.topMargin = (DensityUtils.dp2px(activity, 44) - title.getHeight()) / 2;
                title.setLayoutParams(titleParams);
            }
        }, Color.parseColor("#ffffff"), (location, isShown, barHeight) -> {
        });
    }


    private Activity activity;
    private String spString = "北京-上海-重庆-天津-海外";

    /**
     * Region ids are kept as strings, and "0" means no choice at that level. Saving is refused
     * while pId is "0", and an sId of "0" means no street level.
     */
    private String pId, cId, aId, sId, from, uid;
    private final int INTENT_REQUEST_CODE = 1;

    private ProgressDialog progressDialog;

    private int fromPosition;
    private JSONObject fromData = null;
    /**
     * Sent as "id" on save. "0" is used for a new address, and edit mode replaces it with the
     * existing record's id.
     */
    private String editId = "0";

    /**
     * resData and resCode go out through setResult in onBackPressed. They stay "" and 0 unless a
     * save succeeds, and the list screen handles only result code 1.
     */
    private String resData = "";
    private int resCode = 0;

    public UserAddressActivity() {
        pId = "0";
        cId = "0";
        aId = "0";
        sId = "0";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_address);

        // Needed so citySelectResult receives picker messages; onDestroy unregisters.
        EventBus.getDefault().register(this);


        activity = this;
        top = (RelativeLayout) findViewById(R.id.top);
        uid = SPUtils.getString(activity, "user_id", "0");

        backBtn = (ImageView) findViewById(R.id.back);
        rightBtn = (TextView) findViewById(R.id.right_btn);
        title = (TextView) findViewById(R.id.title);
        et_receive_name = (EditText) findViewById(R.id.et_receive_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_address_detail = (EditText) findViewById(R.id.et_address_detail);

        tv_address_main = (TextView) findViewById(R.id.tv_address_main);


        tv_address_main.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        ((TextView) findViewById(R.id.text_save)).setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        from = getIntent().getStringExtra("from");
        fromPosition = getIntent().getIntExtra("position", 0);

        // The "from" extra is expected to be present. "edit" loads the passed address, and any
        // other value leaves the empty add form.
        if (from.equals("edit")) {
            title.setText("修改地址");
            initData();
        } else {
            title.setText("添加地址");
        }

        // Opens the keyboard on the name field 200 ms after creation instead of at once.
        et_receive_name.postDelayed(() -> KeyBoardUtils.openKeyBoard(activity, et_receive_name), 200);
    }

    /**
     * If the "data" extra is missing or is not valid JSON, the add-mode defaults stay in place:
     * fromData null, editId and all region ids "0".
     */
    private void initData() {
        String data = getIntent().getStringExtra("data");
        if (data == null) {
            return;
        }

        try {
            fromData = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (fromData == null) {
            return;
        }

        editId = fromData.optString("id");
        pId = fromData.optString("p_id");
        cId = fromData.optString("c_id");
        aId = fromData.optString("a_id");
        sId = fromData.optString("s_id");

        et_receive_name.setText(fromData.optString("recvname"));
        // Puts the cursor after the prefilled name.
        et_receive_name.setSelection(fromData.optString("recvname").length());
        et_phone.setText(fromData.optString("mobile"));
        et_address_detail.setText(fromData.optString("street"));

        // Builds the region label from the space-joined names. The street name is left out when
        // s_id parses to 0.
        tv_address_main.setText(fromData.optString("p_name") + " " +
                fromData.optString("c_name") + " " +
                fromData.optString("a_name") + " " +
                (Integer.parseInt(sId) == 0 ? "" : fromData.optString("s_name")));
    }


    /**
     * The checks run in this order, and the first failure shows a toast and returns (focusing its
     * field where it has one): the name must be non-empty, the phone must be exactly 11
     * characters, a province must be chosen, and the detail address must be non-empty. A request
     * is sent only when all of them pass.
     */
    private void checkAndSendAddressMessage() {

        String u_id = SPUtils.getString(activity, "user_id", "0");
        String crc_qq = SPUtils.getString(activity, "crc_qq", "0");
        String r_name = et_receive_name.getText().toString();
        String phone = et_phone.getText().toString();
        String address = et_address_detail.getText().toString();
        if (r_name.equals("")) {
            Toast.makeText(activity, "亲，你的名字还没填呢", Toast.LENGTH_SHORT).show();
            et_receive_name.requestFocus();
            return;
        } else if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            Toast.makeText(activity, "亲，留下正确的手机号吧", Toast.LENGTH_SHORT).show();
            et_phone.requestFocus();
            return;
        } else if ("0".equals(pId)) {
            Toast.makeText(activity, "亲，请选择邮寄地址", Toast.LENGTH_SHORT).show();
            return;
        } else if (address.equals("")) {
            Toast.makeText(activity, "亲，详细地址还没有填哦", Toast.LENGTH_SHORT).show();
            et_address_detail.requestFocus();
            return;
        }

        progressDialog.setMessage("正在保存数据...");
        progressDialog.show();

        // The payload carries the current region ids, which come either from the edit data or from
        // the latest picker message.
        Map<String, String> params = new HashMap<>();
        params.put("id", editId);
        params.put("user_id", u_id);
        params.put("recvname", r_name);
        params.put("p_id", pId);
        params.put("c_id", cId);
        params.put("a_id", aId);
        params.put("s_id", sId);
        params.put("street", address);
        params.put("phone", phone);
        params.put("crc_qq", crc_qq);

        params.put("mix_id", SPUtils.getString(activity, "mix_id", ""));

        String url = "https://www.app.example/ios/weekend/add_address.php?mobile=105&version=" + AppUtils.getIntVersionName(activity);
        HttpUtils.getInstance(activity).doAsyncPost(url, params, new ArrayList<>(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                progressDialog.dismiss();
                // Only ret == 1 counts as saved. resCode and resData are set before onBackPressed
                // so that the returned intent carries the saved address JSON.
                if (response != null && response.optInt("ret") == 1) {
                    Toast.makeText(activity, "保存成功！", Toast.LENGTH_SHORT).show();
                    resCode = 1;
                    resData = response.optJSONObject("data").toString();
                    // Closes the screen and delivers the result right after a successful save.
                    onBackPressed();
                } else {
                    Toast.makeText(activity, "保存失败~", Toast.LENGTH_SHORT).show();
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A network or HTTP error only hides the spinner and shows a failure toast; the
                // form stays as it was.
                progressDialog.dismiss();
                Toast.makeText(activity, "保存失败~", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // ignore clicks within one second of the previous one
        if (System.currentTimeMillis() - clickAt < 1000) {
            return;
        } else {
            clickAt = System.currentTimeMillis();
        }
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.text_save:
                checkAndSendAddressMessage();
                break;
            case R.id.tv_address_main:
                String pName = null;
                String cName = null;
                String aName = null;
                String sName = null;
                // The names passed to the picker come from the edit data even after a new pick,
                // and are empty in add mode. The positions come from the last pick.
                pName = fromData == null ? "" : fromData.optString("p_name");
                cName = fromData == null ? "" : fromData.optString("c_name");
                aName = fromData == null ? "" : fromData.optString("a_name");
                sName = fromData == null ? "" : fromData.optString("s_name");

                Bundle bundle = new Bundle();
                bundle.putString("province_name", pName);
                bundle.putString("city_name", cName);
                bundle.putString("county_name", aName);
                bundle.putString("street_name", sName);

                bundle.putInt("province_pos", provinceLastPos);
                bundle.putInt("city_pos", cityLastPos);
                bundle.putInt("county_pos", countyLastPos);
                bundle.putInt("street_pos", streetLastPos);
                addressPickerDialogFragment = AddressPickerDialogFragment.newInstance(bundle);
                // The picker is added as a fragment tagged with its simple class name.
                // commitAllowingStateLoss lets the commit go through even after state has been
                // saved.
                getSupportFragmentManager().beginTransaction()
                        .add(addressPickerDialogFragment, addressPickerDialogFragment.getClass().getSimpleName())
                        .commitAllowingStateLoss();

                break;
        }

    }

    @Override
    public void onBackPressed() {
        // A result is always set, even with no save, in which case the code is 0 and the data is
        // empty.
        Intent intent = new Intent();
        intent.putExtra("from", from);
        intent.putExtra("position", fromPosition);
        intent.putExtra("data", resData);
        setResult(resCode, intent);
        activity.finish();

        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }

    /**
     * Runs on the main thread. A null message is ignored; otherwise the ids, label and stored
     * positions are all replaced.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void citySelectResult(AddressPickMessage message) {
        if (message == null) {
            return;
        }

        pId = message.getProvinceId();
        cId = message.getCityId();
        aId = message.getCountyId();
        sId = message.getStreetId();

        String pName = message.getProvince();
        String cName = message.getCity();
        String aName = message.getCounty();
        String sName = message.getStreet();

        // With no street level the street name is blanked and the hint asks for the street as part
        // of the detail address.
        if (Integer.parseInt(sId) == 0) {
            sName = "";
            et_address_detail.setHint("请填写街道/小区/楼牌号等详细地址");
        } else {
            et_address_detail.setHint("请填写小区/楼牌号等详细地址");
        }

        // The separators are always added, so a pick with no street ends in a trailing space, e.g.
        // "P C A ".
        String sb = pName +
                " " + cName +
                " " + aName +
                " " + sName;
        tv_address_main.setText(sb);

        provinceLastPos = message.getProvincePos();
        cityLastPos = message.getCityPos();
        countyLastPos = message.getCountyPos();
        streetLastPos = message.getStreetPos();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the picker's static changed flag when this screen goes away.
        AddressPickerDialogFragment.changed = false;
        EventBus.getDefault().unregister(this);
    }
}
