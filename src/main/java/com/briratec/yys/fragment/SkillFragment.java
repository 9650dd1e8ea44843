/*
 * Lists posts a page at a time, showing the copy last saved to disk until the server answers, and
 * opens a tapped post in WebViewActivity. Lifecycle callbacks build the adapter, bind the views
 * and start loading through initData. Each request is sent by GetData and its answer comes back to
 * Succeed or Failure. The fields Ismore, IsLoadMore, IsFooter and pageIndex carry the paging state
 * between these calls. Further pages are triggered by scrolling to the end rather than by the
 * pull-up gesture.
 */
package com.briratec.yys.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.briratec.yys.R;
import com.briratec.yys.activity.WebViewActivity;
import com.briratec.yys.adapter.FragmentListAdapter;
import com.briratec.yys.httputils.MyFastJsonUtils;
import com.briratec.yys.httputils.MyHttpXUtitls;
import com.briratec.yys.interfaces.XUtilsInterface;
import com.briratec.yys.model.FragmentListModel;
import com.briratec.yys.utils.CommandHelper;
import com.briratec.yys.view.xlistview.XListView;
import com.briratec.yys.view.xlistview.XListView.IXListViewListener;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SkillFragment extends Fragment implements XUtilsInterface,
		IXListViewListener, OnClickListener, OnItemClickListener, OnScrollListener {
	/**
	 * Key under which the list is stored and read back through CommandHelper.
	 */
	private static final String MODELFILE = "skillFragment";
	private static final String Iden = "newsIden";
	private static int type = 2407;
	private static String zhuanqu = "yys";
	private static int pageSize = 10;
	/**
	 * Next page to request, counted from 1. Because it is static, all instances of this class
	 * share one value, which initView and onRefresh set back to 1.
	 */
	private static int pageIndex = 1;
	private boolean Ismore = false;
	private boolean IsFirst = true;
	private boolean IsLoadMore = false;
	private boolean IsFooter = true;
	/**
	 * Guards the one-time footer swap in initView.
	 */
	private boolean IsAdd = true;
	private List<FragmentListModel> list;
	private FragmentListAdapter listAdapter;

	private LinearLayout loading;
	private RelativeLayout error;
	private TextView errorText;

	private XListView xListView;
	private View mView;
	private View footer;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout is kept for the fragment's lifetime, and a reused one is detached
		// from its previous container, since a view cannot have two parents.
		if (null == mView) {
			mView = inflater.inflate(R.layout.fragment_skill_layout, null);
		}
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		return mView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();
	}

	public void init() {
		list = new ArrayList<FragmentListModel>();
		listAdapter = new FragmentListAdapter(getActivity(), list);
	}

	public void initView() {
		Ismore = false;
		pageIndex = 1;
		errorText = (TextView) mView
				.findViewById(R.id.tv_netword_error_refresh);
		loading = (LinearLayout) mView
				.findViewById(R.id.fragment_skill_loading);
		error = (RelativeLayout) mView.findViewById(R.id.fragment_skill_error);
		xListView = (XListView) mView.findViewById(R.id.fragment_skill_listview);
		footer = LayoutInflater.from(getActivity()).inflate(
				R.layout.pull_to_load_footer, null);
		// The first call replaces XListView's own footer with pull_to_load_footer, and later calls
		// leave it as it is.
		if (IsAdd) {
			xListView.removeFooterView(xListView.getFooterView());
			xListView.addFooterView(footer);
			IsAdd = false;
			IsFooter=true;
		}
		xListView.setAdapter(listAdapter);
		xListView.setOnItemClickListener(this);
		errorText.setOnClickListener(this);
		// Paging runs through onScrollStateChanged, so the pull-up gesture is disabled and the
		// pull-down gesture only refreshes.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		xListView.setOnScrollListener(this);
	}

	public void initData() {
		@SuppressWarnings("unchecked")
		List<FragmentListModel> li = (List<FragmentListModel>) CommandHelper
				.readObject(MODELFILE);
		// The saved list is displayed right away while page 1 is fetched to replace it. If it
		// holds fewer rows than pageSize, for example 4 of 10, it is treated as complete: the
		// footer is removed and scroll paging is held off.
		if (IsFirst && li != null) {
			list.clear();
			list.addAll(li);
			if (list.size() < pageSize) {
				xListView.removeFooterView(footer);
				IsFooter = false;
				IsLoadMore = true;
			}
			initList();
			GetData();
		} else {
			GetData();
		}
	}

	/**
	 * Shared finish step for a changed list: redraws the adapter's rows, hides the loading and
	 * error views, and stops both XListView animations.
	 */
	public void initList() {
		listAdapter.notifyDataSetChanged();
		loading.setVisibility(View.GONE);
		error.setVisibility(View.GONE);
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	/**
	 * 请求接口获取数据
	 */
	public void GetData() {
		String url = String
				.format("http://mobile.wiki-portal.example/wiki/index/posts?type=%d&zhuanqu=%s&pageSize=%d&pageIndex=%d",
						type, zhuanqu, pageSize, pageIndex);
		MyHttpXUtitls.GetMyHttpXUtils().XUtilsGet(url, this, Iden);
		// Every request, the first page's included, blocks scroll paging until it is answered.
		IsLoadMore = true;
	}
	@Override
	public void onStop() {
		// The footer is removed on stop, and IsFooter false makes the next successful refresh add
		// it back.
		xListView.removeFooterView(footer);
		IsFooter = false;
		super.onStop();
	}
	@Override
	public void Succeed(String result, String iden) {
		List<FragmentListModel> li = MyFastJsonUtils.GetListData(result,
				FragmentListModel.class);
		if (li != null) {
			if (Ismore) {
				list.addAll(li);
				IsLoadMore = false;
			} else {
				list.clear();
				list.addAll(li);
				if (!IsFooter) {
					xListView.addFooterView(footer);
					IsFooter = true;
				}
				xListView.smoothScrollToPosition(0);
				IsLoadMore = false;
				// A first page with fewer rows than pageSize ends paging. A page of 3 with
				// pageSize 10 removes the footer and leaves IsLoadMore set. Appended pages skip
				// this check.
				if (list.size() < pageSize) {
					xListView.removeFooterView(footer);
					IsFooter = false;
					IsLoadMore = true;
				}
			}
			initList();
			// The full list is saved so initData can show it on the next start.
			CommandHelper.saveObject((Serializable) list, MODELFILE);
		} else {
			// A null result while loading more is treated as the end of the data. A null result on
			// refresh keeps the list and is shown as a failure.
			if (Ismore) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT)
							.show();
				}
				xListView.stopRefresh();
				xListView.stopLoadMore();
				xListView.setPullLoadEnable(false);
				xListView.removeFooterView(footer);
				IsFooter = false;
				IsLoadMore = true;
			} else {
				Failure(null);
			}
		}
	}

	@Override
	public void Failure(HttpException exc) {
		loading.setVisibility(View.GONE);
		error.setVisibility(View.VISIBLE);
		xListView.stopRefresh();
		xListView.stopLoadMore();
		// A failed load-more's page is asked for again next time.
		if (Ismore) {
			pageIndex--;
		}
		// With the flag clear, the next scroll to the end retries. After page 2 fails, pageIndex
		// is 1 again and the retry asks for 2.
		IsLoadMore = false;
	}

	/**
	 * Starts over from page 1, and Ismore false makes Succeed replace the list rather than add to
	 * it.
	 */
	public void onRefresh() {
		Ismore = false;
		pageIndex = 1;
		GetData();
	}

	public void onLoadMore() {
		Ismore = true;
		pageIndex++;
		GetData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_netword_error_refresh:
			loading.setVisibility(View.VISIBLE);
			error.setVisibility(View.GONE);
			// After a failed load-more, the failed page is asked for again.
			if (Ismore) {
				pageIndex++;
			}
			GetData();
			break;

		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item id is used as the index into list, and rows with a negative id open nothing.
		if (id >= 0) {
			Intent it = new Intent(getActivity(), WebViewActivity.class);
			it.putExtra(WebViewActivity.DETAIL_URL, list.get((int) id).getDetail_url());
			it.putExtra(WebViewActivity.TITLE, list.get((int) id).getTitle());
			getActivity().startActivity(it);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Requests the next page once the list comes to rest with its last row showing, the footer
		// included, and no request pending.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1
				&& !IsLoadMore) {
			Ismore = true;
			pageIndex++;
			GetData();
			IsLoadMore = true;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Tells the statistics service this page is shown. onPause reports that it is hidden.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
