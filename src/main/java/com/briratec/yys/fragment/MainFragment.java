/*
 * Shows a paged list of posts under a banner header and requests one game advert entry for the
 * same adapter. onCreate builds the lists and the adapter, onCreateView reuses a single inflated
 * view, and onActivityCreated binds the views and starts loading. initData shows the cached first
 * page at once, then asks for page 1 and the game advert. Both replies come back through Succeed,
 * told apart by their iden. Paging state lives in pageIndex, Ismore and IsLoadMore, and every
 * refresh or load-more path resets or advances these before it calls GetData.
 */
package com.briratec.yys.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.briratec.yys.R;
import com.briratec.yys.activity.WebViewActivity;
import com.briratec.yys.adapter.InformationAdapter;
import com.briratec.yys.httputils.MyFastJsonUtils;
import com.briratec.yys.httputils.MyHttpXUtitls;
import com.briratec.yys.interfaces.XUtilsInterface;
import com.briratec.yys.model.AdvertViewModel;
import com.briratec.yys.model.FragmentListModel;
import com.briratec.yys.model.FragmentMainModel;
import com.briratec.yys.model.GameModel;
import com.briratec.yys.utils.CommandHelper;
import com.briratec.yys.view.AdvertView;
import com.briratec.yys.view.hunk.PullToRefreshBase;
import com.briratec.yys.view.xlistview.XListView;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment implements
        AdvertView.OnAdvertItemClickListener, XUtilsInterface, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ScrollView>, View.OnClickListener, View.OnTouchListener,
        AbsListView.OnScrollListener, XListView.IXListViewListener {
    /**
     * Tags passed to XUtilsGet and handed back to Succeed: mainIden marks the post-list and banner
     * request from GetData, and mainGameIden marks the game advert request.
     */
    private static final String mainIden = "AdvertIden";
    private static final String mainGameIden = "mainGameIden";

    /**
     * Cache key for CommandHelper.readObject and saveObject, under which the latest first-page
     * FragmentMainModel is stored.
     */
    private static final String MODELFILE = "mainFragment";

    /**
     * 定义版区
     */
    private static String zhuanqu = "yys";

    /**
     * pageSize/pageIndex
     */
    private static int pageSize = 10;
    /**
     * These fields are static, so every instance of this class shares them; initView and each
     * refresh reset pageIndex to 1, and each load-more adds one.
     */
    private static int pageIndex = 1;

    private XListView xListView;
    private InformationAdapter informationAdapter;
    private AdvertView advertView;
    private TextView errorText;
    private LinearLayout loading;
    private RelativeLayout error;

    private View mView, footer, contentView;
    /**
     * li holds the post rows and gameList the game entry, both read by informationAdapter; list
     * holds the banner entries, and mainList is the last parsed or cached reply.
     */
    private List<FragmentListModel> li;
    private List<AdvertViewModel> list;
    private List<GameModel> gameList;
    private FragmentMainModel mainList;

    /**
     * True while the pending request is a load-more whose rows are appended; false when page 1
     * replaces the rows.
     */
    private boolean Ismore = false;
    private boolean IsFirst = true;

    /**
     * Scroll paging starts only while this is false; it is set while a request is pending and when
     * the end of data has been reached.
     */
    private boolean IsLoadMore = false;
    /**
     * IsFooter records whether footer is attached, so initList adds it at most once; IsAdd lets
     * only the first initView add the header and footer.
     */
    private boolean IsFooter = true;
    private boolean IsAdd = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and kept across view recreation, so the list, its header
        // and its rows survive when the fragment's view is rebuilt.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_main_layout, null);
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

    /**
     * Runs in onCreate, before any view exists; the adapter keeps li and gameList, so later
     * in-place changes plus notifyDataSetChanged update it.
     */
    public void init() {
        gameList = new ArrayList<>();
        list = new ArrayList<>();
        li = new ArrayList<>();
        informationAdapter = new InformationAdapter(getActivity(), li, gameList);
    }

    public void initView() {
        Ismore = false;
        pageIndex = 1;

        xListView = (XListView) mView.findViewById(R.id.fragment_main_listview);
        errorText = (TextView) mView.findViewById(R.id.tv_netword_error_refresh);
        error = (RelativeLayout) mView.findViewById(R.id.fragment_main_error);
        loading = (LinearLayout) mView.findViewById(R.id.fragment_main_loading);

        // The header is inflated once, like mView, so the banner found below is the one in the list.
        if (contentView == null) {
            contentView = LayoutInflater.from(getActivity()).inflate(R.layout.itme_xlistview_head_layout, null);
        }
        advertView = (AdvertView) contentView.findViewById(R.id.fragment_main_content_advertview);
        errorText.setOnClickListener(this);
        advertView.setOnAdvertItemClickListener(this);

        // A new footer is inflated on every call, but only the first call attaches it; later,
        // initList attaches it when IsFooter is false.
        footer = LayoutInflater.from(getActivity()).inflate(R.layout.pull_to_load_footer, null);
        if (IsAdd) {
            // Whatever footer the list already holds is removed first, so the load footer is the
            // only one.
            xListView.removeFooterView(xListView.getFooterView());
            xListView.addFooterView(footer);
            xListView.addHeaderView(contentView);
            IsAdd = false;
        }
        xListView.setAdapter(informationAdapter);
        xListView.setOnItemClickListener(this);
        xListView.setPullLoadEnable(false);//禁止加载更多
        xListView.setPullRefreshEnable(true);
        xListView.setXListViewListener(this);
        xListView.setOnScrollListener(this);
    }

    /**
     * pageIndex is already 1 from initView, so both branches fetch page 1; with a cache, the
     * stored page is shown first and then replaced by the reply.
     */
    public void initData() {
        FragmentMainModel main = (FragmentMainModel) CommandHelper.readObject(MODELFILE);
        if (IsFirst && main != null) {
            mainList = main;
            initList();
            GetData();
        } else {
            GetData();
        }

        GetAdGame();
    }

    /**
     * 获取游戏广告信息
     */
    public void GetAdGame() {
        String url = "http://mobile.guide-app.example/strategy/ad?type=yys_itmo&system=0";
        MyHttpXUtitls.GetMyHttpXUtils().XUtilsGet(url, this, mainGameIden);
    }

    /**
     * 获取资讯焦点图数据
     */
    public void GetData() {
        // With pageIndex 3 the query ends in pageSize=10&pageIndex=3.
        String url = String.format("http://mobile.guide-app.example/wiki/index/posts?zhuanqu=%s&pageSize=%d&pageIndex=%d",
                zhuanqu, pageSize, pageIndex);
        MyHttpXUtitls.GetMyHttpXUtils().XUtilsGet(url, this, mainIden);
        // Every request, the first page's included, blocks scroll paging until it is answered.
        IsLoadMore = true;
    }

    /**
     * Banner click: position indexes the banner entries in list, and their URL and title are
     * passed to WebViewActivity.
     */
    @Override
    public void onClick(View view, int position) {
        Intent it = new Intent(getActivity(), WebViewActivity.class);
        it.putExtra(WebViewActivity.DETAIL_URL, list.get(position).getDetail_url());
        it.putExtra(WebViewActivity.TITLE, list.get(position).getTitle());
        getActivity().startActivity(it);
    }

    /**
     * Appends on load-more and replaces on refresh; a load-more reply without data means the end,
     * so the footer goes and IsLoadMore stays true to block further paging.
     */
    public void initList() {
        if (Ismore) {
            if (mainList.getData() != null) {
                li.addAll(mainList.getData());
            } else {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
                }
                xListView.removeFooterView(footer);
                IsFooter = false;
                IsLoadMore = true;
            }
        } else {
            // A refresh reply without data leaves the rows as they are.
            if (mainList.getData() != null) {
                li.clear();
                li.addAll(mainList.getData());

                if (!IsFooter) {
                    xListView.addFooterView(footer);
                    IsFooter = true;
                }
            }
        }
        // The banner entries are replaced on every call, load-more included.
        list.clear();
        list.addAll(mainList.getExtra().getBannerShowList());

        advertView.setAdvertList(list);
        informationAdapter.notifyDataSetChanged();
        loading.setVisibility(View.GONE);
        error.setVisibility(View.GONE);
        // Both indicators are stopped, since the caller may have been a refresh or a load-more.
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }

    /**
     * 获取网络数据并解析
     * @param result
     */
    @Override
    public void Succeed(String result, String iden) {
        if (iden.equals(mainIden)) {
            // A null parse is read as the end of data during load-more, and otherwise as a
            // failure.
            FragmentMainModel FM = MyFastJsonUtils.GetMainData(result, FragmentMainModel.class);
            if (FM != null) {
                mainList = FM;
                // Only the first page is cached, as initData shows it as the first page.
                if (IsFirst && !Ismore) {
                    CommandHelper.saveObject(mainList, MODELFILE);
                }
                // Clearing IsLoadMore lets the next scroll to the bottom fetch the following page,
                // unless initList finds the end of the data and sets it again.
                IsLoadMore = false;
                initList();
            } else if (Ismore) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
                }
                // pageIndex stays advanced, and the true flag stops any further scroll paging.
                IsLoadMore = true;
            } else {
                Failure(null);
            }
        } else if (iden.equals(mainGameIden)) {
            // gameList is cleared and then given the parsed entry, so it holds at most one; a
            // failed parse keeps the previous entry.
            GameModel gm = MyFastJsonUtils.GetGameData(result, GameModel.class);
            if (gm != null) {
                gameList.clear();
                gameList.add(gm);
                informationAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void Failure(HttpException exc) {
        // Failure carries no iden, so a failed advert request also shows the error view. A failed
        // load-more's page is taken back, and the retry button requests it again.
        loading.setVisibility(View.GONE);
        error.setVisibility(View.VISIBLE);
        xListView.stopRefresh();
        xListView.stopLoadMore();
        if (Ismore) {
            // Example: a load-more for page 4 fails and pageIndex returns to 3, so the retry
            // button's increment asks for page 4 again.
            pageIndex--;
        }
        IsLoadMore = false;
    }

    /**
     * 下拉刷新
     * @param refreshView
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Pull-down handler of PullToRefreshBase; it does the same as onRefresh.
        Ismore = false;
        pageIndex = 1;
        GetData();
    }

    /**
     * 加载更多
     * @param refreshView
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Pull-up handler of PullToRefreshBase: it moves to the next page and appends the reply.
        Ismore = true;
        pageIndex++;
        GetData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_netword_error_refresh:
                loading.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);
                // Re-advances the page that Failure took back; after a first-page failure Ismore
                // is false, so page 1 is requested again.
                if (Ismore) {
                    pageIndex++;
                }
                GetData();
                break;
        }
    }

    /**
     * 列表点击事件
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 头部和底部视图的 id 为 -1
        if (id >= 0) {
            Intent it = new Intent(getActivity(), WebViewActivity.class);
            // The row id is used directly as the index into li.
            it.putExtra(WebViewActivity.DETAIL_URL, li.get((int) id).getDetail_url());
            it.putExtra(WebViewActivity.TITLE, li.get((int) id).getTitle());
            getActivity().startActivity(it);
        }
    }

    /**
     * During a move, load-more starts once the ScrollView's child is scrolled to its bottom edge;
     * example: a child 2000 tall, scrollY 1200 and a view height of 800 gives 2000 <= 2000, which
     * triggers.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                View contentView = ((ScrollView) v).getChildAt(0);
                if (contentView.getMeasuredHeight() <= v.getScrollY() + v.getHeight()) {
                    if (!IsLoadMore) {
                        //加载更多的代码逻辑处理
                        //要调用完成的方法
                        Ismore = true;
                        pageIndex++;
                        GetData();

                        IsLoadMore = true;
                    }
                } else if (v.getScrollY() == 0) {
                    //滑动到顶了

                }
                break;
            default:
                break;
        }
        return false;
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

    @Override
    public void onRefresh() {
        // Pull-down refresh of XListView: it returns to page 1 and replaces the rows.
        Ismore = false;
        pageIndex = 1;
        GetData();
    }

    /**
     * Pull-up loading is turned off in initView, so paging comes from onScrollStateChanged
     * instead.
     */
    @Override
    public void onLoadMore() {
    }

    @Override
    public void onStop() {
        // The footer is removed and IsFooter cleared, so the next refresh with data attaches the
        // current footer again.
        xListView.removeFooterView(footer);
        IsFooter = false;
        super.onStop();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // The count includes header and footer views, so this fires once the very last
                // item stops in view.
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
}
