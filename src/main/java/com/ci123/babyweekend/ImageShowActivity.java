/*
 * Shows a set of images full screen in a swipeable pager, with the list and starting page chosen
 * by the intent's "type" extra. Type 1 reuses PostDetailActivity.items, type 3 is a picker over
 * "pathList" with a selection toggle and a MAX limit, types 4 and 770 show "pathList" from a given
 * position, and any other type shows the single "url" image. The page-change listener keeps the
 * counter, currentPage and the selection toggle in step. Every exit runs through goToBack, which
 * returns the selection in picker mode.
 */
package com.ci123.babyweekend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ci123.babyweekend.dialogfragment.ImageActionDialogFragment;
import com.ci123.babyweekend.photoview.HackyViewPager;
import com.ci123.babyweekend.photoview.ImageDetailFragment;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.ImageDownloader;
import com.ci123.babyweekend.util.ToastUtils;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageShowActivity extends FragmentActivity implements ImageDetailFragment.ImageDetailFragmentListener{
    /**
     * Passed to setResult only by goToBack, and only in type 3 after at least one toggle has
     * changed the selection.
     */
    public static final int RESULT_CODE=11; //图片已选择的返回码
    private HackyViewPager mPager;
    private List<String> items = new ArrayList<String>();
    /**
     * curItem is the page opened first, type picks how items is filled, and MAX caps the number of
     * selected images in type 3.
     */
    private int curItem = 0, type=0,MAX=0;
    private RelativeLayout topBox;
    private RelativeLayout bottomBox;
    private TextView curNum;
    private ImageView backBtn;
    private ImageView isSelected;
    /**
     * Set only by onPageSelected; the save button and the selection toggle both read it to find
     * the current image.
     */
    private int currentPage=0;
    private List<String> selectedImagePath = new ArrayList<String>();//已选择的图片
    private List<String> pathList = new ArrayList<String>();//图片path
    private boolean hasSelected=false;//有操作过图片选择
    /**
     * Positions are kept as decimal strings taken from the toggle's tag, so remove(String) drops
     * the matching entry by value rather than by index.
     */
    private List<String> selectedPositionList=new ArrayList<String>();//已选择图片position
    private ImageDownloader downloader;
    private FrameLayout flSaveImage;
    private RelativeLayout newTop;
    private ImageView back;
    private TextView newCurNum;
    private String from;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_show);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        downloader = new ImageDownloader(this);
        backBtn = (ImageView) findViewById(R.id.backBtn);
        curNum = (TextView) findViewById(R.id.curItem);
        isSelected = (ImageView) findViewById(R.id.isSelected);
        mPager = (HackyViewPager) findViewById(R.id.pager);
        topBox = (RelativeLayout) findViewById(R.id.top_box);
        bottomBox = (RelativeLayout) findViewById(R.id.bottom_box);
        flSaveImage = (FrameLayout) findViewById(R.id.fl_save_image);
        // Saves the image on the current page through ImageDownloader and reports success or
        // failure with a toast.
        flSaveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloader.setImages(items.get(currentPage))
                        .setDownloadListener(new ImageDownloader.DownloadListenerImpl() {
                            @Override
                            public void onFinished() {
                                Toast.makeText(ImageShowActivity.this, "图片已保存至相册", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailed(String error, String url) {
                                Toast.makeText(ImageShowActivity.this, "fail", Toast.LENGTH_SHORT).show();
                            }
                        }).begin();
            }
        });
        newTop = (RelativeLayout) findViewById(R.id.new_top);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToBack();
            }
        });
        newCurNum = (TextView)findViewById(R.id.text);

        // In types 1 and 3 "url" is only used to find the starting page, while in the default case
        // it is the one image shown; getExtras() is expected to be non-null.
        String index = getIntent().getExtras().getString("url");
        from = getIntent().getStringExtra("from");
        type=getIntent().getExtras().getInt("type");
        pathList=getIntent().getStringArrayListExtra("pathList");
        // items is pointed at the shared list itself, so the pager shows whatever
        // PostDetailActivity.items holds.
        if (type == 1) {
            items = PostDetailActivity.items ;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).equals(index)) {
                    curItem = i;
                    break;
                }
            }
        } else if (type == 3) {//选择图片
            isSelected.setVisibility(View.VISIBLE);
            MAX = getIntent().getExtras().getInt("MAX");
            selectedImagePath=(List<String>)getIntent().getSerializableExtra("selectedImagePath");
            items.clear();//全部图片
            int size=pathList.size();
            for(int i= 0;i<size;i++){
                items.add(pathList.get(i));
                if(selectedImagePath.contains(pathList.get(i))){
                    selectedPositionList.add(String.valueOf(i));
                }
            }
            // If no path equals the "url" extra, curItem stays 0 and the first image opens.
            for (int i = 0; i < size; i++) {
                if (items.get(i).equals(index)) {
                    curItem = i;
                    break;
                }
            }
            // The tag always carries the current position as a string, whichever branch runs,
            // because the toggle handler adds and removes that tag value.
            if(selectedImagePath.contains(pathList.get(curItem))){
                isSelected.setTag(String.valueOf(curItem));
                isSelected.setSelected(true);
            }else{
                isSelected.setTag(String.valueOf(curItem));
                isSelected.setSelected(false);
            }

        } else if (type == 4 || type == 770) {
            // A launch from TenantDetailActivity uses the alternate top bar with the bottom box
            // hidden; every other caller keeps the bottom box.
            if(!TextUtils.isEmpty(from) && from.equals(TenantDetailActivity.class.getCanonicalName())){
                newTop.setVisibility(View.VISIBLE);
                bottomBox.setVisibility(View.GONE);
            }else {
                newTop.setVisibility(View.GONE);
                bottomBox.setVisibility(View.VISIBLE);
            }
            // Here the start page comes from the "position" extra (default 0), not from matching
            // the url.
            curItem = getIntent().getIntExtra("position", 0);
            items.clear();
            // A null pathList leaves items empty, and the adapter then reports zero pages.
            if(pathList != null){
                for(int i = 0;i<pathList.size();i++){
                    items.add(pathList.get(i));
                }
            }
        } else {
            items.add(index);
        }        newCurNum.setText(curItem + 1 + "/"
                + items.size());
        // The counter is 1-based, so curItem 2 with five items reads "3/5".
        curNum.setText(curItem + 1 + "/"
                + items.size());

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToBack();
            }
        });
        isSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected= isSelected.isSelected();
                // At the limit only deselection is allowed; for example with MAX 9 and nine images
                // chosen, tapping an unselected image only shows the limit toast and changes
                // nothing.
                if(selectedImagePath.size()>=MAX){// 已选MAX张图片
                    if(selected){
                        hasSelected=true;
                        selectedImagePath.remove(pathList.get(currentPage));
                        selectedPositionList.remove(isSelected.getTag().toString());
                        isSelected.setSelected(false);
                    }else{
                        ToastUtils.showToast(ImageShowActivity.this,"最多上传"+MAX+"张图片");
                    }
                }else{
                    // Below the limit a tap flips the state, adding or removing both the path and
                    // its position string so that the two lists stay in step.
                    hasSelected=true;
                    if(selected){
                        selectedImagePath.remove(pathList.get(currentPage));
                        selectedPositionList.remove(isSelected.getTag().toString());
                        isSelected.setSelected(false);
                    }else{
                        selectedImagePath.add(pathList.get(currentPage));
                        selectedPositionList.add(isSelected.getTag().toString());
                        isSelected.setSelected(true);
                    }
                }
            }
        });

        // The adapter holds the same list object as items, so its page count follows the list
        // filled above.
        ImagePagerAdapter mAdapter = new ImagePagerAdapter(
                getSupportFragmentManager(), items);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage=position;
                curNum.setText(position + 1 + "/"
                        + items.size());
                newCurNum.setText(position + 1 + "/"
                        + items.size());
                // Only the picker refreshes the toggle, reading whether the new page's path is
                // already selected and moving the tag to the new position.
                if(type == 3){
                    if(selectedImagePath.contains(pathList.get(position))){
                        isSelected.setSelected(true);
                        isSelected.setTag(String.valueOf(position));
                    }else{
                        isSelected.setTag(String.valueOf(position));
                        isSelected.setSelected(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });
        // The picker keeps three pages on each side alive, while the other modes keep one.
        if(type == 3){
            mPager.setOffscreenPageLimit(3);
        }else{
            mPager.setOffscreenPageLimit(1);
        }

        mPager.setCurrentItem(curItem);
        // Hides the top and bottom boxes 2000 ms after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                topBox.setVisibility(View.GONE);
                bottomBox.setVisibility(View.GONE);
            }
        }, 2000);
    }


    private void goToBack(){
        // A result is set only when the picker's selection was changed; otherwise the activity
        // finishes without calling setResult.
        if(type == 3 && hasSelected){
            Intent data=new Intent();
            Bundle bundle=new Bundle();
            bundle.putSerializable("selectedImagePath", (Serializable)selectedImagePath);
            bundle.putSerializable("selectedPositionList", (Serializable)selectedPositionList);
            data.putExtras(bundle);
            setResult(RESULT_CODE,data);
        }
        // Each item is treated as a local file path, and its Picasso cache entry is dropped before
        // the activity closes.
        for (String path : items)
            Picasso.with(this).invalidate(new File(path));
        finish();
        // Runs after finish() so that the slide-out animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }


    /**
     * Builds one ImageDetailFragment per position, passing the activity's type; the state adapter
     * may destroy and recreate off-screen fragments.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public List<String> items;

        public ImagePagerAdapter(FragmentManager fm, List<String> items) {
            super(fm);
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages instead of throwing.
            if (items == null) return 0;
            return items.size();
        }

        @Override
        public Fragment getItem(int position) {
            return ImageDetailFragment.newInstance(items.get(position), type);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and resume tracking is paired with the page end and pause calls in onPause.
        MobclickAgent.onPageStart(this.getClass().getCanonicalName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // The back key goes through goToBack as well, so the picker result is still returned.
        goToBack();
    }

    @Override
    public void close() {
        goToBack();
    }

    @Override
    public void saveImage(String url) {
        // Opens ImageActionDialogFragment for the given url under "key_image_url";
        // commitAllowingStateLoss lets the add go through even after the activity state has been
        // saved.
        Bundle bundle = new Bundle();
        bundle.putString("key_image_url",url);
        ImageActionDialogFragment fragment = ImageActionDialogFragment.newInstance(bundle);
        getSupportFragmentManager().beginTransaction().add(fragment, fragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }
}
