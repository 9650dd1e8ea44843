/*
 * Shows paged search results for the term passed in the "name" extra. onCreate runs init, then
 * initView, then initData: it reads the term, builds the adapter around a shared list, wires the
 * list view and requests the first page. Each response comes back to Succeed or Failure. Succeed
 * replaces the list for the first page and appends to it for later pages, then redisplays it.
 * Scrolling to the bottom requests the next page, with the static page counter and the Ismore and
 * IsLoadMore flags tracking state. Tapping a row opens its detail page in WebViewActivity.
 */
package com.briratec.yys.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.briratec.yys.R;
import com.briratec.yys.adapter.FragmentListAdapter;
import com.briratec.yys.httputils.MyFastJsonUtils;
import com.briratec.yys.httputils.MyHttpXUtitls;
import com.briratec.yys.interfaces.XUtilsInterface;
import com.briratec.yys.model.FragmentListModel;
import com.briratec.yys.view.xlistview.XListView;
import com.briratec.yys.view.xlistview.XListView.IXListViewListener;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

public class SearchDataActivity extends Activity implements OnClickListener ,IXListViewListener,XUtilsInterface,OnItemClickListener,OnScrollListener{
	private ImageView back;
	private ImageView search;
	private EditText edit;
	private XListView xListView;
	private TextView no_data_text;
	private LinearLayout no_data;
	private List<FragmentListModel> list;
	private FragmentListAdapter listAdapter;
	/**
	 * Tag sent with every request and handed back to Succeed, which does not look at it because
	 * this screen issues only one kind of request.
	 */
	private static final String Iden="pleyerIden";
	/**
	 * Page number for the next request: raised before each follow-up request and lowered again by
	 * Failure when that request fails.
	 */
	private static int page=1;
	/**
	 * Set once any follow-up page is requested and never cleared. From then on Succeed appends
	 * instead of replacing, and an empty response means no more data rather than no match.
	 */
	private boolean Ismore=false;
	/**
	 * Blocks the scroll trigger while true. It is set when a scroll request starts or when no more
	 * data comes back, and cleared after a successful response or a failure.
	 */
	private boolean IsLoadMore=false;
	private String name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_data_layout);
		init();
		initView();
		initData();
	}

	/**
	 * Must run before initView, which hands listAdapter to the list view. The adapter holds the
	 * same list object that Succeed fills, so the list is only cleared and refilled, never
	 * replaced.
	 */
	public void init(){
		name=getIntent().getStringExtra("name");
		// page is static, so every new search starts again at the first page
		page=1;
		list=new ArrayList<FragmentListModel>();
		listAdapter=new FragmentListAdapter(this, list);
	}

	public void initView(){
		no_data_text=(TextView)findViewById(R.id.itme_nodata_text);
		no_data=(LinearLayout)findViewById(R.id.activity_search_data_nodata);
		back=(ImageView)findViewById(R.id.search_head_back);
		search=(ImageView)findViewById(R.id.search_head_search);
		edit=(EditText)findViewById(R.id.search_head_edit);
		xListView=(XListView)findViewById(R.id.activity_search_listview);
		edit.setText(name+"");
		back.setOnClickListener(this);
		search.setOnClickListener(this);
		// The list stays hidden until initList shows it after the first successful response.
		// Pull-to-load and pull-to-refresh start disabled and nothing here turns them on, so more
		// pages come from onScrollStateChanged.
		xListView.setVisibility(View.GONE);
		xListView.setAdapter(listAdapter);
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(this);
		xListView.setOnScrollListener(this);
	}

	public void initData(){
		GetData();
	}

	public void GetData(){
		// Uri.encode keeps spaces and non-ASCII characters in the keyword intact in the query. The
		// current page is appended, so after two scroll loads the request carries page=3.
		String url=String.format("http://mobile.portal.example/wiki/index/search?keyword=%s&zhuanqu=%s&page=%d", Uri.encode(name),"yys",page);
		MyHttpXUtitls.GetMyHttpXUtils().XUtilsGet(url, SearchDataActivity.this, Iden);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_head_back:
		{
			finish();
		}break;
		case R.id.search_head_search:
		{
			// An empty box does nothing. Otherwise the activity starts a fresh copy of itself with
			// the new term and finishes, so init resets the page and the list.
			if(!TextUtils.isEmpty(edit.getText().toString())){
				Intent it=new Intent();
				it.setClass(SearchDataActivity.this, SearchDataActivity.class);
				it.putExtra("name", edit.getText().toString());
				startActivity(it);
				finish();
			}
		}break;
		default:
			break;
		}
	}
	public void initList(){
		xListView.setVisibility(View.VISIBLE);
		listAdapter.notifyDataSetChanged();
		xListView.stopLoadMore();
	}
	@Override
	public void Succeed(String result, String iden) {
		// A null result counts as no results: on the first page it shows the no-match message, and
		// on later pages it reports that there is no more data.
		List<FragmentListModel> li=MyFastJsonUtils.GetSearchData(result, FragmentListModel.class);
		if(li!=null){
			if(Ismore){
			list.addAll(li);
			}else{
			list.clear();
			list.addAll(li);
			}
			// Fewer than 10 items in total means there is nothing more to page through, so
			// pull-to-load stays off. For example, a first page of 7 items disables it.
			if(list.size()<10){
				xListView.setPullLoadEnable(false);
			}
			initList();
		IsLoadMore=false;
		}else{
			if(Ismore){
				Toast.makeText(SearchDataActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
				xListView.stopLoadMore();
				xListView.setPullLoadEnable(false);
				// Keeping IsLoadMore true stops further scroll-triggered requests until a later
				// successful response or a failure clears it.
				IsLoadMore=true;
			}else{
			no_data_text.setText("找不到匹配项");
			no_data.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	public void Failure(HttpException exception) {
		no_data.setVisibility(View.VISIBLE);
		// A failed follow-up page is asked for again on the next scroll to the bottom.
		if(Ismore){
			page--;
		}
		IsLoadMore=false;
	}
	@Override
	public void onRefresh() {
		
	}
	@Override
	public void onLoadMore() {
		Ismore=true;
		page++;
		GetData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent it=new Intent(SearchDataActivity.this,WebViewActivity.class);
		// The row id, cast to int, is used as the index into list.
		it.putExtra(WebViewActivity.DETAIL_URL, list.get((int)id).getDetail_url());
		it.putExtra(WebViewActivity.TITLE, "正文");
		startActivity(it);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		 // Fires only when scrolling stops with the last row visible and no request pending. After
		 // page 1, for example, the counter becomes 2 and page 2 is requested.
		 if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && IsLoadMore == false) {
			 Ismore=true;
				page++;
				GetData();
				IsLoadMore=true;
	        }
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reports resume here and pause in onPause to the statistics service, so it can measure
		// time spent on this screen.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
