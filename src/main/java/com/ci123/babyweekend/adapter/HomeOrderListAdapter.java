/*
 * Turns a list of order JSON objects into list rows that show the order's status, picture, names,
 * price and dates, with a row action that depends on the order state. getView reads each item,
 * reuses recycled row views through ViewHolder, and resets shared views before choosing the
 * state-specific layout. Click handlers open other activities through
 * parentFragment.startActivityForResult, so results come back to that fragment under request codes
 * 1 to 4. For state 5 orders that have a QR code, the row hands the clicked view, tagged with its
 * position, to the OnlistQrCodeShow callback supplied by the host.
 */
package com.ci123.babyweekend.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ci123.babyweekend.DetailActivity;
import com.ci123.babyweekend.EditPostV2;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.OrderDetailActivity;
import com.ci123.babyweekend.OrderPayActivity;
import com.ci123.babyweekend.PostShareActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.ImageInjector;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.QRCodeUtil;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import org.json.JSONObject;

public class HomeOrderListAdapter extends BaseAdapter {

    /**
     * Host activity; it builds every Intent and dialog, and runs the slide or fade transition
     * after each launch.
     */
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The caller's list itself is kept, so getCount and getView always see its current contents;
     * the caller must notify the adapter after changing it.
     */
    private List<JSONObject> data;
    /**
     * Every result-producing launch goes through this fragment, so results arrive in its
     * onActivityResult rather than the activity's.
     */
    private Fragment parentFragment;
    private DisplayImageOptions options;
    /**
     * Built once in the constructor; reads the row position from the clicked view's tag and shows
     * that item's QR code in a dialog.
     */
    private View.OnClickListener qrCodeClickListener;
    /**
     * Returns false, so a long press is not consumed and the view's normal long-click handling
     * still runs.
     */
    private View.OnLongClickListener longClickListener;
    /**
     * Host callback that handles QR image clicks for state 5 rows; the clicked view carries the
     * row position as its tag.
     */
    private HomeOrderListAdapter.OnlistQrCodeShow onlistQrCodeShow;

    /**
     * Both shared listeners are created here once, so rows reuse them instead of getting new
     * instances on every getView call.
     */
    public HomeOrderListAdapter(Activity act, List<JSONObject> data, Fragment parentFragment, HomeOrderListAdapter.OnlistQrCodeShow click) {
        this.activity = act;
        this.inflater = LayoutInflater.from(act);
        this.data = data;
        this.parentFragment = parentFragment;
        this.onlistQrCodeShow = click;
        options = ImageUtils.getImageLoaderOptions(R.drawable.head_default);
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        };
        qrCodeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays -1 when the tag is missing or not an integer, because the catch swallows
                // the error; the bounds check below then rejects it.
                int tag = -1;
                try {
                    String tagStr = v.getTag().toString();
                    tag = Integer.parseInt(tagStr);
                } catch (Exception e) {
                }
                // Only tags from 0 to data.size() - 1 pass, so a stale position left on a recycled
                // view after the list shrinks is ignored.
                if (tag >= 0 && tag < data.size()) {
                    JSONObject item = data.get(tag);
                    final String qr_code = item.optString("qr_code");
                    // An item without "qr_code" gets no dialog, because optString returns an empty
                    // string for a missing key.
                    if (TextUtils.isEmpty(qr_code)) {
                        return;
                    }

                    final AlertDialog dlg = new AlertDialog.Builder(activity, R.style.AlertDialog).create();
                    // show() runs before the window's content view is replaced, because
                    // AlertDialog installs its own layout when first shown and would otherwise
                    // overwrite the custom one.
                    dlg.show();
                    dlg.setCanceledOnTouchOutside(true);
                    Window window = dlg.getWindow();
                    // 设置窗口的内容页面
                    window.setContentView(R.layout.qr_code_dialog);

                    // These lookups only work after setContentView above, since the views belong
                    // to qr_code_dialog.
                    TextView tvQrcodeQuan = (TextView) dlg.findViewById(R.id.tv_qrcode_dialog_quanhao);

                    ImageView ivQrImage = (ImageView) dlg.findViewById(R.id.iv_qrcode_dialog_erweima);
                    TextView tvQrTitle = (TextView) dlg.findViewById(R.id.tv_qr_title);
                    tvQrcodeQuan.setText(item.optString("code"));
                    tvQrTitle.setText(item.optString("name"));
                    // The bitmap size is 230dp in pixels, e.g. 690 px on a density-3 screen, and
                    // FIT_XY stretches it to fill the image view.
                    ivQrImage.setImageBitmap(QRCodeUtil.createQRImage(qr_code, DensityUtils.dp2px(activity, 230)));
                    ivQrImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    Utils.changeAppBrightness(activity, 255);//提升亮度；
                    // Brightness goes back to the default only on cancel, which here means back or
                    // a touch outside, as enabled above.
                    dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Utils.changeAppBrightness(activity, -1);//恢复背光为普通值；
                        }
                    });
                }
            }
        };
    }

    @Override
    public int getCount() {
        // Reads the live list size, so it follows any change the caller makes to the shared list.
        return data.size();
    }

    @Override
    public JSONObject getItem(int location) {
        return data.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list is reordered.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is offered; the holder caches the
        // lookups so later calls skip findViewById.
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.home_order_list_item, null);
            holder.tv_state = convertView.findViewById(R.id.tv_state);
            holder.ll_active = convertView.findViewById(R.id.ll_active);
            holder.ll_layout3 = convertView.findViewById(R.id.ll_layout3);
            holder.iv_image = convertView.findViewById(R.id.iv_image);
            holder.tv_title = convertView.findViewById(R.id.tv_title);
            holder.tv_comment = convertView.findViewById(R.id.tv_comment);
            holder.tv_price = convertView.findViewById(R.id.tv_price);
            holder.tv_time = convertView.findViewById(R.id.tv_time);
            holder.tv_operat = convertView.findViewById(R.id.tv_operat);
            holder.tv_red = convertView.findViewById(R.id.tv_red);
            holder.bt_operat = convertView.findViewById(R.id.bt_operat);
            holder.tvIndate = convertView.findViewById(R.id.tv_indate);
            holder.ivqrCode = convertView.findViewById(R.id.iv_qr_code);
            holder.ll_layout4 = convertView.findViewById(R.id.ll_layout4);
            holder.qrCodeNum = convertView.findViewById(R.id.qr_code_num);
            holder.qrCodeBtn = convertView.findViewById(R.id.qr_code_btn);
            holder.qrCodeImg = convertView.findViewById(R.id.qr_code_img);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Recycled rows keep the visibility and listeners of the item they last showed, so these
        // views are reset before the state branches switch on only what this item needs.
        holder.ll_layout3.setVisibility(View.GONE);
        holder.ivqrCode.setVisibility(View.GONE);
        holder.ll_layout3.setOnClickListener(null);

        final JSONObject item = data.get(position);


        // True when "need_store" is missing or equals 1; e.g. {"need_store":0} gives false and {}
        // gives true.
        boolean needStore = (item.has("need_store") && item.optInt("need_store") == 1) || (!item.has("need_store"));

        final JSONObject storeInfo = item.optJSONObject("store_info");
        if (storeInfo != null) {
            Log.e("OrderCell", storeInfo.toString() + "");
            // Saves the store info under "Order_" + id + "_" + pay_id, e.g. id 12 and pay_id 34
            // give "Order_12_34"; a later screen that knows both ids can read it back.
            SPUtils.putString(activity, "Order_" + item.optString("id") + "_" + item.optString("pay_id"), storeInfo.toString());
        }
        holder.tv_state.setText(item.optString("btn_msg"));
        // "btn_color" must be a color string that Color.parseColor accepts, such as "#ff5000"; it
        // throws on any other value, including the empty string returned for a missing key.
        holder.tv_state.setTextColor(Color.parseColor(item.optString("btn_color")));
        ImageInjector.with(MyApplication.context)
                .tag(this).placeholder(R.drawable.head_default)
                .load(item.optString("pic"))
                .into(holder.iv_image);
        holder.tv_title.setText(item.optString("ticket_name"));
        holder.tv_comment.setText(item.optString("name"));
        holder.tv_price.setText("￥" + item.optString("price"));
        holder.tv_time.setText(item.optString("add_dated"));
        // The date view is hidden when "travel_day" is missing or empty, and shown again
        // otherwise, because a recycled row may have hidden it.
        if (TextUtils.isEmpty(item.optString("travel_day"))) {
            holder.tvIndate.setVisibility(View.GONE);
        } else {
            holder.tvIndate.setText(item.optString("travel_day"));
            holder.tvIndate.setVisibility(View.VISIBLE);
        }
        final int orderState = item.optInt("order_state");
        LogUtils.d("OrderCell", "item"+item);
        LogUtils.d("OrderCell", "orderState"+orderState);

        // A positive card_id takes priority over the order state when choosing where a row tap
        // goes.
        final int cardId = item.optInt("card_id");

        // The chosen listener is also reused below as the state 5 tap handler when an order has
        // more than one code.
        View.OnClickListener listener;
        if (cardId > 0) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent activeIntent = new Intent(activity, MyBoxActivity.class);
                    // The card id and the app's common query parameters are appended to a fixed
                    // card page URL that is opened in MyBoxActivity, with request code 2.
                    activeIntent.putExtra("url", "http://www.weekend-host.example/weekend/view/card/card.php?card_id=" + cardId + "&" + AppUtils.getCommonParams(activity));
                    parentFragment.startActivityForResult(activeIntent, 2);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            };
            holder.ll_active.setOnClickListener(listener);
        } else {
            // States 5 to 9 open the order detail screen with request code 3; every other state
            // opens the activity detail page with request code 1.
            if (orderState == 5 || orderState == 6 || orderState == 7 || orderState == 8 || orderState == 9) {
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, OrderDetailActivity.class);
                        intent.putExtra("pay_id", item.optString("pay_id"));
                        parentFragment.startActivityForResult(intent, 3);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                };
                holder.ll_active.setOnClickListener(listener);
            } else {
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent actIntent = new Intent(activity, DetailActivity.class);
                        actIntent.putExtra("act_type", item.optString("type"));
                        actIntent.putExtra("act_id", item.optString("act_id"));
                        // Passes origin 7 and the order list label so the detail screen can tell
                        // it was opened from this list.
                        actIntent.putExtra("origin", 7);
                        actIntent.putExtra("order_from", "订单列表");
                        parentFragment.startActivityForResult(actIntent, 1);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                };
                holder.ll_active.setOnClickListener(listener);
            }
        }
        holder.ll_active.setOnLongClickListener(longClickListener);

        // Both views are reset before the state checks; only states 4, 5 and 8 show them again.
        holder.tv_red.setVisibility(View.GONE);
        holder.tv_operat.setVisibility(View.INVISIBLE);
        // State 4 shows a grey note asking for payment within 20 minutes and an orange pay button
        // that opens OrderPayActivity with request code 2.
        if (orderState == 4) {
            holder.ll_layout3.setVisibility(View.VISIBLE);
            holder.tv_operat.setVisibility(View.VISIBLE);
            holder.tv_operat.setText("请在20分钟内完成支付");
            holder.tv_operat.setGravity(Gravity.LEFT);
            holder.tv_operat.setTextColor(Color.parseColor("#9e9e9e"));
            holder.bt_operat.setVisibility(View.VISIBLE);
            holder.bt_operat.setText("支付");
            holder.bt_operat.setBackgroundResource(R.drawable.order_list_item_pay_bt_normal_bg);
            holder.bt_operat.setTextColor(Color.parseColor("#ff5000"));
            holder.bt_operat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, OrderPayActivity.class);
                    // The payment screen receives pay_id as its "order_id" extra, together with
                    // the price, name and ticket name used for display.
                    intent.putExtra("order_id", item.optString("pay_id"));
                    intent.putExtra("order_price", item.optString("price"));
                    intent.putExtra("order_title", item.optString("name"));
                    intent.putExtra("order_ticket", item.optString("ticket_name"));
                    parentFragment.startActivityForResult(intent, 2);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            });
        } else if (orderState == 8) {
            holder.ll_layout3.setVisibility(View.VISIBLE);
            holder.tv_operat.setVisibility(View.INVISIBLE);
            holder.bt_operat.setVisibility(View.VISIBLE);
            holder.bt_operat.setText("评价");
            holder.bt_operat.setBackgroundResource(R.drawable.order_list_item_pay_bt_selected_bg);
            holder.bt_operat.setTextColor(Color.parseColor("#00a3ff"));
            holder.bt_operat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = item.optString("comment_url");
                    // optString returns an empty string when the key is missing, so an order
                    // without comment_url falls through to EditPostV2.
                    if (url.length() > 0) {
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        intent.putExtras(bundle);
                        parentFragment.startActivityForResult(intent, 4);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    } else {
                        Intent intent = new Intent(activity, EditPostV2.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("comment_type", 2);
                        bundle.putString("act_id", item.optString("act_id"));
                        bundle.putString("order_id", item.optString("pay_id"));
                        bundle.putString("act_pic", item.optString("pic"));
                        bundle.putString("act_title", item.optString("name"));
                        bundle.putString("act_price", item.optString("price"));
                        bundle.putString("act_ticket", item.optString("ticket_name"));
                        // order_store is true only when this item has a store_info object, and
                        // need_store carries the flag computed above.
                        bundle.putBoolean("order_store", storeInfo != null);
                        bundle.putBoolean("need_store", needStore);
                        bundle.putString("from", "order_cell");
                        intent.putExtras(bundle);
                        parentFragment.startActivityForResult(intent, 4);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                }
            });
            // An invite line appears only when "order_invite" exists and its "show" equals 1; its
            // "name" is rendered as HTML.
            final JSONObject inviteInfo = item.optJSONObject("order_invite");
            if (inviteInfo != null) {
                if (inviteInfo.optInt("show") == 1) {
                    holder.tv_red.setVisibility(View.VISIBLE);
                    holder.tv_red.setText(Html.fromHtml(inviteInfo.optString("name")));
                    holder.tv_red.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, PostShareActivity.class);
                            Bundle bundle = new Bundle();
                            // Each field comes from the nested "act" object, which must exist,
                            // since optJSONObject returns null when it is missing and the chained
                            // call would then throw.
                            bundle.putString("url", inviteInfo.optJSONObject("act").optString("url"));
                            bundle.putString("title", inviteInfo.optJSONObject("act").optString("name"));
                            bundle.putString("msg", inviteInfo.optJSONObject("act").optString("content"));
                            bundle.putString("head", inviteInfo.optJSONObject("act").optString("pic"));
                            bundle.putString("image", inviteInfo.optJSONObject("act").optString("pic"));
                            bundle.putString("types","1,2");
                            intent.putExtras(bundle);
                            // Opened with plain startActivity and a fade, so sharing returns no
                            // result to the fragment.
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
                        }
                    });
                }
            }
        } else if (orderState == 5) {
            if (!TextUtils.isEmpty(item.optString("qr_code"))) {
                holder.ll_layout3.setVisibility(View.VISIBLE);
                holder.tv_operat.setVisibility(View.VISIBLE);
                holder.tv_operat.setGravity(Gravity.RIGHT);
                holder.bt_operat.setVisibility(View.GONE);
                // With more than one code the link says "view ticket numbers" and uses the row
                // listener, e.g. the order detail page when card_id is 0.
                if (item.optInt("code_num") > 1) {
                    holder.tv_operat.setText("查看券号");
                    holder.tv_operat.setTextColor(Color.parseColor("#B2B2B2"));
                    holder.ivqrCode.setVisibility(View.VISIBLE);
                    holder.ll_layout3.setOnClickListener(listener);

                } else {
                    holder.tv_operat.setText("查看二维码");
                    holder.tv_operat.setTextColor(Color.parseColor("#B2B2B2"));
                    holder.ivqrCode.setVisibility(View.VISIBLE);
                    // With one code the row position is stored as the tag, so the host callback
                    // can find the item for the view it receives.
                    holder.ll_layout3.setTag(position);
                    holder.ll_layout3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onlistQrCodeShow.onCodeImgShow(v);
                        }
                    });
                }
            }
        }
        // Nearby state 5 orders with a QR code swap layout 3 for layout 4, which shows the code
        // and a small QR image directly in the row; this overrides the layout 3 visibility set
        // above.
        if (orderState == 5 && item.optInt("nearby") == 1 && !TextUtils.isEmpty(item.optString("qr_code"))) {
            holder.ll_layout3.setVisibility(View.GONE);
            holder.ll_layout4.setVisibility(View.VISIBLE);

            holder.qrCodeNum.setText(item.optString("code"));
            holder.tvIndate.setTextColor(Color.parseColor("#ff6e16"));
            // The extra button, which opens the order detail with request code 3, appears only
            // when the order has several codes; it is hidden otherwise because the view may be
            // recycled.
            if (item.optInt("code_num") > 1) {
                holder.qrCodeBtn.setVisibility(View.VISIBLE);
                holder.qrCodeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, OrderDetailActivity.class);
                        intent.putExtra("pay_id", item.optString("pay_id"));
                        parentFragment.startActivityForResult(intent, 3);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                });
            } else {
                holder.qrCodeBtn.setVisibility(View.GONE);
            }
            // The bitmap is regenerated at 93dp on each getView call for this row, e.g. 279 px on
            // a density-3 screen.
            Bitmap bitmap = QRCodeUtil.createQRImage(item.optString("qr_code"), DensityUtils.dp2px(activity, 93));
            holder.qrCodeImg.setImageBitmap(bitmap);
            holder.ll_layout4.setTag(position);
            holder.ll_layout4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onlistQrCodeShow.onCodeImgShow(v);
                }
            });
        } else {
            // Restores the grey date color and hides layout 4, undoing the nearby styling on
            // recycled rows.
            holder.tvIndate.setTextColor(Color.parseColor("#A8A8A8"));
            holder.ll_layout4.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the row's views, found once at inflation and stored as the row's tag, so getView can
     * reuse them for later items.
     */
    private class ViewHolder {
        ImageView iv_image, qrCodeImg;
        LinearLayout ll_active, ll_layout3, ll_layout4;
        TextView tv_state, tv_title, tv_comment, tv_price, tv_time, tv_operat, tv_red, bt_operat, tvIndate, qrCodeNum, qrCodeBtn;
        View ivqrCode;
    }

    /**
     * Implemented by the host to show a QR code when a state 5 row is tapped; getView always tags
     * the view it passes with the row position.
     */
    public interface OnlistQrCodeShow {
        void onCodeImgShow(View view);
    }
}
