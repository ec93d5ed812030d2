/*
 * Searches records by the typed text and shows them grouped under header rows, using a sticky
 * header decoration and a divider decoration. Tapping the search button, or the keyboard's search
 * action, which forwards to that button, resets the load-more state and sends a request built from
 * the current text. The reply reaches inflateContentViews through basicHandler. That method has
 * one branch for a typed StatusSearchResponse and one for raw JSON text, and only the JSON branch
 * rebuilds recordList from grouped records. recordList is shared with the adapter, so it is
 * changed in place and then followed by notifyDataSetChanged.
 */
package com.ralveno.sunshineshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.adapter.RecordSearchAdapter;
import com.ralveno.sunshineshop.model.LawStatusSearchBean;
import com.ralveno.sunshineshop.model.Record;
import com.ralveno.sunshineshop.request.RecordSearchRequest;
import com.ralveno.sunshineshop.response.StatusSearchResponse;
import com.ralveno.sunshineshop.util.JsonAnalyzeUtil;
import com.ralveno.sunshineshop.view.ListDividerItemDecoration;
import com.ralveno.sunshineshop.view.stickeyitem.StickyItemDecoration;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.utils.ToastUtil;
import com.soldaren.view.LoadMore.LoadMoreRecyclerView;
import com.soldaren.view.pullrefresh.PullRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecordSearchListActivity extends BaseActivity{

    private EditText searchView;

    private RecordSearchRequest recordSearchRequest;

    private LoadMoreRecyclerView rv_recyclerview;
    private PullRefreshLayout pullRefreshLayout;


    private StickyItemDecoration stickyItemDecoration;
    private RecordSearchAdapter recordSearchAdapter;
    /**
     * The same list instance is handed to RecordSearchAdapter. It is only cleared, added to and
     * reversed, never replaced, so the adapter always sees the current rows.
     */
    private List<Record> recordList = new ArrayList<>();

    public static void launch(Context context) {
        Intent intent = new Intent(context, RecordSearchListActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public View initContentView() {
        View contentView = getLayoutInflater().inflate(R.layout.activity_record_search_list, null);
        contentView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        pullRefreshLayout = (PullRefreshLayout)contentView.findViewById(R.id.prl_refresh);
        // Pull-to-refresh only ends the refresh animation and sends no request.
        pullRefreshLayout.setRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullRefreshLayout.setRefreshFinish(true);
            }
        });
        rv_recyclerview = (LoadMoreRecyclerView) contentView.findViewById(R.id.rv_recyclerview);
        recordSearchAdapter = new RecordSearchAdapter(this,recordList);
        rv_recyclerview.setAdapter(recordSearchAdapter);
        rv_recyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Kept in a field so it can be removed when a search returns nothing, and added again
        // with the next results.
        stickyItemDecoration = new StickyItemDecoration();
        rv_recyclerview.addItemDecoration(stickyItemDecoration);
        rv_recyclerview.addItemDecoration(new ListDividerItemDecoration());

        searchView = (EditText) contentView.findViewById(R.id.et_edit_content);
        final TextView searchButton = (TextView) contentView.findViewById(R.id.search);
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action runs the button's click handler, so both paths behave the same
                // way. Other actions return false and are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    searchButton.callOnClick();
                    return true;
                }
                return false;
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resetState runs before the new request, so the load-more footer starts over for
                // the new query.
                rv_recyclerview.resetState();
                requestData();
            }
        });

        return contentView;
    }

    @Override
    public void handleCreate() {
        super.handleCreate();
    }

    private void requestData() {
        // A new request object replaces the previous one on each search, and inflateContentViews
        // reads the page number from this field.
        recordSearchRequest = new RecordSearchRequest();
        recordSearchRequest.searchContent = searchView.getText().toString();
        // No response class is given here. The String branch of inflateContentViews parses raw
        // JSON text itself.
        DataServer.asyncGetData(recordSearchRequest, null, basicHandler);
    }

    @Override
    protected void inflateContentViews(Object data) {
        super.inflateContentViews(data);
        if (data instanceof StatusSearchResponse) {
            pullRefreshLayout.setRefreshFinish(true);
            StatusSearchResponse statusSearchResponse = (StatusSearchResponse) data;
            if (statusSearchResponse.code == 0) {
                List<LawStatusSearchBean> searchBeanList = statusSearchResponse.result;
                // A reply for page 1 empties the rows first. A page number below totalPage keeps
                // load-more open; otherwise the footer switches to no-more-data.
                if(recordSearchRequest.page == 1) {
                    recordList.clear();
                }
                if (recordSearchRequest.page < statusSearchResponse.totalPage) {
                    rv_recyclerview.loadMoreSucces();
                } else {
                    rv_recyclerview.noMoreData();
                }

                if(searchBeanList != null && searchBeanList.size()>0){
                    for(int i=0;i<recordList.size();i++) {
                        if(i % 5 == 0){
                            LawStatusSearchBean searchBean = new LawStatusSearchBean();
                            searchBean.illegalActivities = "2020年3月" + i;
                            searchBean.setItemType(10);
                        }
                    }
                }
                // Passes the current search text to the adapter before the list is redrawn.
                recordSearchAdapter.setKeyWord(searchView.getText().toString());
                recordSearchAdapter.notifyDataSetChanged();
            } else {
                rv_recyclerview.loadMoreFail();
                ToastUtil.show(DDApplication.mContext, statusSearchResponse.msg);
            }

        } else if(data instanceof String){
            // Clears the rows and redraws at once, so an empty or unparsable reply leaves an empty
            // list rather than the previous results.
            pullRefreshLayout.setRefreshFinish(true);
            recordList.clear();
            recordSearchAdapter.notifyDataSetChanged();
            String json = (String) data;
            Log.e("ghq", json);
            if (!TextUtils.isEmpty(json)) {
                // The LinkedHashMap keeps the groups in the order the parser inserted them. Each
                // key becomes the createTime of that group's header row.
                LinkedHashMap<String, List<Record>> map = JsonAnalyzeUtil.parseJsonString(json);
                if (map != null && map.size() > 0) {
                    // Each group's records are added before their header, and the whole list is
                    // reversed afterwards. For example, groups A=[a1,a2] and B=[b1] build
                    // a1,a2,HA,b1,HB, which becomes HB,b1,HA,a2,a1. Each header then sits above
                    // its records, and both the groups and the records within each group end up in
                    // reverse order.
                    for (Map.Entry<String, List<Record>> entry : map.entrySet()) {
                        Record header = new Record();
                        header.createTime = entry.getKey();
                        // Item type 10 is the type that every header row in this list carries.
                        header.setItemType(10);
                        recordList.addAll(entry.getValue());
                        recordList.add(header);
                    }
                    rv_recyclerview.loadMoreSucces();
                    // Back in first place if an empty reply removed it.
                    rv_recyclerview.removeItemDecoration(stickyItemDecoration);
                    rv_recyclerview.addItemDecoration(stickyItemDecoration, 0);
                    Collections.reverse(recordList);
                    recordSearchAdapter.setKeyWord(searchView.getText().toString());
                    recordSearchAdapter.notifyDataSetChanged();
                }else{
                    // With no groups, the footer shows the fail state and the sticky decoration is
                    // taken off until the next non-empty reply adds it back.
                    rv_recyclerview.loadMoreFail();
                    rv_recyclerview.removeItemDecoration(stickyItemDecoration);
                }
            }else{
                rv_recyclerview.loadMoreFail();
                rv_recyclerview.removeItemDecoration(stickyItemDecoration);
            }
        }
    }
}
