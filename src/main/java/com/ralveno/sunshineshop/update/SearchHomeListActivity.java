/*
 * A searchable shop list screen that loads results one page at a time. initContentView wires up
 * the views and sends an initial request for page 1 with the still-empty search text. Search,
 * pull-to-refresh and load-more each adjust currentPage and then call requestData, which sends the
 * query asynchronously. The response arrives in inflateContentViews, which replaces the adapter
 * contents for page 1 or appends for later pages, and tells the list whether more data exists.
 * currentPage is shared state that every one of these paths reads or writes, so it must be set
 * before requestData runs.
 */
package com.ralveno.sunshineshop.update;

import android.content.Context;
import android.graphics.Rect;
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
import com.ralveno.sunshineshop.activity.BaseActivity;
import com.ralveno.sunshineshop.adapter.ShopListAdapter;
import com.ralveno.sunshineshop.model.ShopItemModel;
import com.ralveno.sunshineshop.response.SearchShopListResponse;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.utils.ToastUtil;
import com.soldaren.commons.utils.UnitConvertUtil;
import com.soldaren.commons.utils.listener.OnRecyclerItemClickListener;
import com.soldaren.view.LoadMore.LoadMoreRecyclerView;
import com.soldaren.view.pullrefresh.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchHomeListActivity extends BaseActivity implements PullRefreshLayout.OnRefreshListener, LoadMoreRecyclerView.LoadMoreListener {


    LoadMoreRecyclerView rvRecyclerView;
    PullRefreshLayout prlRefreshLayout;
    EditText etEditContent;
    /**
     * Filled only from first-page results; the item decoration reads its size to choose the bottom
     * spacing.
     */
    List<ShopItemModel> models = new ArrayList<>();
    ShopListAdapter adapter;
    /**
     * Page numbers start at 1. currentPage is sent as the request's page and compared with the
     * response's totalPage.
     */
    protected static final int DEFAULT_PAGE = 1;
    private int currentPage = DEFAULT_PAGE;


    @Override
    public void handleCreate() {
        super.handleCreate();
    }

    @Override
    public View initContentView() {
        View view = getLayoutInflater().inflate(R.layout.activity_search_shop_list_layout, null);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.tv_search).setOnClickListener(this);
        rvRecyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.rv_recyclerview);
        prlRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.prl_refresh);
        etEditContent = (EditText) view.findViewById(R.id.et_edit_content);
        ((TextView) view.findViewById(R.id.text)).setText("搜索");
        rvRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Adds 16dp side margins to every item and 20dp above the first item. The bottom gap is
        // 20dp while models is empty and 10dp otherwise.
        rvRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = UnitConvertUtil.dip2px(view.getContext(), 16);
                outRect.right = UnitConvertUtil.dip2px(view.getContext(), 16);
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = UnitConvertUtil.dip2px(view.getContext(), 20);
                }

                if (models.size() == 0) {
                    outRect.bottom = UnitConvertUtil.dip2px(view.getContext(), 20);
                } else {
                    outRect.bottom = UnitConvertUtil.dip2px(view.getContext(), 10);
                }
            }
        });

        adapter = new ShopListAdapter();
        rvRecyclerView.setAdapter(adapter);

        prlRefreshLayout.setRefreshListener(this);
        rvRecyclerView.setLoadMoreListener(this);

        rvRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(rvRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, int position, int viewType) {
                // Opens the detail screen with the clicked item's id, using the position to index
                // the adapter's data.
                NewShopDetailActivity.launch(SearchHomeListActivity.this, adapter.getItem(position).id, 0);
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder viewHolder, int position, int viewType) {

            }
        });
        // The initial load uses the still-empty search text, with currentPage at DEFAULT_PAGE.
        requestData();

        etEditContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false leaves every
                // other action to its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {


                    if (!TextUtils.isEmpty(v.getText().toString())) {

                        // Resets to page 1 and searches before hiding the keyboard; empty text
                        // shows a prompt instead of searching.
                        searchCourseData();
                        hideInputMethod();

                    } else {
                        ToastUtil.show(SearchHomeListActivity.this, getResources().getString(R.string.shop_search_please_enter_words));
                    }

                    return true;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    protected void customOnClick(View v) {
        super.customOnClick(v);
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.tv_search) {
            // Runs the same check as the keyboard action, but here the keyboard is hidden before
            // the search starts.
            if (!TextUtils.isEmpty(etEditContent.getText())) {
                hideInputMethod();
                searchCourseData();
            } else {
                ToastUtil.show(SearchHomeListActivity.this, getResources().getString(R.string.shop_search_please_enter_words));
            }

        }
    }

    @Override
    protected void inflateContentViews(Object result) {
        super.inflateContentViews(result);
        dismissDlg();
        // The loading and refresh indicators are stopped for any result, before its type is
        // checked.
        prlRefreshLayout.setRefreshFinish(true);
        if (result instanceof SearchShopListResponse) {
            SearchShopListResponse rep = (SearchShopListResponse) result;
            // Page 1 is always processed, and a later page only while it does not exceed
            // totalPage. For example, with totalPage 3, a load-more to page 4 goes straight to
            // noMoreData.
            if (currentPage == DEFAULT_PAGE || currentPage <= rep.totalPage) {
                if (rep.code == 0) {
                    // An empty or null page marks the end of the data but is still passed to the
                    // adapter below.
                    if (rep.result != null && rep.result.size() != 0) {
                        rvRecyclerView.loadMoreSucces();
                    } else {
                        rvRecyclerView.noMoreData();
                    }
                    if (currentPage == DEFAULT_PAGE) {
                        adapter.setModels(rep.result);
                        if (rep.result != null) {
                            models.addAll(rep.result);
                        }
                    } else {
                        adapter.addModels(rep.result);
                    }
                } else {
                    rvRecyclerView.loadMoreFail();
                    if (!TextUtils.isEmpty(rep.msg)) {
                        ToastUtil.show(DDApplication.mContext, rep.msg);
                    }
                    // Rolls back the increment from onLoadMore, so the next load-more asks for the
                    // same page again.
                    currentPage--;
                }
            } else {
                rvRecyclerView.noMoreData();
            }
        }
    }

    public void requestData() {
        SearchHomeListRequest req = new SearchHomeListRequest();
        // The page number is sent as a string.
        req.page = "" + currentPage;
        req.name = etEditContent.getText().toString();
        DataServer.asyncGetData(req, SearchShopListResponse.class, this.basicHandler);
    }
    public void searchCourseData() {
        // currentPage must be reset before requestData reads it, so that a new query always starts
        // from page 1.
        currentPage = DEFAULT_PAGE;
        rvRecyclerView.resetState();
        requestData();
    }
    @Override
    public void onRefresh() {
        rvRecyclerView.resetState();
        // Performs the same reset as searchCourseData, using whatever text is currently in the
        // field.
        currentPage = DEFAULT_PAGE;
        requestData();
    }

    @Override
    public void onLoadMore(RecyclerView recyclerView) {
        // Incremented before the request is sent; inflateContentViews undoes the increment if the
        // server reports an error.
        currentPage++;
        requestData();
    }

    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method is active and some view has focus.
        if (imm != null && imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(etEditContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
