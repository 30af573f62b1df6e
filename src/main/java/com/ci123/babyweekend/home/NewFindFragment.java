package com.ci123.babyweekend.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.adapter.FindListAdapter;
import com.ci123.babyweekend.base.BaseFragment;
import com.ci123.babyweekend.interfaces.ShowRedDotListener;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.ImageUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewFindFragment extends BaseFragment implements XListView.IXListViewListener{


    private Activity activity;
    private View rootView;
    private ShowRedDotListener redListener;
    private XListView listView;
    private LinearLayout topBox;
    private FindListAdapter adapter;
    private List<JSONObject> dataList = new ArrayList<>();
    private DisplayImageOptions option;
    private LayoutInflater inflater;
    private String curCity ="";

    private int page = 1;


    public static NewFindFragment newInstance(ShowRedDotListener listener){
        NewFindFragment fragment = new NewFindFragment();
        fragment.redListener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null){
            initView();
        }else {
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null){
                parent.removeAllViewsInLayout();
            }
        }

        return rootView;
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        if (isVisibleToUser && listView != null){
            String cityCode = SPUtils.getString(activity, "home_city_code", "0");
            if (!curCity.equals(cityCode)) {
                getHeaderData();
                listView.setHeaderHeight();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initView(){
        rootView = LayoutInflater.from(activity).inflate(R.layout.activity_new_find_fragment,null);
        listView = (XListView)rootView.findViewById(R.id.list_view);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        initHeader();

        adapter = new FindListAdapter(activity,dataList);
        listView.setAdapter(adapter);

        JSONArray jsonArray_header = FileUtils.readJsonArrayData(activity, "find_data_header");
        if (jsonArray_header!=null){
            updateHeaderData(jsonArray_header);
        }

        JSONArray jsonArray_list = FileUtils.readJsonArrayData(activity, "find_data_list");
        if (jsonArray_list!=null){
            updateData(jsonArray_list);
            getData(false);
        }else {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setHeaderHeight();
                }
            },300);
        }

        curCity =SPUtils.getString(activity, "home_city_code", "0");
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onRefresh() {
        page = 1;
        getData(true);
    }

    @Override
    public void onLoadMore() {
        page++;
        getData(true);
    }


    private void initHeader(){
        option = ImageUtils.getImageLoaderOptions(R.drawable.head_default);
        inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.find_top_header, null);
        topBox = v.findViewById(R.id.top_item_box);
        listView.addHeaderView(v);
    }


    //获取头部数据
    private void getHeaderData(){
        GetRequest get = OkGo.get("https://www.family-outing.example/ios/weekend/discovery_v30.php?" + AppUtils.getCommonParams(activity));
        get.tag(this);
         get.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONObject jsonObject = Utils.strToObject(s);
                if (jsonObject == null) return;
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                if (jsonArray == null) return;
                FileUtils.saveJSONArrayData(activity,"find_data_header",jsonArray);
                updateHeaderData(jsonArray);
            }
        });
    }
    private void getData(final boolean stopLoad){
              if(page==1){
                  getHeaderData();
              }
        GetRequest get = OkGo.get("https://www.family-outing.example/ios/weekend/discovery_recommend.php?page="+page+"&" + AppUtils.getCommonParams(activity));
        get.tag(this);
        get.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONObject jsonObject = Utils.strToObject(s);
                JSONArray jsonArray = jsonObject == null ? null : jsonObject.optJSONArray("data");
                if (jsonArray == null) {
                    onFailed();
                    return;
                }
                FileUtils.saveJSONArrayData(activity,"find_data_list",jsonArray);
                updateData(jsonArray);
                if(stopLoad)stopLoad();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                onFailed();
            }

            private void onFailed() {
                if (page > 1) page--;
                if (stopLoad) stopLoad();
            }
        });
    }


    private void updateData(JSONArray jsonArray){
        if (page==1)dataList.clear();
        for (int i =0 ;i<jsonArray.length();i++){
            dataList.add(jsonArray.optJSONObject(i));
        }
        adapter.notifyDataSetChanged();
    }

    //头部直接刷新好了。
    private void updateHeaderData(JSONArray jsonArray){
        topBox.removeAllViews();
        int width = DeviceUtils.getScreenWidth(activity);
        int size = jsonArray.length();
        int row = (int) Math.ceil(size * 1.0f / 3.00f); //行数
        for (int i = 1;i<=row;i++){
            LinearLayout layout = new LinearLayout(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if(i>1){ lp.setMargins(0,DensityUtils.dp2px(activity,5),0,0); }
            layout.setLayoutParams(lp);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            int every = 3; //每行个数
            int len = i*3;
            if (len>size) every -= len-size;
            for (int j= 1; j<=every;j++){
                FrameLayout item = null;
                if (size == 1){
                    item = (FrameLayout) inflater.inflate(R.layout.find_top_item1, null); //只显示一个
                }else if (size<3){
                    int w = (width - DensityUtils.dp2px(activity,24))/2;
                    item = (FrameLayout) inflater.inflate(R.layout.find_top_item2, null); //显示两个
                    item.setLayoutParams(new LinearLayout.LayoutParams(w, DensityUtils.dp2px(activity,90)));
                }else {
                    int w = (width - DensityUtils.dp2px(activity,24))/3;
                    item = (FrameLayout) inflater.inflate(R.layout.find_top_item3, null); //显示3个
                    item.setLayoutParams(new LinearLayout.LayoutParams(w, DensityUtils.dp2px(activity,90)));
                }
                int subscript =  (i-1)*3+j-1;
                Log.i("cwt", "下标=" + row+"-"+i+"-"+j+"-"+subscript);
                final JSONObject obj = jsonArray.optJSONObject(subscript);
                TextView name = item.findViewById(R.id.name);
                TextView detail = item.findViewById(R.id.detail);
                final TextView red = item.findViewById(R.id.red);
                ImageView pic = item.findViewById(R.id.pic);
                name.setText(obj.optString("name"));
                detail.setText(obj.optString("detail"));
                ImageLoader.getInstance().displayImage(obj.optString("pic"),pic,option);
                //小红点
                final int id = obj.optInt("id");
                final int version = obj.optInt("version");
                if (version > SPUtils.getInt(activity,"find_red_id_"+id,0)){
                    red.setVisibility(View.VISIBLE);
                }
               final String finalUrl = obj.optString("url");

                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        red.setVisibility(View.INVISIBLE);
                        SPUtils.putInt(activity,"find_red_id_"+id,version);
                        String url = finalUrl;
                        if (url.contains("?")){
                            url+="&"+AppUtils.getCommonParams(activity);
                        }else {
                            url+="?"+AppUtils.getCommonParams(activity);
                        }
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", url);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                });
                layout.addView(item);
            }
            topBox.addView(layout);
        }
    }


    private void stopLoad(){
        listView.stopRefresh();
        listView.stopLoadMore();
    }
}
