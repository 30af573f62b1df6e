/*
 * Base activity that runs a fixed startup order and reports page views to Umeng analytics.
 * onCreate hands the intent extras to initArgs. Only when initArgs returns true does it set the
 * layout from getContentLayoutResId, inject view binding, then call initViews and initData.
 * Otherwise the activity finishes with the slide-out animation, which is also applied on back
 * press.
 */
package com.ci123.babyweekend.base;

import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.binding.ViewBindingHelper;
import com.umeng.analytics.MobclickAgent;

public abstract class AbsActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getExtras() is null when the intent carries no extras, so overrides of initArgs must
        // accept a null Bundle.
        if(initArgs(getIntent().getExtras()))
        {
            setContentView(getContentLayoutResId());
            // Runs after setContentView and before initViews, so the layout is already in place
            // and its work is done before subclass setup starts.
            ViewBindingHelper.inject(this);

            initViews();

            initData();
        }
        else
        {
            finish();
            overrideTransitionAnim();
        }
    }

    @LayoutRes
    protected abstract int getContentLayoutResId();

    /**
     * 给子类覆写，
     *
     * @return 表示是否完成初始化
     */
    protected boolean initArgs(Bundle arguments)
    {
        return true;
    }

    protected void initWindow(){}

    protected void initViews(){}

    protected void initData(){}

    protected void overrideTransitionAnim()
    {
        overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overrideTransitionAnim();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Page start and page end both use the canonical class name, so each resume pairs with the
        // onPageEnd in onPause under the same key.
        MobclickAgent.onPageStart(getClass().getCanonicalName());
        MobclickAgent.onResume(this);
    }


    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }
}
