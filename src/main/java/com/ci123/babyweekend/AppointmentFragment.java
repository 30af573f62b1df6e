/*
 * A bottom-anchored dialog collects a phone number and posts an appointment request for one store,
 * then opens the URL the server returns. newInstance stores the argument Bundle, and onAttach
 * copies its keys into fields. initViews then builds the form and the gift rows from the gift
 * JSON, and onActivityCreated sizes the dialog window. A tap on the appoint view runs validate and
 * then an asynchronous POST. On a successful reply the handler opens MyBoxActivity, notifies the
 * OnSubmitListener and dismisses. onResume and onPause send paired page-start and page-end events,
 * tagged with the source argument.
 */
package com.ci123.babyweekend;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ci123.babyweekend.async.data.AutoRecyclingMessage;
import com.ci123.babyweekend.async.data.DataTransaction;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.ci123.babyweekend.util.kot.KotlinStandardCompat;
import com.ci123.babyweekend.view.LineView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentFragment extends DialogFragment implements View.OnClickListener {
    public static final String KEY_SOURCE = "KEY_SOURCE";

    public static final String KEY_TAG = "KEY_TAG";

    public static final String KEY_STORE_ID = "KEY_STORE_ID";

    public static final String KEY_HEAD = "KEY_HEAD";

    public static final String KEY_GIFT = "KEY_GIFT";

    public static final String KEY_MOBILE = "KEY_MOBILE";

    public static final String KEY_ORIGIN = "KEY_ORIGIN";

    /**
     * Unlike the other keys, this one maps to the short string "s". Its value ends up in
     * storeOrigin and is sent as the "type" request parameter.
     */
    public static final String KEY_STOREORIGIN = "s";

    /**
     * Set to "" when the argument is missing or empty, because getUmTag calls equals on it.
     */
    private String source;

    private String storeId;

    private String head;

    private String gift;

    private String mobile;

    private String origin;

    private String storeOrigin;

    private Context context;

    private EditText edtMobile;

    /**
     * Optional. It is called only after a reply whose ret equals 1.
     */
    private OnSubmitListener listener;

    private ImageView edit;

    private TextView appoint;

    private LinearLayout giftContainer;

    private TextView tvHead;

    private String tag;

    /**
     * Holds the parsed gift JSON so the success handler can write btn_click back into the same
     * object.
     */
    private JSONObject detailData;

    /**
     * Static, so it is shared by all instances and recomputed on every attach. It is the pixel
     * size of 10dp, used as the divider margins in addGift.
     */
    private static int _10DP;

    public AppointmentFragment() {
        // Required empty public constructor
    }

    /**
     * The Bundle becomes the fragment arguments, which onAttach reads with the KEY_ constants.
     */
    public static AppointmentFragment newInstance(Bundle b) {
        AppointmentFragment fragment = new AppointmentFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Computed here because addGift, which runs later from onCreateView, reads it for the
        // divider margins.
        _10DP = DensityUtils.dp2px(context, 10);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.source = bundle.getString(KEY_SOURCE);

            if (TextUtils.isEmpty(source)) {
                this.source = "";
            }
            this.storeId = bundle.getString(KEY_STORE_ID);
            this.head = bundle.getString(KEY_HEAD);
            this.tag = bundle.getString(KEY_TAG);

            this.gift = bundle.getString(KEY_GIFT);
            this.mobile = bundle.getString(KEY_MOBILE);
            this.origin = bundle.getString(KEY_ORIGIN);
            this.storeOrigin = bundle.getString(KEY_STOREORIGIN);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_appointment, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        tvHead = view.findViewById(R.id.text_head);
        // When no head was passed, the field takes the heading text the layout already shows.
        if (TextUtils.isEmpty(head)) {
            head = tvHead.getText().toString();
        }
        giftContainer = view.findViewById(R.id.ll_gift_container);
        edtMobile = view.findViewById(R.id.et_mobile);
        edit = view.findViewById(R.id.edit);
        edit.setOnClickListener(this);
        edtMobile.getText().append(mobile);
        appoint = view.findViewById(R.id.appoint);

        appoint.setOnClickListener(this);
        try {
            // addGift throws JSONException when gift is not valid JSON. It is caught here and only
            // logged, so the dialog still opens without gift rows.
            LayoutInflater i = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            addGift(i, giftContainer);
        } catch (JSONException e) {
            LogUtils.e(AppointmentFragment.class.getCanonicalName(), "JSON ERROR.");
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog().getWindow() is used here, after the view is created, rather than inside
        // onCreateView.
        initFragmentWindow();
    }

    private void initFragmentWindow() {
        Window win = getDialog().getWindow();
        // A color of 0 is fully transparent, so only the layout's own background is visible.
        win.setBackgroundDrawable(new ColorDrawable(0));

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams layoutParams = win.getAttributes();
        // Bottom gravity with full width and wrap-content height makes the dialog sit as a panel
        // along the bottom edge.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(layoutParams);
    }

    private void makeAppointment() {
        // mobile num
        final String mobile = edtMobile.getText().toString();
        // validate mobile
        if (validate(mobile) && !TextUtils.isEmpty(mobile)) {
            Map<String, String> parameters = new HashMap<>();
            // "0" is sent as user_id when no user_id is stored in preferences.
            parameters.put("user_id", SPUtils.getString(context, "user_id", "0"));
            parameters.put("store_id", storeId);
            parameters.put("tel", mobile);
            parameters.put("type", storeOrigin);
            parameters.put("version", AppUtils.getIntVersionName(context));
            parameters.put("mobile", "105");
            String url = "http://www.weekend-api.example/ios/weekend/store_subscribe_v46.php";
            // The callbacks below run later, after makeAppointment has returned.
            HttpUtils.getInstance(context).doAsyncPost(url, parameters, new ArrayList<>(), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Only ret == 1 counts as success. Any other reply shows its msg text, and
                    // both cases fall through to dismiss.
                    if (response != null && response.optInt("ret") == 1) {
                        // data is itself a JSON string, so it is parsed again to take its url
                        // field.
                        String data = response.optString("data").toString();
                        try {
                            data = new JSONObject(data).optString("url");
                            String commonParams = AppUtils.getCommonParams(context);
                            if (!TextUtils.isEmpty(data) && !data.contains("user_id")) {
                                if (data.contains("?")) {
                                    data = data + "&" + commonParams;
                                } else {
                                    data = data + "?" + commonParams;
                                }
                            }
                            // With no URL to open, the server msg is shown instead.
                            if (!TextUtils.isEmpty(data)) {
                                MyBoxActivity.toMe(getActivity(), data);
                            } else {
                                ToastUtils.showToast(context, response.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The listener receives a DataTransaction built from a fresh Message into
                        // which an empty string is written.
                        if (listener != null) {
                            listener.onSubmit(
                                    KotlinStandardCompat.apply(AutoRecyclingMessage.wrap(Message.obtain()), message -> {
                                        message.write("");
                                        return null;
                                    }).build()
                            );
                        }
                        try {
                            if (detailData != null) {
                                // Marks btn_click as 0 on the stored gift object; this happens
                                // only when a gift was parsed.
                                detailData.put("btn_click", 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (response != null) {
                        ToastUtils.showToast(context, response.optString("msg"));
                    }
                    // Reached for every non-null or null success reply, so the dialog closes
                    // whatever ret was.
                    dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ToastUtils.showToast(context, "连接网络失败啦~");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    ToastUtils.showToast(context, "服务器开小差啦~");
                }
            });
        }
    }

    /**
     * Returns false for an empty string or for a number that StringHelper.validatePhoneNumber
     * rejects, showing a different toast in each case.
     */
    private boolean validate(String mobile) {
        boolean ret = true;
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(context, "请填写手机号！", Toast.LENGTH_SHORT).show();
            ret = false;
        } else if (!StringHelper.validatePhoneNumber(mobile)) {
            Toast.makeText(context, "手机号格式错误，请重新填写", Toast.LENGTH_SHORT).show();
            ret = false;
        }
        return ret;
    }

    private void addGift(LayoutInflater i, ViewGroup g) throws JSONException {
        // When no gift was passed, nothing is added and the container keeps its layout visibility.
        if (!TextUtils.isEmpty(gift)) {
            // if has gift，add gift item into giftContainer
            detailData = new JSONObject(gift);
            LogUtils.e(AppointmentFragment.class.getCanonicalName(), "" + gift);
            // Only entries whose type is 1 get a row; other types and non-object entries are
            // skipped.
            JSONArray prizes = detailData.optJSONArray("prize");
            if (prizes != null && prizes.length() > 0) {
                g.setVisibility(View.VISIBLE);
                // lenOfType1 is the number of type-1 entries and sets where dividers stop.
                int len = prizes.length(), lenOfType1 = getCountOfType1(prizes);
                for (int index = 0; index < len; index ++) {
                    JSONObject jsonObject = prizes.optJSONObject(index);
                    if (jsonObject != null) {
                        int prizeType = jsonObject.optInt("type");
                        if (prizeType == 1) {
                            View v = i.inflate(R.layout.cell_gift, g, false);
                            TextView t = v.findViewById(R.id.text_gift);
                            t.setText(jsonObject.optString("title"));
                            g.addView(v);
                            // A divider follows a row unless the row's index is 0 or lenOfType1 -
                            // 1. index counts every entry, not only type-1 ones. With types
                            // [1,1,1], lenOfType1 is 3, so a divider is added after index 1 only.
                            if (index != lenOfType1 - 1 && index != 0) {
                                LineView lineView = new LineView(context);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                                lineView.setLineColor(0xd9d9d9);
                                params.topMargin = _10DP;
                                params.bottomMargin = _10DP;
                                lineView.setLayoutParams(params);
                                g.addView(lineView);
                            }
                        }
                    }
                }
            } else {
                // With no prizes, the heading is replaced by a contact prompt and the gift area is
                // hidden.
                tvHead.setText("留下您的联系方式以便商户尽快联系您");
                g.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.appoint:
                makeAppointment();
                break;
            case R.id.edit:
                // Focus is moved to the field first, so the soft keyboard attaches to it.
                edtMobile.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(edtMobile, InputMethodManager.SHOW_IMPLICIT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Must be set before a successful submit for the callback to fire.
     */
    public void setListener(OnSubmitListener l) {
        listener = l;
    }

    /**
     * Returns 0 for a null or empty array. Otherwise it counts object entries whose type is 1; a
     * missing type reads as 0 and is not counted.
     */
    private int getCountOfType1(JSONArray prizes) {
        int result = 0;
        if (prizes != null && prizes.length() > 0) {
            int len = prizes.length();
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = prizes.optJSONObject(i);
                if (jsonObject != null) {
                    int prizeType = jsonObject.optInt("type");
                    if (prizeType == 1) {
                        result ++;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause using the same tag, so every page start has a matching
        // end.
        MobclickAgent.onPageStart(getUmTag());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getUmTag());
    }

    /**
     * @return UM网站分析的标签
     */
    private String getUmTag() {
        // Example: with source "home" the tag is the canonical class name followed by ", from
        // home". With an empty source it is the class name alone.
        StringBuilder builder = new StringBuilder();
        if (source.equals("")) {
            builder.append(getClass().getCanonicalName());
        } else {
            builder.append(getClass().getCanonicalName());
            builder.append(", from ");
            builder.append(source);
        }
        return builder.toString();
    }

    /**
     * Implemented by the host to learn that an appointment was accepted.
     */
    public interface OnSubmitListener {
        void onSubmit(DataTransaction<Bundle> dataTransaction);
    }
}
