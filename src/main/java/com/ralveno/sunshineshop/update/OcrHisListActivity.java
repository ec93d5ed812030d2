/*
 * Lists a pharmacy's OCR history records and reopens any one of them in UploadCardActivity. launch
 * passes the pharmacy id in the intent under PHARMACY_ID, and handleCreate reads it back into
 * pharmacyId for later requests. onResume calls requestData, so the list is fetched again each
 * time the screen comes back to the foreground, for example after returning from
 * UploadCardActivity. inflateContentViews closes the dialog and, on code 0, gives the adapter the
 * returned records; other codes only show the server message.
 */
package com.ralveno.sunshineshop.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.activity.BaseActivity;
import com.ralveno.sunshineshop.activity.FormHistoryListActivity;
import com.ralveno.sunshineshop.adapter.OcrHistoryListAdapter;
import com.ralveno.sunshineshop.model.OcrModel;
import com.ralveno.sunshineshop.request.OcrHistoryRequest;
import com.ralveno.sunshineshop.response.OcrHistoryListResponse;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.utils.ToastUtil;
import com.soldaren.commons.utils.listener.OnRecyclerItemClickListener;

/**
 * OCR历史记录列表
 */
public class OcrHisListActivity extends BaseActivity {
    RecyclerView rvRecyclerView;
    OcrHistoryListAdapter adapter;
    private String pharmacyId;
    /**
     * The one key shared by launch and handleCreate, so the id written is the id read.
     */
    static final String PHARMACY_ID = "pharmacy_id";

    public static void launch(Context context, String pharmacyId) {
        Intent intent = new Intent(context, OcrHisListActivity.class);
        intent.putExtra(PHARMACY_ID, pharmacyId);
        if (!(context instanceof Activity)) {
            // Needed when the caller is not an Activity, since such a context has no task for the
            // new screen to join.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void handleCreate() {
        super.handleCreate();
        // Read here rather than in onResume so every later request reuses the same id.
        pharmacyId = getIntent().getStringExtra(PHARMACY_ID);
    }

    @Override
    public View initContentView() {
        View contentView = getLayoutInflater().inflate(R.layout.activity_ocr_his_layout, null);
        rvRecyclerView = (RecyclerView) contentView.findViewById(R.id.rv_recyclerview);
        contentView.findViewById(R.id.iv_back).setOnClickListener(this);
        rvRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Reuses the divider decoration of FormHistoryListActivity so both history lists are
        // spaced the same way.
        rvRecyclerView.addItemDecoration(new FormHistoryListActivity.ItemDecoration());
        adapter = new OcrHistoryListAdapter();
        rvRecyclerView.setAdapter(adapter);
        rvRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(rvRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position, int type) {
                // The tapped row's detail is the full OcrModel; its ltype is passed separately
                // along with the model itself, and the final true is passed as a flag to
                // UploadCardActivity.
                OcrModel ocrModel = adapter.getItem(position).detail;
                UploadCardActivity.launch(OcrHisListActivity.this, pharmacyId, ocrModel.ltype, ocrModel, true);
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder holder, int position, int type) {

            }
        });
        return contentView;
    }

    @Override
    protected void customOnClick(View view) {
        super.customOnClick(view);
        if (view.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting on every resume, not once at creation, keeps the list current after returning
        // from another screen.
        requestData();
    }

    public void requestData() {
        OcrHistoryRequest request = new OcrHistoryRequest();
        request.pharmacyId = pharmacyId;
        DataServer.asyncGetData(request, OcrHistoryListResponse.class, basicHandler);
    }

    @Override
    protected void inflateContentViews(Object object) {
        super.inflateContentViews(object);
        // The dialog is dismissed before the type check, so it closes whatever object is
        // delivered.
        dismissDlg();
        if (object instanceof OcrHistoryListResponse) {
            OcrHistoryListResponse response = (OcrHistoryListResponse) object;
            if (response.code == 0) {
                // The whole result list from each response goes to the adapter, so the rows follow
                // the latest fetch.
                adapter.setModels(response.result);
            } else {
                if (!TextUtils.isEmpty(response.msg)) {
                    // A failure with an empty message leaves the list unchanged and shows nothing.
                    ToastUtil.show(DDApplication.mContext, response.msg);
                }
            }
        }
    }
}
