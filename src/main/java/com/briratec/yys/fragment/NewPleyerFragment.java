/*
 * Shows a paged list of posts for one type, with no banner, and caches the whole list after every
 * successful reply. initData shows the cached list, then asks for page 1. A refresh replaces the
 * rows, and a scroll to the bottom appends the next page. The end of data is found either by a
 * first page shorter than pageSize or by a load-more reply that parses to null. Paging state is
 * kept in pageIndex, Ismore and IsLoadMore, as in the main list.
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

public class NewPleyerFragment extends Fragment implements
        XListView.IXListViewListener, XUtilsInterface, View.OnClickListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    /**
     * Tag for XUtilsGet; Succeed does not check it, since this is the only request.
     */
    private static final String Iden = "pleyerIden";

    /**
     * Cache key under which Succeed saves the whole list and initData reads it back.
     */
    private static final String MODELFILE = "newpleyerFragment";
    /**
     * 定义版区
     */
    private static int type = 2319;
    /**
     * type is sent as the type query parameter; the paging fields are static, so every instance of
     * this class shares them.
     */
    private static String zhuanqu = "yys";
    /**
     * pageSize/pageIndex
     */
    private static int pageSize = 10;
    private static int pageIndex = 1;

    private XListView xListView;
    private FragmentListAdapter listAdapter;
    private TextView errorText;
    private LinearLayout loading;
    private RelativeLayout error;

    private View mView, footer;
    private List<FragmentListModel> list;

    /**
     * Ismore marks a pending load-more that appends; IsLoadMore blocks scroll paging while it is
     * true.
     */
    private boolean Ismore = false;
    private boolean IsFirst = true;

    /**
     * IsFooter records whether footer is attached; IsAdd lets only the first initView add it.
     */
    private boolean IsLoadMore = false;
    private boolean IsFooter = true;
    private boolean IsAdd = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused, so the rows survive when the fragment's view is rebuilt.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_newpleyer_layout, null);
        }
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);// 因为在Fragment中复用布局，复用前一定要从父控件中移除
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
        list = new ArrayList<>();
        listAdapter = new FragmentListAdapter(getActivity(), list);
    }

    public void initView() {
        Ismore = false;
        pageIndex = 1;
        errorText = (TextView) mView.findViewById(R.id.tv_netword_error_refresh);
        loading = (LinearLayout) mView.findViewById(R.id.fragment_newpleyer_loading);
        error = (RelativeLayout) mView.findViewById(R.id.fragment_newpleyer_error);
        xListView = (XListView) mView.findViewById(R.id.fragment_newpleyer_listview);

        // Each call inflates a new footer, but only the first attaches it; later ones leave that
        // to Succeed's refresh branch.
        footer = LayoutInflater.from(getActivity()).inflate(R.layout.pull_to_load_footer, null);
        if (IsAdd) {
            xListView.removeFooterView(xListView.getFooterView());
            xListView.addFooterView(footer);
            IsFooter = true;
            IsAdd = false;
        }
        xListView.setAdapter(listAdapter);
        xListView.setOnItemClickListener(this);
        errorText.setOnClickListener(this);
        xListView.setPullLoadEnable(false);//禁止加载更多
        xListView.setPullRefreshEnable(true);
        xListView.setXListViewListener(this);

        xListView.setOnScrollListener(this);
    }

    public void initData() {
        // The cache holds every row saved by the last success, which may span several pages, and
        // not just page 1.
        List<FragmentListModel> li = (List<FragmentListModel>) CommandHelper.readObject(MODELFILE);

        if (IsFirst && li != null) {
            list.clear();
            list.addAll(li);
            // A cached list shorter than pageSize ended on a last page, so the footer goes and
            // IsLoadMore blocks scroll loading. Example: 7 cached items leave no footer.
            if (list.size() < pageSize) {
                xListView.removeFooterView(footer);
                IsFooter = false;
                IsLoadMore = true;
            }
            initList();
            // pageIndex is 1 here, so the reply replaces the cached rows.
            GetData();
        } else {
            GetData();
        }
    }

    /**
     * Only refreshes the display, because callers change list in place before calling it.
     */
    public void initList() {
        listAdapter.notifyDataSetChanged();
        loading.setVisibility(View.GONE);
        error.setVisibility(View.GONE);
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }

    public void GetData() {
        // With pageIndex 2 the query ends in pageSize=10&pageIndex=2.
        String url = String.format("http://mobile.guide-app.example/wiki/index/posts?type=%d&zhuanqu=%s&pageSize=%d&pageIndex=%d",
                type, zhuanqu, pageSize, pageIndex);
        MyHttpXUtitls.GetMyHttpXUtils().XUtilsGet(url, this, Iden);
        // Every request, the first page's included, blocks scroll paging until it is answered.
        IsLoadMore = true;
    }


    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        Ismore = false;
        pageIndex = 1;
        GetData();
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // Takes the same steps as the scroll-triggered load in onScrollStateChanged.
        Ismore = true;
        pageIndex++;
        GetData();
    }

    @Override
    public void Succeed(String result, String iden) {
        // Every reply is parsed as a post list, whatever its iden.
        List<FragmentListModel> li = MyFastJsonUtils.GetListData(result, FragmentListModel.class);
        if (li != null) {
            if (Ismore) {
                // Load-more rows are appended with no short-page check, so only a null reply ends
                // paging here.
                list.addAll(li);
                IsLoadMore = false;
            } else {

                list.clear();
                list.addAll(li);

                if (!IsFooter) {
                    xListView.addFooterView(footer);
                    IsFooter = true;
                }

                // After a refresh the list returns to its top.
                xListView.smoothScrollToPosition(0);
                IsLoadMore = false;
                // Example: a refresh returning 6 rows removes the footer and blocks paging, while
                // 10 rows keep both.
                if (list.size() < pageSize) {
                    xListView.removeFooterView(footer);
                    IsFooter = false;
                    IsLoadMore = true;
                }
            }
            initList();
            /** 保存对象 */
            CommandHelper.saveObject((Serializable) list, MODELFILE);
        } else {
            // A null reply on refresh leaves the list as it was and is shown as a failure; during
            // load-more it marks the end.
            if (Ismore) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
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
    public void onStop() {
        // IsFooter is cleared so the next refresh with data attaches the current footer again.
        xListView.removeFooterView(footer);
        IsFooter = false;
        super.onStop();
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
        IsLoadMore = false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_netword_error_refresh:
                loading.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);
                // After a failed load-more, the failed page is asked for again.
                if (Ismore) {
                    // Undoes Failure's decrement; after a refresh failure, page 1 is requested
                    // again.
                    pageIndex++;
                }
                GetData();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (id >= 0) {
            Intent it = new Intent(getActivity(), WebViewActivity.class);
            // The row id is used directly as the index into list.
            it.putExtra(WebViewActivity.DETAIL_URL, list.get((int) id).getDetail_url());
            it.putExtra(WebViewActivity.TITLE, list.get((int) id).getTitle());
            getActivity().startActivity(it);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // The count includes header and footer views, so this fires once the last item
                // stops in view.
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    //加载更多的代码逻辑处理
                    //要调用完成的方法
                    if (!IsLoadMore) {
                        Ismore = true;
                        pageIndex++;
                        GetData();

                        IsLoadMore = true;
                    }
                }

                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // StatService records the page as shown here and as hidden in onPause; the two calls pair
        // up.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
