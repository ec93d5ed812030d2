/*
 * Creates a new form for a pharmacy and at once hands it to WriteUnFinishedFormActivity. launch
 * stores the pharmacy id, form type, name and method in the intent, using keys shared with
 * WriteUnFinishedFormActivity. initContentView reads them back and shows the name as the title,
 * and handleCreate sends the create request. inflateContentViews either opens the new form with
 * its id and the same type, name and method, or shows the server message. In both cases it then
 * finishes this screen.
 */
package com.ralveno.sunshineshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.request.WriteFormRequest;
import com.ralveno.sunshineshop.response.WriteFormResponse;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.utils.ToastUtil;

/**
 * 新建表单: creates the form, then hands its id to WriteUnFinishedFormActivity, which takes the
 * user through the questions and closes on FormSubmitSuccessEvent.
 */
public class WriteNewFormActivity extends BaseActivity {
    static final String PHARMACY_ID = "pharmacy_id";

    private String pharmacyId, formName, methodName;
    /**
     * Defaults to 0 when the extra is missing. It is sent as text in the create request and passed
     * on unchanged.
     */
    private int formType;

    public static void launch(Context context, String pharmacyId, int type, String formName, String method) {
        Intent intent = new Intent(context, WriteNewFormActivity.class);
        intent.putExtra(PHARMACY_ID, pharmacyId);
        // Using WriteUnFinishedFormActivity's keys lets both screens read the same extras.
        intent.putExtra(WriteUnFinishedFormActivity.FORM_TYPE, type);
        intent.putExtra(WriteUnFinishedFormActivity.FORM_NAME, formName);
        intent.putExtra(WriteUnFinishedFormActivity.METHOD_NAME, method);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public View initContentView() {
        pharmacyId = getIntent().getStringExtra(PHARMACY_ID);
        formType = getIntent().getIntExtra(WriteUnFinishedFormActivity.FORM_TYPE, 0);
        formName = getIntent().getStringExtra(WriteUnFinishedFormActivity.FORM_NAME);
        methodName = getIntent().getStringExtra(WriteUnFinishedFormActivity.METHOD_NAME);
        View view = getLayoutInflater().inflate(R.layout.activity_write_form_layout, null);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_title)).setText(formName);
        return view;
    }

    @Override
    public void handleCreate() {
        super.handleCreate();
        WriteFormRequest request = new WriteFormRequest();
        request.pharmacyId = pharmacyId;
        request.formType = formType + "";
        DataServer.asyncGetData(request, WriteFormResponse.class, basicHandler);
    }

    @Override
    protected void customOnClick(View v) {
        super.customOnClick(v);
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void inflateContentViews(Object object) {
        super.inflateContentViews(object);
        dismissDlg();
        // Back during the create request leaves the new form unopened.
        if (object instanceof WriteFormResponse && !isFinishing()) {
            WriteFormResponse response = (WriteFormResponse) object;
            // Needs both a zero code and a non-null result. A zero code with no result falls
            // through to the toast, which shows nothing when the message is empty.
            if (response.code == 0 && response.result != null) {
                WriteUnFinishedFormActivity.launch(this, response.result.id + "", formType, formName, methodName);
            } else if (!TextUtils.isEmpty(response.msg)) {
                ToastUtil.show(DDApplication.mContext, response.msg);
            }
            // Reached on success and failure alike, so a failed create returns the user to the
            // previous screen.
            finish();
        }
    }
}
