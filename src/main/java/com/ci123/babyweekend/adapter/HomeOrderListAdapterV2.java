/*
 * Binds a list of order JSON objects to rows of an order list, one row layout per order, reusing
 * row views through a holder kept in each view's tag. Each bind resets the recycled row, fills the
 * shop, picture, title, price and status text, then picks a click target for the row body and
 * decides which buttons show from the card id, the order state and optional sub-objects such as
 * buy_again, order_help, order_invite and subscribe. Screens that should report back are started
 * through the parent fragment with request codes 1 to 4, so results reach that fragment rather
 * than the activity. QR codes are built from the order's qr_code string, either inline for nearby
 * orders or in a dialog keyed by the row position kept in a view tag.
 */
package com.ci123.babyweekend.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.ActivitySnapshotActivity;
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
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.QRCodeUtil;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import org.json.JSONObject;

//订单列表的adapter
public class HomeOrderListAdapterV2 extends BaseAdapter {

    /**
     * Used for inflating rows, loading drawables, starting screens and setting transition
     * animations.
     */
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The adapter keeps the caller's list reference and reads it on every count and bind, so the
     * caller changes this list and then calls notifyDataSetChanged.
     */
    private List<JSONObject> data;
    private DisplayImageOptions options;
    /**
     * Screens started with startActivityForResult go through this fragment, using request code 1
     * for activity detail, 2 for card or pay pages, 3 for order detail and 4 for comments.
     */
    private Fragment parentFragment;
    //显示待消费二维码的回调
    private OnlistQrCodeShow onlistQrCodeShow;
    /**
     * Overwritten after layout by every bound row, so it holds the height of whichever row was
     * laid out last.
     */
    private int itemHeight;
    /**
     * Returning false leaves the long press unconsumed, so the view's normal long-press handling
     * still runs.
     */
    private View.OnLongClickListener longClickListener;
    /**
     * Reads the row position from the clicked view's tag, so it can only be attached to views
     * whose tag was set to a position.
     */
    private View.OnClickListener qrCodeClickListener;

    /**
     * Returns 0 until at least one row has been laid out after binding.
     */
    public int getItemHeight() {
        return itemHeight;
    }

    //数据集变化的监听
    public interface OnDataSetChangedListener {
        public void onDataSetChanged();
    }

    /**
     * Only one listener is kept; setting a new one replaces the old one and null turns
     * notification off.
     */
    private OnDataSetChangedListener onDataSetChangedListener;

    //刷新后通知监听器
    @Override
    public void notifyDataSetChanged() {
        // The base refresh runs first, then the listener, on every call including the adapter's
        // own.
        super.notifyDataSetChanged();
        if (onDataSetChangedListener != null) {
            onDataSetChangedListener.onDataSetChanged();
        }
    }

    public void setOnDataSetChangedListener(OnDataSetChangedListener onDataSetChangedListener) {
        this.onDataSetChangedListener = onDataSetChangedListener;
    }

    //二维码点击的回调
    public interface OnlistQrCodeShow {
        /**
         * Receives the clicked QR panel, whose tag getView sets to the row position.
         */
        void onCodeImgShow(View view);
    }

    public HomeOrderListAdapterV2(Activity activity, List<JSONObject> data, Fragment fragment, OnlistQrCodeShow onlistQrCodeShow) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.data = data;
        this.parentFragment = fragment;
        this.onlistQrCodeShow = onlistQrCodeShow;
        // Built once here for the adapter's lifetime.
        this.options = ImageUtils.getImageLoaderOptions(R.drawable.head_default);
        this.longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        };
        //根据tag中的位置弹窗展示大图二维码
        this.qrCodeClickListener = v -> {
            int index;
            try {
                // A missing tag throws inside toString and a non-numeric tag fails parsing; both
                // are caught and become -1.
                index = Integer.parseInt(v.getTag().toString());
            } catch (Exception e) {
                e.printStackTrace();
                index = -1;
            }
            // The bounds check rejects -1 and stale positions, e.g. tag "3" with a two-item list
            // shows nothing.
            if (index >= 0 && index < this.data.size()) {
                JSONObject item = this.data.get(index);
                String qrCode = item.optString("qr_code");
                // Orders without a qr_code string open no dialog.
                if (TextUtils.isEmpty(qrCode)) {
                    return;
                }
                AlertDialog dialog = new AlertDialog.Builder(this.activity, R.style.AlertDialog).create();
                // The window's content is replaced only after show(), and the findViewById calls
                // below depend on that layout being in place.
                dialog.show();
                dialog.setCanceledOnTouchOutside(true);
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setContentView(R.layout.qr_code_dialog);
                    TextView tvCode = (TextView) dialog.findViewById(R.id.tv_qrcode_dialog_quanhao);
                    ImageView ivQrCode = (ImageView) dialog.findViewById(R.id.iv_qrcode_dialog_erweima);
                    TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_qr_title);
                    tvCode.setText(item.optString("code"));
                    tvTitle.setText(item.optString("name"));
                    // The dialog code is drawn at 230dp, converted to pixels for the current
                    // screen density.
                    ivQrCode.setImageBitmap(QRCodeUtil.createQRImage(qrCode, DensityUtils.dp2px(this.activity, 230.0F)));
                    ivQrCode.setScaleType(ImageView.ScaleType.FIT_XY);
                    //展示二维码时调到最亮，关闭后恢复
                    Utils.changeAppBrightness(this.activity, 255);
                    // Only the cancel path (back key or outside touch) passes -1 back to the
                    // brightness helper.
                    dialog.setOnCancelListener(dialogInterface -> Utils.changeAppBrightness(this.activity, -1));
                }
            }
        };
    }

    @Override
    public int getCount() {
        // Reads the live list size, so it follows changes the caller makes to the list.
        return data.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return data.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // A fresh row is inflated and its views looked up only once; recycled rows get their
        // holder back from the tag.
        if (view == null) {
            holder = new ViewHolder();
            // Inflated without a parent, which the lint suppression above covers.
            view = inflater.inflate(R.layout.home_order_list_item, null);
            holder.itemView = view;
            holder.tv_store = view.findViewById(R.id.tv_store);
            holder.store_icon = view.findViewById(R.id.store_icon);
            holder.ll_active = view.findViewById(R.id.ll_active);
            holder.ll_layout3 = view.findViewById(R.id.ll_layout3);
            holder.iv_image = view.findViewById(R.id.iv_image);
            holder.tk_name = view.findViewById(R.id.tk_name);
            holder.tv_comment = view.findViewById(R.id.tv_comment);
            holder.tv_price = view.findViewById(R.id.tv_price);
            holder.tv_state = view.findViewById(R.id.tv_state);
            holder.tv_operat = view.findViewById(R.id.tv_operat);
            holder.tv_red = view.findViewById(R.id.tv_red);
            holder.bt_operat = view.findViewById(R.id.bt_operat);
            holder.go_to_yy = view.findViewById(R.id.go_to_yy);
            holder.cash_back = view.findViewById(R.id.cash_back);
            holder.tv_time = view.findViewById(R.id.tv_time);
            holder.ivqrCode = view.findViewById(R.id.iv_qr_code);
            holder.ll_layout4 = view.findViewById(R.id.ll_layout4);
            holder.qrCodeNum = view.findViewById(R.id.qr_code_num);
            holder.qrCodeBtn = view.findViewById(R.id.qr_code_btn);
            holder.qrCodeImg = view.findViewById(R.id.qr_code_img);
            holder.viewMore = view.findViewById(R.id.text_view_more);
            holder.buy_again = view.findViewById(R.id.buy_again);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Recycled rows keep the previous order's background, QR view state and button-area click,
        // so these are reset before binding.
        holder.ll_active.setBackground(activity.getDrawable(R.drawable.bg_order_item_bottom_radius));
        holder.ivqrCode.setVisibility(View.GONE);
        holder.ll_layout3.setOnClickListener(null);

        final JSONObject item = data.get(position);
        final String needPos = item.optString("ticket_name");
        final int needPos2 = item.optInt("need_store");
        LogUtils.e("OrderCell", needPos + " need_store: " + needPos2);

        LogUtils.d("itemDetail", item.toString());
        //判断是否需要门店
        boolean needStore = (item.has("need_store") && item.optInt("need_store") == 1) || !item.has("need_store");
        //判断是否有门店信息
        final JSONObject storeInfo = item.optJSONObject("store_info");
        LogUtils.d("门店名称", item.optString("store_name"));
        //展示门店名称
        if (item.optString("store_name") != null) {
            holder.tv_store.setText(item.optString("store_name"));
            //门店名为空时隐藏门店图标
            if (item.optString("store_name").equals("")) {
                holder.store_icon.setVisibility(View.GONE);
            }
        }
        //如果拿到了门店信息就sp一下
        if (storeInfo != null) {
            Log.e("OrderCell", "" + storeInfo.toString());
            // Stores the store_info text under a key built from id and pay_id, e.g. id 12 and
            // pay_id 34 give "Order_12_34"; it is rewritten on every bind of that row.
            SPUtils.putString(activity, "Order_" + item.optString("id") + "_" + item.optString("pay_id"), storeInfo.toString());
        }
        //内容主要是再来一单的那部分
        final JSONObject buyAgainData = item.optJSONObject("buy_again");

        // The button appears only when is_show is exactly 1; its label comes from btn.
        if (buyAgainData != null && buyAgainData.optInt("is_show") == 1) {//显示再来一单
            LogUtils.d("buyAgainData-->" + buyAgainData);
            holder.ll_layout3.setVisibility(View.VISIBLE);
            holder.buy_again.setVisibility(View.VISIBLE);
            holder.buy_again.setText(buyAgainData.optString("btn"));
            holder.buy_again.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finished activities open the snapshot screen with the order and activity
                    // ids; others open activity detail; both start from the activity, so no result
                    // comes back.
                    if (item.optInt("is_over") == 1) {//活动结束
                        Intent intent = new Intent(activity, ActivitySnapshotActivity.class);
                        String key_order_id = item.optString("pay_id");
                        intent.putExtra("key_order_id", key_order_id);
                        String key_act_id = item.optString("act_id");
                        intent.putExtra("key_act_id", key_act_id);
                        intent.putExtra("pic", item.optString("pic"));
                        intent.putExtra("name", item.optString("name"));
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    } else {//未结束
                        Intent intent_detail = new Intent(activity, DetailActivity.class);
                        intent_detail.putExtra("act_type", item.optString("type"));
                        intent_detail.putExtra("act_id", item.optString("act_id"));
                        intent_detail.putExtra("origin", 7);
                        intent_detail.putExtra("order_from", "订单列表");
                        activity.startActivity(intent_detail);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                }
            });
        } else {
            holder.buy_again.setVisibility(View.GONE);
        }

        //第一部分 状态信息部分
        holder.tv_state.setText(item.optString("btn_msg"));
        // btn_color must be a colour string that parseColor accepts, such as #FF6A00; an empty or
        // malformed value throws.
        holder.tv_state.setTextColor(Color.parseColor(item.optString("btn_color")));

        //第二部分上半主体 item主体
        Glide.with(MyApplication.context)
                .load(item.optString("pic"))
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(DensityUtils.dp2px(activity, 8.0F))))
                .placeholder(R.drawable.activity_bg_default_275_300)
                .into(holder.iv_image);
        holder.tk_name.setText(item.optString("ticket_name"));
        holder.tv_comment.setText(item.optString("name"));
        holder.tv_price.setText("￥" + item.optString("price"));
        holder.tv_time.setText(item.optString("add_dated"));
        // The order state drives both the body click target below and the button area further
        // down.
        int orderStatus = item.optInt("order_state");
        LogUtils.d("HomeOrderListAdapterV2", "orderState-->" + orderStatus);
        //判断订单是卡券还是活动
        final int cardId = item.optInt("card_id");
        View.OnClickListener listener;
        //有卡券
        if (cardId > 0) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    // The card page URL is the card id followed by the app's common query
                    // parameters, shown in the web screen with request code 2.
                    String url = "http://www.cards.example/weekend/view/card/card.php?card_id=" + cardId + "&" + AppUtils.getCommonParams(activity);
                    intent.putExtra("url", url);
                    parentFragment.startActivityForResult(intent, 2);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            };
            holder.ll_active.setOnClickListener(listener);
            //没有卡券
        } else {
            //进入订单详情页
            if (orderStatus == 5 || orderStatus == 6 || orderStatus == 7 || orderStatus == 8 || orderStatus == 9 || orderStatus == 101) {
                listener = v -> {
                    Intent intent_order_detail = new Intent(activity, OrderDetailActivity.class);
                    if (orderStatus == 101) {
                        intent_order_detail.putExtra("act_id", item.optString("act_id"));
                    }
                    intent_order_detail.putExtra("pay_id", item.optString("pay_id"));
                    parentFragment.startActivityForResult(intent_order_detail, 3);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                };
                holder.ll_active.setOnClickListener(listener);
            } else {//进入活动详情页
                // All other states reopen the activity detail with request code 1.
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent_detail = new Intent(activity, DetailActivity.class);
                        intent_detail.putExtra("act_type", item.optString("type"));
                        intent_detail.putExtra("act_id", item.optString("act_id"));
                        intent_detail.putExtra("origin", 7);
                        intent_detail.putExtra("order_from", "订单列表");
                        parentFragment.startActivityForResult(intent_detail, 1);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                };
                holder.ll_active.setOnClickListener(listener);
            }

        }
        // Set on every bind, so the long-press behaviour is the same for every row.
        holder.ll_active.setOnLongClickListener(longClickListener);
        //第三部分 按钮区域
        holder.tv_red.setVisibility(View.GONE);
        holder.tv_operat.setVisibility(View.GONE);
        holder.bt_operat.setVisibility(View.GONE);

        //订单帮助按钮
        final JSONObject helpInfo = item.optJSONObject("order_help");
        // The help button shows only when order_help exists and its show flag is 1; it opens the
        // given url without waiting for a result.
        if (helpInfo == null) {//不显示
            holder.cash_back.setVisibility(View.GONE);
        } else {//显示
            LogUtils.d("helpInfo", helpInfo.toString());
            holder.cash_back.setVisibility(View.VISIBLE);
            if (helpInfo.optInt("show") == 1) {
                holder.cash_back.setText(helpInfo.optString("btn"));
                holder.cash_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", helpInfo.optString("url"));
                        activity.startActivity(intent);
                    }
                });
            } else {
                holder.cash_back.setVisibility(View.GONE);
            }
        }
        //待支付
        if (orderStatus == 4) {
            holder.ll_layout3.setVisibility(View.VISIBLE);
            holder.tv_operat.setVisibility(View.VISIBLE);
            holder.tv_operat.setText("请在20分钟内完成支付");
            holder.tv_operat.setGravity(Gravity.CENTER);
            holder.tv_operat.setTextColor(Color.parseColor("#9e9e9e"));
            holder.tv_operat.setBackgroundResource(0);
            holder.bt_operat.setVisibility(View.VISIBLE);
            holder.bt_operat.setText("支付");
            holder.bt_operat.setBackgroundResource(R.drawable.order_list_item_pay_bt_normal_bg);
            holder.bt_operat.setTextColor(Color.parseColor("#FF6A00"));
            holder.bt_operat.setOnClickListener(v -> {

                Intent intent = new Intent(activity, OrderPayActivity.class);
                intent.putExtra("order_id", item.optString("pay_id"));
                intent.putExtra("order_price", item.optString("price"));
                intent.putExtra("order_title", item.optString("name"));
                intent.putExtra("order_ticket", item.optString("ticket_name"));
                // The pay screen gets the order id, price, title and ticket name and reports back
                // with request code 2.
                parentFragment.startActivityForResult(intent, 2);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            });
            //待评论
        } else if (orderStatus == 8) {
            holder.ll_layout3.setVisibility(View.VISIBLE);
            holder.tv_operat.setVisibility(View.GONE);
            holder.bt_operat.setVisibility(View.VISIBLE);
            holder.bt_operat.setText("评价");
            holder.bt_operat.setBackgroundResource(R.drawable.order_list_item_pay_bt_selected_bg);
            holder.bt_operat.setTextColor(Color.parseColor("#FF6A00"));
            holder.bt_operat.setOnClickListener(v -> {

                String url = item.optString("comment_url");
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
                    // True only when this order carried a store_info object.
                    bundle.putBoolean("order_store", storeInfo != null);
                    bundle.putBoolean("need_store", needStore);
                    bundle.putString("from", "order_cell");
                    intent.putExtras(bundle);
                    parentFragment.startActivityForResult(intent, 4);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            });

            // The invite entry shows when order_invite has show 1; its label is rendered as HTML
            // and its act sub-object supplies the share fields at click time.
            final JSONObject inviteData = item.optJSONObject("order_invite");
            if (inviteData != null && (inviteData.optInt("show") == 1)) {
                holder.tv_red.setVisibility(View.VISIBLE);
                holder.tv_red.setText(Html.fromHtml(inviteData.optString("name")));
                holder.tv_red.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, PostShareActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", inviteData.optJSONObject("act").optString("url"));
                    bundle.putString("title", inviteData.optJSONObject("act").optString("name"));
                    bundle.putString("msg", inviteData.optJSONObject("act").optString("content"));
                    bundle.putString("head", inviteData.optJSONObject("act").optString("pic"));
                    bundle.putString("image", inviteData.optJSONObject("act").optString("pic"));
                    // Passed to the share screen as a plain string.
                    bundle.putString("types", "1,2");
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_null);
                });
            }
            //待使用
        } else if (orderStatus == 5) {
            if (!TextUtils.isEmpty(item.optString("qr_code"))) {
                holder.ll_layout3.setVisibility(View.VISIBLE);
                holder.tv_operat.setVisibility(View.VISIBLE);
                holder.tv_operat.setGravity(Gravity.CENTER);
                holder.bt_operat.setVisibility(View.GONE);
                LogUtils.d("查看券号", item + "");
                holder.tv_operat.setText("查看券号");
                holder.tv_operat.setTextColor(Color.parseColor("#FF6A00"));
                holder.tv_operat.setBackgroundResource(R.drawable.order_list_item_pay_bt_selected_bg);
                holder.ivqrCode.setVisibility(View.GONE);
                holder.ll_layout3.setOnClickListener(listener);
            }
        }
        //附近的订单且有二维码时直接展示二维码
        if (orderStatus == 5 && item.optInt("nearby") == 1 && !TextUtils.isEmpty(item.optString("qr_code"))
                && (buyAgainData == null || buyAgainData.optInt("is_show") == 0)) {
            holder.ll_layout3.setVisibility(View.GONE);
            holder.ll_active.setBackground(activity.getDrawable(R.drawable.bg_order_item_bottom_radius));
            holder.ll_layout4.setVisibility(View.VISIBLE);
            holder.qrCodeNum.setText(item.optString("code"));//二维码数字
            //如果本单二维码数目大于1张
            if (item.optInt("code_num") > 1) {
                holder.qrCodeBtn.setVisibility(View.VISIBLE);
                holder.qrCodeBtn.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, OrderDetailActivity.class);
                    intent.putExtra("pay_id", item.optString("pay_id"));
                    parentFragment.startActivityForResult(intent, 3);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                });
            } else {
                holder.qrCodeBtn.setVisibility(View.GONE);
            }
            // The inline QR bitmap is 93dp wide and is regenerated on every bind of the row.
            Bitmap bitmap = QRCodeUtil.createQRImage(item.optString("qr_code"), DensityUtils.dp2px(activity, 93.0F));
            holder.qrCodeImg.setImageBitmap(bitmap);
            // Stores the position so the host's callback can find this order from the clicked
            // view.
            holder.ll_layout4.setTag(position);
            holder.ll_layout4.setOnClickListener(v -> onlistQrCodeShow.onCodeImgShow(v));
        } else {
            holder.ll_layout4.setVisibility(View.GONE);
        }

        // The posted task runs after layout, when the real height is known; reading it directly
        // here would usually give 0.
        holder.itemView.post(() -> itemHeight = holder.itemView.getHeight());//记录item的高度

        //判断是否展示去预约的按钮
        final JSONObject yyInfo = item.optJSONObject("subscribe");
        if (yyInfo == null) {
            if (item.optInt("is_free_reserve") == 1 && item.optInt("order_state") == 101) {
                holder.go_to_yy.setVisibility(View.VISIBLE);
                holder.go_to_yy.setText("去使用");
                holder.go_to_yy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.ll_active.performClick();
                    }
                });
            } else {
                holder.go_to_yy.setVisibility(View.GONE);
            }
        } else {//显示去预约的按钮
            holder.go_to_yy.setVisibility(View.VISIBLE);
            holder.tv_operat.setVisibility(View.GONE);
            holder.ivqrCode.setVisibility(View.GONE);
            holder.go_to_yy.setText(yyInfo.optString("button"));
            holder.go_to_yy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    // Starts the web screen in a new task and does not wait for a result.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", yyInfo.optString("url"));
                    activity.startActivity(intent);
                }
            });
        }
        //所有按钮都不显示时隐藏按钮容器
        if (holder.buy_again.getVisibility() == View.GONE && holder.go_to_yy.getVisibility() == View.GONE
                && holder.tv_operat.getVisibility() == View.GONE && holder.bt_operat.getVisibility() == View.GONE
                && holder.cash_back.getVisibility() == View.GONE && holder.tv_red.getVisibility() == View.GONE) {
            holder.ll_layout3.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Caches the row's child views so each bind skips repeated lookups; one instance lives in each
     * row view's tag.
     */
    private class ViewHolder {
        View itemView;//item的整条view

        TextView tv_store;//本单活动适用的线下门店
        ImageView store_icon;//门店标志
        TextView tk_name;//券名
        LinearLayout ll_active;//主布局
        LinearLayout ll_layout3;//按钮的容器
        ImageView iv_image;//图片
        TextView tv_comment;//活动名
        TextView tv_price;//价格
        TextView tv_state;//状态
        TextView tv_operat;//操作提示

        TextView tv_red;//邀请入口
        TextView bt_operat;//支付 评价
        TextView go_to_yy;//去预约
        TextView cash_back;//订单帮助按钮
        TextView tv_time;//添加日期
        //待消费二维码
        View ivqrCode;

        //二维码的父布局
        LinearLayout ll_layout4;

        //二维码的券号
        TextView qrCodeNum;

        //更多按钮
        TextView qrCodeBtn;

        //二维码图片
        ImageView qrCodeImg;

        //查看更多
        TextView viewMore;

        //再来一单
        TextView buy_again;
    }

}
