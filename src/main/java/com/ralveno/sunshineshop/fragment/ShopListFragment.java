/*
 * Shows a paged list of shops fetched from the server, with a header row, a filter menu,
 * pull-to-refresh and load-more. A location fix, successful or not, starts the first load once a
 * login token exists. Refreshes, load-more, login and shop-control events all go through
 * requestData, which picks page 1 plus a header request, or the next page. Replies of every type
 * come back to onGetData and are told apart by class. isLoadMore, isPullRefresh and currentPage
 * are shared by the request and reply paths, and initData and setupEvent use views bound in
 * initView.
 */
package com.ralveno.sunshineshop.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.adapter.ShopListFragmentAdapter;
import com.ralveno.sunshineshop.event.ControlShopEvent;
import com.ralveno.sunshineshop.event.UserLoginEvent;
import com.ralveno.sunshineshop.logic.map.CommonOnLocationChangeListener;
import com.ralveno.sunshineshop.logic.map.MapServiceLayerImpl;
import com.ralveno.sunshineshop.model.SortOption;
import com.ralveno.sunshineshop.request.CategoryRequest;
import com.ralveno.sunshineshop.request.DeviceNumRequest;
import com.ralveno.sunshineshop.request.ShopListRequest;
import com.ralveno.sunshineshop.response.CategoryResponse;
import com.ralveno.sunshineshop.response.DeviceNumResponse;
import com.ralveno.sunshineshop.response.ShopListResponse;
import com.ralveno.sunshineshop.update.SearchHomeListActivity;
import com.ralveno.sunshineshop.view.SortOptionMenu;
import com.soldaren.NAccountManager;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.data.OnGetDataListener;
import com.soldaren.commons.utils.ToastUtil;
import com.soldaren.commons.utils.UnitConvertUtil;
import com.soldaren.view.LoadMore.LoadMoreRecyclerView;
import com.soldaren.view.pullrefresh.PullRefreshLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShopListFragment extends BaseFragment implements SortOptionMenu.OptionSelectListener, OnGetDataListener, PullRefreshLayout.OnRefreshListener, LoadMoreRecyclerView.LoadMoreListener{

    LoadMoreRecyclerView rvRecyclerView;//数据列表
    PullRefreshLayout prlRefreshLayout;//下拉刷新控件
    SortOptionMenu sortOptionMenu;//筛选框
    /**
     * Passed to showSortOptionMenu and cleared after the first successful category reply, so only
     * the first showing gets true.
     */
    boolean isFirstShow = true;

    private boolean isLoadMore;//是否正在加载
    /**
     * Set when a refresh is asked for while a list request is in flight; onGetData then discards
     * that reply and sends the refresh instead.
     */
    private boolean isRefreshPending;

    ShopListFragmentAdapter adapter;//数据源
    List<SortOption> categoryList;//分类数据源
    SortOptionMenu.OptionResult optionResult;//筛选条件

    protected static final int DEFAULT_PAGE = 1;//默认页面
    private int currentPage = DEFAULT_PAGE;//当前页

    private boolean isFilterMode;//标记过滤模式
    /**
     * True for refreshes, login and control events and filtering, and false for load-more.
     * requestData reads it to reset the page, and onGetData reads it to clear the rows.
     */
    boolean isPullRefresh;

    /**
     * Stay null until a location fix succeeds, and are sent only when no sort code is chosen.
     */
    private String mLatitude;
    private String mLongitude;

    /**
     * Built by the field initializer, so locating starts as soon as the fragment object is
     * created.
     */
    MapServiceLayerImpl mapServiceLayer = new MapServiceLayerImpl();//获取定位

    @Nullable
    @Override
    public View setupLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop_list_layout, null);
    }

    @Override
    public void initData() {
        rvRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        rvRecyclerView.addItemDecoration(new ItemDecoration());
        adapter = new ShopListFragmentAdapter();
        rvRecyclerView.setAdapter(adapter);
        adapter.setSelectClickListener(selectClickListener);
        // Makes the first load, triggered by the location callback, a refresh: page 1 plus the
        // header request.
        isPullRefresh = true;

        // Either outcome loads the list, and a failure loads it without coordinates. With no token
        // nothing is sent, and the list is loaded later by a UserLoginEvent.
        mapServiceLayer.setLocationChangeListener(new CommonOnLocationChangeListener(){

            @Override
            public void onGetLocationSuccess(String latitude, String lontitude) {
                mLatitude = latitude;
                mLongitude = lontitude;
                if (!TextUtils.isEmpty(NAccountManager.getLoginToken())) {
                    requestData();
                }
            }

            @Override
            public void onGetLocationFailed() {
                if (!TextUtils.isEmpty(NAccountManager.getLoginToken())) {
                    requestData();
                }
            }
        });

    }

    @Override
    public void initView(View view) {
        super.initView(view);
        rvRecyclerView = (LoadMoreRecyclerView)view.findViewById(R.id.rv_recyclerview);
        prlRefreshLayout =(PullRefreshLayout)view.findViewById(R.id.prl_refresh);
        // The search bar opens the separate search screen.
        view.findViewById(R.id.lll_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchHomeListActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * A request is only made when a login token is present. Without one the call only ends a
     * pull's spinner, and the page is left unchanged.
     */
    private void requestData() {
        if(TextUtils.isEmpty(NAccountManager.getLoginToken())){
            prlRefreshLayout.setRefreshFinish(true);
            return;
        }

        // Acts as an in-flight flag. It is cleared only when a ShopListResponse arrives, so calls
        // made before then are dropped; a refresh among them is sent once that reply arrives, in
        // place of it.
        if(isLoadMore){
            // Keeps the kind of the dropped call, so a later load-more can cancel an earlier
            // pending refresh.
            isRefreshPending = isPullRefresh;
            return;
        }
        isLoadMore = true;
        if (isPullRefresh) {
            currentPage = DEFAULT_PAGE;
            // The header data is requested only on refresh, not on each page.
            getTopData();
        } else {
            // Advanced before sending; a failed reply steps it back.
            currentPage++;
        }
        getShopList();
    }
    @Override
    public void setupEvent() {
        // Needed for the two event handlers below, and paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        rvRecyclerView.setLoadMoreListener(this);
        prlRefreshLayout.setRefreshListener(this);
    }

    /**
     * 获取头部展示请求
     */
    public void getTopData() {
        // The fragment is passed in as the request's listener, so the reply reaches onGetData,
        // which recognises it by its response class.
        DataServer.asyncGetData(new DeviceNumRequest(this), DeviceNumResponse.class, baseActivity.basicHandler);
    }
    /**
     * 获取数据
     */
    public void getShopList() {
        // Empty strings mean no filter. The menu's choices are read only in filter mode.
        String areaId = "";
        String drugType ="";
        String sortCode ="";
        if(isFilterMode&&optionResult!=null){
            if(optionResult.street!=null){
                areaId = optionResult.street.getId();
            }
            if(optionResult.grade!=null){
                drugType = optionResult.grade.getId();
            }
            if(optionResult.time!=null){
                // The time option's id is turned into a string by concatenation.
                sortCode = optionResult.time.getId() + "";
            }
        }
        ShopListRequest request = new ShopListRequest(this);
        request.page = currentPage + "";
        request.grade_risk = drugType;
        request.areaIds = areaId;
        request.sortCode = sortCode;

        // A chosen sort code replaces distance order, so coordinates are then left out.
        if(TextUtils.isEmpty(sortCode)){//按距离排序
            request.latitude = mLatitude;
            request.longitude = mLongitude;
        }

        DataServer.asyncGetData(request, ShopListResponse.class, baseActivity.basicHandler);
    }

    /**
     * 获取分类
     */
    public void getCategoryList() {
        DataServer.asyncGetData(new CategoryRequest(this), CategoryResponse.class, baseActivity.basicHandler);
    }
    @Override
    public void onGetData(Object data) {
        if (data instanceof DeviceNumResponse) {
            DeviceNumResponse response = (DeviceNumResponse) data;
            // Skips the header update while the fragment is being removed.
            if (response.code == 0 && response.result != null && !isRemoving()) {
                adapter.setTopModel(response.result);
            }
        } else if (data instanceof ShopListResponse) {//数据列表
            if (isRefreshPending) {
                isRefreshPending = false;
                isLoadMore = false;
                requestData();
                return;
            }
            prlRefreshLayout.setRefreshFinish(true);
            isLoadMore = false;
            ShopListResponse response = (ShopListResponse) data;
            // For example, with totalPage 3 a reply for page 4 only marks the footer as finished,
            // and adds no rows. A totalPage of 0 skips this check.
            if(currentPage>response.totalPage&&response.totalPage!=0){
                rvRecyclerView.noMoreData();
                return;
            }
            if (response.code == 0) {
                // A refresh replaces the rows; load-more appends to them.
                if (isPullRefresh) {
                    adapter.clearData();
                }
                // An empty first page while filtering shows a toast and leaves the list cleared,
                // without marking the footer as finished.
                if (isFilterMode && currentPage == DEFAULT_PAGE && (response.result == null || response.result.size() == 0)) {
                    ToastUtil.show(DDApplication.mContext, "未找到符合条件的药店");
                    adapter.notifyDataSetChanged();
                    return;
                }
                if (response.result == null || response.result.size() == 0) {
                    rvRecyclerView.noMoreData();
                } else {
                    rvRecyclerView.loadMoreSucces();
                    adapter.addModels(response.result);
                }
                adapter.notifyDataSetChanged();
            } else {
                // A detached fragment returns before touching the footer or the page counter.
                if (!isAdded()) {
                    return;
                }
                rvRecyclerView.loadMoreFail();
                if (!TextUtils.isEmpty(response.msg)) {
                    ToastUtil.show(DDApplication.mContext, response.msg);
                }
                // Undoes the increment from requestData, so the next load-more asks for the same
                // page again. For example, a failed page 3 drops back to 2, and the retry requests
                // 3. A failed refresh keeps the rows shown, and page 1 with them.
                if (!isPullRefresh || adapter.getItemCount() == 1) {
                    currentPage--;
                }
                adapter.notifyDataSetChanged();
            }
        } else if (data instanceof CategoryResponse) {//获取分类返回
            CategoryResponse response = (CategoryResponse) data;
            if (response.code == 0) {
                // Empties the previous list before the reference moves to the new result.
                if (categoryList != null && categoryList.size() > 0) {
                    categoryList.clear();
                }
                categoryList = response.result;
                // Created once and reused for later showings.
                if (sortOptionMenu == null) {
                    sortOptionMenu = new SortOptionMenu();
                    sortOptionMenu.setOptionSelectListener(this);
                }
                sortOptionMenu.showSortOptionMenu(this, SortOptionMenu.class.getSimpleName(), isFirstShow, categoryList);
                if (isFirstShow) {
                    isFirstShow = false;
                }
            } else if (!TextUtils.isEmpty(response.msg)) {
                ToastUtil.show(DDApplication.mContext, response.msg);
            }
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Clears the footer's end or failure state so load-more works again after the refresh.
        rvRecyclerView.resetState();
        currentPage = DEFAULT_PAGE;
        isPullRefresh = true;
        requestData();
    }
    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore(RecyclerView recyclerView) {
        // While a request is pending, its reply ends the footer's loading state.
        if (isLoadMore) return;
        isPullRefresh = false;
        requestData();
    }


    /**
     * 点击筛选，获取分类后弹出筛选框
     */
    private ShopListFragmentAdapter.OnSelectClickListener selectClickListener = new ShopListFragmentAdapter.OnSelectClickListener() {
        @Override
        public void onSelectClick() {
            getCategoryList();
        }
    };

    /**
     * Login resets to page 1 and reloads through requestData, so the token and in-flight checks
     * apply.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserLoginEvent event) {
        if (event != null) {
            isPullRefresh = true;
            rvRecyclerView.resetState();
            currentPage = DEFAULT_PAGE;
            requestData();
        }
    }

    /**
     * Handled like a login: reset to page 1 and refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ControlShopEvent event) {
        if (event != null) {
            isPullRefresh = true;
            rvRecyclerView.resetState();
            currentPage = DEFAULT_PAGE;
            requestData();
        }
    }
    @Override
    public void onDestroy() {
        // Unregisters so events stop reaching a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Items get 16 on each side and 10 below, converted with dip2px, and only the first item gets
     * 15 on top, so the gap between items is the bottom 10.
     */
    public static class ItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,RecyclerView.State state) {
            outRect.bottom = UnitConvertUtil.dip2px(view.getContext(), 10);
            outRect.left = UnitConvertUtil.dip2px(view.getContext(), 16);
            outRect.right = UnitConvertUtil.dip2px(view.getContext(), 16);
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = UnitConvertUtil.dip2px(view.getContext(), 15);
            }
        }
    }

    /**
     * 筛选数据
     * @param optionResult 筛选条件
     */
    public void refreshByFilter(SortOptionMenu.OptionResult optionResult) {
        // Goes straight to getShopList, so no header request is sent and requestData's login and
        // in-flight checks do not apply.
        rvRecyclerView.resetState();
        isPullRefresh=true;
        // Stays on once set; nothing in this fragment turns filter mode off.
        isFilterMode = true;
        this.optionResult = optionResult;
        currentPage = DEFAULT_PAGE;
        getShopList();
    }
    /**
     * 确定选中筛选条件
     * @param optionResult 选中筛选条件
     */
    @Override
    public void onOptionSelected(SortOptionMenu.OptionResult optionResult) {
        refreshByFilter(optionResult);
    }
}
