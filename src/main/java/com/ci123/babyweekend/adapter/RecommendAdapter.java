/*
 * Shows recommended malls as fixed-width RecyclerView cards, each with a picture, name, info text
 * and up to two store rows. onCreateViewHolder sizes the card, makes this adapter its click and
 * long-click listener and stores the holder in the view's tag, so onClick and onLongClick can find
 * the holder and forward it, with its current position, to the OnCellClickListener.
 * ViewHolder.bind fills the card from dataList and builds the store rows in code, then
 * adjustStoresUI lines up the store titles on top of the static left margin set during view
 * creation. Lists are swapped either all at once through setDataList or with animation through
 * replaceDataList and DiffCallback.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.MallDetailActivity;
import com.ci123.babyweekend.NumberUtil;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.RecommendModel;
import com.ci123.babyweekend.SearchActivity;
import com.ci123.babyweekend.StoreDetailActivity;
import com.ci123.babyweekend.home.NewHomeFragmentV2;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.view.LineView;
import com.sxu.shadowdrawable.ShadowDrawable;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    /**
     * These are compared with the tag passed to the four-argument constructor; only TAG_HOME
     * changes how a card is styled.
     */
    public static final String TAG_HOME = NewHomeFragmentV2.class.getCanonicalName();
    public static final String TAG_SEARCH = SearchActivity.class.getCanonicalName();

    private List<RecommendModel> dataList;
    private RecyclerView recyclerView;
    private OnCellClickListener cellClickListener;

    private boolean oneShot;
    private static final String TAG = RecommendAdapter.class.getCanonicalName();
    private OnViewHolderCreatedListener viewHolderCreatedListener;
    private View root;
    /**
     * Shared by every instance and set again on each onCreateViewHolder call; adjustStoresUI adds
     * its alignment offset to it, which works because a view is always created before it is bound.
     */
    private static int DEFAULT_MARGIN_LEFT;
    /**
     * Stays null when the three-argument constructor is used, which selects the non-home styling.
     */
    private String tag;

    public RecommendAdapter(List<RecommendModel> emptyList, RecyclerView recyclerView, OnCellClickListener cellClickListener, String tag) {
        this(emptyList, recyclerView, cellClickListener);
        this.tag = tag;
    }

    /**
     * A null list is replaced by an empty ArrayList so getItemCount and bind never see null; a
     * non-null list is kept as the same reference, so outside changes to it reach the adapter
     * directly.
     */
    public RecommendAdapter(List<RecommendModel> l, RecyclerView v, OnCellClickListener c) {
        recyclerView = v;
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
            }
        });
        if (l != null) {
            dataList = l;
        } else {
            dataList = new ArrayList<>();
        }
        cellClickListener = c;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; passing the parent
        // still gives the view RecyclerView.LayoutParams for the cast below.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_recommend, parent, false);

        v.setOnClickListener(this);
        v.setOnLongClickListener(this);

        // When the inflated view has no layout params, the width and margin steps below are
        // skipped.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) v.getLayoutParams();
        int itemWidth;
        Context context = v.getContext();
        if (layoutParams != null) {
            int width = DeviceUtils.getScreenWidth(context);
            // Example: on a 1080px screen where dp2px(28) is 84 and dp2px(6) is 18, (1080 - 84) /
            // 3 is 332 by integer division, times 2 is 664, plus 18 gives a card width of 682px.
            itemWidth = (width - DensityUtils.dp2px(context, 28)) / 3 * 2 + DensityUtils.dp2px(context, 6);
            layoutParams.width = itemWidth;
        }
        DEFAULT_MARGIN_LEFT = DensityUtils.dp2px(v.getContext(), 10);
        // Home cards get a white shadow background and 2dp side margins; any other tag, including
        // null, gets 3dp margins and no shadow.
        if (TAG_HOME.equals(tag)) {
            ShadowDrawable.setShadowDrawable(v, Color.WHITE, DensityUtils.dp2px(v.getContext(), 4), Color.parseColor("#669A9A9A"), DensityUtils.dp2px(v.getContext(), 3), 0, 0);
            if (layoutParams != null) {
                layoutParams.leftMargin = layoutParams.rightMargin = DensityUtils.dp2px(context, 2);

            }
        } else {
            if (layoutParams != null)
                layoutParams.leftMargin = layoutParams.rightMargin = DensityUtils.dp2px(context, 3);
        }
        ViewHolder vh = new ViewHolder(v);
        root = v;
        if (viewHolderCreatedListener != null)
            viewHolderCreatedListener.onViewHolderCreated(vh);
        // onClick and onLongClick read this tag back to find the holder, so it has to be set
        // before the view is returned.
        v.setTag(vh);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // dataList.get throws when position is outside the list, so dataList may only change
        // together with a matching notify call.
        holder.bind(holder.itemView, dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<RecommendModel> getDataList() {
        return dataList;
    }

    /**
     * Keeps the caller's list as it is and redraws every row without animation.
     */
    public void setDataList(List<RecommendModel> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void replaceDataList(List<RecommendModel> dataList) {
        for (RecommendModel m : this.dataList) {
            LogUtils.e("RCELLS","OLD " + m.getName());
        }
        for (RecommendModel m : dataList) {
            LogUtils.e("RCELLS","NEW1 " + m.getName());
        }
        // The diff is computed against the list still held, before it is replaced, so old and new
        // contents can be compared.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffCallback(this.dataList, dataList));
        // The copy is in place before dispatchUpdatesTo because the notify calls it makes can
        // trigger binds, and those binds must read the new list; copying also keeps later changes
        // to the caller's list out of the adapter.
        this.dataList = new ArrayList<>(dataList);
        //此方法内部遍历检测 data 的改变情况并通知 adapter 运用动画展现
        diffResult.dispatchUpdatesTo(this);
        // After the update the list jumps back to the first card.
        recyclerView.scrollToPosition(0);
        for (RecommendModel m : this.dataList) {
            LogUtils.e("RCELLS","NEW2 " + m.getName());
        }
    }

    @Override
    public void onClick(View v) {
        if (cellClickListener != null) {
            // getAdapterPosition can be RecyclerView.NO_POSITION while the item is being removed,
            // and that value is passed on unchanged.
            ViewHolder holder = (ViewHolder) v.getTag();
            cellClickListener.onClick(holder, holder.getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (cellClickListener != null) {
            ViewHolder holder = (ViewHolder) v.getTag();
            cellClickListener.onLongClick(holder, holder.getAdapterPosition());
            return true;
        }
        return false;
    }

    /**
     * Inner, not static, so bind can read the adapter's dataList; the view fields are filled
     * during bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        RCImageView mallIcon;
        TextView mallName;
        TextView mallInfo;
        LinearLayout llHeader;
        LinearLayout llStores;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * The position is taken here, at bind time, for the log only; the click listeners below
         * read it again when clicked.
         */
        void bind(View view, final RecommendModel data) {
            final Context context = view.getContext();
            final int position = getAdapterPosition();
            LogUtils.e("RCELL", "pos " + position + " parameter: " + data.getName());
            LogUtils.e("RCELL", "pos " + position + " pos: " + dataList.get(position).getName());
            // The child views are looked up again on every bind rather than once in the
            // constructor.
            llHeader = view.findViewById(R.id.ll_header);
            mallName = view.findViewById(R.id.text_mall_name);
            mallInfo = view.findViewById(R.id.text_mall_info);
            mallIcon = view.findViewById(R.id.img_mall);

            final List<RecommendModel.StoreInfo> stores = data.getStoreInfoList();

            mallName.setText(data.getName());
            mallInfo.setText(data.getInfo());
            Glide.with(mallIcon).load(data.getPic()).apply(new RequestOptions().placeholder(R.drawable.head_default)).into(mallIcon);

            llStores = view.findViewById(R.id.ll_stores);
            // The handler captures data from this bind, so it opens the mall that was bound,
            // passing its id as mall_id; the slide animation is applied only when the context is
            // an Activity.
            llHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    intent = new Intent(context, MallDetailActivity.class);
                    intent.putExtra("mall_id", data.getId());
                    LogUtils.e("RCELL", " parameter: " + data.getName());
                    int clickPos = getAdapterPosition();
                    if (clickPos >= 0 && clickPos < dataList.size()) LogUtils.e("RCELL", " pos: " + dataList.get(clickPos).getName());
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                }
            });
            // A recycled holder still has the store rows of its previous item; without clearing
            // them the rows would pile up on each bind.
            llStores.removeAllViews();

            // Both lists grow in step, one entry per shown store, so adjustStoresUI can pair the
            // i-th money width with the i-th store title.
            List<Float> moneyLayoutWidthList = new ArrayList<>();
            List<TextView> moneyItems = new ArrayList<>();
            if (stores != null && stores.size() > 0) {
                int size = stores.size();
                // at most the first two stores are shown
                for (int j = 0; j < size && j <= 1; j++) {
                    RecommendModel.StoreInfo i = stores.get(j);
                    int index = j;
                    LinearLayout ll = new LinearLayout(context);
                    ll.setOrientation(LinearLayout.HORIZONTAL);

                    TextView moneyItem = new TextView(context);
                    TextView storeTitle = new TextView(context);

                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    linearParams.topMargin = DensityUtils.dp2px(context, 0);
                    ll.setLayoutParams(linearParams);
                    moneyItem.setTextSize(13);
                    moneyItem.setLayoutParams(textParams);
                    storeTitle.setLayoutParams(lineParams);
                    storeTitle.setTextSize(13);
                    storeTitle.setMaxLines(1);
                    storeTitle.setEllipsize(TextUtils.TruncateAt.END);
                    // A null store entry adds nothing to either list or to llStores.
                    if (i != null) {
                        // Type 0 and type 1 each set their own money colour; any other type keeps
                        // the TextView's default colour.
                        switch (i.getType()) {
                            case 0:
                                moneyItem.setTextColor(Color.parseColor("#ED762F"));
                                break;
                            case 1:
                                moneyItem.setTextColor(Color.parseColor("#4CC185"));
                                break;
                        }
                        moneyItem.setText(i.getMoney());
                        storeTitle.setTextColor(Color.parseColor("#2C2D2E"));
                        storeTitle.setText(i.getName());
                        ll.addView(moneyItem);
                        ll.addView(storeTitle);
                        // The money text is measured in pixels with the 13sp paint set above,
                        // before any layout pass.
                        moneyLayoutWidthList.add(moneyItem.getPaint().measureText(i.getMoney()));
                        // The store title view is what goes into this list, and its left margin is
                        // what adjustStoresUI changes.
                        moneyItems.add(storeTitle);
                        llStores.addView(ll);
                        ll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent;
                                intent = new Intent(context, StoreDetailActivity.class);
                                intent.putExtra("origin", 16);
                                LogUtils.e("RCELL", " parameter: " + data.getName());
                                int clickPos = getAdapterPosition();
                                if (clickPos >= 0 && clickPos < dataList.size()) LogUtils.e("RCELL", " pos: " + dataList.get(clickPos).getName());
                                // index is the loop position captured at bind time, while the
                                // store list is read again at click time; its store id has to be a
                                // whole number, since parseInt throws otherwise.
                                intent.putExtra("store_id", Integer.parseInt(
                                        data.getStoreInfoList().get(index).getStoreId()
                                ));
                                MobclickAgent.onEvent(context, "storeMark", "1");
                                context.startActivity(intent);
                                if (context instanceof Activity) {
                                    ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                }
                            }
                        });

                        LineView line = new LineView(context);
                        line.setLineWidth(1);
                        LinearLayout.LayoutParams lineParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lineParams2.topMargin = DensityUtils.dp2px(context, 8);
                        lineParams2.bottomMargin = DensityUtils.dp2px(context, 8);
                        line.setLayoutParams(lineParams2);
                        // The check uses the full store count, not the two-row limit: with two
                        // stores only the first row gets a divider after it, with three or more
                        // both shown rows do.
                        if (j != size - 1) {
                            llStores.addView(line);
                        }
                    }
                }
                // Reached only when the store list is non-empty.
                adjustStoresUI(moneyLayoutWidthList, moneyItems);
            }
        }
    }

    /**
     * Receives clicks and long presses on the whole card, with the holder and its adapter position
     * at that moment.
     */
    public interface OnCellClickListener {
        public void onClick(RecommendAdapter.ViewHolder holder, int position);

        public void onLongClick(RecommendAdapter.ViewHolder holder, int position);
    }

    /**
     * Empty bodies let a subclass override only the callback it needs.
     */
    public abstract static class OnCellClickImpl implements OnCellClickListener {
        @Override
        public void onClick(RecommendAdapter.ViewHolder holder, int position) {
        }

        @Override
        public void onLongClick(RecommendAdapter.ViewHolder holder, int position) {
        }
    }

    private void adjustHeight(List<RecommendModel> data, RecyclerView recyclerView) {
        if (data != null && data.size() > 0) {
            boolean isNameTooLong = false;
            for (RecommendModel rm : data) {
                if (rm.getName().length() > 6) {
                    isNameTooLong = true;
                    break;
                }
            }
            if (isNameTooLong && !oneShot) {
                int childCount = recyclerView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) recyclerView.getChildAt(i).getLayoutParams();
                    lp.height += DensityUtils.dp2px(root.getContext(), 25);
                }
                oneShot = true;
            }
        }
    }

    // aligns the store titles by shifting each one by the width difference to the widest money text
    private void adjustStoresUI(List<Float> moneyLayoutWidthList, List<TextView> moneyItems) {
        // Empty, null or unequal-length lists leave every margin as it is.
        if (moneyLayoutWidthList != null && moneyLayoutWidthList.size() > 0 && moneyItems != null && moneyItems.size() > 0) {
            if (moneyLayoutWidthList.size() == moneyItems.size()) {
                float maxWidth = NumberUtil.getMax(moneyLayoutWidthList).floatValue();
                int size = moneyLayoutWidthList.size();
                for (int i = 0; i < size; i++) {
                    // Example: money widths 40.0 and 25.5, with getMax returning 40.0, give diffs
                    // 0 and 14 after the int cast, so the second title's margin grows by 14px and
                    // it starts at the same x as the first.
                    int diff = (int) Math.abs(maxWidth - moneyLayoutWidthList.get(i));
                    TextView tv = moneyItems.get(i);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
                    lp.leftMargin = DEFAULT_MARGIN_LEFT + diff;
                    tv.setLayoutParams(lp);
                    LogUtils.e(TAG, "Adjusting TextView: " + tv.getText().toString());
                }
            }
        }
    }

    /**
     * Drives the diff in replaceDataList; a null list counts as empty, and identity and content
     * checks are delegated to RecommendModel's areItemsTheSame and areContentsTheSame.
     */
    public static class DiffCallback extends DiffUtil.Callback {

        private List<RecommendModel> oldList;
        private List<RecommendModel> newList;

        public DiffCallback(List<RecommendModel> oldList, List<RecommendModel> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList == null ? 0 : oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList == null ? 0 : newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).areItemsTheSame(newList.get(newItemPosition));
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).areContentsTheSame(newList.get(newItemPosition));
        }
    }

    /**
     * Replaces the listener given at construction; null stops click forwarding and leaves long
     * presses unconsumed.
     */
    public void setOnCellClickListener(OnCellClickListener cellClickListener) {
        this.cellClickListener = cellClickListener;
    }

    /**
     * Must be set before views are created, because the listener is called only from
     * onCreateViewHolder.
     */
    public void setOnViewHolderCreatedListener(OnViewHolderCreatedListener listener) {
        viewHolderCreatedListener = listener;
    }

    public interface OnViewHolderCreatedListener {
        void onViewHolderCreated(ViewHolder vh);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it moves when items are inserted or removed.
        return position;
    }
}
