package com.ci123.babyweekend.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.base.BaseFragment;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.ConstantsUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderListFragment extends BaseFragment {


    private List<Fragment> fList = new ArrayList<>();
    private List<String> tList = new ArrayList<>();
    private ViewPager viewPager;
    private int curTab = 2; //当前在哪一页 fList和tList的下标
    private FragmentViewPagerAdapter adapter;

    private PagerSlidingTabStrip slidingTabStrip;
    private View rootView;
    private FragmentActivity activity;
    private TextView quanNum;
    private RelativeLayout top;
    private boolean showTop;
    private int page;
    private FrameLayout kefuBtn;
    private HomeOrderListFragment showFragment;
    private LinearLayout tipInfo;

    private boolean toComment = false;
    private MessReceiver messReceiver;
    private IntentFilter intentFilter;
    private TextView kefuRed;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        if (arguments != null) {
            page = arguments.getInt("key_page");
            showTop = arguments.getBoolean("key_show_order_list_fragment_top", false);
        }else{
            page = 2;
            showTop = true;
        }
    }


    /**
     * 0 全部  1 待支付  2 待出行
     * @param bundle
     * @return
     */
    public static OrderListFragment newInstance(Bundle bundle) {
        OrderListFragment fragment = new OrderListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d("OrderListFragment","onCreateView");
        Bundle arguments = getArguments();
        if (arguments != null)
        toComment =  arguments.getBoolean("toComment");

        if (rootView == null) {
            initView();
        }else{
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null){
                parent.removeAllViewsInLayout();
            }
        }
        return rootView;
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtils.e("cwt", "外部="+curTab+isVisibleToUser);
        boolean logined = SPUtils.getBoolean(activity, "user_logined", false);
        if (isVisibleToUser && logined) {
            if(showFragment!=null)showFragment.refreshData();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initView() {
        activity = getActivity();
        initBroadcast();
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_order_list, null);
        top = rootView.findViewById(R.id.top);
        kefuBtn = rootView.findViewById(R.id.kefu_btn);
        kefuRed = rootView.findViewById(R.id.kefu_red);
        viewPager = rootView.findViewById(R.id.view_pager);
        //选项卡
        slidingTabStrip = rootView.findViewById(R.id.pager_tab);
        slidingTabStrip.setTypeface(null, Typeface.NORMAL);
        quanNum = rootView.findViewById(R.id.quan_num);
        tipInfo = rootView.findViewById(R.id.tip_info);
        tipInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://www.family-outing.example/weekend/view/comment_rule.php?" + AppUtils.getCommonParams(activity);
                Intent intent = new Intent(activity, MyBoxActivity.class);
                intent.putExtra("url", url);
                LogUtils.d("OrderListFragment","onClick"+url);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });

        UpdateTabInterface updateTabInterface = new UpdateTabInterface() {
            @Override
            public void updateTab(int num, int num1, int num2, String quan) {
                updatePagerSlidingTabText(num,num1,num2);
                quanNum.setText(" "+quan+" ");
            }
        };

        fList.add(HomeOrderListFragment.getInstance(1, null));
        fList.add(HomeOrderListFragment.getInstance(3, updateTabInterface));
        showFragment = HomeOrderListFragment.getInstance(2,updateTabInterface);
        fList.add(showFragment);
        fList.add(HomeOrderListFragment.getInstance(4, updateTabInterface));
        tList.add("全部订单");
        tList.add("待支付");
        tList.add("待出行");
        tList.add("待评价");

        adapter = new FragmentViewPagerAdapter(getChildFragmentManager(), fList, tList);
        viewPager.setAdapter(adapter);

        slidingTabStrip.setViewPager(viewPager);
        slidingTabStrip.setCurPosition(2);
        viewPager.setCurrentItem(2);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                curTab =  i;
                LogUtils.d("onPageSelected", "切换-->"+curTab);
                if (i == 3) {
                    tipInfo.setVisibility(View.GONE);
                    ConstantsUtils.FROM_LOCAL_SIGN_PUSH = 0;
                    ConstantsUtils.GO_TO_COMMENT_FROM_WEB = false;
                }else{
                    tipInfo.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        slidingTabStrip.setCurPosition(page);
        viewPager.setCurrentItem(page);

        top.setVisibility(showTop?View.VISIBLE:View.GONE);

        kefuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://www.family-outing.example/ios/weekend/view/service_v2.php?" + AppUtils.getCommonParams(activity);
                Intent intent = new Intent(activity, MyBoxActivity.class);
                intent.putExtra("url", url);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void updatePagerSlidingTabText(int num, int num1, int num2) {
        String tab1;
        String tab2;
        String tab3;
        if (num > 0) {
            tab1 = " (" + num + ")";
        } else {
            tab1 = "";
        }
        if (num1 > 0) {
            tab2 = " (" + num1 + ")";
        } else {
            tab2 = "";
        }
        if (num2 > 0) {
            tab3 = " (" + num2 + ")";
        } else {
            tab3 = "";
        }
        tList.remove(1);
        tList.add(1, "待支付" + tab2);
        tList.remove(2);
        tList.add(2, "待出行" + tab1);
        tList.remove(3);
        tList.add(3, "待评价" + tab3);
        slidingTabStrip.updateTabText();
    }

    public void setCurTab(int i){
        viewPager.setCurrentItem(i);
    }

    private void initBroadcast(){
        LogUtils.e("cwt2", "创建广播2");
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.ci123.babyweekend.intent.mess");
        messReceiver= new MessReceiver();
        activity.registerReceiver(messReceiver, intentFilter);
    }

    class MessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("cwt2", "接收广播2");
            int messageNum  = intent.getIntExtra("message_num",0); //消息数
            if (messageNum>0){
                if (messageNum>9){
                    kefuRed.setText("9+");
                }else {
                    kefuRed.setText(messageNum+"");
                }
                kefuRed.setVisibility(View.VISIBLE);
            }else {
                kefuRed.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (messReceiver!=null)activity.unregisterReceiver(messReceiver);
    }

    /**
     * 要回调的东西
     */
    public interface UpdateTabInterface {
        void updateTab(int num, int num1, int num2, String quan);
    }

    public RelativeLayout getTop() {
        return top;
    }
}
