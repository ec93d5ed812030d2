/*
 * Shows one paged list, chosen by the type string passed through getFragment's arguments and sent
 * as ntype. initData loads page 1 at once. Pull-to-refresh goes back to page 1, and load-more asks
 * for currentPage plus one, both through requestData. Replies arrive in onGetData, which uses
 * currentPage to replace or append rows and steps it back after a failure.
 */
package com.ralveno.sunshineshop.fragment;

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
import com.ralveno.sunshineshop.adapter.NotifyDetailListAdapter;
import com.ralveno.sunshineshop.request.NotifyDetailRequest;
import com.ralveno.sunshineshop.response.NotifyDetailListResponse;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.data.OnGetDataListener;
import com.soldaren.commons.utils.ToastUtil;
import com.soldaren.view.LoadMore.LoadMoreRecyclerView;
import com.soldaren.view.pullrefresh.PullRefreshLayout;

/**
 * Function: 公告/通知详情
 */
public class NotifyDetailListFragment extends BaseFragment implements PullRefreshLayout.OnRefreshListener,
        LoadMoreRecyclerView.LoadMoreListener, OnGetDataListener {
    /**
     * Replies compare currentPage with this to tell a first page from a later one.
     */
    protected final static int DEFAULT_PAGE = 1;
    public final static String TYPE_NOTIFICATION = "2";//通知
    public final static String TYPE_PUBLIC_NOTICE = "1";//公告
    LoadMoreRecyclerView rvRecyclerView;
    PullRefreshLayout prlRefreshLayout;
    private int currentPage = DEFAULT_PAGE;
    /**
     * Used when the fragment was created without arguments.
     */
    private String type = TYPE_PUBLIC_NOTICE;
    private NotifyDetailListAdapter adapter;

    @Override
    @Nullable
    public View setupLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notify_detail_list_layout, null);
    }

    @Override
    public void setupEvent() {
        prlRefreshLayout.setRefreshListener(this);
        rvRecyclerView.setLoadMoreListener(this);
    }

    @Override
    public void initData() {
        if (getArguments() != null) {
            // Bundle.getString returns null for a missing key, so arguments without "type" leave
            // type null and send a null ntype.
            type = getArguments().getString("type");
        }
        rvRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new NotifyDetailListAdapter();
        rvRecyclerView.setAdapter(adapter);
        rvRecyclerView.setHasFixedSize(true);
        rvRecyclerView.setNestedScrollingEnabled(false);
        rvRecyclerView.setFocusable(false);
        // currentPage is still 1 here, so the first load replaces the rows.
        requestData(currentPage);
    }

    public void requestData(int page) {
        NotifyDetailRequest request = new NotifyDetailRequest(this);
        request.ntype = type;
        request.page = String.valueOf(page);
        DataServer.asyncGetData(request, NotifyDetailListResponse.class, baseActivity.basicHandler);
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        rvRecyclerView = (LoadMoreRecyclerView) rootView.findViewById(R.id.rv_recyclerview3);
        prlRefreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.prl_refresh3);
    }

    /**
     * Stores the type in the arguments so initData can read it back. TYPE_PUBLIC_NOTICE and
     * TYPE_NOTIFICATION are the values this class defines.
     */
    public static NotifyDetailListFragment getFragment(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        NotifyDetailListFragment fragment = new NotifyDetailListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onRefresh() {
        // Clears the footer's end-of-list state, so load-more works again after a refresh.
        rvRecyclerView.resetState();
        currentPage = DEFAULT_PAGE;
        requestData(currentPage);
    }

    @Override
    public void onLoadMore(RecyclerView view) {
        // There is no pending-request guard here. Each call moves the page on by one, and only a
        // failed reply moves it back.
        currentPage = currentPage + 1;
        requestData(currentPage);
    }

    @Override
    public void onGetData(Object result) {
        // Every reply ends the refresh spinner, whatever its type or outcome.
        prlRefreshLayout.setRefreshFinish(true);
        if (result instanceof NotifyDetailListResponse) {
            final NotifyDetailListResponse response = (NotifyDetailListResponse) result;
            if (response.code == 0) {
                if ((response.result == null) || (response.result.size() == 0)) {
                    rvRecyclerView.noMoreData();
                } else {
                    rvRecyclerView.loadMoreSucces();
                }
                // Page 1 replaces the list, so a refresh drops old rows; later pages append. An
                // empty page 1 still goes to setModels, with the empty or null result.
                if (currentPage == DEFAULT_PAGE) {
                    adapter.setModels(response.result);
                } else {
                    adapter.addModels(response.result);
                }
            } else {
                rvRecyclerView.loadMoreFail();
                if (!TextUtils.isEmpty(response.msg)) {
                    ToastUtil.show(DDApplication.mContext, response.msg);
                }
                // Undoes the load-more increment, so the next attempt asks for the same page
                // again, e.g. a failed page 3 leaves currentPage at 2. A failed page 1 keeps the
                // rows shown, and page 1 with them.
                if (currentPage > DEFAULT_PAGE || adapter.getItemCount() == 0) {
                    currentPage = currentPage - 1;
                }
            }
        }
    }
}
