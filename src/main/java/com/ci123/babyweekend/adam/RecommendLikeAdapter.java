/*
 * Binds a list of store JSON objects to recommendation rows and, unless a subclass opts out, opens
 * the matching detail screen on tap. getView fills a recycled row through a ViewHolder and asks
 * handlesRowClicks whether to attach its own listener. openStore picks the target activity and the
 * type of the id extra from the store's cate field.
 */
package com.ci123.babyweekend.adam;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.StoreDetailActivity;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.MyUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * "Guess you like" list of recommended stores (a plain ListAdapter, for the NoScrollListView /
 * XListView footers of the order, message, store and tenant screens). Each row shows the store's
 * picture, name, intro and distance; a tap opens the store: categories 7 and 16 are tenant
 * stores (TenantDetailActivity, String id), the others ordinary stores (StoreDetailActivity, int
 * id). origin is passed on unchanged for the statistics.
 * The list is kept by reference: callers refill it and call notifyDataSetChanged.
 */
public class RecommendLikeAdapter extends BaseAdapter {

    protected final Activity activity;
    /**
     * The list is owned by the caller; a null list shows as no rows.
     */
    protected final List<JSONObject> dataList;
    protected final int origin;
    /**
     * Created once from the activity, so every inflated row uses the activity's theme.
     */
    private final LayoutInflater inflater;

    public RecommendLikeAdapter(Activity activity, List<JSONObject> dataList, int origin) {
        this.activity = activity;
        this.dataList = dataList;
        this.origin = origin;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows nothing instead of failing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Whether a row opens its store itself; false when the host list handles item clicks. */
    protected boolean handlesRowClicks() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and then recycled; the holder stored in the tag avoids repeating
        // the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_recommend_like, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final JSONObject store = getItem(position);
        // A null entry returns the row as it is, without setting any of its fields or a click
        // listener.
        if (store == null) {
            return convertView;
        }
        // optString gives an empty text for a missing key, so an absent name shows blank instead
        // of failing.
        holder.name.setText(store.optString("name"));
        String intro = store.optString("intro");
        holder.info.setText(intro);
        // An empty intro or distance hides its view, so the row closes the gap. Visibility is set
        // on every bind because a recycled row may carry the other state.
        holder.info.setVisibility(TextUtils.isEmpty(intro) ? View.GONE : View.VISIBLE);
        String distance = store.optString("juli");
        holder.distance.setText(distance);
        holder.distance.setVisibility(TextUtils.isEmpty(distance) ? View.GONE : View.VISIBLE);
        // Glide is asked to load only when MyUtils.isDestroy reports false for the activity;
        // otherwise the picture view keeps whatever it showed before.
        if (!MyUtils.isDestroy(activity)) {
            Glide.with(activity).load(store.optString("pic"))
                    .placeholder(R.drawable.head_default)
                    .into(holder.pic);
        }

        // When a subclass returns false, this adapter sets no listener at all, so its rows never
        // carry one.
        if (handlesRowClicks()) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStore(store);
                }
            });
        }
        return convertView;
    }

    /**
     * Tenant categories pass the id as a string; others pass it as an int from optInt, which
     * yields 0 for a missing or non-numeric id. Example: id "85" with cate "16" opens
     * TenantDetailActivity with store_id "85"; with cate "3" it opens StoreDetailActivity with
     * store_id 85.
     */
    private void openStore(JSONObject store) {
        String id = store.optString("id");
        String cate = store.optString("cate");
        Intent intent;
        if ("7".equals(cate) || "16".equals(cate)) {
            intent = new Intent(activity, TenantDetailActivity.class);
            intent.putExtra("store_id", id);
            intent.putExtra("origin", origin);
            // Only tenant stores also get a fixed appointment_source label naming this list.
            intent.putExtra("appointment_source", "猜你喜欢");
        } else {
            intent = new Intent(activity, StoreDetailActivity.class);
            intent.putExtra("store_id", store.optInt("id"));
            intent.putExtra("origin", origin);
        }
        activity.startActivity(intent);
        // This call comes directly after startActivity, replacing the default transition with the
        // right-slide animation.
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
    }

    /**
     * Caches the four child views of item_recommend_like, looked up once per inflated row.
     */
    static class ViewHolder {
        final ImageView pic;
        final TextView name;
        final TextView info;
        final TextView distance;

        ViewHolder(View view) {
            pic = view.findViewById(R.id.img_pic);
            name = view.findViewById(R.id.text_name);
            info = view.findViewById(R.id.text_info);
            distance = view.findViewById(R.id.text_distance);
        }
    }
}
