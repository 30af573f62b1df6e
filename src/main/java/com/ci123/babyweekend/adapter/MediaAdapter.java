/*
 * Drives a grid of media thumbnails in a RecyclerView. It sizes each square cell from the screen
 * width and column count and loads thumbnails with Glide. Users can drag to reorder, or delete
 * with a swipe or the clear button. The constructor attaches MediaTouchHelper and registers a data
 * observer. Each removal, whether by clear button or swipe, goes through notifyItemRemoved, which
 * the observer turns into an OnDataSetChangedListener callback and a margin pass over the shifted
 * cells. Taps and long presses go to OnMediaClickListener with the adapter position. recycle()
 * drops held references and unregisters the observer.
 */
package com.ci123.babyweekend.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.localmedia.Media;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each cell's root view uses this adapter as its click and long-click listener, and the holder is
 * recovered from the view's tag.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    private List<Media> mediaList;
    private OnMediaClickListener onMediaClickListener;
    private OnViewHolderCreatedListener onViewHolderCreatedListener;
    /**
     * Kept so recycle() can unregister the same instance.
     */
    private RecyclerView.AdapterDataObserver observer;
    private View root;
    private View addButton;
    private Context context;
    /**
     * Set to the RecyclerView passed to onCreateViewHolder; adjustAddButton casts it to
     * RecyclerView and does nothing while it is null.
     */
    private View parent;
    /**
     * Only stored and returned through its getter and setter within this class.
     */
    private int addPosition;
    /**
     * Non-null only after setupWithAddButton; it then runs at every holder creation.
     */
    private ScheduleTaskListener adjustListener;
    /**
     * Side length of each square cell in pixels, set in onCreateViewHolder; zero until the first
     * holder is created.
     */
    private int viewSize;
    private int spanCount;
    private OnDataSetChangedListener listener;
    /**
     * Position of the last cell removed through its clear button; -1 means none yet, which keeps
     * adjustAddButton idle.
     */
    private int deletePos = -1;

    /**
     * 5 dp in pixels, rewritten at each holder creation; being static, it is shared by all
     * MediaAdapter instances.
     */
    private static int MARGINS;

    public MediaAdapter(RecyclerView rvMediaGallery, List<Media> mediaList,int spanCount, OnMediaClickListener listener, OnViewHolderCreatedListener onViewHolderCreatedListener) {

        // The helper must be attached to the RecyclerView this adapter serves, since its callbacks
        // edit this adapter's list.
        ItemTouchHelper helper=new ItemTouchHelper(new MediaTouchHelper(this));
        helper.attachToRecyclerView(rvMediaGallery);

        // Insertions and removals both report the current list and size to the listener; only
        // removals also re-run adjustAddButton.
        observer = new RecyclerView.AdapterDataObserver() {

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                if(MediaAdapter.this.listener != null){
                    MediaAdapter.this.listener.onChanged(MediaAdapter.this.mediaList, getItemCount());
                }
                Log.e("MEDIA ADAPTER","inserted");
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                if(MediaAdapter.this.listener != null){
                    MediaAdapter.this.listener.onChanged(MediaAdapter.this.mediaList, getItemCount());
                }
                adjustAddButton();
                Log.e("MEDIA ADAPTER","removed.");
            }
        };

        registerAdapterDataObserver(observer);

        this.spanCount = spanCount;
        // A non-null list is kept by reference, so edits made here show in the caller's list and
        // the reverse; null becomes a new empty list.
        if (mediaList != null) {
            this.mediaList = mediaList;
        } else {
            this.mediaList = new ArrayList<Media>();
        }
        this.onMediaClickListener = listener;
        this.onViewHolderCreatedListener = onViewHolderCreatedListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        this.parent = parent;
        context = parent.getContext();
        // Once setupWithAddButton has run, every new holder first re-applies margins from the last
        // deletion.
        if(adjustListener != null) adjustListener.onSchedule();
        int margins = DensityUtils.dp2px(context,5);
        MARGINS = margins;
        // The subtracted width is spanCount*2*5+30 dp, which is 60 dp for 3 columns. On a 1080 px
        // screen where 60 dp converts to 180 px, each cell is (1080 - 180) / 3 = 300 px. Integer
        // division drops any remainder.
        viewSize = (DeviceUtils.getScreenWidth(context)-DensityUtils.dp2px(context,spanCount*2*5+30))/spanCount;

        View view = LayoutInflater.from(context).inflate(R.layout.cell_media,parent,false);
        // Holds only the most recently created cell, which getViewRoot returns.
        root = view;
        ViewHolder vh = new MediaAdapter.ViewHolder(view);
        root.setOnClickListener(this);
        root.setOnLongClickListener(this);
        // The tag lets onClick and onLongClick recover the holder from the clicked view.
        root.setTag(vh);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Fires on every bind, not only when a holder is created.
        if(onViewHolderCreatedListener != null) onViewHolderCreatedListener.onViewHolderCreated();
        holder.onBind(mediaList.get(position));
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    /**
     * Collects each media path in list order; an empty list gives an empty result.
     */
    public List<String> getMediaPathList(){
        List<String> list = new ArrayList<String>();
        for (Media media : mediaList) {
            list.add(media.getPath());
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        if (onMediaClickListener == null || !(v.getTag() instanceof ViewHolder)) {
            return;
        }
        MediaAdapter.ViewHolder vh = (MediaAdapter.ViewHolder) v.getTag();
        // Reports the adapter position at click time, which is RecyclerView.NO_POSITION (-1) while
        // the holder has no position.
        onMediaClickListener.onClick(this,vh.getAdapterPosition());
    }

    @Override
    public boolean onLongClick(View v) {
        if (onMediaClickListener == null || !(v.getTag() instanceof ViewHolder)) {
            return false;
        }
        MediaAdapter.ViewHolder vh = (MediaAdapter.ViewHolder) v.getTag();
        // After the listener runs, the pressed cell's clear button is shown; returning true
        // consumes the press, so no click follows.
        onMediaClickListener.onLongClick(this,vh.getAdapterPosition());
        vh.clearViewButton.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * View fields are looked up again on every bind rather than in the constructor, so they stay
     * null until onBind first runs.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        RCImageView img;
        TextView tvImgInfo;
        ImageView clearViewButton;
        ImageView playButton;
        ProgressBar progressBar;
        LinearLayout mask;
        TextView maskInfo;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        void onBind(Media media){
            img = itemView.findViewById(R.id.cell_thumbnail);
            playButton = itemView.findViewById(R.id.play_button);
            clearViewButton = itemView.findViewById(R.id.clear_view);
            tvImgInfo = itemView.findViewById(R.id.text_num_more);
            mask = itemView.findViewById(R.id.ll_mask);
            progressBar = itemView.findViewById(R.id.loading_progress_bar);
            maskInfo = itemView.findViewById(R.id.text_loading);
            // initViews must run before the visibility settings below: it hides the play button,
            // which is then shown again only for a video not in use.
            initViews();
            img.setBorderRadius(DensityUtils.dp2px(context,4));
            DensityUtils.dp2px(context,40);
            Drawable drawable = context.getResources().getDrawable(R.drawable.add);
            // type -1 is the "add" cell, type 1 is a video
            Glide.with(img)
                 .load(media.getType() == Media.TYPE_OTHER?drawable:media.getPath())
                 .apply(new RequestOptions().placeholder(R.drawable.head_default))
                 .into(img);
            if(media.getType() == Media.TYPE_OTHER){
                img.setBackground(context.getResources().getDrawable(R.drawable.bg_add));
            }
            if( media.getType() == Media.TYPE_VIDEO && !media.isUsing()){
                playButton.setVisibility(View.VISIBLE);
            }
            mask.setBackground(context.getResources().getDrawable(R.drawable.bg_media_mask));
            ((LinearLayout.LayoutParams)progressBar.getLayoutParams()).gravity = Gravity.CENTER;
            ((LinearLayout.LayoutParams)maskInfo.getLayoutParams()).gravity = Gravity.CENTER;
            // A video still in use gets the mask, an indeterminate spinner and the compressing
            // label. Every other cell has all three hidden, which also resets a reused holder.
            if(media.getType() == Media.TYPE_VIDEO && media.isUsing()){
                mask.setVisibility(View.VISIBLE);
                maskInfo.setVisibility(View.VISIBLE);
                maskInfo.setText("压缩中...");
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);
            } else {
                mask.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                maskInfo.setVisibility(View.GONE);
                progressBar.setIndeterminate(false);
            }
            clearViewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    // Skips taps while the holder has no adapter position, such as during its own
                    // removal.
                    if (pos == RecyclerView.NO_POSITION) return;
                    // Recording the position before notifyItemRemoved lets the observer's
                    // adjustAddButton pass start from this cell.
                    deletePos = pos;
                    mediaList.remove(pos);
                    notifyItemRemoved(pos);
                }
            });
        }

        /**
         * Sets image and mask to a viewSize square with 5 dp top and bottom margins, then picks
         * horizontal margins by column. With spanCount 3 and M = MARGINS, positions 0 and 3 get
         * left 3M and right M. Positions 1 and 4 get left 2M and right M. Positions 2 and 5 get
         * left M and right 3M.
         */
        void initViews(){
            int pos = getAdapterPosition();
            FrameLayout.LayoutParams imgLp = (FrameLayout.LayoutParams) img.getLayoutParams();
            FrameLayout.LayoutParams maskLp = (FrameLayout.LayoutParams) mask.getLayoutParams();
            ((FrameLayout.LayoutParams)playButton.getLayoutParams()).gravity = Gravity.CENTER;
            maskLp.width = maskLp.height = viewSize;
            maskLp.topMargin =maskLp.bottomMargin= DensityUtils.dp2px(context,5);
            imgLp.width = imgLp.height = viewSize;
            imgLp.topMargin = imgLp.bottomMargin = DensityUtils.dp2px(context,5);
            if(pos == 0 || pos % spanCount == 0){
                imgLp.leftMargin = maskLp.leftMargin = MARGINS*3;
                imgLp.rightMargin = maskLp.rightMargin = MARGINS;
                Log.e("POSS","pos: "+pos+" left, LEFT: "+imgLp.leftMargin+" RIGHT: "+imgLp.rightMargin);
            } else if((pos + 1) % spanCount == 0){
                imgLp.rightMargin = maskLp.rightMargin = MARGINS*3;
                imgLp.leftMargin = maskLp.leftMargin = MARGINS;
                Log.e("POSS","pos: "+pos+" right, LEFT: "+imgLp.leftMargin+" RIGHT: "+imgLp.rightMargin);
            } else {
                // Remainder 1 is the second column, reached only when spanCount is at least 3;
                // with 4 columns, position 2 falls to the plain M, M case.
                if (pos % spanCount == 1){
                    imgLp.leftMargin = maskLp.leftMargin= MARGINS*2;
                    imgLp.rightMargin = maskLp.rightMargin = MARGINS;
                    Log.e("POSS","pos: "+pos+" middle,LEFT: "+imgLp.leftMargin+" RIGHT: "+imgLp.rightMargin);
                } else{
                    imgLp.leftMargin = maskLp.leftMargin= MARGINS;
                    imgLp.rightMargin = maskLp.rightMargin = MARGINS;
                    Log.e("POSS","pos: "+pos+" middle,LEFT: "+imgLp.leftMargin+" RIGHT: "+imgLp.rightMargin);
                }
            }
            tvImgInfo.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            FrameLayout.LayoutParams tvLp= (FrameLayout.LayoutParams) clearViewButton.getLayoutParams();
            // The clear button is a square of 20% of viewSize, 60 px for a 300 px cell, with its
            // top and right margins 4 dp larger than the image's.
            tvLp.width = tvLp.height = (int) (viewSize * 0.2f);
            tvLp.topMargin = imgLp.topMargin + DensityUtils.dp2px(context,4);
            tvLp.rightMargin = imgLp.rightMargin + DensityUtils.dp2px(context,4);
        }
    }

    public int getViewSize() {
        return viewSize;
    }

    /**
     * Returns the live list, not a copy; MediaTouchHelper reorders and removes through it, and
     * edits made here need a matching notify call to reach the view.
     */
    public List<Media> getMediaList() {
        return mediaList;
    }

    /**
     * Builds the same path list as getMediaPathList.
     */
    public List<String> getMediaUrls(){
        List<String> list = new ArrayList<>();
        for (Media media : mediaList) {
            list.add(media.getPath());
        }
        return list;
    }

    public View getViewRoot(){
        return root;
    }

    /**
     * Besides storing the view, this makes every later holder creation run adjustAddButton.
     */
    public void setupWithAddButton(View addButton){
        this.addButton = addButton;
        scheduleAdjustProcess();
    }

    public void setOnDataSetChangedListener(OnDataSetChangedListener o){
        listener = o;
    }

    public int getAddPosition() {
        return addPosition;
    }

    public void setAddPosition(int addPosition) {
        this.addPosition = addPosition;
    }

    private void scheduleAdjustProcess(){
        this.adjustListener = new ScheduleTaskListener() {
            @Override
            public void onSchedule() {
                adjustAddButton();
            }
        };
    }

    /**
     * Re-applies column margins from the last deleted position to the end, since a removal shifts
     * later cells into other columns. It runs only after a holder has been created and a cell
     * deleted. deletePos is never reset here, so later calls start from the last deletion. Cells
     * without a laid-out holder are skipped.
     */
    private void adjustAddButton(){
        if(parent != null && deletePos != -1){
            int pos = deletePos;
            // Example: with 6 items and a removal at 2, 5 items remain, so holders at positions 2,
            // 3 and 4 get their margins re-applied.
            if(pos < getItemCount()){
                do{
                    ViewHolder vh = (ViewHolder)((RecyclerView)parent).findViewHolderForAdapterPosition(pos);
                    if(vh != null) vh.initViews();
                    pos++;
                }while(pos < getItemCount());
            }
        }
    }

    /**
     * Call only once the adapter is no longer shown: mediaList becomes null, so getItemCount or a
     * bind after this throws NullPointerException.
     */
    public void recycle(){
        root = null;
        addButton = null;
        context = null;
        onMediaClickListener = null;
        onViewHolderCreatedListener = null;
        adjustListener = null;
        unregisterAdapterDataObserver(observer);
        observer = null;
        mediaList = null;
        listener = null;
    }

    public interface OnDataSetChangedListener{
        void onChanged(List<Media> mediaList,int size);
    }

    public interface OnMediaClickListener {
        void onClick(MediaAdapter adapter,int pos);
        void onLongClick(MediaAdapter adapter,int pos);
    }

    /**
     * Empty defaults let a caller override only the callback it needs.
     */
    public static abstract class OnMediaClickImpl implements OnMediaClickListener{
        @Override
        public void onClick(MediaAdapter adapter,int pos){

        }

        @Override
        public void onLongClick(MediaAdapter adapter,int pos){

        }
    }

    public interface OnViewHolderCreatedListener{
        void onViewHolderCreated();
    }

    public class MediaTouchHelper extends ItemTouchHelper.Callback{

        private MediaAdapter adapter;

        public MediaTouchHelper(MediaAdapter adapter){
            this.adapter = adapter;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            int dragFlags = 0;
            int swipeFlags = 0;
            // In a grid, cells drag in all four directions and can't be swiped; in any other
            // layout, they drag vertically and swipe toward the end edge to delete.
            if(recyclerView.getLayoutManager() instanceof GridLayoutManager){
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                        | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipeFlags = ItemTouchHelper.END;
            }
            return makeMovementFlags(dragFlags,swipeFlags);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();

            // Adjacent swaps move the item one step at a time, so the items between shift by one.
            // Moving from 1 to 3 on [a, b, c, d] swaps 1-2 then 2-3, giving [a, c, d, b].
            if(from < to){
                for (int i = from; i < to; i++) {
                    Collections.swap(adapter.getMediaList(), i, i + 1);
                }
            } else{
                for (int i = from; i > to; i--) {
                    Collections.swap(adapter.getMediaList(), i, i - 1);
                }
            }
            adapter.notifyItemMoved(from,to);
            // Returning false means ItemTouchHelper does not call onMoved after this move.
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            // deletePos is not updated here, so the observer's adjustAddButton starts from the
            // last clear-button deletion, or does nothing if there was none.
            if(direction == ItemTouchHelper.END){
                int pos = viewHolder.getAdapterPosition();
                adapter.getMediaList().remove(pos);
                adapter.notifyItemRemoved(pos);
            }
        }

        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if(actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null){
                viewHolder.itemView.setAlpha(0.8f);
                // While dragging, the cell is faded to 0.8 alpha and scaled to 110% around its
                // center; fillAfter holds that size until clearView scales it back.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f,1.1f,1.0f,1.1f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(100);
                scaleAnimation.setFillAfter(true);
                viewHolder.itemView.startAnimation(scaleAnimation);
            }
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setAlpha(1f);
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.1f,1.0f,1.1f,1.0f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(100);
            scaleAnimation.setFillAfter(true);
            viewHolder.itemView.startAnimation(scaleAnimation);
        }
    }

    /**
     * Hook that runs adjustAddButton on holder creation once setupWithAddButton has been called.
     */
    interface ScheduleTaskListener{
        void onSchedule();
    }
}
