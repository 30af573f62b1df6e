/*
 * Shows a list of stores passed in as a JSON array string under the "list" extra. Each array
 * element becomes a JSONObject in the shared list, and the adapter renders its "title" and
 * "address". Tapping a row opens TenantDetailActivity with that object's "id" as "store_id" and
 * logs an analytics event. Opening and closing use paired slide animations.
 */
package com.ci123.babyweekend.tenant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.SwipeBaseActivity;
import com.ci123.babyweekend.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherStoreListActivity extends SwipeBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Activity activity;
    /**
     * The adapter keeps this same list instance, so objects added in initView become visible after
     * notifyDataSetChanged without a new adapter.
     */
    private List<JSONObject> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_store);
        initView();
    }

    private void initView() {
        activity = this;
        ListView listView = findViewById(R.id.listView);
        findViewById(R.id.back).setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // The adapter is attached before parsing, so an empty or malformed extra leaves an empty
        // but working list.
        ListAdapter listAdapter = new ListAdapter(list);
        listView.setAdapter(listAdapter);
        // getExtras() is dereferenced directly, so the starting intent must carry extras; a
        // missing "list" key falls back to "" and returns early below.
        String data = getIntent().getExtras().getString("list", "");
        if (TextUtils.isEmpty(data)) {
            return;
        }
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        int l = jsonArray.length();
        for (int i = 0; i < l; i++) {
            list.add(jsonArray.optJSONObject(i));
        }
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's getItemId returns the position, so id indexes the list directly; the
        // bounds check guards against out-of-range ids such as header rows.
        if (id >= 0 && id < list.size()) {
            JSONObject obj = list.get((int) id);
            String store_id = obj.optString("id");
            // Rows whose object has no "id", or an empty one, do nothing when tapped.
            if (!TextUtils.isEmpty(store_id)) {
                Intent intent = new Intent(activity, TenantDetailActivity.class);
                LogUtils.d("wherewhere", "OtherStoreListActivity");
                intent.putExtra("store_id", store_id);
                // Records the "storeMark" Umeng event with value "2" before the detail screen is
                // started.
                MobclickAgent.onEvent(activity, "storeMark", "2");
                startActivity(intent);
                // The new screen slides in from the right while this one stays put; onBackPressed
                // plays the reverse pair.
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is overridden after the base call finishes the activity, so the closing
        // slide replaces the default animation.
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);

    }

    /**
     * Caches the row's child views on the recycled row view so findViewById runs only when a row
     * is first inflated.
     */
    class ViewHolder {
        TextView tvTitle;
        TextView tvAddress;
        View divider;
    }

    private class ListAdapter extends BaseAdapter {
        private List<JSONObject> dataList;
        private LayoutInflater inflater;

        public ListAdapter(List<JSONObject> dataList) {
            this.dataList = dataList;
            this.inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList == null ? null : dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {

                // Inflating with a null parent means the row root's layout params from XML are not
                // applied against the ListView.
                convertView = inflater.inflate(R.layout.tenant_other_store_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tvTitle = convertView.findViewById(R.id.tv_title);
                viewHolder.tvAddress = convertView.findViewById(R.id.tv_address);
                viewHolder.divider = convertView.findViewById(R.id.divider);
                //  给转换视图设置标签
                convertView.setTag(viewHolder);
            } else {
                //  通过标签回复视图对象
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Text is rebound on every call, including for recycled rows, so stale title and
            // address values are overwritten.
            JSONObject obj = dataList.get(position);
            viewHolder.tvAddress.setText(obj.optString("address"));
            viewHolder.tvTitle.setText(obj.optString("title"));
            return convertView;
        }
    }
}
