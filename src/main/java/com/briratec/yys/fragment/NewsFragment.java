/*
 * Shows a paged list of news posts. It first displays the list saved by the last successful load,
 * then asks the server for page 1. Replies arrive in Succeed or Failure. Pull-to-refresh starts
 * again at page 1. Resting the scroll on the last row fetches the next page and appends it. The
 * Ismore, IsLoadMore and IsFooter flags carry the state between the request methods, the callbacks
 * and the scroll handler. Every non-null reply is written back to the cache.
 */
package com.briratec.yys.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends Fragment implements XUtilsInterface, XListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener,AbsListView.OnScrollListener{

    /**
     * Storage key used by CommandHelper for the cached list.
     */
    private  final  static  String MODELFILE = "newsFragment";
    /**
     * Tag sent with each request and handed back to Succeed, which does not read it.
     */
    private  final  static  String Iden = "newsIden";
    private View mView;
    private XListView xListView;
    private FragmentListAdapter listAdapter;
    private List<FragmentListModel> list;
    private LinearLayout loading;
    private RelativeLayout error;
    private View footer;
    private TextView errorText;
    /**
     * True while the pending request is for a next page. Succeed then appends instead of
     * replacing, and Failure steps pageIndex back.
     */
    private boolean Ismore = false;
    private boolean IsFirst = true;
    /**
     * While true, scroll-triggered paging is blocked. A request or a short first page sets it; an
     * arriving page or a failure clears it.
     */
    private boolean IsLoadMore = false;
    /**
     * Tracks whether the footer is attached, so that add and remove are not repeated.
     */
    private boolean IsFooter = true;
    private boolean IsAdd = true;
    /**
     * These query values are static, so all instances share them and pageIndex outlives the
     * fragment; initView resets it to 1.
     */
    private static int type = 1;
    private static String zhuanqu ="yys";
    private static int pageSize = 10;
    private static int pageIndex = 1;
   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once per instance and reused. It is detached from its old parent
        // because Android throws IllegalStateException when a view that already has a parent is
        // added again.
        if(mView == null) {
            mView = inflater.inflate(R.layout.fragment_news_layout, null);
        }
        ViewGroup mViewGroup = (ViewGroup)mView.getParent();
        if(mViewGroup != null) {
            mViewGroup.removeView(mView);
        }
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is bound to this list object, and every later load changes it in place, so
        // list must not be reassigned.
        init();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initData uses xListView and footer, so initView has to run first.
        initView();
        initData();
    }


    public void init(){
        list  =  new ArrayList<FragmentListModel>();
        listAdapter  =  new FragmentListAdapter(getActivity(),list);
    }
    public void initView(){
        Ismore =false;
        pageIndex =1;
        errorText = (TextView) mView.findViewById(R.id.tv_netword_error_refresh);
        loading = (LinearLayout) mView.findViewById(R.id.fragment_news_loading);
        error = (RelativeLayout) mView.findViewById(R.id.fragment_news_error);
        xListView  = (XListView) mView.findViewById(R.id.fragment_news_listview);
        footer = LayoutInflater.from(getActivity()).inflate(
                R.layout.pull_to_load_footer, null);
        // IsAdd is cleared after the first swap of XListView's own footer for the inflated one, so
        // the swap happens once per instance.
        if(IsAdd){
            xListView.removeFooterView(xListView.getFooterView());
            xListView.addFooterView(footer);
            IsAdd = false;
            IsFooter = true;
        }
        xListView.setAdapter(listAdapter);
        xListView.setOnItemClickListener(this);
        errorText.setOnClickListener(this);
        // The built-in pull-to-load is off; next pages come from onScrollStateChanged instead.
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(true);
        xListView.setXListViewListener(this);
        xListView.setOnScrollListener(this);
    }
    public void initData(){
        // Holds null when nothing has been saved. A cached list is shown at once and then
        // refreshed from the server.
        List<FragmentListModel> li  = (List<FragmentListModel>)CommandHelper.readObject(MODELFILE );
        if(IsFirst){
            if(li!= null){
                list.clear();
                list.addAll(li);

                // A list shorter than pageSize means no further pages. For example, 7
                // cached items leave no footer and IsLoadMore true, which turns auto-paging off.
                if(list.size()<pageSize){
                    xListView.removeFooterView(footer);
                    IsFooter = false;
                    IsLoadMore = true;
                }
                initList();
                GetData();
            }else{
                GetData();
            }
        }else{
            GetData();
        }
    }
    public void initList(){
        // Redraws the rows, hides the loading and error panels and ends both XListView animations;
        // used after each successful load.
        listAdapter.notifyDataSetChanged();
        loading.setVisibility(View.GONE);
        error.setVisibility(View.GONE);
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }
    public void GetData(){
        // With the static defaults, this asks for 10 posts of type 1 on page 1.
        String url = String.format( "http://mobile.gamesite.example/wiki/index/posts?type=%d&zhuanqu=%s&pageSize=%d&pageIndex=%d",type,zhuanqu,pageSize,pageIndex);
        MyHttpXUtitls.GetMyHttpXUtils().XUtilsGet(url,this,Iden);
        // Every request, the first page's included, blocks scroll paging until it is answered.
        IsLoadMore = true;
    }

    @Override
    public void onStop() {
        // Once detached here, the footer is attached again by the next refreshing Succeed, because
        // IsFooter is now false.
        xListView.removeFooterView(footer);
        IsFooter = false;
        super.onStop();
    }

    @Override
    public void Succeed(String result, String iden) {
        // A parse result of null is handled apart from an empty list.
        List<FragmentListModel> li = MyFastJsonUtils.GetListData(result,FragmentListModel.class);
        if(li != null ){
            // The page size is not checked here, so a short page leaves paging on; only a null
            // result ends it.
            if(Ismore){
                list.addAll(li);
                IsLoadMore = false;
            }else{
                // On a refresh the contents are replaced. For example, 10 rows keep the footer and
                // clear IsLoadMore, while 4 rows drop the footer and block paging.
                list.clear();
                list.addAll(li);
                if(!IsFooter){
                    xListView.addFooterView(footer);
                    IsFooter = true;
                }
                xListView.smoothScrollToPosition(0);
                IsLoadMore = false;
                if(list.size()<pageSize) {
                    xListView.removeFooterView(footer);
                    IsFooter = false;
                    IsLoadMore = true;
                }
            }
            initList();
            // The whole accumulated list is saved. After paging to page 3 the cache holds 30 rows,
            // while pageIndex restarts at 1.
            CommandHelper.saveObject((Serializable)list,MODELFILE);
        }else{
            // During paging, a null parse result counts as the end of the data: paging is switched
            // off and the footer removed. During a refresh, a null result keeps the list and is
            // shown as a failure.
            if(Ismore){
                if(getActivity() != null){
                    Toast.makeText(getActivity(),"没有更多数据",Toast.LENGTH_SHORT).show();
                }
                xListView.stopRefresh();
                xListView.stopLoadMore();
                xListView.setPullLoadEnable(false);
                xListView.removeFooterView(footer);
                IsFooter = false;
                IsLoadMore = true;
            }else{
                // Failure is passed null; it never reads its argument.
                Failure(null);
            }
        }
    }

    @Override
    public void Failure(HttpException e) {
        loading.setVisibility(View.GONE);
        error.setVisibility(View.VISIBLE);
        xListView.stopRefresh();
        xListView.stopLoadMore();
        // Clearing IsLoadMore lets the next scroll to the bottom send another request, for the
        // failed page again.
        if(Ismore){
            // For example, if page 3 fails, pageIndex drops back to 2 and the next paging step
            // asks for 3.
            pageIndex--;
        }
        IsLoadMore=false;
    }

    @Override
    public void onRefresh() {
        // Because Ismore is false, Succeed replaces the list and Failure leaves pageIndex alone.
        Ismore = false;
        pageIndex =1;
        GetData();
    }

    @Override
    public void onLoadMore() {
        Ismore = true;
        pageIndex++;
        GetData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_netword_error_refresh:
                // The spinner replaces the error panel until a callback hides it.
                loading.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);
                // After a failed load-more, the failed page is asked for again.
                if(Ismore){
                    pageIndex++;
                }
                GetData();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // HeaderViewListAdapter gives -1 as the id of header and footer rows, so this check skips
        // them. The id then indexes list, which relies on the adapter returning each row's
        // position as its id.
        if(id >= 0){
            Intent it = new Intent(getActivity(), WebViewActivity.class);
            it.putExtra(WebViewActivity.DETAIL_URL, list.get((int)id).getDetail_url());
            it.putExtra(WebViewActivity.TITLE, list.get((int)id).getTitle());
            getActivity().startActivity(it);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // This fires when scrolling stops with the last row in view, which is the footer while it
        // is attached. IsLoadMore is set with each request, so repeated idle events cannot fetch
        // the same page again before Succeed or Failure.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
            if (!IsLoadMore) {
                    Ismore =true;
                    pageIndex++;
                    GetData();
                    IsLoadMore = true;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onResume() {
        super.onResume();
        /**
         * 百度统计
         */
        StatService.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        /**
         * 百度统计
         */
        StatService.onPause(this);
    }
}
