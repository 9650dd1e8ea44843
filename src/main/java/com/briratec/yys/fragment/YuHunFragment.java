/*
 * Shows a paged list of posts of one fixed type, fetched as JSON from a web service, in an
 * XListView with pull-to-refresh and loading of further pages when scrolling stops at the end. On
 * start the last saved list is read from a local file and shown, then page 1 is fetched. Each
 * successful answer replaces or extends the list, redraws it and saves it back. Ismore tells the
 * handlers whether the open request was a refresh or a load-more. IsLoadMore blocks page requests
 * while one is open or when no more data is expected, and the footer is removed when a page is
 * short.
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

public class YuHunFragment extends Fragment implements XUtilsInterface,
		IXListViewListener, OnClickListener, OnItemClickListener,
		OnScrollListener {
	/**
	 * Name of the file the list is saved to and read from through CommandHelper.
	 */
	private static final String MODELFILE = "yuHunFragment";
	private View mView;
	private XListView xListView;
	private TextView errorText;
	private LinearLayout loading;
	private RelativeLayout error;
	private View footer;
	private boolean Ismore = false;
	private boolean IsFirst = true;
	/**
	 * While true, reaching the list end starts no request; set by every request and by a short
	 * page, cleared by a full refresh, an appended page or a failure.
	 */
	private boolean IsLoadMore = false;
	/**
	 * IsFooter records whether footer is attached; IsAdd lets initView put footer in only the
	 * first time.
	 */
	private boolean IsFooter = true;
	private boolean IsAdd = true;

	/**
	 * Static, so the page number and query values are shared by every instance of this class; type
	 * selects the post category.
	 */
	private static int type = 2409;
	private static String zhuanqu = "yys";
	private static int pageSize = 10;
	private static int pageIndex = 1;
	/**
	 * Tag passed with each request; Succeed does not read it.
	 */
	private final static String Iden = "newsIden";

	private List<FragmentListModel> list;

	private FragmentListAdapter listAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is reused across view re-creation and detached from its old parent
		// first, since a view can have only one parent.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_yuhun_layout, null);
		}
		ViewGroup p = (ViewGroup) mView.getParent();
		if (p != null) {
			p.removeView(mView);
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

	/**
	 * init objects
	 */
	public void init() {
		list = new ArrayList<FragmentListModel>();
		listAdapter = new FragmentListAdapter(getActivity(), list);
	}

	/**
	 * init layout
	 */
	public void initView() {
		// Every setup starts over from page 1 as a refresh.
		Ismore = false;
		pageIndex = 1;
		errorText = (TextView) mView
				.findViewById(R.id.tv_netword_error_refresh);
		loading = (LinearLayout) mView
				.findViewById(R.id.fragment_yuhun_loading);
		error = (RelativeLayout) mView.findViewById(R.id.fragment_yuhun_error);
		xListView = (XListView) mView.findViewById(R.id.fragment_yuhun_listview);
		footer = LayoutInflater.from(getActivity()).inflate(
				R.layout.pull_to_load_footer, null);
		if(IsAdd){
			// The list's own footer is swapped for footer, which later code adds and removes by
			// reference.
			xListView.removeFooterView(xListView.getFooterView());
			xListView.addFooterView(footer);
			IsAdd=false;
			IsFooter = true;
		}
		xListView.setAdapter(listAdapter);
		xListView.setOnItemClickListener(this);
		errorText.setOnClickListener(this);
		// Pull-up loading stays off; further pages come from onScrollStateChanged.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		xListView.setOnScrollListener(this);
	}

	/**
	 * 初始化数据
	 */
	@SuppressWarnings("unchecked")
	public void initData() {
		// 读model文件，为了第一次加载时显示上次获取的数据“
		List<FragmentListModel> li = (List<FragmentListModel>) CommandHelper
				.readObject(MODELFILE);
		if (IsFirst && li != null) {
			list.clear();
			list.addAll(li);
			// A cached list shorter than one page, e.g. 3 of 10, drops the footer and blocks
			// paging; page 1 is still fetched.
			if (list.size() < pageSize) {
				xListView.removeFooterView(footer);
				listAdapter.notifyDataSetChanged();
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
	 * 刷新ListView
	 */
	public void initList() {
		listAdapter.notifyDataSetChanged();
		loading.setVisibility(View.GONE);
		error.setVisibility(View.GONE);
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	/**
	 * 获取数据
	 */
	public void GetData() {
		// The query uses the current pageIndex, so callers set it first: 1 for a refresh, one past
		// the last page for a load-more.
		String url = String.format(
				"http://data.gamewiki.example/wiki/index/posts?type=%d&zhuanqu=%s&pageSize=%d&pageIndex=%d",
				type, zhuanqu, pageSize, pageIndex);
		MyHttpXUtitls.GetMyHttpXUtils().XUtilsGet(url, this, Iden);
		// Every request, the first page's included, blocks scroll paging until it is answered.
		IsLoadMore = true;
	}

	@Override
	public void onStop() {
		// The footer is dropped when the fragment stops; the next full-page refresh adds it back
		// in Succeed.
		xListView.removeFooterView(footer);
		IsFooter = false;
		super.onStop();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void Succeed(String result, String iden) {
		List<FragmentListModel> li = MyFastJsonUtils.GetListData(result,
				FragmentListModel.class);
		if (li != null) {
			if (Ismore) {
				list.addAll(li);
				IsLoadMore = false;
			} else {
				// A refresh replaces the list, restores the footer if it was removed, and scrolls
				// to the top; fewer than pageSize items, e.g. 8 of 10, removes it again and blocks
				// paging.
				list.clear();
				list.addAll(li);
				if(!IsFooter){
					xListView.addFooterView(footer);
					IsFooter = true;
				}
				xListView.smoothScrollToPosition(0);
				IsLoadMore = false;
				if (list.size() < pageSize) {
					xListView.removeFooterView(footer);
					IsFooter = false;
					IsLoadMore = true;
				}
			}
			initList();
			// The whole list, appended pages included, is saved so the next start shows it.
			CommandHelper.saveObject((Serializable) list, MODELFILE);
		} else {
			// A null result on a load-more is taken as the end of the data, and further loads are
			// shut off. On a refresh it keeps the list and is shown as a failure.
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
		// Clearing the block lets the next scroll to the end try again.
		IsLoadMore = false;
	}

	@Override
	public void onRefresh() {
		// Restarts from page 1 so Succeed replaces the list.
		Ismore = false;
		pageIndex = 1;
		GetData();
	}

	@Override
	public void onLoadMore() {
		// Steps to the next page and fetches it as a load-more.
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
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// id is used as the index into list; rows with a negative id, as ListView gives added
		// header and footer views, open nothing.
		if(id >= 0){
			Intent it = new Intent(getActivity(), WebViewActivity.class);
			it.putExtra(WebViewActivity.DETAIL_URL, list.get((int) id)
					.getDetail_url());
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
		// Paging starts only when scrolling stops with the last row shown; getCount counts added
		// rows, so with the footer attached the footer must be in view.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& (view.getLastVisiblePosition() == (view.getCount() - 1))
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
		// Reports this page's show and hide to StatService for usage statistics.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
