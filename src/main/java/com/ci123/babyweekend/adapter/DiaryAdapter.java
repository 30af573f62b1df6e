/*
 * Fills a list of diary entries, held as JSON objects, into reused row views, keeping each row's
 * view lookups in a holder stored in the view tag. Each row shows two tags, an avatar, a
 * name-plus-content line, up to three pictures and a divider. Two posted runnables run after
 * layout to size the parts that depend on measured widths: the first tag's maximum width is taken
 * from the second tag's width, and the square picture cells from the picture strip's width.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiaryAdapter extends BaseAdapter {

    private final static String TAG = "DiaryAdapter";

    private Activity activity;
    private List<JSONObject> data;
    private LayoutInflater inflater;
    /**
     * Computed once when the class loads, from the application context, so MyApplication.context
     * must already be set by then; 15dp is 45px at density 3.
     */
    private static final int GAP = DensityUtils.dp2px(MyApplication.context, 15);

    public DiaryAdapter(@NonNull Activity activity, @NonNull List<JSONObject> data) {
        this.activity = activity;
        this.data = data;
        inflater = LayoutInflater.from(activity);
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
        // Every row reports id 0, so the ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder h;
        // Views are looked up only when a row is first inflated; a recycled row takes its holder
        // from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_tenant_diary, parent, false);
            h = new ViewHolder();
            h.tvTag1 = convertView.findViewById(R.id.text_diary_main_tag);
            h.tvTag2 = convertView.findViewById(R.id.text_baby_info);
            h.imgUserHead = convertView.findViewById(R.id.img_diary_head);
            h.tvBriefInfo = convertView.findViewById(R.id.text_diary_brief_info);
            h.llPics = convertView.findViewById(R.id.pic_area);
            h.rc1 = convertView.findViewById(R.id.img_diary_1);
            h.rc2 = convertView.findViewById(R.id.img_diary_2);
            h.rc3 = convertView.findViewById(R.id.img_diary_3);
            h.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }
        JSONObject bean = data.get(position);

        h.tvTag1.setText(bean.optString("tag1"));
        h.tvTag2.setText(bean.optString("tag2"));

        final ViewHolder tmp = h;
        // Posted so that tag2 has been measured. tag1 gets whatever the screen leaves after tag2
        // and 49dp of fixed spacing. Example: a 1080px screen, a 200px tag2 and 49dp = 147px at
        // density 3 give a maximum width of 733px.
        h.tvTag2.post(new Runnable() {
            @Override
            public void run() {
                int rightWidth = tmp.tvTag2.getWidth();
                int screenWidth = DeviceUtils.getScreenWidth(activity);
                int maxWidth = screenWidth - rightWidth - DensityUtils.dp2px(activity, 49);
                tmp.tvTag1.setMaxWidth(maxWidth);
            }
        });


        // Loads through the application context and shows the launcher icon while the avatar
        // loads.
        Glide.with(activity.getApplicationContext()).load(bean.optString("avatar")).
                apply(new RequestOptions()
                        .placeholder(R.drawable.ic_launcher))
                .into(h.imgUserHead);
        String name = bean.optString("nickname");
        String content = bean.optString("content");
        String briefInfo = name + ": " + content;
        h.tvBriefInfo.setText(briefInfo);

        JSONArray picArr = bean.optJSONArray("pic");
        // A missing or empty pic array hides the whole picture strip.
        if (picArr == null || picArr.length() <= 0) {
            h.llPics.setVisibility(View.GONE);
        } else {
            h.llPics.setVisibility(View.VISIBLE);
            int picCount = picArr.length();
            RCImageView[] imgs = new RCImageView[]{h.rc1, h.rc2, h.rc3};
            // All three are made visible first, because a recycled row may have hidden some of
            // them for an earlier entry.
            h.rc1.setVisibility(View.VISIBLE);
            h.rc2.setVisibility(View.VISIBLE);
            h.rc3.setVisibility(View.VISIBLE);

            // Only the first three pictures are loaded; any further entries are ignored.
            for (int i = 0; i < picCount; i++) {
                if (i > 2) {
                    break;
                }
                JSONObject object = picArr.optJSONObject(i);
                Glide.with(activity.getApplicationContext()).load(object.optString("url")).into(imgs[i]);
            }
            // Hides the unused slots; for example, two pictures hide only rc3. With three or more
            // pictures the loop starts at 3 or above and hides nothing.
            for (int j = picCount; j < 3; j++) {
                imgs[j].setVisibility(View.GONE);
            }
            h.llPics.post(new Runnable() {
                @Override
                public void run() {
                    // Three equal squares share the strip width less two gaps. Example: a 990px
                    // strip and 45px gaps give (990 - 90) / 3 = 300px. Only rc2 and rc3 get a left
                    // margin, so the gaps fall between the images.
                    int rcSize = (tmp.llPics.getWidth() - GAP * 2) / 3;
                    Log.e(TAG, "rcSize: " + rcSize);
                    LinearLayout.LayoutParams rc1Params = (LinearLayout.LayoutParams) tmp.rc1.getLayoutParams();
                    LinearLayout.LayoutParams rc2Params = (LinearLayout.LayoutParams) tmp.rc2.getLayoutParams();
                    LinearLayout.LayoutParams rc3Params = (LinearLayout.LayoutParams) tmp.rc3.getLayoutParams();

                    rc3Params.height = rcSize;
                    rc3Params.width = rcSize;


                    rc2Params.height = rcSize;
                    rc2Params.width = rcSize;


                    rc1Params.height = rcSize;
                    rc1Params.width = rcSize;

                    rc2Params.leftMargin = rc3Params.leftMargin = GAP;

                    tmp.rc1.setLayoutParams(rc1Params);
                    tmp.rc2.setLayoutParams(rc2Params);
                    tmp.rc3.setLayoutParams(rc3Params);
                }
            });

        }

        //最后一条时隐藏分割线
        if (position == getCount() - 1) {
            // INVISIBLE hides the divider but keeps its space in the layout; other rows set it
            // VISIBLE again because views are recycled.
            h.divider.setVisibility(View.INVISIBLE);
        } else {
            h.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tvTag1;
        TextView tvTag2;
        CircleImageView imgUserHead;
        TextView tvBriefInfo;
        LinearLayout llPics;
        RCImageView rc1;
        RCImageView rc2;
        RCImageView rc3;
        View divider;
    }
}
