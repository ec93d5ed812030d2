/*
 * Lists shops' check results page by page, refreshed by pulling down and extended by scrolling to
 * the end, with a header built locally from the checked and unchecked counts rather than fetched.
 * Arguments from either factory method give form type, checked type, counts and optionally year
 * and area id; initData reads them and sends the first request. requestData alone starts requests:
 * isLoadMore marks one in flight and a refresh asked for meanwhile waits in isRefreshPending until
 * the pending reply arrives. onGetData handles list replies only.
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
import com.ralveno.sunshineshop.adapter.UnCheckResultShopListAdapter;
import com.ralveno.sunshineshop.model.UnCheckResultTopModel;
import com.ralveno.sunshineshop.request.CheckResultShopListRequest;
import com.ralveno.sunshineshop.response.CheckResultShopListResponse;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.data.OnGetDataListener;
import com.soldaren.commons.utils.ToastUtil;
import com.soldaren.view.LoadMore.LoadMoreRecyclerView;
import com.soldaren.view.pullrefresh.PullRefreshLayout;

public class CheckResultUnCheckFragment extends BaseFragment implements OnGetDataListener, PullRefreshLayout
        .OnRefreshListener, LoadMoreRecyclerView.LoadMoreListener {

    LoadMoreRecyclerView rvRecyclerView;
    PullRefreshLayout    pullRefreshLayout;
    //是否刷新还是加载更多,是否加载更多
    boolean isPullRefresh;
    private              int   checkedType;
    private              int   unCheckedNum;
    private              int   checkedNum;
    private              int   formType;
    /**
     * True while a list request is out, whether it was a refresh or a load-more.
     */
    private              boolean                     isLoadMore;
    /**
     * Marks a refresh asked for during a request; the next reply is discarded and the refresh
     * sent.
     */
    private              boolean                     isRefreshPending;
    private              UnCheckResultShopListAdapter adapter;
    /**
     * Last page asked for: 1 after a refresh, one more after each load-more, one less after some
     * failures.
     */
    private              int                         currentPage = DEFAULT_PAGE;
    protected static final int                       DEFAULT_PAGE  = 1;

    public static final String CHECKED_TYPE  = "checked_type";
    public static final String CHECKED_NUM   = "checked_num";
    public static final String UNCHECKED_NUM = "unchecked_num";
    //复核需要的参数
    public static final        String AREAL_TYPE="form_id";
    /**
     * Sent as year with each list request; initData replaces it with the bundle value, null when
     * the key is absent.
     */
    public                     String mYear="";
    public                     String mAreaId="";
    public static final String FORM_YEAY="form_year";


    public static CheckResultUnCheckFragment getCheckResultFragment(int formType, int checkedType, int checkedNum, int
            unCheckedNum) {
        // No year or area id here, so initData reads null for both.
        Bundle bundle = new Bundle();
        bundle.putInt("form_type", formType);
        bundle.putInt(CHECKED_TYPE, checkedType);
        bundle.putInt(CHECKED_NUM, checkedNum);
        bundle.putInt(UNCHECKED_NUM, unCheckedNum);
        CheckResultUnCheckFragment fragment = new CheckResultUnCheckFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    //复核获的数据，带有年份和id的
    public static CheckResultUnCheckFragment getCheckResultFragment(String formYear,String formId,int formType, int checkedType, int checkedNum, int
            unCheckedNum) {
        // Adds year and id under FORM_YEAY and AREAL_TYPE to the usual four ints.
        Bundle bundle = new Bundle();
        bundle.putString(FORM_YEAY, formYear);
        bundle.putString(AREAL_TYPE,formId);
        bundle.putInt("form_type", formType);
        bundle.putInt(CHECKED_TYPE, checkedType);
        bundle.putInt(CHECKED_NUM, checkedNum);
        bundle.putInt(UNCHECKED_NUM, unCheckedNum);
        CheckResultUnCheckFragment fragment = new CheckResultUnCheckFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View setupLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_check_result_for_uncheck_layout, null);
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        rvRecyclerView = view.findViewById(R.id.rv_recyclerview);
        pullRefreshLayout = view.findViewById(R.id.prl_refresh);
    }

    @Override
    public void setupEvent() {
        rvRecyclerView.setLoadMoreListener(this);
        pullRefreshLayout.setRefreshListener(this);
    }

    @Override
    public void initData() {
        // The first load counts as a refresh, so page 1 is asked for and the list cleared on
        // success.
        isPullRefresh = true;
        //保存参数
        if (getArguments() != null) {
            formType = getArguments().getInt("form_type");
            checkedType = getArguments().getInt(CHECKED_TYPE);
            checkedNum = getArguments().getInt(CHECKED_NUM);
            unCheckedNum = getArguments().getInt(UNCHECKED_NUM);
            mYear=getArguments().getString(FORM_YEAY);
            mAreaId=getArguments().getString(AREAL_TYPE);
        }
        //初始化recyclerview
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvRecyclerView.setLayoutManager(layoutManager);
        adapter = new UnCheckResultShopListAdapter();
        // Form type goes to the adapter before it is attached, and to every list request as
        // examType.
        adapter.setType(formType);
        rvRecyclerView.setAdapter(adapter);
        // The header comes from the argument counts, e.g. 12 checked and 8 unchecked; no request
        // fetches or updates it here.
        UnCheckResultTopModel model = new UnCheckResultTopModel();
        model.checkedNum = checkedNum;
        model.unCheckedNum = unCheckedNum;
        //设置头部数据
        adapter.setTopModel(model);
        //获取数据
        requestData();
    }

    @Override
    public void onRefresh() {
        // Footer and page reset first; while a request is out, requestData only records the
        // refresh.
        isPullRefresh = true;
        rvRecyclerView.resetState();
        currentPage = DEFAULT_PAGE;
        requestData();
    }

    @Override
    public void onLoadMore(RecyclerView recyclerView) {
        // While a request is pending, its reply ends the footer's loading state.
        if (isLoadMore) return;
        // Reached only when idle, so the next page, currentPage + 1, is sent.
        isPullRefresh = false;
        requestData();
    }

    private void requestData() {
        //是否在获取数据
        // A refresh asked for meanwhile is sent once the pending reply arrives, in place of it.
        if (isLoadMore) {
            // onLoadMore returns while a request is out, so only a refresh gets here and this
            // becomes true.
            isRefreshPending = isPullRefresh;
            return;
        }
        isLoadMore = true;
        // E.g. after page 2, a load-more asks for 3; a refresh goes back to 1.
        if (isPullRefresh) {
            currentPage = DEFAULT_PAGE;
        } else {
            currentPage = currentPage + 1;
        }
        getShopList();
    }

    public void getShopList() {
        CheckResultShopListRequest request = new CheckResultShopListRequest(this);
        // Numbers go out as text, e.g. page 3 as "3" and formType 2 as "2".
        request.page = "" + currentPage;
        request.examType = "" + formType;
        request.type = "" + checkedType;
        request.areaId=mAreaId;
        request.year=mYear;
        DataServer.asyncGetData(request, CheckResultShopListResponse.class, baseActivity.basicHandler);
    }

    @Override
    public void onGetData(Object response) {
        if (response instanceof CheckResultShopListResponse) {
            // isLoadMore is cleared before calling requestData so the refresh is sent rather than
            // deferred once more; the reply in hand is never shown.
            if (isRefreshPending) {
                isRefreshPending = false;
                isLoadMore = false;
                requestData();
                return;
            }
            // Any other list reply ends the refresh animation, including an error reply.
            pullRefreshLayout.setRefreshFinish(true);
            isLoadMore = false;
            CheckResultShopListResponse listResponse = (CheckResultShopListResponse) response;
            // Past the last page, e.g. page 5 of 4, paging stops and the reply adds nothing;
            // totalPage 0 bypasses this test.
            if (currentPage > listResponse.totalPage&&listResponse.totalPage!=0) {
                rvRecyclerView.noMoreData();
                return;
            }
            if (listResponse.code == 0) {
                // Refresh swaps the rows; load-more appends.
                if (isPullRefresh) {
                    adapter.clearData();
                }
                // No rows on the page ends paging, but the adapter still redraws.
                if (listResponse.result == null || listResponse.result.size() == 0) {
                    rvRecyclerView.noMoreData();
                } else {
                    rvRecyclerView.loadMoreSucces();
                    adapter.addModels(listResponse.result);
                }
                adapter.notifyDataSetChanged();
            } else {
                // Once detached, the error is ignored entirely, including the page step.
                if (!isAdded()) {
                    return;
                }
                // On failure the page is stepped back, so the next load-more retries it: 3 goes
                // back to 2, then 3 is asked for again. A failed refresh keeps the rows shown, and
                // page 1 with them.
                rvRecyclerView.loadMoreFail();
                // Toast only when the server sent a message.
                if (!TextUtils.isEmpty(listResponse.msg)) {
                    ToastUtil.show(DDApplication.mContext, listResponse.msg);
                }
                //为防止出现大于总页数加载更多请求一次，尽量设置page不超过总页数，不要加载更多
                if (!isPullRefresh || adapter.getItemCount() == 1) currentPage = currentPage - 1;
                adapter.notifyDataSetChanged();
            }
        }
    }
}
