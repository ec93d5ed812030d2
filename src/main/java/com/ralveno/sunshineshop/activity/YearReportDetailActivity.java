/*
 * Shows one year report's form and, while the report's status is 0, lets the user pass or reject
 * it. launch packs the report id and status into the Intent, initContentView reads them back and
 * wires the views, and handleCreate shows or hides the audit bar before requesting the form.
 * Responses to both the form request and the audit request arrive in inflateContentViews, which
 * tells them apart by type. A successful audit posts a YearReportListRefreshEvent so the list
 * screen reloads, then closes this screen.
 */
package com.ralveno.sunshineshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.adapter.YearReportDetailAdapter;
import com.ralveno.sunshineshop.event.YearReportListRefreshEvent;
import com.ralveno.sunshineshop.request.YearReportAuditRequest;
import com.ralveno.sunshineshop.request.YearReportDetailRequest;
import com.ralveno.sunshineshop.response.AuditYearReportResponse;
import com.ralveno.sunshineshop.response.YearReportFormResponse;
import com.ralveno.sunshineshop.view.SubmitReasonDialog;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class YearReportDetailActivity extends BaseActivity {

    private LinearLayout ll_pass;
    private RecyclerView recyclerView;
    YearReportDetailAdapter adapter;

    /**
     * tv_nopass opens the reject-reason dialog; tv_pass sends an approval directly.
     */
    private TextView tv_nopass,tv_pass;

    //报告id
    private String id;
    //审核状态 0-待审核
    private int status;

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only for a non-Activity context, because Android refuses to
     * start an activity from such a context without it.
     */
    public static void launch(Context context, String id, int status) {

        Intent intent = new Intent(context, YearReportDetailActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("status",status);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public View initContentView() {
        View rootView = getLayoutInflater().inflate(R.layout.activity_year_report_detail, null);

        id = getIntent().getStringExtra("id");
        // A missing status extra becomes -1, which hides the audit bar because only 0 shows it.
        status = getIntent().getIntExtra("status",-1);

        rootView.findViewById(R.id.iv_back).setOnClickListener(this);

        ll_pass = rootView.findViewById(R.id.ll_pass);

        recyclerView = rootView.findViewById(R.id.rv_recyclerview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // The second argument is true only when a non-empty id was passed in.
        adapter = new YearReportDetailAdapter(this,!TextUtils.isEmpty(id));
        recyclerView.setAdapter(adapter);

        tv_nopass = rootView.findViewById(R.id.tv_nopass);
        tv_pass = rootView.findViewById(R.id.tv_pass);
        tv_nopass.setOnClickListener(this);
        tv_pass.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void handleCreate() {
        super.handleCreate();

        // Any status other than 0, including the -1 default, hides the pass/reject bar.
        if(status == 0){
            //待审核显示
            ll_pass.setVisibility(View.VISIBLE);
        }else{
            //隐藏
            ll_pass.setVisibility(View.GONE);
        }

        requestDetailData();
    }

    private void requestDetailData() {
        YearReportDetailRequest request = new YearReportDetailRequest();
        JSONObject jsonObject = new JSONObject();
        // A JSONException is only printed, and the request is still sent with whatever was put
        // before the failure.
        try {
            jsonObject.put("id",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.param = jsonObject.toString();
        DataServer.asyncGetData(request, YearReportFormResponse.class, basicHandler);
    }

    /**
     * 审核报告
     */
    private void auditYearReport(int status,String reason){
        // reportStatus is 1 from the pass button and 2 from the reject dialog. Only status 2 adds
        // the reason as "comment", so the empty reason that goes with status 1 is never sent.
        YearReportAuditRequest request = new YearReportAuditRequest();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id",id);
            jsonObject.put("reportStatus",status);
            if(status == 2){
                jsonObject.put("comment",reason);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.param = jsonObject.toString();
        DataServer.asyncGetData(request, AuditYearReportResponse.class, basicHandler);
    }

    @Override
    protected void customOnClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_nopass:

                // Rejection waits for the dialog, and the audit request goes out only when its
                // callback delivers the entered reason.
                SubmitReasonDialog dialog = new SubmitReasonDialog(this);
                dialog.setCallback(new SubmitReasonDialog.clickItemCallback() {
                    @Override
                    public void onClickItem(String name) {
                        auditYearReport(2,name);
                    }
                });
                dialog.show();
                break;
            case R.id.tv_pass:

                auditYearReport(1,"");
                break;
        }
    }

    @Override
    protected void inflateContentViews(Object object) {
        super.inflateContentViews(object);
        if (object instanceof YearReportFormResponse) {
            YearReportFormResponse response = (YearReportFormResponse)object;
            // A code of 0 fills the adapter with the form; any other code toasts the server's msg
            // when it is non-empty.
            if(response != null && response.code == 0){
                adapter.setData(response.result);
            } else {
                if (!TextUtils.isEmpty(response.msg)) {
                    ToastUtil.show(DDApplication.mContext, response.msg);
                }
            }
        }else if (object instanceof AuditYearReportResponse) {
            AuditYearReportResponse response = (AuditYearReportResponse)object;
            // A non-zero audit code shows nothing and leaves the screen open, so the user can try
            // again.
            if(response != null && response.code == 0){
                ToastUtil.show(DDApplication.mContext, "操作成功");
                //刷新一下列表
                EventBus.getDefault().post(new YearReportListRefreshEvent());
                YearReportDetailActivity.this.finish();
            }
        }
    }
}
