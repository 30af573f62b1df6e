/*
 * Binds notice JSONObjects to list rows that show an avatar, a name line, a content line and a
 * date. getView recycles rows through a ViewHolder and loads the avatar asynchronously with
 * Universal Image Loader. It builds both text lines as HTML font markup, and their colors depend
 * on the notice type and on whether the notice has been read.
 */
package com.ci123.babyweekend.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class MessageNoticeAdapter extends BaseAdapter {
    private List<JSONObject> data;
    private LayoutInflater inflater;
    private Context context;
    private DisplayImageOptions option;

    public MessageNoticeAdapter(Context context, List<JSONObject> data) {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        // The display options are built once here, with head_default as the drawable, and reused
        // for every row's avatar.
        option = ImageUtils.getImageLoaderOptions(R.drawable.head_default);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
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
            convertView = inflater.inflate(R.layout.item_message_notice_list, null);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject object = data.get(position);
        // optString returns an empty string for a missing key, so the string checks below never
        // see null.
        String states = object.optString("states");
        String title = object.optString("title");
        String avatar = object.optString("avatar");
        String nickname = object.optString("nickname");
        String show_date = object.optString("show_date");
        String types = object.optString("types");

        ImageLoader.getInstance().displayImage(avatar, holder.iv_head, option);
        // Type "5" is a follow notice: the name line reads the nickname followed by 关注了您, and the
        // content is a fixed new-fan line. Any other type is treated as a reply notice that names
        // the thread title.
        if (types.equals("5")) {
            String name = "<font color='#49BDCC'>" + nickname + "</font>关注了您";
            String content;
            // A states of "0" marks an unread notice and gets pink text; any other value,
            // including a missing one, gets gray.
            if ("0".equals(states)) {
                content = "<font color='#FF6F84'>您有一个新粉丝</font>";
            } else {
                content = "<font color='#B2B5BA'>您有一个新粉丝</font>";
            }
            holder.tv_name.setText(Html.fromHtml(name));
            holder.tv_content.setText(Html.fromHtml(content));
        } else {
            // Reply notices show the nickname followed by 等人 and wrap the title in quotes inside
            // the content line.
            Spanned name = Html.fromHtml("<font color='#49BDCC'>" + nickname + "</font>等人");
            holder.tv_name.setText(name);
            Spanned content;
            // Unread replies show dark gray text with the title in blue; read ones put the whole
            // line in light gray.
            if ("0".equals(states)) {
                content = Html.fromHtml("<font color='#666666'>在</font><font color='#0098f9'>“" + title + "”</font><font color='#666666'>中回复了我</font>");
            } else {
                content = Html.fromHtml("<font color='#B2B5BA'>在“" + title + "”中回复了我</font>");
            }
            holder.tv_content.setText(content);
        }
        holder.tv_date.setText(show_date);

        return convertView;
    }

    private class ViewHolder {
        ImageView iv_head;
        TextView tv_name;
        TextView tv_content;
        TextView tv_date;
        View divider;
    }
}
