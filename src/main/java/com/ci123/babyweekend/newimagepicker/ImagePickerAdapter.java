/*
 * Grid adapter that shows images from file paths as square thumbnails and lets the user tick up to
 * MAX of them. Selection lives in selectedImagePath, the caller's list changed in place, alongside
 * positionList, which records selected grid positions as strings. getView marks already-selected
 * items and reports positions through getSelectedPosition, while each tick's click Listener
 * toggles selection and reports both lists through getSelectedImagePath. updateSpecialItem changes
 * a visible cell's tick by reflection without rebinding the list.
 */
package com.ci123.babyweekend.newimagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ImagePickerAdapter extends BaseAdapter {
    private Context                           context;
    private List<String>                      pathList = new ArrayList<>();
    private LayoutInflater                    layoutInflater;
    /**
     * Replaced by the caller's list in the constructor, so additions and removals made here are
     * seen by the caller.
     */
    private List<String>                      selectedImagePath = new LinkedList<>();
    /**
     * Positions are stored as decimal strings such as "5"; removal passes String.valueOf(position)
     * so List.remove matches by value instead of treating the int as an index.
     */
    private List<String>                      positionList = new ArrayList<>();
    private int                               MAX;
    private FrameLayout.LayoutParams layoutParams;
    private CalTotalCallBack listener;

    public ImagePickerAdapter(Context context, List<String> pathList, int MAX, List<String> selectedImages) {
        this.context = context;
        this.pathList = pathList;
        this.layoutInflater = LayoutInflater.from(this.context);
        this.MAX = MAX;
        this.selectedImagePath = selectedImages;
        setLayoutParams();
    }

    public void setCalTotalCallBack(CalTotalCallBack listener){
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return pathList.size();
    }

    @Override
    public Object getItem(int position) {
        return pathList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.imagepicker_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imageItem = (ImageView) convertView.findViewById(R.id.imageItem);
            viewHolder.isSelected = (ImageView) convertView.findViewById(R.id.isSelected);
            viewHolder.imageItem.setLayoutParams(layoutParams);
            viewHolder.imageItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Recycled views keep the previous item's tick state, so it is cleared before the current
        // item is checked.
        viewHolder.isSelected.setSelected(false);

        String imagePath = pathList.get(position);
        // Decodes the file at the cell's pixel size with RGB_565, which uses 2 bytes per pixel
        // instead of 4, showing a placeholder until loading ends.
        Picasso.with(context)
                .load(new File(imagePath))
                .placeholder(R.drawable.post_image_default)
                .config(Bitmap.Config.RGB_565)
                .resize(layoutParams.width,layoutParams.height)
                .centerCrop()
                .into(viewHolder.imageItem);

        // An item already selected when bound has its position recorded once but reported again on
        // every bind, so the callback can fire many times while scrolling.
        if (selectedImagePath.contains(imagePath)){
            if (!positionList.contains(position + "")){
                positionList.add(position + "");
            }
            viewHolder.isSelected.setSelected(true);
            if (listener != null){
                listener.getSelectedPosition(positionList);
            }
        }

        // A new listener per bind captures this row's path, tick view and position, replacing the
        // one from the row this view showed before.
        viewHolder.isSelected.setOnClickListener(new Listener(imagePath,viewHolder.isSelected,position));
        return convertView;
    }

    private class ViewHolder{
        private ImageView imageItem;
        private ImageView isSelected;
    }

    private void setLayoutParams() {
        int width = context.getResources().getDisplayMetrics().widthPixels;//屏幕宽度
        int space = DensityUtils.dp2px(context, 2.0F);
        // Three columns with two gaps: on a 1080-pixel-wide screen where 2dp is 6 pixels, each
        // cell is (1080 - 12) / 3 = 356 pixels square.
        int itemWidth = (width - (2 * space)) / 3;
        layoutParams =  new FrameLayout.LayoutParams(itemWidth, itemWidth);
    }

    private class Listener implements View.OnClickListener{
        private String path;
        private ImageView isSelected;
        private int position;

        public Listener(String path,ImageView isSelected,int position){
            this.path = path;
            this.isSelected = isSelected;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            //已经选满MAX张
            if (selectedImagePath.size() >= MAX){
                // At the cap only deselection is allowed; with MAX 9 and 9 chosen, tapping another
                // image shows a toast and changes nothing.
                if(selectedImagePath.contains(path)){
                    selectedImagePath.remove(path);
                    positionList.remove(String.valueOf(position));
                    isSelected.setSelected(false);
                    if (listener != null){
                        listener.getSelectedImagePath(selectedImagePath,positionList);
                    }
                }else{
                    ToastUtils.showToast(context, "最多上传" + MAX + "张图片");
                }
            }else{
                //已选中则取消选择
                if (selectedImagePath.contains(path)){
                    // Below the cap a tap toggles: a selected path is removed with its position,
                    // otherwise both are appended and the tick is set.
                    selectedImagePath.remove(path);
                    positionList.remove(String.valueOf(position));
                    isSelected.setSelected(false);
                    if (listener != null){
                        listener.getSelectedImagePath(selectedImagePath,positionList);
                    }
                }else{
                    //点选
                    selectedImagePath.add(path);
                    positionList.add(String.valueOf(position));
                    isSelected.setSelected(true);
                    if (listener != null){
                        listener.getSelectedImagePath(selectedImagePath,positionList);
                    }
                }
            }
        }
    }

    /**
     * getSelectedImagePath fires after each tap that changes selection, with both live lists;
     * getSelectedPosition fires from getView whenever a selected item is bound.
     */
    public interface CalTotalCallBack{
        void getSelectedImagePath(List<String> selectedImagePath, List<String> positionList);
        void getSelectedPosition(List<String> positionList);
    }

    /**
     * 在适配器层面刷新某一项，通过反射调用该项选中控件的方法
     * @param absListView 当前的AbsListView，GridView 或者ListView
     * @param position 该项在适配器中的位置
     * @param widgetViewId 需要改变的控件
     * @param methodName 你要调用的setXXX方法
     * @param paramValues 你要设置的具体的值
     * @param paramType 参数值的类，例如 int.class,boolean.class,String.class
     * @throws Throwable 相关异常
     */
    public void updateSpecialItem(AbsListView absListView, int position, int widgetViewId, String methodName
            , Object[] paramValues, Class<?> paramType) throws Throwable {
        // Throws a plain Throwable for a null list, a child without this adapter's ViewHolder tag,
        // or a method that cannot be found.
        if(absListView == null){
            throw new Throwable("absListView==null,are you kidding me?");
        }
        // Rows outside the visible range are skipped silently, since getView redraws them from the
        // selection lists when they scroll into view.
        if (position < absListView.getFirstVisiblePosition() || position > absListView.getLastVisiblePosition()) {
            return;
        }else{
            // Children are indexed from the first visible row: if row 12 is first visible,
            // position 15 is child 3.
            int childIndex = position - absListView.getFirstVisiblePosition();
            if (childIndex < absListView.getChildCount()&&childIndex >= 0) {
                View view = absListView.getChildAt(childIndex);
                ViewHolder holder = (ViewHolder) view.getTag();
                if(holder==null){
                    throw new Throwable("holder==null,make sure you was set SmartAdapter for this absListView");
                }
                ImageView widgetView = holder.isSelected;
                if(widgetView==null){
                    throw new Throwable("widgetView==null,make sure is the right widgetViewId");
                }
                Method method = getDeclaredMethod(widgetView, methodName, paramType);
                if(method==null){
                    throw new Throwable("Not method found,make sure is the right methodName and paramType");
                }
                // paramValues is passed as the whole argument array, so its length must match the
                // single paramType used for the lookup.
                method.invoke(widgetView,paramValues);
            }else{
                throw new Throwable("posotion is out of bounds,are you kidding me?");
            }
        }
    }

    /**
     * Climbs from the object's class toward Object because Class.getDeclaredMethod sees only
     * methods declared on that exact class; the first match wins, and null means no class below
     * Object declares it.
     */
    public Method getDeclaredMethod(Object object, String methodName, Class<?>... parameterTypes) {
        Class clazz = object.getClass();
        while (clazz != Object.class) {
            try {
                return clazz.getDeclaredMethod(methodName, parameterTypes);
            } catch (NoSuchMethodException e) {
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }
}
