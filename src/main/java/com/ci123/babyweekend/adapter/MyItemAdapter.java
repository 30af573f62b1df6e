/*
 * Fills a grid of entries for the user's page from MyItemModel items in a RecyclerView. Whenever
 * notifyDataSetChanged fires, a registered observer recomputes per-position subtitle flags in rows
 * of four, so that subtitles in one row take up space together. Items with a positive id are fixed
 * entries with bundled icons and hard-wired targets. The rest load their image from the model,
 * show a red dot until a newer version has been seen, and open a screen chosen from their url.
 * Seen versions are kept through SPUtils under find_red_ plus the red id.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ci123.babyweekend.HelpListActivity;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.UserTrackActivity;
import com.ci123.babyweekend.coupon.CouponActivity;
import com.ci123.babyweekend.model.MyItemModel;
import com.ci123.babyweekend.util.ImageInjector;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_FOOTER = 2;
    private List<MyItemModel> dataList = new ArrayList<>();
    private Activity context;

    /**
     * Holds one flag per position saying whether the subtitle slot takes space; it is assigned
     * only from the observer below, when notifyDataSetChanged fires.
     */
    private boolean[] visibilities;

    public MyItemAdapter(Activity context, List<MyItemModel> dataList) {
        this.context = context;
        this.dataList = dataList;
        // Recomputing in onChanged keeps the flags sized to dataList after a full refresh;
        // item-range notifications do not reach this override.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                visibilities = isVisible();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result = null;
        // getItemViewType returns TYPE_NORMAL for every position, so this case builds every
        // holder.
        switch (viewType){
            case TYPE_NORMAL:
                View view = LayoutInflater.from(context).inflate(R.layout.my_item,parent,false);
                result = new NormalViewHolder(view);
                break;
        }
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof NormalViewHolder)) {
            return;
        }

        final MyItemModel model = dataList.get(position);

        NormalViewHolder normalViewHolder = (NormalViewHolder) holder;
        //是否展示描述信息
        boolean x = visibilities[position];

        // A positive id marks a fixed entry; zero or below goes to the red-dot branch.
        final int id = model.getId();
        if (id > 0) {//特权卷 、我的足迹 固定顺序和链接，不需红点
            normalViewHolder.red.setVisibility(View.GONE);

            normalViewHolder.title.setText(model.getTitle());
            normalViewHolder.subtitle.setText(model.getSubtitle());

            // empty holds true when the subtitle has text. When the row flag is set, such an item
            // shows its subtitle and one without text keeps the space as INVISIBLE; when the flag
            // is unset, the subtitle is removed with GONE.
            boolean empty = !TextUtils.isEmpty(model.getSubtitle());

            if (x) {//其余情况，若无label，则保持原有高度
                if (empty) {
                    normalViewHolder.subtitle.setVisibility(View.VISIBLE);
                } else {
                    normalViewHolder.subtitle.setVisibility(View.INVISIBLE);
                }
            } else {
                normalViewHolder.subtitle.setVisibility(View.GONE);
            }

            // The icon is the drawable resource named my_item_ plus the id, looked up in the
            // com.ci123.babyweekend package; for id 2 that is my_item_2.
            int img = context.getResources().getIdentifier("my_item_" + id, "drawable", "com.ci123.babyweekend");
            Glide.with(context).load(img).into(normalViewHolder.img);
            normalViewHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only ids 1 and 2 have a target; any other positive id ignores taps.
                    if (id == 1) {//足迹

                        // Records a userFootprint click event with Umeng analytics before opening
                        // the screen.
                        MobclickAgent.onEvent(context, "userFootprint", "click");
                        Intent intent = new Intent(context, UserTrackActivity.class);
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    } else if (id == 2) {//优惠券
                            Intent intent = new Intent(context, CouponActivity.class);
                            context.startActivity(intent);
                            context.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }

                }
            });


        } else {//其余情况需展示红点

            final int redId = model.getRedId();
            final int redVersion = model.getVersion();

            // A dot shows while the model's version is newer than the stored one, which defaults
            // to 0. For example, stored 2 and model version 3 shows the dot, and once a tap stores
            // 3 it hides.
            int version = SPUtils.getInt(context, "find_red_" + redId, 0);
            if (redVersion > version) {
                normalViewHolder.red.setVisibility(View.VISIBLE);
            } else {
                normalViewHolder.red.setVisibility(View.GONE);
            }

            normalViewHolder.title.setText(model.getTitle());
            normalViewHolder.subtitle.setText(model.getSubtitle());

            boolean empty = !TextUtils.isEmpty(model.getSubtitle());
            if (x) {//其余情况，若无label，则保持原有高度
                if (empty) {
                    normalViewHolder.subtitle.setVisibility(View.VISIBLE);
                } else {
                    normalViewHolder.subtitle.setVisibility(View.INVISIBLE);
                }
            } else {
                normalViewHolder.subtitle.setVisibility(View.GONE);
            }

            // The model's image goes through ImageInjector, tagged with this adapter, unlike the
            // bundled icons above.
            ImageInjector.with(context).tag(this).load(model.getImg()).into(normalViewHolder.img);

            final String finalUrl = model.getUrl();
            // FOOTPRINT and ASK are url values that open built-in screens; any other url is passed
            // to MyBoxActivity as the url extra.
            final boolean isFootprint = finalUrl.equals("FOOTPRINT");
            final boolean isAsk = finalUrl.equals("ASK");
            normalViewHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.d("MyItemText", "点击");

                    // Saving the version before notifyDataSetChanged means the rebind already
                    // reads the new value and drops the dot; the refresh also reruns the observer
                    // that rebuilds visibilities.
                    SPUtils.putInt(context, "find_red_" + redId, redVersion);
                    notifyDataSetChanged();

                    // Built up front but only started in the last branch.
                    Intent intent = new Intent(context, MyBoxActivity.class);
                    if (isFootprint) {
                        MobclickAgent.onEvent(context, "userFootprint", "click");
                        Intent intent2 = new Intent(context, UserTrackActivity.class);
                        context.startActivity(intent2);
                        context.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    } else if (isAsk) {
                        Intent intent2 = new Intent(context, HelpListActivity.class);
                        intent2.putExtra("type", 3);
                        context.startActivity(intent2);
                        context.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    } else {
                        intent.putExtra("url", finalUrl);
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                }
            });
        }
    }

    /**
     * Splits the subtitle flags into rows of four, sets every flag in a row to true if any item in
     * it has a subtitle and to false otherwise, then flattens them back in order. For six items
     * with subtitles only at positions 1 and 5, the row [F,T,F,F] becomes all true and the
     * remainder [F,T] becomes [T,T]; a row of four empty subtitles becomes all false.
     */
    private boolean[] isVisible() {
        boolean[] booleans = new boolean[dataList.size()];
        for (int i = 0; i < dataList.size(); i++) {
            booleans[i] = !TextUtils.isEmpty(dataList.get(i).getSubtitle());
            Log.e("Container",": " + booleans[i]);
        }
        List<List<Boolean>> vol = new ArrayList<>();
        List<Boolean> row = new ArrayList<>();
        int count = 0;
        for (boolean x: booleans) {
            row.add(x);
            count++;
            if (count == 4) {//四列数据
                vol.add(row);
                row = new ArrayList<>();
                count = 0;
            }
        }

        // Collects whatever did not fill a whole row; when the size is a multiple of four, this
        // list is empty and adds nothing when flattened.
        List<Boolean> rest = new ArrayList<>();
        for (int i = vol.size() * 4; i < dataList.size(); i++) {
            rest.add(booleans[i]);
            Log.e("Container","add rest " + i);
        }
        vol.add(rest);

        for (int i = 0; i < vol.size(); i++) {
            Log.e("Container", "vol: " + vol.get(i).size());
        }

        //处理每个列表
        for (int i = 0; i < vol.size(); i++) {
            List<Boolean> list = vol.get(i);
            if (!atLeastHasOne(list)) {
                for (int i1 = 0; i1 < list.size(); i1++) {
                    list.set(i1,false);
                }
            } else {
                for (int i1 = 0; i1 < list.size(); i1++) {
                    list.set(i1,true);
                }
            }
        }

        List<Boolean> rs = new ArrayList<>();
        for (int i = 0; i < vol.size(); i++) {
            rs.addAll(vol.get(i));
        }
        // rs has exactly dataList.size() entries, since every flag lands in one row, so it
        // overwrites booleans position by position.
        for (int i = 0; i < rs.size(); i++) {
            booleans[i] = rs.get(i);
            Log.e("Container",": " + booleans[i]);
        }
        return booleans;
    }

    /**
     * True when the list holds at least one true; an empty list gives false.
     */
    private boolean atLeastHasOne(List<Boolean> list) {
        int count = 0;
        for (boolean b : list) {
            if (b) {
                count++;
            }
        }
        return count > 0;
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_NORMAL;
    }

    class NormalViewHolder extends RecyclerView.ViewHolder{
        View item;
        TextView title , subtitle;
        ImageView img;
        View red;

        /**
         * Child views are looked up once; item is the whole cell and serves as the click target.
         */
        public NormalViewHolder(View itemView) {
            super(itemView);
            item = itemView;
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            img = itemView.findViewById(R.id.img);
            red = itemView.findViewById(R.id.red);
        }
    }

}
