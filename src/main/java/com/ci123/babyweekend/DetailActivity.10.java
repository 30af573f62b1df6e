package com.ci123.babyweekend;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.Glide;
import com.ci123.babyweekend.entity.Point;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class DetailActivity extends AppCompatActivity implements View.OnClickListener {
    LinearLayout applicableLL;
    RelativeLayout applicableLin;

    ImageView nineHead;
    private ArrayList<Point> pointList = new ArrayList<>(); //点集合
    private ArrayList<Point> singlePointList = new ArrayList<>(); //点集合
    ImageView storeNumImg;
    ImageView llStoreListImg;

    LinearLayout groupChatLL;
    TextView groupTitle;
    TextView groupDesc;
    TextView groupName;

    LinearLayout wxService;
    TextView wxName;
    ImageView wxHead;
    int size;

    LinearLayout llStore;
    TextView storeNumText;
    LinearLayout llStoreList;

    private boolean isYanXue = false;

    boolean haveService = false;

    private String orderFrom;
    private JSONArray storeInfo;
    LinearLayout llBaotuan;
    TextView baoName;
    private Activity activity;
    LinearLayout singleStoreLin;

    private void joinGroupChat(JSONObject jsonObject1) {
        nineHead = findViewById(R.id.nine_head);
        groupChatLL = findViewById(R.id.groupChat);
        groupTitle = findViewById(R.id.group_title);
        groupDesc = findViewById(R.id.group_desc);
        groupName = findViewById(R.id.group_name);
        JSONObject groupChat = jsonObject1.optJSONObject("group_chat");
        // A missing or empty group_chat leaves the view's visibility untouched; only is_show other
        // than 1 hides it.
        if (groupChat != null && groupChat.length() > 0) {
            if (groupChat.optInt("is_show") == 1) {
                // The service entry wins over the group chat, so when serv_chat is shown the group
                // chat is hidden and no click target is set up.
                if (!haveService) {
                    groupChatLL.setVisibility(View.VISIBLE);
                } else {
                    groupChatLL.setVisibility(View.GONE);
                    return;
                }
                groupTitle.setText(groupChat.optString("title"));
                groupDesc.setText(groupChat.optString("desc"));
                groupName.setText(groupChat.optString("name"));

                // Glide rejects loads for a destroyed activity, so every image load is guarded.
                if (!isDestroy(activity)) {
                    String pic = "";
                    // Uses "head" when it is present and non-empty, and otherwise falls back to
                    // "pic".
                    if (groupChat.optString("head") != null && groupChat.optString("head").length() > 0) {
                        pic = groupChat.optString("head");
                    } else {
                        pic = groupChat.optString("pic");
                    }
                    Glide.with(activity)
                            .load(pic)
                            .placeholder(R.drawable.head_default)
                            .into(nineHead);
                }


                groupChatLL.setOnClickListener(view -> {
                    String id = groupChat.optString("app_id");
                    String path = groupChat.optString("page");
                    IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = id; // 填小程序原始id
                    req.path = path;                  ////拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
                    // minitype 1 opens the test build and 2 the preview build. 0, a missing value
                    // or any other value opens the release build.
                    int pushType = groupChat.optInt("minitype");
                    switch (pushType) {
                        case 1:
                            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;// 可选打开 开发版，体验版和正式版
                            break;
                        case 2:
                            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;// 可选打开 开发版，体验版和正式版
                            break;
                        case 0:
                        default:
                            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                            break;
                    }
                    api.sendReq(req);

                });
            } else {
                groupChatLL.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Must run before joinGroupChat, which reads haveService. This only ever sets haveService to
     * true; it never resets it.
     */
    private void joinService(JSONObject jsonObject1) {
        wxService = findViewById(R.id.wxService);
        wxName = findViewById(R.id.wx_name);
        wxHead = findViewById(R.id.wx_head);
        JSONObject servChat = jsonObject1.optJSONObject("serv_chat");
        // A missing serv_chat, or is_show other than 1, hides the entry.
        if (servChat != null && servChat.optInt("is_show") == 1) {
            haveService = true;
            wxService.setVisibility(View.VISIBLE);
            wxName.setText(servChat.optString("name"));
            if (!MyUtils.isDestroy(activity)) {
                Glide.with(activity)
                        .load(servChat.optString("pic"))
                        .placeholder(R.drawable.head_default)
                        .into(wxHead);
            }
            wxService.setOnClickListener(view -> {
                String id = servChat.optString("app_id");
                String path = servChat.optString("page");
                IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");

                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = id; // 填小程序原始id
                req.path = path;                  ////拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
                int pushType = servChat.optInt("minitype");
                switch (pushType) {
                    case 1:
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;// 可选打开 开发版，体验版和正式版
                        break;
                    case 2:
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;// 可选打开 开发版，体验版和正式版
                        break;
                    case 0:
                    default:
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                        break;
                }
                api.sendReq(req);

            });

        } else {
            wxService.setVisibility(View.GONE);
        }
    }

    /**
     * Opens MyBoxActivity with the baotuan url when is_show is 1, and hides the entry otherwise.
     */
    private void baoTuan(JSONObject jsonObject1) {
        llBaotuan = findViewById(R.id.ll_baotuan);
        baoName = findViewById(R.id.bao_name);
        final JSONObject baoTuanData = jsonObject1.optJSONObject("baotuan");
        if (baoTuanData.optInt("is_show") == 1) {
            llBaotuan.setVisibility(View.VISIBLE);
            baoName.setText(baoTuanData.optString("title"));
            llBaotuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, MyBoxActivity.class);
                    intent.putExtra("url", baoTuanData.optString("url"));
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                }
            });
        } else {
            llBaotuan.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the store card from jsonArray1. size caps how many stores count, and 0 means no cap. A
     * non-empty "brand" object switches the card to brand style.
     */
    private void showStoreList(final JSONArray jsonArray1, final int size, final JSONObject jsonObject1) {
        storeInfo = jsonArray1;
        LogUtils.d("showStoreList", String.valueOf(jsonArray1));
        // Nothing is shown for an empty or missing store list, or for a "儿童剧" order. orderFrom
        // must be set before this runs.
        if (jsonArray1 == null || jsonArray1.length() == 0 || orderFrom.equals("儿童剧")) {
            llStore.setVisibility(View.GONE);
            return;
        }
        llStore.setVisibility(View.GONE);
        // Cleared first so repeated calls do not stack store items.
        llStoreList.removeAllViews();
        // The count, e.g. "(3)", and its arrow appear only when there is more than one store.
        if (jsonArray1.length() > 1) {
            storeNumText.setText("(" + jsonArray1.length() + ")");
            storeNumImg.setVisibility(View.VISIBLE);
        } else {
            storeNumText.setVisibility(View.GONE);
            storeNumImg.setVisibility(View.GONE);
        }
        // The listener reads the storeInfo field at click time, so it sends the array from the
        // latest showStoreList call as JSON text.
        applicableLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DetailActivity.this.activity, StoreListChooseActivity.class);
                intent.putExtra("stores", storeInfo.toString());
                intent.putExtra("from", "applicable_stores");
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });

        // For example, 5 stores with size 3 gives 3, and 5 stores with size 0 gives 5.
        int pointSize = 0;
        if (size == 0 || jsonArray1.length() < size) {
            pointSize = jsonArray1.length();
        } else {
            pointSize = size;
        }
        LogUtils.d("门店数量", pointSize + "");
        if (pointSize == 1) {
            applicableLin.setVisibility(View.VISIBLE);
        } else {
            applicableLin.setVisibility(View.VISIBLE);
        }

        // isYanXue is set here, before the item loop, because the loop reads it for the title, the
        // image and the click target.
        final JSONObject brand = jsonObject1.optJSONObject("brand");
        //判断是否是颜学门票，为颜学门票则修改样式
        if (brand != null && brand.length() > 0) {
            applicableLin.setVisibility(View.GONE);
            llStoreListImg.setVisibility(View.VISIBLE);
            applicableLL.setPadding(0, DensityUtils.dp2px(activity, 12f), DensityUtils.dp2px(activity, 15f), 0);
            // These casts assume both views sit in a LinearLayout. Any other parent type makes
            // them throw ClassCastException.
            LinearLayout.LayoutParams layoutParams0 = (LinearLayout.LayoutParams) llStoreListImg.getLayoutParams();
            layoutParams0.setMargins(0, 0, 0, DensityUtils.dp2px(activity, 8f));
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) llStoreList.getLayoutParams();
            layoutParams1.setMargins(0, 0, 0, DensityUtils.dp2px(activity, 12f));
            singleStoreLin.setBackgroundResource(R.drawable.bg_detail_ticket_bg);
            isYanXue = true;
        }else {
            applicableLin.setVisibility(View.VISIBLE);
            llStoreListImg.setVisibility(View.GONE);
            isYanXue = false;
        }
        // only the first store is shown
        for (int i = 0; i < 1; i++) {
            // Inflated with attachToRoot false because the view is added explicitly at the end of
            // the loop.
            View view = LayoutInflater.from(activity).inflate(R.layout.detail_store_list_item_297, llStoreList,  false);
            TextView name = view.findViewById(R.id.name);
            TextView name2 = view.findViewById(R.id.name2);
            LinearLayout addressll = view.findViewById(R.id.addressll);
            LinearLayout addressll2 = view.findViewById(R.id.addressll2);
            TextView address = view.findViewById(R.id.address);
            TextView address2 = view.findViewById(R.id.address2);
            LinearLayout phoneli = view.findViewById(R.id.phone_lin);
            LinearLayout navli = view.findViewById(R.id.nav_lin);
            LinearLayout navandphone = view.findViewById(R.id.navandphone);
            final RCImageView storeImg = view.findViewById(R.id.store_img);
            View verticalLine = view.findViewById(R.id.vertical_line);
            final TextView distance = view.findViewById(R.id.distance);

            final JSONObject jsonObject = jsonArray1.optJSONObject(i);
            final Point currentPoint = new Point();
            LogUtils.d("storeItem", jsonObject.toString());
            if(isYanXue){
                addressll.setVisibility(View.GONE);
                addressll2.setVisibility(View.VISIBLE);
                name2.setText(brand.optString("title"));
                navandphone.setVisibility(View.GONE);
            }else {
                addressll.setVisibility(View.VISIBLE);
                addressll2.setVisibility(View.GONE);
                name.setText(jsonObject.optString("name"));
                navandphone.setVisibility(View.VISIBLE);
            }


            if (!isDestroy(activity)) {
                //判断是否是颜学门票，为颜学门票则显示品牌图片
                if(isYanXue){
                    if (!MyUtils.isDestroy(activity)) {
                        Glide.with(activity)
                                .load(brand.optString("pic"))
                                .placeholder(R.drawable.head_default)
                                .into(storeImg);
                    }
                }else {
                    if (!MyUtils.isDestroy(activity)) {
                        Glide.with(activity)
                                .load(jsonObject.optString("pic"))
                                .placeholder(R.drawable.head_default)
                                .into(storeImg);
                    }
                }

            }

            // lon and lat must be numeric strings, since Double.valueOf throws on an empty or
            // non-numeric value.
            currentPoint.x = Double.valueOf(jsonObject.optString("lon"));
            currentPoint.y = Double.valueOf(jsonObject.optString("lat"));
            currentPoint.name = jsonObject.optString("name");
            currentPoint.address = jsonObject.optString("address");
            final String tel = jsonObject.optString("tel");
            if (!TextUtils.isEmpty(tel)) {
                phoneli.setVisibility(View.VISIBLE);
                verticalLine.setVisibility(View.VISIBLE);
                // The user confirms first. ACTION_DIAL only opens the dialer with the number
                // filled in and places no call.
                phoneli.setOnClickListener(v -> new AlertDialog.Builder(DetailActivity.this)
                        .setTitle("联系商家？")
                        .setPositiveButton("确定", (dialog, which) -> {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                            // Needed when starting from a context that is not an activity task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }).show());
            } else {
                phoneli.setVisibility(View.GONE);
                verticalLine.setVisibility(View.GONE);
            }
            // A zero longitude or latitude is treated as unknown, so both the navigation entry and
            // its divider are hidden.
            if (currentPoint.x != 0 && currentPoint.y != 0) {
                navli.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The map opens only when pointList holds at least one point.
                        // singlePointList is rebuilt with just this store so the map receives one
                        // location.
                        if (pointList.size() > 0) {
                            singlePointList.clear();
                            singlePointList.add(currentPoint);
                            MobclickAgent.onEvent(activity, "itemMap", "click");
                            Intent intent = new Intent(activity, AmapActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("locations", singlePointList);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        }
                    }
                });

            } else {
                navli.setVisibility(View.GONE);
                verticalLine.setVisibility(View.GONE);
            }


            if (TextUtils.isEmpty(tel) && currentPoint.x != 0 && currentPoint.y != 0) {
            }
            Point point = new Point();
            point.x = Double.valueOf(jsonObject.optString("lon"));
            point.y = Double.valueOf(jsonObject.optString("lat"));
            // A missing cached location falls back to "0". Any zero coordinate on either side
            // skips the distance and leaves dis at 0.
            double c_lon = Double.valueOf(SPUtils.getString(activity, "cur_lng", "0"));
            double c_lat = Double.valueOf(SPUtils.getString(activity, "cur_lat", "0"));
            int dis;
            if (c_lon != 0 && c_lat != 0 && point.x != 0 && point.y != 0) {
                // The distance is divided by 1000 and rounded. For example 2499 gives 2, 2500
                // gives 3, and anything under 500 gives 0.
                dis = (int) Math.round(Utils.GetDistance(point.x, point.y, c_lon, c_lat) / 1000.0);
            } else {
                dis = 0;
            }
            //判断是否是颜学门票，为颜学门票则显示品牌信息
            if(isYanXue){
                // In brand style, has_num fills the second line. Without it, the title takes the
                // full row height and is centred vertically.
                if(brand.optString("has_num").length()>0){
                    address.setVisibility(View.VISIBLE);
                    address2.setText(brand.optString("has_num"));
                }else {
                    address.setVisibility(View.GONE);
                    address2.setVisibility(View.GONE);
                    // With no second line, the title fills the height and is centred instead of
                    // sitting at the top.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    name.setLayoutParams(layoutParams);
                    name.setGravity(Gravity.CENTER_VERTICAL);
                    name2.setLayoutParams(layoutParams);
                    name2.setGravity(Gravity.CENTER_VERTICAL);
                }
            }else {
                if(jsonObject.optString("address").length()>0&&!isYanXue){
                    address.setVisibility(View.VISIBLE);
                    address.setText(jsonObject.optString("address"));
                }else {
                    address.setVisibility(View.GONE);
                    address2.setVisibility(View.GONE);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    name.setLayoutParams(layoutParams);
                    name.setGravity(Gravity.CENTER_VERTICAL);
                    name2.setLayoutParams(layoutParams);
                    name2.setGravity(Gravity.CENTER_VERTICAL);
                }
            }



            // The label shows only for 1 to 10000 km. A 0 (unknown or under 500) or a larger value
            // hides the navigation entry, even when its listener was set above.
            if (dis > 0 && dis <= 10000) {
                distance.setText(dis + "km");
            } else {
                navli.setVisibility(View.GONE);
            }


            final int itemId = jsonObject.optInt("id");
            final int itemCate = jsonObject.optInt("cate");
            // In brand style the whole item opens the brand url instead of the store page.
            view.setOnClickListener(v -> {
                Intent intent = new Intent();
                if(isYanXue){
                    intent.setClass(activity, MyBoxActivity.class);
                    intent.putExtra("url", brand.optString("url"));
                }else {
                    // Cate 7 and 16 pass store_id as a String and the other cates pass it as an
                    // int. Each target activity must read the matching type.
                    if (itemCate == 7||itemCate == 16) {
                        intent.setClass(activity, TenantDetailActivity.class);
                        LogUtils.d("wherewhere","DetailActivity");
                        intent.putExtra("store_id", String.valueOf(itemId));
                        intent.putExtra("origin", 17);
                    } else {
                        LogUtils.d("wherewhere","StoreDetailActivity");
                        intent.setClass(activity, StoreDetailActivity.class);
                        intent.putExtra("store_id", itemId);
                        intent.putExtra("origin", 17);
                    }
                }

                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            });
            // Only index 0 is inflated, so at most one item is added per call.
            llStoreList.addView(view);
        }
    }
}
