/*
 * Shows the home shop list with a header block, paged through pull-to-refresh and scroll-to-bottom
 * load-more, and with optional street, grade and time filters picked from a category menu. Each
 * fetch goes through DataServer, and onGetData branches on the response class. Refresh and
 * load-more go through requestData, which needs a login token and lets only one shop list request
 * be pending. A refresh asked for meanwhile waits in isRefreshPending. currentPage, isPullRefresh
 * and isFilterMode are shared by the request builders and the reply handler, which reads them to
 * clear rows, append rows or step a page back.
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
import android.widget.ImageView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.activity.IndexActivity;
import com.ralveno.sunshineshop.adapter.HomeAdapter;
import com.ralveno.sunshineshop.event.ControlShopEvent;
import com.ralveno.sunshineshop.event.FormSubmitSuccessEvent;
import com.ralveno.sunshineshop.event.UserLoginEvent;
import com.ralveno.sunshineshop.logic.map.CommonOnLocationChangeListener;
import com.ralveno.sunshineshop.logic.map.MapServiceLayerImpl;
import com.ralveno.sunshineshop.model.SortOption;
import com.ralveno.sunshineshop.request.CategoryRequest;
import com.ralveno.sunshineshop.request.HomeTopRequest;
import com.ralveno.sunshineshop.request.ShopListRequest;
import com.ralveno.sunshineshop.response.CategoryResponse;
import com.ralveno.sunshineshop.response.HomeTopResponse;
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

public class HomeFragment extends BaseFragment implements SortOptionMenu.OptionSelectListener, OnGetDataListener,
        PullRefreshLayout.OnRefreshListener, LoadMoreRecyclerView.LoadMoreListener {
    /**
     * Page numbers start at 1. Refreshes and filters set currentPage back to this value, and
     * replies compare against it to spot a first page.
     */
    protected final static int DEFAULT_PAGE = 1;
    LoadMoreRecyclerView rvRecyclerView;
    PullRefreshLayout prlRefreshLayout;
    HomeAdapter adapter;
    ImageView ivMenu;
    /**
     * True when the next shop list request restarts at page 1 and replaces the rows. Only
     * onLoadMore sets it false, so it stays true after a refresh until the user scrolls to the
     * end.
     */
    boolean isPullRefresh;

    /**
     * Set by refreshByFilter and cleared nowhere in this class, so later refreshes and load-mores
     * keep sending the chosen filters.
     */
    private boolean isFilterMode;
    private boolean isLoadMore;
    /**
     * Records a refresh asked for while a shop list request was pending. The next ShopListResponse
     * is then dropped, and the refresh is sent in its place.
     */
    private boolean isRefreshPending;
    private int currentPage = DEFAULT_PAGE;
    /**
     * Passed to showSortOptionMenu as true only for the first successful category reply, then
     * cleared.
     */
    boolean isFirstShow = true;

    SortOptionMenu sortOptionMenu;
    SortOptionMenu.OptionResult optionResult;
    MapServiceLayerImpl mapServiceLayer = new MapServiceLayerImpl();
    /**
     * Coordinates from the last successful location fix. They stay null until one arrives, and are
     * sent only when no time sort is chosen.
     */
    private String mLatitude;
    private String mLongitude;
    List<SortOption> categoryList;

    @Override
    @Nullable
    public View setupLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_layout, null);
    }

    @Override
    public void initData() {
        // Uses the views found in initView, so initView must run first.
        rvRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rvRecyclerView.addItemDecoration(new ItemDecoration());
        adapter = new HomeAdapter();
        rvRecyclerView.setAdapter(adapter);
        adapter.setSelectClickListener(selectClickListener);
        // The first load, started by the location listener, is therefore a full refresh that also
        // fetches the header.
        isPullRefresh = true;
        // Either outcome of the location lookup starts a load. On failure, the request carries
        // whatever coordinates are stored, which are null if no fix ever succeeded.
        mapServiceLayer.setLocationChangeListener(new CommonOnLocationChangeListener() {
            @Override
            public void onGetLocationSuccess(String latitude, String longitude) {
                mLatitude = latitude;
                mLongitude = longitude;
                requestData();
            }

            @Override
            public void onGetLocationFailed() {
                requestData();
            }
        });
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        rvRecyclerView = (LoadMoreRecyclerView) rootView.findViewById(R.id.rv_recyclerview);
        prlRefreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.prl_refresh);
        ivMenu = (ImageView) rootView.findViewById(R.id.iv_menu);
        rootView.findViewById(R.id.lll_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchHomeListActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Loads the next shop list page, or page 1 plus the header when isPullRefresh is set. Without
     * a login token it only ends a pull's spinner; UserLoginEvent later calls refreshData to retry.
     */
    private void requestData() {
        if (TextUtils.isEmpty(NAccountManager.getLoginToken())) {
            prlRefreshLayout.setRefreshFinish(true);
            return;
        }
        // isLoadMore works as an in-flight flag. A call made while a shop list request is pending
        // returns here, and only a ShopListResponse clears the flag. A refresh asked for meanwhile
        // is sent once that reply arrives, in place of it.
        if (isLoadMore) {
            isRefreshPending = isPullRefresh;
            return;
        }
        // Only the shop list reply clears this flag. The header request from getTopData neither
        // sets nor waits on it.
        isLoadMore = true;
        if (isPullRefresh) {
            // Example: after pages 1 to 3 have loaded, a refresh sets currentPage back to 1 and
            // reloads the header, while a load-more would ask for page 4.
            currentPage = DEFAULT_PAGE;
            getTopData();
        } else {
            currentPage += 1;
        }
        getShopList();
    }

    @Override
    public void setupEvent() {
        // Registered here and unregistered in onDestroy, so the three event handlers fire only
        // between those calls.
        EventBus.getDefault().register(this);
        rvRecyclerView.setLoadMoreListener(this);
        prlRefreshLayout.setRefreshListener(this);
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IndexActivity) getActivity()).showDrawLayout();
            }
        });
    }

    public void getTopData() {
        HomeTopRequest request = new HomeTopRequest(this);
        // The request is built with this fragment, and its reply reaches onGetData as a
        // HomeTopResponse.
        DataServer.asyncGetData(request, HomeTopResponse.class, baseActivity.basicHandler);
    }

    public void getShopList() {
        // Empty strings mean no filter. They are sent when filter mode is off, or when a choice in
        // optionResult is null.
        String wid = "", gid = "", sort = "";
        if (isFilterMode && (optionResult != null)) {
            if (optionResult.street != null) {
                wid = optionResult.street.getId();
            }
            if (optionResult.grade != null) {
                gid = optionResult.grade.getId();
            }
            if (optionResult.time != null) {
                // Appending "" turns the id into a String, whatever its type.
                sort = optionResult.time.getId() + "";
            }
        }
        ShopListRequest request = new ShopListRequest(this);
        request.page = String.valueOf(currentPage);
        request.grade_risk = gid;
        request.areaIds = wid;
        request.sortCode = sort;
        // A request with a time sort never carries coordinates.
        if (TextUtils.isEmpty(sort)) {
            request.latitude = mLatitude;
            request.longitude = mLongitude;
        }
        DataServer.asyncGetData(request, ShopListResponse.class, baseActivity.basicHandler);
    }

    public void getCategoryList() {
        CategoryRequest request = new CategoryRequest(this);
        DataServer.asyncGetData(request, CategoryResponse.class, baseActivity.basicHandler);
    }

    /**
     * Calls getShopList directly, not through requestData. So it sends no header request, skips
     * the login-token check and leaves isLoadMore as it was. The reply still clears the rows,
     * because isPullRefresh is true.
     */
    public void refreshByFilter(SortOptionMenu.OptionResult result) {
        rvRecyclerView.resetState();
        isPullRefresh = true;
        isFilterMode = true;
        optionResult = result;
        currentPage = DEFAULT_PAGE;
        getShopList();
    }

    /**
     * Tapping the adapter's select control only fetches categories. The menu opens once the
     * CategoryResponse arrives.
     */
    private HomeAdapter.OnSelectClickListener selectClickListener = new HomeAdapter.OnSelectClickListener() {
        @Override
        public void onSelectClick() {
            getCategoryList();
        }
    };

    @Override
    public void onOptionSelected(SortOptionMenu.OptionResult result) {
        refreshByFilter(result);
    }

    @Override
    public void onGetData(Object result) {
        if (result instanceof HomeTopResponse) {
            final HomeTopResponse response = (HomeTopResponse) result;
            if (response.code == 0) {
                // Skips the header update while the fragment is being removed.
                if ((response.result != null) && (!isRemoving())) {
                    adapter.setTopModel(response.result);
                }
            }
        } else if (result instanceof ShopListResponse) {
            // Example: a load-more for page 4 is pending when a login event calls refreshData, so
            // requestData sets isRefreshPending. Here the page 4 reply is dropped, and a page 1
            // refresh with its header request goes out, because isPullRefresh is still true.
            if (isRefreshPending) {
                isRefreshPending = false;
                isLoadMore = false;
                requestData();
                return;
            }
            // Any other shop list response ends the refresh spinner and releases the in-flight flag.
            prlRefreshLayout.setRefreshFinish(true);
            isLoadMore = false;
            final ShopListResponse response = (ShopListResponse) result;
            // A totalPage of 0 is accepted too. Otherwise a page past the total, e.g. currentPage
            // 4 with totalPage 3, only marks the end of the list and adds nothing.
            if ((currentPage <= response.totalPage) || (response.totalPage == 0)) {
                if (response.code == 0) {
                    // Rows are cleared only once a refresh reply succeeds, so a failed refresh
                    // keeps what was shown.
                    if (isPullRefresh) {
                        adapter.clearData();
                    }
                    // In filter mode, an empty first page shows a toast and returns before
                    // noMoreData, leaving the footer as resetState left it.
                    if (isFilterMode && (currentPage == DEFAULT_PAGE)
                            && ((response.result == null) || (response.result.size() == 0))) {
                        // 没找到数据
                        ToastUtil.show(DDApplication.mContext, "未找到符合条件的药店");
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    if ((response.result == null) || (response.result.size() == 0)) {
                        rvRecyclerView.noMoreData();
                    } else {
                        rvRecyclerView.loadMoreSucces();
                        adapter.addModels(response.result);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Returns once the fragment is detached; the spinner and isLoadMore were
                    // already released above.
                    if (!isAdded()) {
                        return;
                    }
                    rvRecyclerView.loadMoreFail();
                    if (!TextUtils.isEmpty(response.msg)) {
                        ToastUtil.show(DDApplication.mContext, response.msg);
                    }
                    // Undoes the increment from requestData, so the next load-more asks for the
                    // same page again. A failed refresh keeps the rows shown, and page 1 with them.
                    if (!isPullRefresh || (adapter.getItemCount() == 1)) {
                        currentPage -= 1;
                    }
                    adapter.notifyDataSetChanged();
                }
            } else {
                rvRecyclerView.noMoreData();
            }
        } else if (result instanceof CategoryResponse) {
            final CategoryResponse response = (CategoryResponse) result;
            if (response.code == 0) {
                // The old list is emptied in place before its reference is replaced with the new
                // result.
                if ((categoryList != null) && (categoryList.size() > 0)) {
                    categoryList.clear();
                }
                categoryList = response.result;
                // The menu is built once and then reused. This fragment receives the chosen
                // options through onOptionSelected.
                if (sortOptionMenu == null) {
                    sortOptionMenu = new SortOptionMenu();
                    sortOptionMenu.setOptionSelectListener(this);
                }
                sortOptionMenu.showSortOptionMenu(this, SortOptionMenu.class.getSimpleName(), isFirstShow,
                        categoryList);
                if (isFirstShow) {
                    isFirstShow = false;
                }
            } else {
                if (!TextUtils.isEmpty(response.msg)) {
                    ToastUtil.show(DDApplication.mContext, response.msg);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public void onLoadMore(RecyclerView view) {
        // While a request is pending, its reply ends the footer's loading state.
        if (isLoadMore) {
            return;
        }
        // Marks the request as a next-page load, so requestData increments currentPage and the
        // reply appends rows.
        isPullRefresh = false;
        requestData();
    }

    /**
     * Each of the three events calls refreshData on the main thread. That restarts at page 1 with
     * the header, or queues the refresh if a shop list request is pending.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserLoginEvent event) {
        if (event != null) {
            refreshData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ControlShopEvent event) {
        if (event != null) {
            refreshData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FormSubmitSuccessEvent event) {
        if (event != null) {
            refreshData();
        }
    }

    /**
     * Footer state and currentPage are reset even when requestData defers the refresh. The
     * deferred run sets page 1 again.
     */
    private void refreshData() {
        isPullRefresh = true;
        rvRecyclerView.resetState();
        currentPage = DEFAULT_PAGE;
        requestData();
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in setupEvent.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Every row gets 16dp on each side and 10dp below. Only the item at adapter position 0 also
     * gets 15dp above, so the list opens with a gap and the rows are not double-spaced.
     */
    public static class ItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = UnitConvertUtil.dip2px(view.getContext(), 10f);
            outRect.left = UnitConvertUtil.dip2px(view.getContext(), 16f);
            outRect.right = UnitConvertUtil.dip2px(view.getContext(), 16f);
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.top = UnitConvertUtil.dip2px(view.getContext(), 15f);
            }
        }

    }
}
