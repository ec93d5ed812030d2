/*
 * Searches shops by keyword, adding the location when it is known, and shows the results in a
 * paged list with pull-to-refresh and load-more. A new search, a refresh and a load-more all go
 * through requestData, which builds the request from currentPage, the edit text and the last
 * stored coordinates. The reply comes back into inflateContentViews through basicHandler.
 * currentPage is the shared state: searches and refreshes reset it to DEFAULT_PAGE, load-more
 * raises it, and a failed reply lowers it again. The first page replaces the adapter's rows and
 * later pages append to them.
 */
package com.ralveno.sunshineshop.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.adapter.SearchShopListAdapter;
import com.ralveno.sunshineshop.logic.map.CommonOnLocationChangeListener;
import com.ralveno.sunshineshop.logic.map.MapServiceLayerImpl;
import com.ralveno.sunshineshop.model.ShopItemModel;
import com.ralveno.sunshineshop.request.SearchShopListRequest;
import com.ralveno.sunshineshop.response.SearchShopListResponse;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.utils.ToastUtil;
import com.soldaren.commons.utils.listener.OnRecyclerItemClickListener;
import com.soldaren.view.LoadMore.LoadMoreRecyclerView;
import com.soldaren.view.pullrefresh.PullRefreshLayout;

/**
 * 搜索商家
 */
public class SearchShopListActivity extends BaseActivity implements PullRefreshLayout.OnRefreshListener, LoadMoreRecyclerView.LoadMoreListener {

    PullRefreshLayout prlRefreshLayout;
    LoadMoreRecyclerView rvRecyclerView;
    EditText etEditContent;

    MapServiceLayerImpl mapServiceLayer = new MapServiceLayerImpl();

    /**
     * Null until a location arrives, so requests sent before then carry no coordinates.
     */
    private String mLatitude;
    private String mLongitude;
    SearchShopListAdapter adapter;
    protected static final int DEFAULT_PAGE = 1;
    private int currentPage = DEFAULT_PAGE;

    public void handleCreate() {
        super.handleCreate();
    }

    public View initContentView() {
        View view = getLayoutInflater().inflate(R.layout.activity_search_shop_list_layout, null);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.tv_search).setOnClickListener(this);

        rvRecyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.rv_recyclerview);
        etEditContent = (EditText) view.findViewById(R.id.et_edit_content);
        prlRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.prl_refresh);

        rvRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new SearchShopListAdapter();
        rvRecyclerView.setAdapter(adapter);

        prlRefreshLayout.setRefreshListener(this);
        rvRecyclerView.setLoadMoreListener(this);

        // Either outcome of the location lookup sends a request. Success stores the coordinates
        // first; failure sends the request with whatever coordinates were stored before.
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

        etEditContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Searches only when the text is non-empty and shows a toast otherwise. It returns
                // true for the search action in both cases, so the key press is consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //关闭软键盘
                    if (!TextUtils.isEmpty(v.getText().toString())){
                        searchCourseData();
                        hideInputMethod();
                    }else {
                        ToastUtil.show(SearchShopListActivity.this,getResources().getString(R.string.shop_search_please_enter_words));
                    }
                    return true;
                }
                return false;
            }
        });
        rvRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(rvRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, int position, int viewType) {
                // position is used directly as the adapter index.
                ShopItemModel model = adapter.getItem(position);
                // Opens FormTypeListActivity with the tapped shop's id.
                FormTypeListActivity.launch(SearchShopListActivity.this,model.id);
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh, int position, int viewType) {

            }
        });
        return view;
    }

    @Override
    protected void customOnClick(View view) {
        super.customOnClick(view);
        // Handles the back and search ids that initContentView registered with this activity as
        // listener. The search button applies the same non-empty check as the keyboard action.
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.tv_search) {
            if (!TextUtils.isEmpty(etEditContent.getText())) {
                hideInputMethod();
                searchCourseData();
            } else {
                ToastUtil.show(this, getResources().getString(R.string.shop_search_please_enter_words));
            }
        }
    }

    protected void inflateContentViews(Object data) {
        super.inflateContentViews(data);
        dismissDlg();
        // The refresh spinner and the loading dialog are ended for any reply before it is
        // examined.
        prlRefreshLayout.setRefreshFinish(true);
        if (data instanceof SearchShopListResponse) {
            SearchShopListResponse response = (SearchShopListResponse) data;
            // A successful later page past totalPage only sets the no-more footer. The adapter is
            // left alone and currentPage is not lowered. For example, with totalPage 3 and
            // currentPage 4, the list stays at three pages.
            if (response.code == 0 && currentPage != DEFAULT_PAGE && currentPage > response.totalPage) {
                rvRecyclerView.noMoreData();
                return;
            }

            if (response.code == 0) {
                // A null or empty page switches the footer to no-more-data, but it is still passed
                // to setModels or addModels below.
                if (response.result == null || response.result.size() == 0) {
                    rvRecyclerView.noMoreData();
                } else {
                    rvRecyclerView.loadMoreSucces();
                }
                // Page 1 replaces the rows, so a new search or a refresh drops the old results;
                // any other page appends.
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
                // Undoes the increase from onLoadMore, so the next load-more asks for the same
                // page again. For example, if page 3 fails, currentPage goes back to 2 and the
                // next onLoadMore requests page 3 again.
                --currentPage;
            }
        }
    }


    public void requestData() {
        SearchShopListRequest request = new SearchShopListRequest();
        // The page number is sent as text, for example "1" for DEFAULT_PAGE.
        request.page = "" + currentPage;
        request.keyword = etEditContent.getText().toString();
        request.latitude = mLatitude;
        request.longitude = mLongitude;
        DataServer.asyncGetData(request, SearchShopListResponse.class, basicHandler);
    }

    public void searchCourseData() {
        // The page is reset before requestData because requestData reads currentPage when it
        // builds the request.
        currentPage = DEFAULT_PAGE;
        rvRecyclerView.resetState();
        requestData();
    }

    public void onRefresh() {
        rvRecyclerView.resetState();
        currentPage = DEFAULT_PAGE;
        requestData();
    }

    public void onLoadMore(RecyclerView recyclerView) {
        // Raised before the request so that requestData asks for the next page.
        currentPage++;
        requestData();
    }

    /**
     * 隐藏软键盘
     */
    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the manager is active and some view has focus, using the
        // edit text's window token.
        if (null != imm && imm.isActive() && null != getCurrentFocus())
            imm.hideSoftInputFromWindow(etEditContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
