/*
 * Lists JSON entries, each with a picture, name and detail text, plus a red marker shown when the
 * entry's version is newer than the version last saved for its id through SPUtils. Tapping an
 * entry saves its version, hides the marker, adds the shared request parameters to the entry's URL
 * and opens MyBoxActivity on it with a slide-in animation.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FindAdapter extends BaseAdapter {
    private List<JSONObject> dataList = new ArrayList<JSONObject>();
    private Activity activity;
    private LayoutInflater inflater;
    private DisplayImageOptions option;
    public FindAdapter(Activity act, List<JSONObject> list){
        this.activity = act;
        // The caller's list is kept by reference, not copied, so changes the caller makes appear
        // after the adapter is notified.
        this.dataList = list;
        this.inflater = LayoutInflater.from(act);
        option = ImageUtils.getImageLoaderOptions(R.drawable.head_default);
    }


    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.find_item, null);
            holder.itemBox = (LinearLayout) convertView.findViewById(R.id.item_box);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.detail = (TextView) convertView.findViewById(R.id.detail);
            holder.red = convertView.findViewById(R.id.red);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // optString returns an empty string and optInt returns 0 for a missing key, so an
        // incomplete entry still binds.
        JSONObject object = dataList.get(position);
        ImageLoader.getInstance().displayImage(object.optString("pic"), holder.img, option);
        holder.title.setText(object.optString("name"));
        holder.detail.setText(object.optString("detail"));
        // The URL is stored as the tag of the clickable box, and the click handler reads it back
        // from the clicked view.
        holder.itemBox.setTag(object.optString("url"));
        final int id = object.optInt("id");
        final int version = object.optInt("version");

        // Example: for id 7, a saved value of 2 and a version of 3, the marker shows. After a tap
        // saves 3, it stays hidden until the version rises again. With nothing saved the default 0
        // applies, so any version above 0 shows the marker.
        int oldVersion = SPUtils.getInt(activity, "find_red_id_" + id, 0);
        // Hidden first because a recycled row may still have the marker visible from another
        // entry.
        holder.red.setVisibility(View.GONE);
        if(version > oldVersion){
            holder.red.setVisibility(View.VISIBLE);
        }
        holder.itemBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the item box, and the marker is looked up inside it.
                v.findViewById(R.id.red).setVisibility(View.GONE);
                SPUtils.putInt(activity, "find_red_id_" + id, version);
                String url = v.getTag().toString();

                // Example: "a.php?x=1" becomes "a.php?x=1&" plus the common params, while "a.php"
                // becomes "a.php?" plus them.
                if(url.contains("?")){
                    url = url + "&" + AppUtils.getCommonParams(activity);
                } else {
                    url = url + "?" + AppUtils.getCommonParams(activity);
                }

                Intent intent = new Intent(activity, MyBoxActivity.class);
                intent.putExtra("url", url);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
        return convertView;
    }
    private class ViewHolder {
        LinearLayout itemBox;
        ImageView img;
        TextView title, detail;
        View red;
    }
}
