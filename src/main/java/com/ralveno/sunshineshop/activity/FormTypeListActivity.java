/*
 * Lists the form types for one pharmacy and routes a tap to the matching form screen. handleCreate
 * reads the pharmacy id and initContentView builds the list. onResume reloads the list each time
 * the screen is shown. Tapping an item with type 9 opens the upload screen. A formId of 0 starts a
 * new form. Any other formId opens a dialog to continue the saved form or clear it. Clearing sends
 * a delete request; when it succeeds, inflateContentViews opens a new form using the item stored
 * in itemModel at tap time.
 */
package com.ralveno.sunshineshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.adapter.FormTypeListAdapter;
import com.ralveno.sunshineshop.model.FormTypeItemModel;
import com.ralveno.sunshineshop.request.DeleteFormRequest;
import com.ralveno.sunshineshop.request.FormTypeListRequest;
import com.ralveno.sunshineshop.response.DeleteFormResponse;
import com.ralveno.sunshineshop.response.FormTypeListResponse;
import com.ralveno.sunshineshop.update.FormHistoryByTimeActivity;
import com.ralveno.sunshineshop.update.UploadPvmActivity;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.utils.ToastUtil;
import com.soldaren.commons.utils.listener.OnRecyclerItemClickListener;
import com.soldaren.view.AlertDialogBuilder;

/***
* 选择表单类型
*/
public class FormTypeListActivity extends BaseActivity {

    RecyclerView rvRecyclerView;
    private String pharmacyId;
    FormTypeListAdapter adapter;
    final static String PHARMACY_ID = "pharmacy_id";

    /**
     * The last tapped item. The dialog buttons and the delete response read it later, so a new tap
     * before the response arrives changes which form is opened.
     */
    FormTypeItemModel itemModel;

    public static void launch(Context context, String pharmacyId) {
        Intent intent = new Intent(context, FormTypeListActivity.class);
        intent.putExtra(PHARMACY_ID, pharmacyId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void handleCreate() {
        super.handleCreate();
        pharmacyId = getIntent().getStringExtra(PHARMACY_ID);
    }

    @Override
    public View initContentView() {
        View rootView = getLayoutInflater().inflate(R.layout.activity_form_type_layout, null);

        rvRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_recyclerview);
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        rootView.findViewById(R.id.tv_check_history).setOnClickListener(this);

        rvRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvRecyclerView.addItemDecoration(new FormHistoryListActivity.ItemDecoration());
        adapter = new FormTypeListAdapter();
        rvRecyclerView.setAdapter(adapter);

        rvRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(rvRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, int position, int id) {
                itemModel = adapter.getItem(position);

                // Items with type 9 skip the form screens and go to UploadPvmActivity.
                if (itemModel.type == 9) {
                    UploadPvmActivity.launch(FormTypeListActivity.this, pharmacyId);
                } else if (itemModel.formId == 0) {
                    WriteNewFormActivity.launch(FormTypeListActivity.this, pharmacyId, itemModel.type, itemModel.name, itemModel.method);
                } else {
                    showChoiceDialog(itemModel.formId);
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh, int position, int id) {

            }
        });

        return rootView;
    }

    @Override
    protected void customOnClick(View v) {
        super.customOnClick(v);
        if (v.getId() == R.id.iv_back) {
            finish();
        }else if(v.getId() == R.id.tv_check_history){
            // Opens the history screen with an empty third argument.
            FormHistoryByTimeActivity.launch(this,pharmacyId,"");
        }
    }

    @Override
    protected void inflateContentViews(Object result) {
        super.inflateContentViews(result);
        dismissDlg();
        if (result instanceof FormTypeListResponse) {
            FormTypeListResponse response = (FormTypeListResponse) result;
            if (response.code == 0) {
                adapter.setModels(response.result);
            } else {
                if (!TextUtils.isEmpty(response.msg)) {
                    ToastUtil.show(DDApplication.mContext, response.msg);
                }
            }
        } else if (result instanceof DeleteFormResponse) {
            DeleteFormResponse response = (DeleteFormResponse) result;
            // The new form only opens after the server confirms the delete, using the name, type
            // and method of the stored item.
            if (response.code == 0) {
                WriteNewFormActivity.launch(FormTypeListActivity.this, pharmacyId, itemModel.type, itemModel.name, itemModel.method);
            } else {
                if (!TextUtils.isEmpty(response.msg)) {
                    ToastUtil.show(DDApplication.mContext, response.msg);
                }
            }
        }
    }

    /**
     * Reloading on every resume refreshes each item's formId after a form screen returns, so the
     * next tap picks the right branch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestData();
    }

    public void requestData() {
        FormTypeListRequest request = new FormTypeListRequest();
        request.pharmacyId = pharmacyId;
        DataServer.asyncGetData(request, FormTypeListResponse.class, basicHandler);
    }

    private void showChoiceDialog(final int formId) {
        final AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setContentView(getResources().getString(R.string.form_has_history_please_select));
        dialog.setPositiveBtnText(getResources().getString(R.string.form_clear_and_reanswer));
        // Clearing dismisses the dialog first, then deletes the saved form; the new form opens
        // from the delete response.
        dialog.setPositiveListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                deleteForm(formId);
            }
        });
        dialog.setNegativeBtnText(getResources().getString(R.string.form_continue_answer));
        dialog.setNegativeBtnTextColor(getResources().getColor(R.color.color_FF488DEE));
        dialog.setNegativeListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                // Continuing reopens the saved form by its id as a string, without deleting it.
                WriteUnFinishedFormActivity.launch(FormTypeListActivity.this, formId + "",itemModel.type, itemModel.name, itemModel.method);
            }
        });
        dialog.show();
    }

    /**
     * The response arrives in inflateContentViews as a DeleteFormResponse.
     */
    public void deleteForm(int formId) {
        DeleteFormRequest request = new DeleteFormRequest();
        request.id = formId + "";
        DataServer.asyncGetData(request, DeleteFormResponse.class, basicHandler);
    }
}
