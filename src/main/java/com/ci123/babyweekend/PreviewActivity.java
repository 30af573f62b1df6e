/*
 * Full-screen pager for reviewing the images stored under a key in SPUtils, opening at the index
 * passed as "ID". The page listener keeps count and the "n/total" label in step with the visible
 * page, and the delete button removes that page's path from pathList and rebuilds the pages. The
 * edited list is written back under the same key when the last image is deleted or when leaving
 * with back.
 */
package com.ci123.babyweekend;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends BaseActivity implements View.OnClickListener	{
    private ImageView photo_bt_del;// 删除按钮
    private ImageView photo_bt_back;// 返回按钮
    private ViewPager pager;

    private DisplayImageOptions options = ImageUtils.getImageLoaderOptions(R.drawable.post_image_default);//图片加载配置
    /**
     * Loaded from SPUtils in onCreate; deletes edit it in place and it is saved back on exit.
     */
    public List<String> pathList = new ArrayList<String>();
    public int max;
    /**
     * Index of the visible page, which is the one the delete button removes.
     */
    private int count = 0;//记录当前页面位置
    private String key = "";
    private MyPageAdapter adapter;

    private TextView mPageNumView;
    //当 ViewPager 滑动到某一页的时候，得到当前在第几页
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // The label is one-based: page index 2 of 5 shows "3/5".
        public void onPageSelected(int arg0) {
            count = arg0;
            mPageNumView.setText((arg0+1)+"/"+pathList.size());
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
        public void onPageScrollStateChanged(int arg0) {

        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        mPageNumView = (TextView) findViewById(R.id.photo_page_num);
        photo_bt_del = (ImageView) findViewById(R.id.photo_bt_del);
        photo_bt_back = (ImageView) findViewById(R.id.photo_bt_back);
        pager = (ViewPager) findViewById(R.id.photo_viewpager);

        Intent intent = getIntent();

        int id = intent.getIntExtra("ID",0);//当前页面位置
        key = intent.getStringExtra("key");
        // The same key is used when saving, so edits replace the stored selection.
        pathList = SPUtils.getSeletedImages(this,key);

        adapter = new MyPageAdapter();
        pager.setAdapter(adapter);
        // Registered before setCurrentItem so that the move to the starting page reaches
        // onPageSelected and updates count.
        pager.setOnPageChangeListener(pageChangeListener);
        pager.setEnabled(false);

        mPageNumView.setText((id+1)+"/"+pathList.size());
        pager.setCurrentItem(id);

        photo_bt_del.setOnClickListener(this);
        photo_bt_back.setOnClickListener(this);

    }

    /**
     * ViewPager数据适配器 PagerAdapter
     *
     */
    class MyPageAdapter extends PagerAdapter{

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page shows the default image first, then loads the file through a file-scheme
            // URI.
            String path=pathList.get(position);
            View view= LayoutInflater.from(PreviewActivity.this).inflate(R.layout.viewpage_item, null);
            ImageView image=(ImageView)view.findViewById(R.id.viewpager_item);
            image.setImageResource(R.drawable.post_image_default);
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap( path), image,options);
            container.addView(view);
            return view;
        }

        public int getCount() {
            return pathList.size();
        }

        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View)object);
        }

        /**
         * Returning POSITION_NONE makes the pager drop and rebuild every page after
         * notifyDataSetChanged, so a deleted image disappears at once.
         */
        public int getItemPosition(Object object){
            return POSITION_NONE;
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0==arg1;
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.photo_bt_del:
                //如果只剩一张图片，则直接删除这张图并关闭预览
                if(pathList.size() == 1){
                    // Deleting the only image saves an empty list under the key and closes the
                    // preview.
                    pathList.clear();
                    SPUtils.saveSelectedImags(PreviewActivity.this,key,pathList);
                    this.finish();
                    overridePendingTransition(R.anim.right_slide_none,R.anim.right_slide_out);
                }
                //如果有多张图片，则删除当前页后刷新页面
                else if(pathList.size() > 1){
                    // Removes the current path and leaves count unchanged before the pages are
                    // rebuilt.
                    pathList.remove(count);
                    pager.removeAllViews();
                    adapter.notifyDataSetChanged();
                    mPageNumView.setText((count+1)+"/"+pathList.size());
                }
                break;
            case R.id.photo_bt_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if(adapter != null){
            // Saves only once the adapter exists, that is after onCreate has loaded the list.
            SPUtils.saveSelectedImags(this,key,pathList);
        }
        this.finish();
        overridePendingTransition(R.anim.right_slide_none,R.anim.right_slide_out);
    }
}
