/*
 * Shows a discovery list in a pull-to-refresh XListView, backed by a JSON array cached on disk
 * under "find_list_data". On first creation a cached array is shown at once and refreshed quietly
 * from the network; with no cache the list only calls setHeaderHeight after 300 ms. Each
 * successful fetch overwrites the cache and replaces the list, while failures and unusable bodies
 * leave both as they are. The city code read at fetch time is kept so the fragment can react when
 * it becomes visible under a different city.
 */
package com.ci123.babyweekend.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.adapter.FindAdapter;
import com.ci123.babyweekend.base.BaseFragment;
import com.ci123.babyweekend.interfaces.ShowRedDotListener;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.FileUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindFragment extends BaseFragment implements XListView.IXListViewListener {
	
	private XListView listView;
	private ShowRedDotListener redListener;
	private List<JSONObject> dataList = new ArrayList<>();
	private FindAdapter adapter;
	private Activity activity;
	private View rootView;
	private String curCity = "";

	/**
	 * The listener is stored in a field, not in arguments, so a fragment recreated by the system
	 * has no listener.
	 */
	public static FindFragment newInstance(ShowRedDotListener redListener) {
		FindFragment fragment = new FindFragment();
		fragment.redListener = redListener;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is built once and reused; on later calls it is detached from its old
		// parent before being returned again.
		if (rootView == null) {
			initView();
		} else {
			final ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeAllViewsInLayout();
			}
		}
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser && listView != null) {
			String newCity = SPUtils.getString(activity, "home_city_code", "0");
			if (!curCity.equals(newCity)) {
				listView.setHeaderHeight();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void initView() {
		rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_find, null);

		listView = (XListView) rootView.findViewById(R.id.list_view);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		adapter = new FindAdapter(activity, dataList);
		listView.setAdapter(adapter);

		JSONArray array = FileUtils.readJsonArrayData(activity, "find_list_data");
		if (array != null) {
			updateData(array);
			// Passing false means this quiet refresh does not end any refresh animation, since
			// none was started.
			getData(false);
		} else {
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.setHeaderHeight();
				}
			}, 300);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.activity = getActivity();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void onRefresh() {
		getData(true);
	}
	
	/**
	 * stop tells whether a pull-to-refresh started this fetch and must be ended on success, on an
	 * unusable body, and on error.
	 */
	private void getData(final boolean stop) {
		curCity = SPUtils.getString(activity, "home_city_code", "0");
		String url = "https://www.outings-app.example/ios/weekend/discovery_v48.php?" + AppUtils.getCommonParams(activity);
		Log.e("cwt","discovery="+url);
		OkGo.get(url)
		.tag(this)
		.execute(new StringCallback() {
			@Override
			public void onSuccess(String s, Call call, Response response) {
				JSONObject result = Utils.strToObject(s);
				JSONArray dataArr = result == null ? null : result.optJSONArray("data");
				// An unparseable body or a missing data array leaves the cache and the list untouched.
				if (dataArr == null) {
					if (stop) {
						stopLoad();
					}
					return;
				}
				FileUtils.saveJSONArrayData(activity, "find_list_data", dataArr);
				updateData(dataArr);
				if (stop) {
					stopLoad();
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				super.onError(call, response, e);
				if (stop) {
					stopLoad();
				}
			}
		});
	}

	/**
	 * Replaces rather than appends, since each response holds the whole list.
	 */
	private void updateData(JSONArray dataArr) {
		dataList.clear();
		for (int i = 0; i < dataArr.length(); i++) {
			dataList.add(dataArr.optJSONObject(i));
		}
		adapter.notifyDataSetChanged();
	}

	private void stopLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
}
