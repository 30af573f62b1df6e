package com.ci123.babyweekend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.util.DensityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DetailActivity extends AppCompatActivity implements View.OnClickListener {
    private Activity activity;
    private LinearLayout llDetailGood;
    private LinearLayout llGoodList;

    // Fills the goods section at the bottom of the detail screen.
    private void setGoodBottomViews(JSONArray jsonArray) {
        // A null or empty array hides the whole section.
        if(jsonArray!=null&&jsonArray.length()>0){
            llDetailGood.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated calls from stacking duplicate items.
            llGoodList.removeAllViews();
            for(int i=0;i<jsonArray.length();i++){
                JSONObject dataObj = jsonArray.optJSONObject(i);
                // Inflating without attaching gives the item LinearLayout params, and it is added
                // by hand at the end of the loop.
                View view = LayoutInflater.from(activity).inflate(R.layout.detail_good_item, llGoodList, false);
                LinearLayout ll_good = view.findViewById(R.id.good_ll);
                ImageView iv_good_img = view.findViewById(R.id.iv_good_img);
                TextView tv_good_title = view.findViewById(R.id.tv_good_title);
                TextView tv_good_price1 = view.findViewById(R.id.tv_good_price1);
                TextView tv_good_price2 = view.findViewById(R.id.tv_good_price2);
                View good_line = view.findViewById(R.id.good_line);
                LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) ll_good.getLayoutParams();
                // The first item gets 8dp top padding and the rest get 15dp.
                if(i==0){
                    ll_good.setPadding(DensityUtils.dp2px(activity,18),DensityUtils.dp2px(activity,8),DensityUtils.dp2px(activity,18),DensityUtils.dp2px(activity,15));
                }else{
                    ll_good.setPadding(DensityUtils.dp2px(activity,18),DensityUtils.dp2px(activity,15),DensityUtils.dp2px(activity,18),DensityUtils.dp2px(activity,15));
                }
                Glide.with(getApplicationContext()).load(dataObj.optString("pic"))
                        .apply(new RequestOptions().placeholder(R.drawable.head_default))
                        .into(iv_good_img);
                tv_good_title.setText(dataObj.optString("name"));
                tv_good_price1.setText(dataObj.optString("real_price")+"元");
                // Only the exact string "0" hides the original price.
                if(dataObj.optString("org_price").equals("0")){
                    tv_good_price2.setVisibility(View.GONE);
                }else{
                    tv_good_price2.setVisibility(View.VISIBLE);
                    tv_good_price2.setText(dataObj.optString("org_price")+"元");
                    // setFlags replaces every paint flag, including anti-aliasing, so
                    // anti-aliasing has to be switched back on after it.
                    tv_good_price2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                    tv_good_price2.getPaint().setAntiAlias(true); //抗锯齿
                }
                // The last item has no divider below it.
                if(i==jsonArray.length()-1){
                    good_line.setVisibility(View.GONE);
                }else{
                    good_line.setVisibility(View.VISIBLE);
                }
                // Each click opens another detail screen for that item's act_id, with origin 8.
                view.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.setClass(activity,DetailActivity.class);
                    intent.putExtra("act_id",dataObj.optString("act_id"));
                    intent.putExtra("origin",8);
                    startActivity(intent);
                    DetailActivity.this.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
                });
                llGoodList.addView(view);
            }
        }else{
            llDetailGood.setVisibility(View.GONE);
        }
    }
}
