/*
 * Binds HelpListModel items to rows that show title, content, answer count, date and an image.
 * Tapping a row builds the question page URL from the item's id plus the shared request
 * parameters, and opens it in MyBoxActivity with a slide-in animation.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ci123.babyweekend.HelpListActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HelpListAdapter extends BaseAdapter {
    /**
     * The empty list here is replaced by the constructor's list, which is kept by reference rather
     * than copied.
     */
    private List<HelpListActivity.HelpListModel> dataList = new ArrayList<HelpListActivity.HelpListModel>();
    private Activity activity;
    private LayoutInflater inflater;
    private DisplayImageOptions option;
    public HelpListAdapter(Activity act, List<HelpListActivity.HelpListModel> list){
        this.activity = act;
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
        // Row ids are just positions, so they change if items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.help_list_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.num = (TextView) convertView.findViewById(R.id.num);
            holder.dated = (TextView) convertView.findViewById(R.id.dated);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HelpListActivity.HelpListModel model = dataList.get(position);
        holder.title.setText(model.getTitle());
        holder.content.setText(model.getContent());
        // The answer count from the model is wrapped in fixed text on both sides.
        holder.num.setText("共" + model.getNum() + "条回答");
        holder.dated.setText(model.getDated());
        ImageLoader.getInstance().displayImage(model.getImg(), holder.img, option);
        // The id is captured as a final so the click handler opens the item bound now, not one
        // from an earlier use of this row.
        final int id = model.getId();
        // The listener is set on the whole row and replaced on every bind, so a recycled row
        // always opens its current item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: id 42 gives "...view.php?ask_id=42&" followed by the common params.
                String url = "http://www.weekend-app.example/weekend/view/ask/view.php?ask_id=" + id + "&" + AppUtils.getCommonParams(activity);
                Intent intent = new Intent(activity, MyBoxActivity.class);
                intent.putExtra("url", url);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });
        return convertView;
    }
    private class ViewHolder {
        ImageView img;
        TextView title,content, num, dated;
    }
}
