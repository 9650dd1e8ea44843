/*
 * Shows a grid of posts of one fixed type, fetched as JSON pages from a web service, and opens a
 * tapped entry in WebViewActivity. On start the last saved list is read from a local file and
 * shown, then page 1 is fetched. Each successful answer replaces or extends the list, redraws the
 * grid and saves the whole list back. Further pages are requested from the touch handler when a
 * move finds the grid scrolled to its end. Ismore marks whether the open request is a refresh or a
 * load-more, and IsLoadMore blocks new requests while one is open or after a short page.
 */
package com.briratec.yys.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.briratec.yys.R;
import com.briratec.yys.activity.WebViewActivity;
import com.briratec.yys.adapter.FragmentGridAdapter;
import com.briratec.yys.httputils.MyFastJsonUtils;
import com.briratec.yys.httputils.MyHttpXUtitls;
import com.briratec.yys.interfaces.XUtilsInterface;
import com.briratec.yys.model.FragmentListModel;
import com.briratec.yys.utils.CommandHelper;
import com.briratec.yys.view.PullToRefreshView;
import com.briratec.yys.view.PullToRefreshView.OnFooterRefreshListener;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频
 */
public class VideoFragment extends Fragment implements OnFooterRefreshListener,
		XUtilsInterface, OnClickListener,OnItemClickListener,OnTouchListener {
	/**
	 * Name of the file the list is saved to and read from through CommandHelper.
	 */
	private static final String MODELFILE = "videoFragment";
	private View mView;
	private TextView errorText;
	private LinearLayout loading;
	private RelativeLayout error;
	private boolean Ismore = false;
	private boolean IsFirst = true;
	/**
	 * True while a request is open or no more data is expected; Succeed and Failure clear it.
	 */
	private boolean IsLoadMore = false;

	/**
	 * Static, so the page number and query values are shared by every instance of this class; type
	 * selects the post category.
	 */
	private static int type =2330;
	private static String zhuanqu = "yys";
	private static int pageSize = 10;
	private static int pageIndex = 1;
	private static final String Iden = "videoIden";

	private List<FragmentListModel> list;
	private FragmentGridAdapter gridAdapter;
	private GridView gridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is reused across view re-creation and detached from its old parent
		// first, since a view can have only one parent.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_video_layout, null);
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
	public void init(){
		list = new ArrayList<FragmentListModel>();
		gridAdapter = new FragmentGridAdapter(getActivity(), list);
	}
	
	/**
	 * init layout
	 */
	public void initView(){
		// Setup resets paging to page 1 as a refresh.
		Ismore = false;
		pageIndex = 1;
		errorText = (TextView)mView.findViewById(R.id.tv_netword_error_refresh);
		error = (RelativeLayout)mView.findViewById(R.id.fragment_video_error);
		loading = (LinearLayout)mView.findViewById(R.id.fragment_video_loading);
		gridView = (GridView)mView.findViewById(R.id.fragment_video_gridview);
		errorText.setOnClickListener(this);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(this);
		// Touch moves drive load-more; see onTouch.
		gridView.setOnTouchListener(this);
	}
	
	/**
	 * 初始化数据
	 */
	@SuppressWarnings("unchecked")
	public void initData(){
		// 读model文件，为了第一次加载时显示上次获取的数据“
		List<FragmentListModel> li = (List<FragmentListModel>) CommandHelper
				.readObject(MODELFILE);
		if (IsFirst && li != null) {
			list.clear();
			list.addAll(li);
			// A cached list shorter than one page, e.g. 6 of 10, blocks paging; page 1 is still
			// fetched to replace it.
			if(list.size()<pageSize){
				IsLoadMore = true;
			}
			initList();
			GetData();
		} else {
			GetData();
		}
	}
	
	/**
	 * 刷新GridView
	 */
	public void initList() {
		// Hides the loading and error views so the grid shows.
		gridAdapter.notifyDataSetChanged();
		loading.setVisibility(View.GONE);
		error.setVisibility(View.GONE);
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
		// Every request, the first page's included, blocks touch loading until it is answered.
		IsLoadMore = true;
	}

	@Override
	public void Succeed(String result, String iden) {
		List<FragmentListModel> li = MyFastJsonUtils.GetListData(result,
				FragmentListModel.class);
		if (li != null) {
			// Appending re-enables loading. Replacing re-enables it when the new page is full.
			if (Ismore) {
				list.addAll(li);
				IsLoadMore = false;
			} else {
				list.clear();
				list.addAll(li);
				IsLoadMore = false;
				if(list.size()<pageSize){
					IsLoadMore = true;
				}
			}
			initList();
			// Saves the whole list, appended pages included, for the next start.
			CommandHelper.saveObject((Serializable) list, MODELFILE);
		} else {
			// A null on load-more is treated as the end of the data and blocks further loads. A
			// null on refresh keeps the list and is shown as a failure.
			if (Ismore) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT)
							.show();
				}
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
		// A failed load-more's page is asked for again next time.
		if (Ismore) {
			pageIndex--;
		}
		// Clearing the block lets the next move at the grid end try again.
		IsLoadMore = false;
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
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
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// id is used directly as the index into list.
		Intent it = new Intent(getActivity(), WebViewActivity.class);
		it.putExtra(WebViewActivity.DETAIL_URL, list.get((int)id).getDetail_url());
		it.putExtra(WebViewActivity.TITLE, list.get((int)id).getTitle());
		getActivity().startActivity(it);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_MOVE:
			GridView gridView = (GridView)v;
			View scrollUpChild=gridView.getChildAt(gridView.getChildCount()-1);
			if(scrollUpChild!=null){
				int childBottom=scrollUpChild.getBottom();
				// gridY is the grid's visible bottom edge in its own scroll coordinates, compared
				// with the last child's bottom.
				int gridY=v.getScrollY()+v.getHeight();
				// Loads when the grid's last item is shown and ends within scrollY plus grid
				// height, that is, when the grid has been scrolled to its end.
				if(gridView.getLastVisiblePosition()==gridView.getCount()-1&&childBottom<=gridY){
					if (!IsLoadMore){
						Ismore = true;
						pageIndex++;
						GetData();
						IsLoadMore = true;
					}
				}
			}
			break;
		}
		// Returning false leaves the event to the grid so it still scrolls.
		return false;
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
