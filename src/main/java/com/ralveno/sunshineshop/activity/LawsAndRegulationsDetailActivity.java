/*
 * Shows the details of one law or regulation record. initContentView inflates the layout and keeps
 * its TextViews, and handleCreate reads the "id" extra and requests the record through DataServer
 * with basicHandler. The parsed LawDetailResponse comes back to inflateContentViews, which fills
 * the fixed fields and appends one inflated row to subLayout for each sub-entry. The views bound
 * in initContentView must exist before inflateContentViews runs.
 */
package com.ralveno.sunshineshop.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.model.LawDetailBean;
import com.ralveno.sunshineshop.model.LawDetailSubBean;
import com.ralveno.sunshineshop.request.LawStatusDetailRequest;
import com.ralveno.sunshineshop.response.LawDetailResponse;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.utils.ToastUtil;

import java.util.List;

public class LawsAndRegulationsDetailActivity extends BaseActivity{
    private TextView cause;
    private TextView illegalActivities;
    private TextView violationLaw;
    private TextView violationStatute;
    private TextView violationRules;
    private TextView punishBasisLaw;
    private TextView punishBasisStatute;
    private TextView punishBasisRules;
    private TextView punishContent;
    private TextView basisGrade;
    /**
     * Container that gets one sub_law_detail row per entry in statuteSubs.
     */
    private LinearLayout subLayout;
    @Override
    public View initContentView() {
        View view=getLayoutInflater().inflate(R.layout.activity_law_detail, null);
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cause=(TextView)view.findViewById(R.id.cause);
        illegalActivities=(TextView)view.findViewById(R.id.illegalActivities);
        violationLaw=(TextView)view.findViewById(R.id.violationLaw);
        violationStatute=(TextView)view.findViewById(R.id.violationStatute);
        violationRules=(TextView)view.findViewById(R.id.violationRules);
        punishBasisLaw=(TextView)view.findViewById(R.id.punishBasisLaw);
        punishBasisStatute=(TextView)view.findViewById(R.id.punishBasisStatute);
        punishBasisRules=(TextView)view.findViewById(R.id.punishBasisRules);
        punishContent=(TextView)view.findViewById(R.id.punishContent);
        basisGrade=(TextView)view.findViewById(R.id.basisGrade);
        subLayout=(LinearLayout)view.findViewById(R.id.subLayout);
        return view;
    }

    @Override
    public void handleCreate() {
        super.handleCreate();
        // The record id comes from the launching intent. If it is missing or empty, only a toast
        // is shown, no request is sent and the fields stay blank.
        String itemId=getIntent().getStringExtra("id");
        if(TextUtils.isEmpty(itemId)){
            ToastUtil.show(LawsAndRegulationsDetailActivity.this,"ID获取错误");
        }else {
            LawStatusDetailRequest lawStatusDetailRequest=new LawStatusDetailRequest();
            lawStatusDetailRequest.id=itemId;
            // The response is returned through basicHandler and ends up in inflateContentViews
            // below.
            DataServer.asyncGetData(lawStatusDetailRequest, LawDetailResponse.class, basicHandler);
        }
    }

    @Override
    protected void inflateContentViews(Object responseData) {
        super.inflateContentViews(responseData);
        if(responseData instanceof LawDetailResponse){
            LawDetailResponse lawDetailResponse=(LawDetailResponse)responseData;
            // Code 0 means success. A null result leaves every field blank, and any other code
            // shows the server's msg.
            if(lawDetailResponse.code==0){
                LawDetailBean lawDetailBean=lawDetailResponse.result;
                if(lawDetailBean!=null){
                    cause.setText(lawDetailBean.cause);
                    illegalActivities.setText(lawDetailBean.illegalActivities);
                    violationLaw.setText(lawDetailBean.violationLaw);
                    violationStatute.setText(lawDetailBean.violationStatute);
                    violationRules.setText(lawDetailBean.violationRules);
                    punishBasisLaw.setText(lawDetailBean.punishBasisLaw);
                    punishBasisStatute.setText(lawDetailBean.punishBasisStatute);
                    punishBasisRules.setText(lawDetailBean.punishBasisRules);
                    punishContent.setText(lawDetailBean.punishContent);
                    basisGrade.setText(lawDetailBean.basisGrade);
                    basisGrade.setText(lawDetailBean.basisGrade);
                    // A null or empty list adds no rows, and null entries are skipped. For
                    // example, three non-null entries add three rows. Rows are appended without
                    // clearing subLayout first.
                    List<LawDetailSubBean> lawDetailSubBeanList=lawDetailBean.statuteSubs;
                    if(lawDetailSubBeanList!=null&&!lawDetailSubBeanList.isEmpty()){
                        for(LawDetailSubBean lawDetailSubBean:lawDetailSubBeanList){
                            if(lawDetailSubBean!=null){
                                // Inflated with no parent, so addView gives each row the
                                // LinearLayout's default layout params.
                                View view=getLayoutInflater().inflate(R.layout.sub_law_detail,null);
                                TextView plotTextView=(TextView)view.findViewById(R.id.plot);
                                TextView stageTextView=(TextView)view.findViewById(R.id.stage);
                                TextView benchmarkTextView=(TextView)view.findViewById(R.id.benchmark);
                                plotTextView.setText(lawDetailSubBean.plot);
                                stageTextView.setText(lawDetailSubBean.stage);
                                benchmarkTextView.setText(lawDetailSubBean.benchmark);
                                subLayout.addView(view);
                            }
                        }
                    }
                }
            }else {
                ToastUtil.show(DDApplication.mContext, lawDetailResponse.msg);
            }
        }
    }
}
