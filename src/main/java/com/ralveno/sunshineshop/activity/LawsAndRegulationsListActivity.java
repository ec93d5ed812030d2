/*
 * Searchable, paged list of laws and regulations. A single StatuteSearchRequest is reused and
 * changed in place. The search button, the keyboard's search action and pull-to-refresh reset it
 * to page 1, while load-more increments page. Every response arrives in inflateContentViews, which
 * replaces the list on page 1, appends on later pages and sets the load-more footer from
 * totalPage. handleCreate creates the request and sends the first load, and the listeners set in
 * initContentView only read it once the user acts.
 */
package com.ralveno.sunshineshop.activity;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.adapter.LawSearchAdapter;
import com.ralveno.sunshineshop.model.LawStatusSearchBean;
import com.ralveno.sunshineshop.request.StatuteSearchRequest;
import com.ralveno.sunshineshop.response.StatusSearchResponse;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.utils.ToastUtil;
import com.soldaren.view.LoadMore.LoadMoreRecyclerView;
import com.soldaren.view.pullrefresh.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class LawsAndRegulationsListActivity extends BaseActivity {
    /**
     * Shared by reference with lawSearchAdapter. The activity changes this list and then calls
     * notifyDataSetChanged.
     */
    private List<LawStatusSearchBean> lawStatusSearchBeanList = new ArrayList<LawStatusSearchBean>();
    private LawSearchAdapter lawSearchAdapter;
    private LoadMoreRecyclerView rv_recyclerview;
    /**
     * Holds the current keyword, type and page. page is always the page most recently requested,
     * which inflateContentViews compares with totalPage.
     */
    private StatuteSearchRequest statuteSearchRequest;
    private PullRefreshLayout pullRefreshLayout;
    private EditText searchView;

    @Override
    public View initContentView() {
        View view = getLayoutInflater().inflate(R.layout.activity_law_list, null);
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.prl_refresh);
        pullRefreshLayout.setRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // resetState comes before reloading page 1 so load-more works again after an
                // earlier noMoreData. Refresh keeps the current type and trims the keyword.
                rv_recyclerview.resetState();
                statuteSearchRequest.page = 1;
                statuteSearchRequest.keyword = searchView.getText().toString().trim();
                DataServer.asyncGetData(statuteSearchRequest, StatusSearchResponse.class, basicHandler);
            }
        });
        rv_recyclerview = (LoadMoreRecyclerView) view.findViewById(R.id.rv_recyclerview);
        rv_recyclerview.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore(RecyclerView view) {
                // The page is advanced before the request is sent. If the request fails,
                // inflateContentViews steps it back so the same page is asked for again.
                statuteSearchRequest.page++;
                DataServer.asyncGetData(statuteSearchRequest, StatusSearchResponse.class, basicHandler);
            }
        });
        lawSearchAdapter = new LawSearchAdapter(this, lawStatusSearchBeanList);
        rv_recyclerview.setAdapter(lawSearchAdapter);
        rv_recyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        searchView = (EditText) view.findViewById(R.id.et_edit_content);
        final TextView searchBtn = (TextView) view.findViewById(R.id.search);

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager inputMethodManager = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard's search action runs the button's listener, so both paths build
                    // the request the same way.
                    searchBtn.callOnClick();
                    return true;
                }
                return false;
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rv_recyclerview.resetState();
                // A new search resets type to 0 and page to 1, so the response replaces the list
                // instead of being appended.
                statuteSearchRequest.keyword = searchView.getText().toString();
                statuteSearchRequest.type = 0;
                statuteSearchRequest.page = 1;
                DataServer.asyncGetData(statuteSearchRequest, StatusSearchResponse.class, basicHandler);
            }
        });
        return view;
    }

    @Override
    public void handleCreate() {
        super.handleCreate();
        // The first load uses an empty keyword, type 0 and page 1.
        statuteSearchRequest = new StatuteSearchRequest();
        statuteSearchRequest.keyword = "";
        statuteSearchRequest.type = 0;
        statuteSearchRequest.page = 1;
        DataServer.asyncGetData(statuteSearchRequest, StatusSearchResponse.class, basicHandler);
    }

    @Override
    protected void inflateContentViews(Object responseData) {
        super.inflateContentViews(responseData);
        if (responseData instanceof StatusSearchResponse) {
            // The refresh indicator is stopped for every StatusSearchResponse, whether it
            // succeeded or failed.
            pullRefreshLayout.setRefreshFinish(true);
            StatusSearchResponse statusSearchResponse = (StatusSearchResponse) responseData;
            if (statusSearchResponse.code == 0) {
                List<LawStatusSearchBean> searchResult = statusSearchResponse.result;
                // Page 1 replaces the list and later pages append to it. For example, after page 1
                // loads, a load-more requests page 2 and its items are added after the first
                // page's items.
                if (statuteSearchRequest.page == 1) {
                    lawStatusSearchBeanList.clear();
                }
                // With totalPage 3, pages 1 and 2 call loadMoreSucces and page 3 calls noMoreData.
                // A totalPage of 0 or 1 also calls noMoreData right after page 1.
                if (statuteSearchRequest.page < statusSearchResponse.totalPage) {
                    rv_recyclerview.loadMoreSucces();
                } else {
                    rv_recyclerview.noMoreData();
                }
                lawStatusSearchBeanList.addAll(searchResult);
                // The search field's current text is passed to the adapter together with the new
                // data, before the list is redrawn.
                lawSearchAdapter.setKeyWord(searchView.getText().toString());
                lawSearchAdapter.notifyDataSetChanged();
            } else {
                // On failure the list keeps its current items and the server message is shown. The
                // page is stepped back so the next load-more asks for the same page again.
                rv_recyclerview.loadMoreFail();
                ToastUtil.show(DDApplication.mContext, statusSearchResponse.msg);
                statuteSearchRequest.page--;
            }
        }
    }
}
