/*
 * Feeds one page of a paged grid of tenant category icons from a shared list of JSON entries.
 * Later pages are shifted back five entries relative to a plain page-size split. getCount and
 * getView apply the same shift, so the page count and the data index stay consistent. A tap opens
 * a box screen when the entry has a URL, and otherwise opens a tenant store screen with the
 * category ids and both category arrays.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.tenant.TenantStoreActivity;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.LogUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TenantHeaderAdapter extends BaseAdapter {
    /**
     * Items shown on a full page.
     */
    private int pageSize;
    /**
     * Zero-based index of the page this adapter feeds.
     */
    private int curIndex;
    private List<JSONObject> data;
    private LayoutInflater inflater;
    private Activity activity;
    private JSONArray cateArr;
    private JSONArray childCateArr;
    /**
     * Both category arrays are only passed on as strings when the store screen is opened.
     */
    public TenantHeaderAdapter(Activity activity,List<JSONObject> data,int curIndex,int pageSize, JSONArray cateArr, JSONArray childCateArr){
        this.activity=activity;
        this.data=data;
        LogUtils.d("TenantHeaderAdapter","curIndex-->"+curIndex);
        LogUtils.d("TenantHeaderAdapter","pageSize-->"+pageSize);
        this.inflater=LayoutInflater.from(activity);
        this.curIndex=curIndex;
        this.pageSize=pageSize;
        this.cateArr = cateArr;
        this.childCateArr = childCateArr;
    }
    @Override
    public int getCount() {
        // Page 0 covers entries 0 to pageSize-1, and later pages start five entries early. For
        // example, with pageSize 10 and 12 entries, page 0 has 10 items and page 1 has 12 - 10 + 5
        // = 7, since 12 is not above 15.
        if(curIndex==0){
            return data.size()>(curIndex+1)*pageSize?pageSize:data.size()-curIndex*pageSize;
        }else {
            return data.size()>(curIndex+1)*pageSize-5?pageSize:data.size()-curIndex*pageSize+5;
        }
    }

    @Override
    public Object getItem(int i) {
        // Indexes without the five-entry shift that getView uses.
        return data.get(i+curIndex*pageSize);
    }

    @Override
    public long getItemId(int i) {
        return i+curIndex*pageSize;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view==null){
            view=inflater.inflate(R.layout.item_tenant_theme,null);
            holder=new ViewHolder();
            holder.rcImg=(ImageView)view.findViewById(R.id.img_item);
            holder.tvName=(TextView)view.findViewById(R.id.text_item);
            view.setTag(holder);
        }else {
            holder=(ViewHolder)view.getTag();

        }
        // The data index for this page: i on page 0, otherwise i + curIndex * pageSize - 5, so
        // page 1 with pageSize 10 maps i = 0..6 to entries 5..11.
        int pos = i + (curIndex==0?curIndex*pageSize:curIndex*pageSize-5);
        LogUtils.d("onBindViewHolder","getCount"+getCount());
        LogUtils.d("onBindViewHolder","data.size()"+data.get(pos).optString("name"));
        // Pages after the first add a 16dp bottom margin under the name.
        if(curIndex!=0){
            LinearLayout.LayoutParams textFormat=(LinearLayout.LayoutParams)holder.tvName.getLayoutParams();
            textFormat.setMargins(0,0,0,DensityUtils.dp2px(activity,16));
        }
        Glide.with(activity.getApplicationContext()).load(data.get(pos).optString("icon")).apply(new RequestOptions().placeholder(R.drawable.icon_tenant_default)).into(holder.rcImg);
        holder.tvName.setText(data.get(pos).optString("name"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty URL takes priority and opens MyBoxActivity; otherwise the category
                // ids and name go to TenantStoreActivity.
                String url=data.get(pos).optString("url");
                Intent intent=new Intent();
                if(!TextUtils.isEmpty(url)){
                    intent.setClass(activity,MyBoxActivity.class);
                    intent.putExtra("url",url);
                }else {
                    intent.setClass(activity,TenantStoreActivity.class);

                    intent.putExtra("cate2",data.get(pos).optInt("cate2"));
                    intent.putExtra("cate3",data.get(pos).optInt("cate3"));
                    intent.putExtra("title",data.get(pos).optString("name"));
                    // The arrays are sent as JSON strings, and the receiving screen has to parse
                    // them again.
                    intent.putExtra("cateArr", cateArr.toString());
                    intent.putExtra("childCateArr", childCateArr.toString());
                }
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_none);
            }
        });
        return view;
    }
    /**
     * Cached in the row's tag so recycled views skip the findViewById lookups.
     */
    class ViewHolder{
        ImageView rcImg;
        TextView tvName;
    }
}
