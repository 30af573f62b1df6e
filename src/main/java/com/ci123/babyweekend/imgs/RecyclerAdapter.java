/*
 * Base RecyclerView adapter backed by a list. Subclasses supply the item layout, the view type for
 * each item and the holder constructor, while this class inflates, tags and binds the holders.
 * Each holder's root view sends clicks and long clicks to the adapter and stores the holder as its
 * tag. Each holder also keeps a reference back to the adapter, so ViewHolder.updateData reaches
 * the adapter's update method.
 */
package com.ci123.babyweekend.imgs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class RecyclerAdapter<T> extends
        RecyclerView.Adapter<RecyclerAdapter.ViewHolder<T>> implements
        View.OnClickListener, View.OnLongClickListener, AdapterCallback<T> {

    /**
     * Positions index this list one-to-one, and a null list makes getItemCount return 0.
     */
    private List<T> mDataList;
    private AdapterListener<T> mListener;

    private int mHeaderViewCount;
    private int mFooterViewCount;
    private Callback mCallback;

    @LayoutRes
    protected abstract int getItemViewId();

    protected abstract ViewHolder<T> onCreateViewHolder(View root, int viewType);

    @LayoutRes
    protected abstract int getItemViewType(int position, T t);

    @NonNull
    @Override
    public ViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself, while the parent
        // still supplies layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemViewId(), parent, false);

        final ViewHolder<T> holder = onCreateViewHolder(view, viewType);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);

        // Lets click handlers get the holder back from the clicked view.
        view.setTag(holder);
        // Without this link, updateData on the holder does nothing.
        holder.mCallback = this;

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder<T> holder, int position) {
        T t = mDataList.get(position);
        holder.bind(t);
    }

    @Override
    public int getItemViewType(int position) {
        // Resolves the item at this position and defers to the subclass overload.
        return getItemViewType(position, mDataList.get(position));
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    public void addHeaderView(View view) {
        addHeaderView(view, 0);
    }

    public void addHeaderView(View view, int i) {
        mHeaderViewCount++;
    }

    public interface AdapterListener<T> {

        void onItemClick(ViewHolder<T> holder, T t);

        void onItemLongClick(ViewHolder<T> holder, T t);
    }

    public interface Callback {
        void onCall();
    }



    public static abstract class ViewHolder<T> extends RecyclerView.ViewHolder {

        protected T mData;
        private AdapterCallback<T> mCallback;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * mData is set before onBind, so subclasses can read it inside onBind.
         */
        void bind(T t) {
            this.mData = t;
            onBind(t);
        }

        public abstract void onBind(T t);

        /**
         * Does nothing until onCreateViewHolder has created this holder and set its callback.
         */
        public void updateData(T data) {
            if (this.mCallback != null) {
                this.mCallback.update(this, data);
            }
        }
    }

}
