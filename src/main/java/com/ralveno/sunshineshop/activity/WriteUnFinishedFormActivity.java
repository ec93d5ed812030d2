/*
 * Loads a form's question list from the server, shows it question by question in a RecyclerView
 * through WriteFormAdapter, and saves the answers. handleCreate reads the intent extras and
 * requests the form. Every network reply comes back through basicHandler into inflateContentViews,
 * which branches on the response type. Adapter callbacks in adapterListener start score requests,
 * image previews and photo capture for OCR. The row involved is stored in scoreResultPosition,
 * currentQuePosition or currentSrcPosition so that the later reply or onActivityResult updates the
 * right row. The back button and the preview button both send the same save request, and wantSave
 * decides whether its reply closes the screen or opens the preview.
 */
package com.ralveno.sunshineshop.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.adapter.WriteFormAdapter;
import com.ralveno.sunshineshop.event.FormSubmitSuccessEvent;
import com.ralveno.sunshineshop.model.FormItemQueModel;
import com.ralveno.sunshineshop.model.FormScoreResultModel;
import com.ralveno.sunshineshop.model.FormTypeItemModel;
import com.ralveno.sunshineshop.model.OcrModel;
import com.ralveno.sunshineshop.model.UnFinishedFormWriteModel;
import com.ralveno.sunshineshop.request.FormPreviewRequest;
import com.ralveno.sunshineshop.request.FormScoreResultRequest;
import com.ralveno.sunshineshop.request.OcrRequest;
import com.ralveno.sunshineshop.request.WriteUnFinishedFormRequest;
import com.ralveno.sunshineshop.response.FormPreviewResponse;
import com.ralveno.sunshineshop.response.FormScoreResultResponse;
import com.ralveno.sunshineshop.response.OcrResponse;
import com.ralveno.sunshineshop.response.WriteUnFinishedFormResponse;
import com.ralveno.sunshineshop.update.RecordDialog;
import com.ralveno.sunshineshop.update.RxEvent;
import com.ralveno.sunshineshop.update.SelectDialog;
import com.ralveno.sunshineshop.update.UploadCardActivity;
import com.ralveno.sunshineshop.util.CheckAudioPermission;
import com.ralveno.sunshineshop.view.KeyboardLayout;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.utils.BitmapUtils;
import com.soldaren.commons.utils.ToastUtil;
import com.soldaren.view.dialog.SSLoadDialog;
import com.soldaren.view.imageselector.ImageSelectorActivity;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 填写完整问卷界面
 */
public class WriteUnFinishedFormActivity extends BaseActivity {
    /**
     * Bound in initContentView. tvPreview stays hidden after a failed form load and is shown once
     * the questions arrive.
     */
    TextView tvPreview, tvTitle;
    /**
     * Intent extra keys, written by launch and read back in handleCreate.
     */
    static final String FORM_ID = "form_id";
    static final String FORM_TYPE = "form_type";
    static final String FORM_NAME = "form_name";
    static final String METHOD_NAME = "method_name";
    RecyclerView rvRecyclerView;
    WriteFormAdapter adapter;
    /**
     * Full question list from the server with an end-marker row appended. The adapter's
     * getCurrentModels holds only the rows revealed so far.
     */
    List<FormItemQueModel> models;
    ImageView ivBack;
    LinearLayoutManager manager;
    /**
     * Server form data, null until the first successful load. Its detail.id is the form id sent
     * with every score and save request.
     */
    UnFinishedFormWriteModel model;
    /**
     * Request code for PreviewImageActivity; its result carries the edited image list for
     * currentQuePosition.
     */
    private int REQUEST_PREVIEW = 300;
    /**
     * Public request code for UploadCardActivity, checked again in onActivityResult.
     */
    public static final int RESULT_CODE_ORC_BACK = 2061;
    /**
     * Recomputed by getCanDrawSign before each save request and passed to the preview screen.
     */
    boolean canDrawSign;
    /**
     * 是否保存
     */
    boolean wantSave;
    /**
     * formId comes from the intent and serves as the load id, the adapter's form id and the OCR
     * pharmacyId. methodName can be replaced in formPreviewRequest according to formType.
     */
    private String formId, formName, methodName;
    private int formType;
    /**
     * Row that asked for a photo. The OCR result coming back from UploadCardActivity is written
     * into this row.
     */
    private int currentSrcPosition;
    /**
     * Row whose images are open in PreviewImageActivity.
     */
    private int currentQuePosition;
    /**
     * 当前展现评分结果的position
     */
    private int scoreResultPosition;
    /**
     * Speech-text subscription created in initAsr and disposed in onDestroy.
     */
    private Disposable asrSubscription;

    @Override
    public View initContentView() {
        // The activity itself is the click listener for the back icon and the preview button, and
        // customOnClick branches on their ids.
        View view = getLayoutInflater().inflate(R.layout.activity_write_form_layout, null);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.tv_preview).setOnClickListener(this);
        rvRecyclerView = (RecyclerView) view.findViewById(R.id.rv_recyclerview);
        tvPreview = (TextView) view.findViewById(R.id.tv_preview);
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        // Vertical and not reversed, so adapter position 0 is the top row.
        manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvRecyclerView.setLayoutManager(manager);
        adapter = new WriteFormAdapter(this);
        rvRecyclerView.setAdapter(adapter);
        adapter.setAdapterListener(adapterListener);
        // Runs after the adapter exists, because the speech callbacks read
        // adapter.getEtFocusPos().
        initAsr(view);
        return view;
    }

    /**
     * 语音识别
     */
    private void initAsr(View view) {
        // The speech button is visible only while the soft keyboard is up (see the KeyboardLayout
        // listener below).
        TextView tvAsr = (TextView) view.findViewById(R.id.tv_asr);
        tvAsr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for RECORD_AUDIO at runtime. When it is granted, CheckAudioPermission is
                // checked as well, and a toast is shown if either check fails.
                new RxPermissions(WriteUnFinishedFormActivity.this).request(Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            if (CheckAudioPermission.isHasPermission(WriteUnFinishedFormActivity.this)) {
                                // Called with a null list while recording. The dismiss callback
                                // undoes it with removeFooter.
                                adapter.addNextModel(null, adapter.getEtFocusPos());
                                RecordDialog dialog = new RecordDialog(WriteUnFinishedFormActivity.this, new RecordDialog.onDissmissListener() {
                                    @Override
                                    public void onDissmiss() {
                                        try {
                                            // Copies the focused row's EditText text into its
                                            // model so the dictated text survives a rebind.
                                            // findViewByPosition returns null for a row that is
                                            // not laid out, and the catch then only logs the
                                            // error.
                                            EditText tv = rvRecyclerView.getLayoutManager().findViewByPosition(adapter.getEtFocusPos()).findViewById(R.id.et_answer);
                                            adapter.getItem(adapter.getEtFocusPos()).setAnswer(tv.getText().toString());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Log.e("asr", e.getMessage());
                                        }
                                        // Runs whether or not the copy above succeeded.
                                        adapter.removeFooter();
                                    }
                                });
                                dialog.show();
                            } else {
                                ToastUtil.show(DDApplication.mContext, "录音权限未开启");
                            }
                        } else {
                            ToastUtil.show(DDApplication.mContext, "录音权限未开启，请到设置中开启");
                        }
                    }
                });
            }
        });
        // Each String posted on RxEvent is appended to the focused answer. For example, a field
        // holding "abc" that receives "de" becomes "abcde", and notifyItemChanged then rebinds
        // that row. Any failure, such as the row being off-screen, is logged and the text is
        // dropped.
        asrSubscription = RxEvent.getInstance().register(String.class).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                try {
                    Log.e("asr---", " adapter.getEtFocusPos()=" + adapter.getEtFocusPos());
                    Log.e("asr---", " adapter.getItemCount()=" + adapter.getItemCount());
                    EditText tv = rvRecyclerView.getLayoutManager().findViewByPosition(adapter.getEtFocusPos()).findViewById(R.id.et_answer);
                    Log.e("asr---", tv.getText().toString());
                    adapter.getItem(adapter.getEtFocusPos()).setAnswer(tv.getText().toString() + s);
                    adapter.notifyItemChanged(adapter.getEtFocusPos());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("asr", e.getMessage());
                }
            }
        });
        // isKeyboardUp lets only real show/hide transitions change the button, so repeated reports
        // of the same state are ignored.
        KeyboardLayout layout = (KeyboardLayout) view.findViewById(R.id.keyboardLayout);
        layout.setKeyboardLayoutListener(new KeyboardLayout.KeyboardLayoutListener() {
            @Override
            public void onKeyboardStateChanged(boolean isShown, int keyboardHeight) {
                if (isShown) {
                    if (isKeyboardUp) return;
                    isKeyboardUp = true;
                    tvAsr.setVisibility(View.VISIBLE);
                } else {
                    if (!isKeyboardUp) return;
                    isKeyboardUp = false;
                    tvAsr.setVisibility(View.GONE);
                }
            }
        });
    }

    private boolean isKeyboardUp = false;

    /**
     * Callbacks from WriteFormAdapter. Each one records the row it concerns before starting work
     * whose result arrives later.
     */
    private WriteFormAdapter.OnAdapterListener adapterListener = new WriteFormAdapter.OnAdapterListener() {
        @Override
        public void scrollToLatest(int position) {
            // Scrolls to the last item whatever position is passed, then rebinds every row.
            // Turning off change animations makes later notifyItemChanged calls redraw rows
            // without the cross-fade.
            rvRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
            adapter.notifyDataSetChanged();
            ((SimpleItemAnimator) rvRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        @Override
        public void addNextQuestion(final int position) {
            // Posting delays the adapter change until the current layout pass is over, because
            // RecyclerView does not allow its data to change while it is computing a layout.
            rvRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // Reveals the question after the given row, taken from the full models list.
                    adapter.addNextModel(models, position + 1);
                }
            });
        }

        @Override
        public void requestScoreResult(int position) {
            // Saved so that inflateContentViews updates the row that asked for the score.
            scoreResultPosition = position;
            requestScore();
        }

        @Override
        public void previewImage(List<String> imgUrls, int imgPosition, int queuePosition) {
            currentQuePosition = queuePosition;
            Intent it = new Intent(WriteUnFinishedFormActivity.this,
                    PreviewImageActivity.class);
            Bundle bundle = new Bundle();
            // When there are no images the intent carries no extras.
            if (imgUrls != null && imgUrls.size() > 0) {
                bundle.putSerializable(PreviewImageActivity.MULTI_URL,
                        (Serializable) imgUrls);
                bundle.putBoolean(PreviewImageActivity.NEED_SCALE_TYPE, false);
                bundle.putBoolean(PreviewImageActivity.CAN_DELETE, true);
                bundle.putInt(PreviewImageActivity.MULTI_URL_POSITION, imgPosition);
                it.putExtras(bundle);
            }
            WriteUnFinishedFormActivity.this.startActivityForResult(it, REQUEST_PREVIEW);
            overridePendingTransition(R.anim.show_image_in, 0);
        }

        @Override
        public void imageSrc(int position) {
            // The OCR result for this row comes back later through onActivityResult under
            // RESULT_CODE_ORC_BACK.
            currentSrcPosition = position;
            onSelectPhoto();
        }

        @Override
        public void showSoft() {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(rvRecyclerView, InputMethodManager.SHOW_FORCED);
        }

        @Override
        public void hideSoft() {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard only when the input method is active and some view has focus.
            if (imm != null && imm.isActive() && getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(rvRecyclerView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    };

    @Override
    public void handleCreate() {
        super.handleCreate();
        formId = getIntent().getStringExtra(FORM_ID);
        // A missing FORM_TYPE defaults to 0, which in formPreviewRequest keeps the methodName from
        // the intent unless 0 matches one of the listed type constants.
        formType = getIntent().getIntExtra(FORM_TYPE, 0);
        formName = getIntent().getStringExtra(FORM_NAME);
        methodName = getIntent().getStringExtra(METHOD_NAME);
        tvTitle.setText(formName);
        // Registered here so FormSubmitSuccessEvent can close this screen; unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
        requestFormData();
    }

    @Override
    protected void customOnClick(View v) {
        super.customOnClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                // The back icon behaves like the system back key: it saves, and the reply then
                // closes the screen.
                askIfSave();
                break;
            case R.id.tv_preview:
                formPreviewRequest();
                break;
        }
    }

    @Override
    protected void inflateContentViews(Object object) {
        super.inflateContentViews(object);
        // The loading dialog is dismissed before every reply is handled, whatever its type.
        dismissDlg();
        if (object instanceof WriteUnFinishedFormResponse) {
            WriteUnFinishedFormResponse response = (WriteUnFinishedFormResponse) object;
            if (response.code == 0) {
                model = response.result;
                // A null result returns early, so the preview button stays as it was and the list
                // stays empty.
                if (model == null) return;
                tvPreview.setVisibility(View.VISIBLE);
                models = model.questionList;
                // Extra final row of type QUE_TYPE_NO_MORE_DATA showing the "last question, please
                // preview" prompt. It is marked CAN_PASS so getCanDrawSign does not treat it as
                // unanswered, and formPreviewRequest leaves its type out of the saved fields.
                FormItemQueModel endModel = new FormItemQueModel();
                endModel.type = FormItemQueModel.QUE_TYPE_NO_MORE_DATA;
                endModel.passed = FormItemQueModel.CAN_PASS;
                endModel.finished = true;
                endModel.setQuestion(getResources().getString(R.string.form_is_the_last_que_please_preview));
                models.add(endModel);
                adapter.setFormId(formId);
                // The adapter receives the whole list, and then only the first question is
                // revealed. Later ones are revealed through addNextQuestion.
                adapter.addModels(models);
                adapter.addNextModel(models, 0);
            } else {
                tvPreview.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(response.msg)) ToastUtil.show(DDApplication.mContext, response.msg);
            }
        } else if (object instanceof FormPreviewResponse) {
            FormPreviewResponse response = (FormPreviewResponse) object;
            if (response.code == 0) {
                // wantSave is set only by askIfSave and never cleared, so once the user has tried
                // to leave, every later save reply closes the screen.
                if (wantSave) {
                    finish();
                    return;
                }
                String result = response.result;
                // Opens the preview with the saved form id, the server's result string, the
                // current methodName and the sign flag computed before the request.
                UnFinishedFormPreviewActivity.launch(this, model.detail.id, result, methodName, canDrawSign);
            } else {
                if (!TextUtils.isEmpty(response.msg)) ToastUtil.show(DDApplication.mContext, response.msg);
                // When the user is leaving, the screen closes even if the save failed; only the
                // toast reports the failure.
                if (wantSave) {
                    finish();
                }
            }
        } else if (object instanceof FormScoreResultResponse) {
            FormScoreResultResponse response = (FormScoreResultResponse) object;
            if (response.code == 0) {
                FormScoreResultModel result = response.result;
                // Writes the total score and risk grade into the row saved by requestScoreResult.
                adapter.refreshScoreResult(scoreResultPosition, result.totalScore, result.riskGrade);
            } else {
                adapter.getScoreFailed(scoreResultPosition);
                if (!TextUtils.isEmpty(response.msg)) ToastUtil.show(DDApplication.mContext, response.msg);
            }
        } else if (object instanceof OcrResponse) {
            OcrResponse response = (OcrResponse) object;
            if (response.code == 0) {
                // Local variable that hides the form field model inside this branch.
                OcrModel model = response.result;
                if (model == null) return;
                // The card screen returns its result under RESULT_CODE_ORC_BACK, which
                // onActivityResult applies to currentSrcPosition.
                UploadCardActivity.launchfor(this, formId, "1", model, RESULT_CODE_ORC_BACK);
            } else {
                if (!TextUtils.isEmpty(response.msg)) showToast(response.msg);
            }
        }
    }

    /**
     * 请求表单数据
     */
    public void requestFormData() {
        WriteUnFinishedFormRequest request = new WriteUnFinishedFormRequest();
        request.id = formId;
        // The reply is handled in inflateContentViews as a WriteUnFinishedFormResponse.
        DataServer.asyncGetData(request, WriteUnFinishedFormResponse.class, basicHandler);
    }

    /**
     * 请求评分
     */
    public void requestScore() {
        // Only revealed rows are scored. Every row with cacl == 1 adds field to value, and an
        // empty value is sent as a single space. Example: a="3" and b="" give
        // {"id":"12","a":"3","b":" "}. If building stops on an exception, the JSON built up to
        // that point is still sent.
        List<FormItemQueModel> items = adapter.getCurrentModels();
        JSONObject json = new JSONObject();
        try {
            json.put("id", model.detail.id + "");
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).cacl == 1) {
                    if (!TextUtils.isEmpty(items.get(i).value)) {
                        json.put(items.get(i).field, items.get(i).value);
                    } else {
                        json.put(items.get(i).field, " ");
                    }
                }
            }
        } catch (Exception e) {
        }
        FormScoreResultRequest requestScoreResult = new FormScoreResultRequest();
        requestScoreResult.param = json.toString();
        DataServer.asyncGetData(requestScoreResult, FormScoreResultResponse.class, basicHandler);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch needs non-null data and RESULT_OK, so a cancelled screen changes nothing.
        if (data != null && requestCode == REQUEST_PREVIEW
                && resultCode == Activity.RESULT_OK) {
            ArrayList<String> imgUrls = data.getStringArrayListExtra("select_result");
            // The returned list reflects any deletions made in the preview (CAN_DELETE is true)
            // and replaces that row's images.
            adapter.previewImageBack(imgUrls, currentQuePosition);
        }
        if (data != null && requestCode == 3
                && resultCode == Activity.RESULT_OK) {
            ArrayList<String> imgs = (ArrayList<String>) data
                    .getSerializableExtra("result_list");
            if (imgs != null) {
                // Only the first chosen image is used. It is converted to a Base64 string, which
                // is what uploadBitmap receives as path.
                String path = BitmapUtils.bitmapToBase64(imgs.get(0));
                uploadBitmap(path);
            }
        }
        if (data != null && requestCode == RESULT_CODE_ORC_BACK
                && resultCode == Activity.RESULT_OK) {
            String jsonStr = data.getStringExtra("jsonStr");
            String showStr = data.getStringExtra("showStr");
            // Gives the row that started the photo flow both the JSON text and the display text
            // from the card screen.
            adapter.ocrImageBack(jsonStr, showStr, currentSrcPosition);
        }
    }

    private void uploadBitmap(String path) {
        // The loading dialog is created once and reused, and it is shown only if it is not already
        // showing.
        if (loadingDialog == null) {
            loadingDialog = SSLoadDialog.createLoadingDialog(
                    this, null, R.drawable.dialog_loading, 0);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        OcrRequest request = new OcrRequest();
        request.type = "1";
        // formId is sent as pharmacyId, and the reply is handled in the OcrResponse branch.
        request.pharmacyId = formId;
        request.imgBase64 = path;
        DataServer.asyncGetData(request, OcrResponse.class, basicHandler);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the screen does not close right away. It closes from the save
        // reply in inflateContentViews.
        askIfSave();
    }

    private void askIfSave() {
        // Set before the request so the FormPreviewResponse branch finishes instead of opening the
        // preview.
        wantSave = true;
        formPreviewRequest();

    }

    /**
     * 是否已经填完，可以签名
     */
    public boolean getCanDrawSign() {
        // Returns false for a null or empty list, for any row still being edited, and for any
        // required (NOT_CAN_PASS) row left empty. Hidden non-picture rows are skipped.
        // Picture-fill rows are checked even when hidden and pass if either value or imgValue is
        // set. Example: a required picture row with value "" and imgValue set passes; with both
        // empty it returns false.
        if (models != null && models.size() != 0) {
            for (int i = 0; i < models.size(); i++) {
                FormItemQueModel itemModel = models.get(i);
                if (itemModel.modifing) {
                    return false;
                }
                if (!itemModel.hide && itemModel.passed == FormItemQueModel.NOT_CAN_PASS && itemModel.type != FormItemQueModel.QUE_TYPE_FILL_IN_WITH_PIC && TextUtils.isEmpty(itemModel.value)) {
                    return false;
                } else if (itemModel.passed == FormItemQueModel.NOT_CAN_PASS && itemModel.type == FormItemQueModel.QUE_TYPE_FILL_IN_WITH_PIC && TextUtils.isEmpty(itemModel.value) && TextUtils.isEmpty(itemModel.imgValue)) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 预览
     */
    private void formPreviewRequest() {
        List<FormItemQueModel> items = adapter.getCurrentModels();
        // Updated before sending so the preview screen gets the current state.
        canDrawSign = getCanDrawSign();
        JSONObject json = new JSONObject();
        try {
            json.put("id", model.detail.id + "");
            json.put("status", 0);
            for (int i = 0; i < items.size(); i++) {
                // Adds the text value of every revealed row, except calculated rows and the end
                // marker, with empty values sent as a single space.
                if (items.get(i).cacl != 1 && items.get(i).type != FormItemQueModel.QUE_TYPE_NO_MORE_DATA) {
                    if (TextUtils.isEmpty(items.get(i).value)) {
                        json.put(items.get(i).field, " ");
                    } else {
                        json.put(items.get(i).field, items.get(i).value);
                    }
                }
                // Picture-fill rows also send their image under imgField, with a single space when
                // there is none.
                if (items.get(i).type == FormItemQueModel.QUE_TYPE_FILL_IN_WITH_PIC) {
                    if (TextUtils.isEmpty(items.get(i).imgValue)) {
                        json.put(items.get(i).imgField, " ");
                    } else {
                        json.put(items.get(i).imgField, items.get(i).imgValue);
                    }
                }
            }
            //拼接不合格
            for (int i = 0; i < models.size(); i++) {
                // Uses the full list, not just revealed rows. JSONObject.put replaces an existing
                // key, so a checkResult row's text is overwritten by the joined list of
                // unqualified question numbers.
                if (models.get(i).checkResult == 1 && !TextUtils.isEmpty(models.get(i).value)) {
                    json.put(models.get(i).field, joinNoPassNums());
                }
            }
        } catch (Exception e) {
        }

        FormPreviewRequest request = new FormPreviewRequest();
        // Picks the save method from formType. Any other type keeps the methodName passed in the
        // intent.
        if (formType == FormTypeItemModel.FORM_TYPE_SHOP_CHECK) {
            methodName = "org.fda.form.pharRiskGrade.save";
        } else if (formType == FormTypeItemModel.FORM_TYPE_DRUG_CHECK || formType == 2) {
            methodName = "org.fda.form.pharInspectNew.save";
        } else if (formType == FormTypeItemModel.FORM_TYPE_DEVICE_CHECK || formType == 3) {
            methodName = "org.fda.form.apparInspectNew.save";
        } else if (formType == FormTypeItemModel.FORM_TYPE_MARKET_CHECK) {
            methodName = "org.fda.form.medicApparNew.save";
        }
        request.method = methodName;
        request.param = json.toString();
        DataServer.asyncGetData(request, FormPreviewResponse.class, basicHandler);
    }

    /**
     * 选中的不合格问题序号 e.g:1,2,3
     */
    public String joinNoPassNums() {
        // Looks at every row with a nonzero check. A row with options counts when its answer is
        // "0", and a row without options counts when its answer is non-empty. Each check number is
        // kept once, in first-seen order. Example: check 2 answered "0", check 5 answered "bad"
        // and check 2 again give "2,5". If nothing counts, the "no unqualified options" string
        // resource is returned.
        List<String> noPass = new ArrayList<>();
        StringBuilder stringBuffer = new StringBuilder();
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).check != 0) {
                if (models.get(i).items != null && models.get(i).items.size() > 0) {
                    if ("0".equals(models.get(i).getAnswer())) {
                        if (!noPass.contains(models.get(i).check + ""))
                            noPass.add(models.get(i).check + "");
                    }
                } else {
                    if (!TextUtils.isEmpty(models.get(i).getAnswer())) {
                        if (!noPass.contains(models.get(i).check + ""))
                            noPass.add(models.get(i).check + "");
                    }
                }
            }
        }
        if (noPass.size() == 0)
            return getResources().getString(R.string.form_no_unqualified_options);
        for (int i = 0; i < noPass.size(); i++) {
            stringBuffer.append(noPass.get(i));
            if (i != noPass.size() - 1)
                stringBuffer.append(",");
        }
        return stringBuffer.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus registration from handleCreate and the RxEvent subscription from
        // initAsr.
        EventBus.getDefault().unregister(this);
        asrSubscription.dispose();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FormSubmitSuccessEvent formSubmitSuccessEvent) {
        // Any FormSubmitSuccessEvent closes this screen, on the main thread.
        if (formSubmitSuccessEvent == null) return;
        finish();
    }

    private void onSelectPhoto() {
        // 拍照弹窗

        List<String> nameArr = new ArrayList<String>();
        nameArr.add("拍照");
        nameArr.add("相册");
        // Choice 0 opens the camera and choice 1 opens the gallery, each after its own runtime
        // permission check.
        showDialog(new SelectDialog.SelectDialogListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch (position) {
                    case 0:// 拍照
                        // requestEach emits one Permission object per requested permission, and a
                        // denial shows a toast.
                        new RxPermissions(WriteUnFinishedFormActivity.this).requestEach(Manifest.permission.CAMERA).subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission) throws Exception {
                                if (permission.granted) {
                                    // `permission.name` is granted !
                                    Log.d("permission", permission.name + " is granted.");
                                    // The chosen photo is returned through onActivityResult, and
                                    // from there goes to the Base64 and OCR path.
                                    ImageSelectorActivity.takePhotoForResult(WriteUnFinishedFormActivity.this);
                                } else {
                                    Log.d("permission", permission.name + " is denied.");
                                    if (Manifest.permission.CAMERA.equals(permission.name)) {
                                        ToastUtil.show(WriteUnFinishedFormActivity.this, "权限未开启，请到设置中开启");
                                    }
                                }
                            }
                        });
                        break;
                    case 1:// 相册
                        new RxPermissions(WriteUnFinishedFormActivity.this).requestEach(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission) throws Exception {
                                if (permission.granted) {
                                    // `permission.name` is granted !
                                    Log.d("permission", permission.name + " is granted.");
                                    ImageSelectorActivity.selectImagesForResult(WriteUnFinishedFormActivity.this, 1);
                                } else {
                                    Log.d("permission", permission.name + " is denied.");
                                    if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission.name)) {
                                        ToastUtil.show(WriteUnFinishedFormActivity.this, "权限未开启，请到设置中开启");
                                    }
                                }
                            }
                        });
                        break;
                }
            }
        }, nameArr);
    }

    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this,
                R.style.transparentFrameWindowStyle, listener, names);
        // The dialog is shown only while the activity is not finishing, but it is returned in
        // either case.
        if (!isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    public static void launch(final Context context, String id, int type, String formName, String methodName) {
        Intent intent = new Intent(context, WriteUnFinishedFormActivity.class);
        intent.putExtra(FORM_ID, id);
        intent.putExtra(FORM_TYPE, type);
        intent.putExtra(FORM_NAME, formName);
        intent.putExtra(METHOD_NAME, methodName);
        // FLAG_ACTIVITY_NEW_TASK is added when starting from a non-Activity context, such as the
        // application context, which Android requires.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
