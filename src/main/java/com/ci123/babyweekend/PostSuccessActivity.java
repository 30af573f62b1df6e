/*
 * Shows a read-only preview of the post the user just published. Profile fields come from SPUtils
 * with fallback text, while the title, content and image paths come from the intent. Each image is
 * decoded, turned upright by its stored rotation and sized to the screen width with its aspect
 * ratio kept, then appended to pic_content. The picture area is hidden when there are no paths,
 * and both the back button and system back leave with a slide-out animation.
 */
package com.ci123.babyweekend;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PostSuccessActivity extends  SwipeBaseActivity implements View.OnClickListener
{
    private TextView poster_nickname, poster_detail, poster_city, post_title, post_content;
    private ImageView poster_head;
    private LinearLayout pic_content, pic_content_layout;
    private String pub_title = "";
    private String pub_content = "";
    private List<String> path_list = new ArrayList<>();
    private int margin = 0;
    private DisplayImageOptions uOption1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_success);
        initView();
    }

    private void initView(){
        // Placeholder options for the avatar, shown while the head image loads or when it is
        // missing.
        uOption1 = ImageUtils.getImageLoaderOptions(R.drawable.head_default);
        // 10 dp converted to pixels, used as the margin on every side of each picture.
        margin = DensityUtils.dp2px(this, 10);
        ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
        post_title = (TextView) findViewById(R.id.post_title);
        poster_head = (ImageView) findViewById(R.id.poster_head);
        poster_nickname = (TextView) findViewById(R.id.poster_nickname);
        poster_detail = (TextView) findViewById(R.id.poster_detail);
        poster_city = (TextView) findViewById(R.id.poster_city);
        post_content = (TextView) findViewById(R.id.post_content);
        pic_content = (LinearLayout) findViewById(R.id.pic_content);
        pic_content_layout = (LinearLayout) findViewById(R.id.pic_content_layout);

        poster_nickname.setText(SPUtils.getString(PostSuccessActivity.this, "nickname",""));
        poster_detail.setText(SPUtils.getString(PostSuccessActivity.this, "age_str","已出生"));
        poster_city.setText(SPUtils.getString(PostSuccessActivity.this, "home_city_name","全国"));
        back_btn.setOnClickListener(this);
        pub_title = getIntent().getStringExtra("pub_title");
        pub_content = getIntent().getStringExtra("pub_content");
        // path_list must be present in the intent, since its contents are copied straight into
        // path_list.
        List<String> tmp_pic = getIntent().getStringArrayListExtra("path_list");
        path_list.clear();
        path_list.addAll(tmp_pic);
        post_title.setText(pub_title);
        post_content.setText(pub_content);
        String head_img = SPUtils.getString(this,"head_img","");
        ImageLoader.getInstance().displayImage(head_img, poster_head, uOption1);
        if(path_list != null && path_list.size() != 0) {
            pic_content_layout.setVisibility(View.VISIBLE);
            for (int i = 0; i < path_list.size(); i++) {
                ImageView image = new ImageView(this);
                Bitmap map = ImageUtils.getImage(path_list.get(i));
                // A path that cannot be decoded is skipped with a toast, and the toast repeats for
                // each such file.
                if (map == null) {
                    ToastUtils.showToast(this, "部分图片有损坏~");
                } else {
                    int degree = ImageUtils.readPictureDegree(path_list.get(i));
                    // The original bitmap is recycled after rotation so only the rotated copy
                    // stays in memory.
                    if (degree != 0) {
                        Bitmap map2 = ImageUtils.rotaingImageView(degree, map);
                        map.recycle();
                        map = map2;
                    }
                    int win_w = DeviceUtils.getDeviceSize(PostSuccessActivity.this).x;
                    // Height keeps the aspect ratio at screen width: a 3000x4000 photo on a 1080
                    // px wide screen gets 4000*1080/3000 = 1440 px.
                    int layout_h = map.getHeight() * win_w / map.getWidth();
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(win_w, layout_h);
                    params.setMargins(margin, margin, margin, margin);
                    params.gravity = Gravity.CENTER;
                    image.setLayoutParams(params);
                    image.setImageBitmap(map);
                    pic_content.addView(image);
                }
            }
        }
        else {
            pic_content_layout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit transition with a slide to the right.
        overridePendingTransition(R.anim.right_slide_none,R.anim.right_slide_out);
    }
}
