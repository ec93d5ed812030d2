/*
 * Runs a questionnaire shown as a chat-like RecyclerView list. Every question of the form sits in
 * models, while currentModels holds the rows shown so far. A row is appended from models when the
 * last shown question is confirmed or skipped, or when a finished last row is bound.
 * onCreateViewHolder maps each question type code to a holder. onBindViewHolder draws that holder
 * either as an open input or as a read-only answer, using the model's answer, finished and
 * hasPassed fields, and attaches the confirm, re-answer and skip handlers that write back into the
 * same model. Score and check-result rows are filled by the host through OnAdapterListener
 * callbacks or locally by joinNoPassNums, and both are refreshed when a question flagged cacl or
 * check changes after they appear.
 */
package com.ralveno.sunshineshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.model.FormItemQueModel;
import com.ralveno.sunshineshop.model.PicItemModel;
import com.ralveno.sunshineshop.update.EmojiFilter;
import com.handmark.pulltorefresh.library.internal.Utils;
import com.soldaren.NAccountManager;
import com.soldaren.commons.imageloader.ImageHandler;
import com.soldaren.commons.utils.CheckUtils;
import com.soldaren.commons.utils.ToastUtil;
import com.soldaren.commons.utils.UnitConvertUtil;
import com.soldaren.commons.utils.listener.OnRecyclerItemClickListener;
import com.soldaren.view.imageselector.AppUploadService;
import com.soldaren.view.imageselector.PickPictureListener;
import com.soldaren.view.imageselector.model.ImageUploadModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The item list is currentModels, read through getItem, getItemCount and getItemViewType. models
 * is the backing sequence that new rows are copied from by reference, so a row and its entry in
 * models are the same object. Click handlers often index models with a currentModels position,
 * which reaches the same question as long as currentModels holds models in order from index 0.
 */
public class WriteFormAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Built by setFormId from the form id. insertImage and fillInWithPicInsertImage call it
     * directly, so setFormId must run before the user can open the gallery from a picture row.
     */
    AppUploadService appUploadService;

    /**
     * Host callbacks for keyboard, scrolling, score requests, scanning and image preview. Most
     * calls are null-checked. The score-row button and the scan row's pick button call it
     * directly, so setAdapterListener must run before those rows are bound and tapped.
     */
    private OnAdapterListener listener;

    /**
     * Set true by refreshScoreResult and false by getScoreFailed. The score row shows its value
     * only while this is true and the row's value is non-empty; otherwise it shows the button that
     * asks for the score.
     */
    boolean getScoreSuccess;//是否已成功获取分数
    /**
     * Turned on by addNextModel when it appends a score-result row. From then on, confirming or
     * skipping any question with cacl == 1 calls requestScoreResult again with
     * scoreResultPosition, so the shown score follows later edits.
     */
    private boolean scoreShowed;//分数是否已经显示
    /**
     * The models index of the score-result row that addNextModel appended. It is handed back to
     * requestScoreResult whenever a cacl question changes after the score is shown.
     */
    private int scoreResultPosition;//分数展示的position

    /**
     * Index of the row with checkResult == 1. addNextModel records it, and joinNoPassNums writes
     * the collected failing check codes into that row's value.
     */
    private int checkResultPosition;//未通过的options展示的position
    /**
     * Turned on when addNextModel appends the check-result row. After that, every confirm or skip
     * of a question with check != 0 reruns joinNoPassNums so the listed failing codes stay
     * current.
     */
    private boolean checkResultShowed;//未通过的options是否展示出来了

    /**
     * Position of the text field that last gained focus, or of the question last appended by
     * addNextModel or showAndHide1; -1 before either happens. textWatcher files typed text under
     * this key, and onViewAttachedToWindow gives focus and the keyboard to the field whose adapter
     * position matches it.
     */
    int etFocusPos = -1;

    public int getEtFocusPos() {
        return etFocusPos;
    }

    /**
     * Cast to Activity when the gallery picker is opened, so the adapter must be constructed with
     * an Activity rather than an application context.
     */
    Context context;

    public void setEtFocusPos(int etFocusPos) {
        this.etFocusPos = etFocusPos;
    }

    /**
     * Kept next to the upload service that setFormId builds from it.
     */
    String formId;

    /**
     * Latest text typed into fill-in fields, keyed by the value of etFocusPos at the moment of
     * each edit. Each key holds one string, and a new edit replaces it.
     */
    SparseArray<String> etTextAry = new SparseArray<>();
    /**
     * A single watcher object is shared by every fill-in and text-with-picture field. It is
     * attached when a holder's view is attached and removed when the view is detached. Because it
     * cannot tell which field fired, it relies on etFocusPos having been set by the focus listener
     * of the field being typed in.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // SparseArray.put replaces any earlier entry for the same key. Typing "ab" then "abc"
            // at position 4 leaves only "abc" under key 4.
            etTextAry.put(etFocusPos, s.toString());
        }
    };
    //全部的数据
    private List<FormItemQueModel> models = new ArrayList<>();
    //当前显示的数据
    private List<FormItemQueModel> currentModels = new ArrayList<>();

    /**
     * Filled by dealModels. Each entry maps a controlling question's field to the subList view of
     * models holding the questions that depend on it. A subList view is backed by models, so it
     * reflects later edits to those question objects. It is only meaningful while models keeps the
     * same structure.
     */
    LinkedHashMap<String, List<FormItemQueModel>> map = new LinkedHashMap<>();
    /**
     * Cap on pictures per picture question. The picker is asked for the remaining room: with 2
     * held it asks for at most 4. A trailing add tile is shown only while fewer than this many are
     * held.
     */
    private int IMAGE_MAX_COUNT = 6;

    public WriteFormAdapter(Context context) {
        this.context = context;
    }

    /**
     * Must be called before any image is picked. The AppUploadService built here is what
     * insertImage and fillInWithPicInsertImage use, and calling this again replaces it with one
     * for the new form id.
     */
    public void setFormId(String formId) {
        this.formId = formId;
        appUploadService = new AppUploadService(formId);
    }

    /**
     * The layout and holder are chosen from the type code returned by getItemViewType. A code that
     * matches none of the listed types falls back to the plain fill-in layout and FillInHolder.
     * That keeps the cast in the default branch of onBindViewHolder valid.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FormItemQueModel.QUE_TYPE_FILL_IN) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.write_form_item_fill_in_layout, parent, false);
            return new FillInHolder(itemView);
        } else if (viewType == FormItemQueModel.QUE_TYPE_SINGLE_SELECT) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.write_form_item_single_select_layout, parent, false);
            return new SingleSelectHolder(itemView);
        } else if (viewType == FormItemQueModel.QUE_TYPE_MULTIPLE_SELECT) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.write_form_item_multi_select_layout, parent, false);
            return new MultiSelectHolder(itemView);
        } else if (viewType == FormItemQueModel.QUE_TYPE_PIC_IMG) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.write_form_item_upload_images_layout, parent, false);
            return new PickImgHolder(itemView);
        } else if (viewType == FormItemQueModel.QUE_TYPE_SCORE_RESULT) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.write_form_item_score_result_layout, parent, false);
            return new ScoreResultHolder(itemView);
        } else if (viewType == FormItemQueModel.QUE_TYPE_FILL_IN_WITH_PIC) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.write_form_item_fill_in_with_pic_layout, parent, false);
            return new FillInWithPicHolder(itemView);
        } else if (viewType == FormItemQueModel.QUE_TYPE_SCAN_PIC) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.write_form_item_scan_images_layout, parent, false);
            return new PicScanHolder(itemView);
        } else if (viewType == FormItemQueModel.QUE_TYPE_NO_MORE_DATA) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.write_form_item_no_more_data_layout, parent, false);
            return new NoMoreDataHolder(itemView);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.write_form_item_fill_in_layout, parent, false);
        return new FillInHolder(itemView);
    }

    /**
     * RecyclerView reuses holders, so every bind redraws the row completely from its model and
     * reattaches all click listeners. Each handler captures the model and position of this bind.
     * The picture and scan branches look the row up again through getLayoutPosition at click time,
     * while the fill-in and select branches use the position captured here.
     */
    @Override
    public synchronized void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            //没有更多数据
            case FormItemQueModel.QUE_TYPE_NO_MORE_DATA: {
                FormItemQueModel item = getItem(position);
                NoMoreDataHolder noMoreDataHolder = (NoMoreDataHolder) holder;
                // The closing row only shows the question text of its model; it has no input or
                // state.
                noMoreDataHolder.tvNoMoreData.setText(item.getQuestion());
            }
            break;
            //填空
            case FormItemQueModel.QUE_TYPE_FILL_IN: {
                final FormItemQueModel model = getItem(position);
                final FillInHolder fillInHolder = (FillInHolder) holder;
                // hide is set on questions that depend on a single-select answered with the option
                // named 否, in showAndHide1. The row then collapses to zero size instead of being
                // removed, so every later index in currentModels stays where it was.
                if (model.hide) {
                    fillInHolder.setVisibility(false);
                } else {
                    fillInHolder.setVisibility(true);
                }

                // Each question row shows the signed-in user's avatar as a circle, with the
                // default user drawable used when no avatar URL loads.
                ImageHandler.displayCircleImage(fillInHolder.ivUser, NAccountManager.getUserAvatarUrl(), R.drawable.ic_user_default);
                // A non-empty suffix is drawn after a run of underscores that stands in for the
                // blank. For example, question "Area" with suffix "m²" reads "Area________  m²".
                // With no suffix, the question text is shown as is.
                if (TextUtils.isEmpty(model.suffix)) {
                    fillInHolder.tvQuestion.setText(model.getQuestion());
                } else {
                    fillInHolder.tvQuestion.setText(model.getQuestion() + "________  " + model.suffix);
                }
                if (TextUtils.isEmpty(model.getSubTitle())) {
                    fillInHolder.tvSubTitle.setVisibility(View.GONE);
                } else {
                    fillInHolder.tvSubTitle.setVisibility(View.VISIBLE);
                    fillInHolder.tvSubTitle.setText(model.getSubTitle());
                }

                //number=1,数字输入；否则字符串输入
                if (model.number == 1) {
                    fillInHolder.etAnswer.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    fillInHolder.etAnswer.setInputType(InputType.TYPE_CLASS_TEXT);
                    fillInHolder.etAnswer.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);//多行
                    fillInHolder.etAnswer.setGravity(Gravity.TOP);
                    fillInHolder.etAnswer.setSingleLine(false);
                    fillInHolder.etAnswer.setHorizontallyScrolling(false);
                }
                //跳过
                if (model.passed == 1 && !model.finished) {
                    fillInHolder.tvPass.setVisibility(View.VISIBLE);
                    fillInHolder.ivPass.setVisibility(View.VISIBLE);
                } else {
                    fillInHolder.tvPass.setVisibility(View.GONE);
                    fillInHolder.ivPass.setVisibility(View.GONE);
                }

                // There are four display states. A non-empty answer that is not finished reopens
                // the editor with that text, which covers re-answering and prefilled values. A
                // finished answer shows the read-only panel. An empty answer shows the skipped
                // label when hasPassed is set, and an empty editor otherwise.
                if (!TextUtils.isEmpty(model.getAnswer())) {
                    if (!model.finished) {
                        fillInHolder.llAnswer.setVisibility(View.GONE);
                        fillInHolder.llInput.setVisibility(View.VISIBLE);
                        fillInHolder.etAnswer.setText(model.getAnswer());
                        // Puts the cursor after the restored text, so further typing appends
                        // instead of inserting at the start.
                        fillInHolder.etAnswer.setSelection(fillInHolder.etAnswer.getText().toString().length());
                        fillInHolder.btnConfirm.setVisibility(View.VISIBLE);
                    } else {
                        fillInHolder.llInput.setVisibility(View.GONE);
                        fillInHolder.llAnswer.setVisibility(View.VISIBLE);
                        fillInHolder.etAnswer.setText(model.getAnswer());
                        fillInHolder.tvAnswer.setText(model.getAnswer());
                        // The rewrite row is hidden for the check-result row (checkResult == 1)
                        // and for the field riskGrade, so those answers cannot be reopened from
                        // here. model.field must be non-null, because equals is called on it.
                        if (model.checkResult == 1 || model.field.equals("riskGrade")) {
                            fillInHolder.llRewrite.setVisibility(View.GONE);
                        } else {
                            fillInHolder.llRewrite.setVisibility(View.VISIBLE);
                        }
                        // Marking it finished again is harmless. If this finished row is the last
                        // one shown, addNextQuestion asks the host to continue, so binding an
                        // already answered last row moves the form forward.
                        model.setFinished(true);
                        if (position == getItemCount() - 1 && listener != null) {
                            listener.addNextQuestion(position);
                        }
                    }
                } else {
                    // An empty but skipped answer shows the none label for check questions (check
                    // != 0) and the skipped label for the rest. This matches what the skip handler
                    // writes, so a rebind draws the same text.
                    if (model.hasPassed) {
                        fillInHolder.llInput.setVisibility(View.GONE);
                        fillInHolder.llAnswer.setVisibility(View.VISIBLE);
                        fillInHolder.etAnswer.setText(model.getAnswer());
                        if (model.check != 0) {
                            fillInHolder.tvAnswer.setText("无");
                        } else {
                            fillInHolder.tvAnswer.setText("已跳过");
                        }
                        fillInHolder.llRewrite.setVisibility(View.VISIBLE);
                        model.setFinished(true);
                    } else {
                        fillInHolder.llAnswer.setVisibility(View.GONE);
                        fillInHolder.llInput.setVisibility(View.VISIBLE);
                        fillInHolder.etAnswer.setText("");
                        fillInHolder.etAnswer.setSelection(0);
                        fillInHolder.btnConfirm.setVisibility(View.VISIBLE);
                    }
                }

                // Records which row's field has focus. Without it, textWatcher would file text
                // under a stale position, and onViewAttachedToWindow would refocus the wrong row
                // after scrolling.
                fillInHolder.etAnswer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            etFocusPos = position;
                        }
                    }
                });
                //填写-确定
                fillInHolder.btnConfirm.setOnClickListener(new View.OnClickListener() {
                    // Checks run in this order: empty text, whitespace-only text, then a numeric
                    // check when number == 1 or a maximum length when length != 0, then the
                    // riskGrade12 range. A failed check shows a toast and returns before the model
                    // or the views change, so the editor stays open with the text intact.
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(View v) {
                        if (fillInHolder.etAnswer.getText().toString().isEmpty()) {
                            ToastUtil.show(DDApplication.mContext, "填写内容不能为空");
                            return;
                        }
                        if (CheckUtils.isWhiteSpace(fillInHolder.etAnswer.getText().toString())) {
                            ToastUtil.show(DDApplication.mContext, "填写内容不能为空格或换行！");
                            return;
                        }

                        if (model.number == 1) {
                            if (!CheckUtils.isNumber(fillInHolder.etAnswer.getText().toString())) {
                                ToastUtil.show(DDApplication.mContext, "请输入数字");
                                return;
                            }
                        } else {
                            // A length of 0 means no limit. With length 20, a 21-character answer
                            // is refused, and the toast is formatted from a string resource that
                            // takes the limit.
                            if (model.length != 0 && fillInHolder.etAnswer.getText().toString().length() > model.length) {
                                ToastUtil.show(DDApplication.mContext, DDApplication.mContext.getResources().getString(R.string.form_answer_max_length, model.length));
                                return;
                            }
                        }

                        //riskGrade12 只能填写0~15的分数
                        if((model.field.equals("riskGrade12"))){
                            // The text is parsed with Utils.stringToInt and must fall in 0 to 15
                            // inclusive. For example, 15 passes, while 16 and -1 are refused. This
                            // check runs for the riskGrade12 field whatever number is set to.
                            int score=Utils.stringToInt(fillInHolder.etAnswer.getText().toString());
                            if(score>15 || score<0){
                                ToastUtil.show(DDApplication.mContext, "请输入0~15的分数");
                                return;
                            }
                        }
                        // Clears the editing flag, marks the row finished and not skipped, hides
                        // the skip row and swaps the editor for the answer panel. answer and
                        // tempValue both receive the same text.
                        model.setModifing(false);
                        model.setFinished(true);
                        model.hasPassed = false;
                        fillInHolder.tvPass.setVisibility(View.GONE);
                        fillInHolder.ivPass.setVisibility(View.GONE);
                        fillInHolder.llAnswer.setVisibility(View.VISIBLE);
                        fillInHolder.llInput.setVisibility(View.GONE);
                        fillInHolder.tvAnswer.setText(fillInHolder.etAnswer.getText().toString());
                        model.setAnswer(fillInHolder.etAnswer.getText().toString());
                        model.setTempValue(fillInHolder.etAnswer.getText().toString());

                        // Check questions also write the text into models at the same index,
                        // because the check-result row is computed from answers. position is a
                        // currentModels index, so this reaches the same question only while the
                        // two lists line up at that index.
                        if (model.check != 0) {
                            models.get(position).setAnswer(fillInHolder.etAnswer.getText().toString());
                        }

                        // When an earlier row is confirmed, the keyboard is hidden. When the last
                        // row is confirmed, showNextQue appends the next question instead, and
                        // addNextModel raises the keyboard again if that question is a fill-in.
                        if (position != getItemCount() - 1) {
                            if (listener != null) {
                                listener.hideSoft();
                            }
                        }

                        // Only confirming the last shown row appends a new one. Re-answering an
                        // earlier row leaves the list length as it is.
                        if (position == getItemCount() - 1) {
                            showNextQue(position);
                        }

                        // Once the score row is on screen, changing an input marked cacl == 1 asks
                        // the host to recompute that score at the position saved in
                        // scoreResultPosition.
                        if (model.cacl == 1 && scoreShowed && listener != null) {
                            //到了需要计算的数值，并且计算结果已展示
                            listener.requestScoreResult(scoreResultPosition);
                        }

                        // Once the check-result row is on screen, changing a check question
                        // rebuilds its list of failing codes.
                        if (model.check != 0 && checkResultShowed) {
                            //到了需要check的数值，并且check结果已展示
                            joinNoPassNums(checkResultPosition);
                        }
                    }
                });
                //填写-重答
                fillInHolder.tvReAnswer.setOnClickListener(new View.OnClickListener() {
                    // Reopens the editor prefilled with the saved answer and brings back the skip
                    // control if skipping is allowed. It clears finished and hasPassed and sets
                    // the editing flag. Rows after this one are left as they are, and the next
                    // confirm overwrites the answer in place.
                    @Override
                    public void onClick(View v) {
                        fillInHolder.llInput.setVisibility(View.VISIBLE);
                        fillInHolder.etAnswer.setText(model.getAnswer());
                        if (!TextUtils.isEmpty(model.getAnswer())) {
                            fillInHolder.etAnswer.setSelection(model.getAnswer().length());
                        }
                        fillInHolder.llAnswer.setVisibility(View.GONE);
                        if (model.passed == 1) {
                            fillInHolder.tvPass.setVisibility(View.VISIBLE);
                            fillInHolder.ivPass.setVisibility(View.VISIBLE);
                        } else {
                            fillInHolder.tvPass.setVisibility(View.GONE);
                            fillInHolder.ivPass.setVisibility(View.GONE);
                        }
                        model.hasPassed = false;
                        model.setFinished(false);
                        model.setModifing(true);

                    }
                });
                //填写-跳过
                fillInHolder.llPass.setOnClickListener(new View.OnClickListener() {
                    // A skip sets an empty answer and tempValue and sets hasPassed. It then
                    // rebinds this row so the bind-time skipped branch redraws it. Check questions
                    // show the none label, and their entry in models is cleared too, so
                    // joinNoPassNums no longer counts them.
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(View v) {
                        model.setModifing(false);
                        model.setFinished(true);
                        if (position != getItemCount() - 1) {
                            if (listener != null) {
                                listener.hideSoft();
                            }
                        }
                        fillInHolder.llAnswer.setVisibility(View.VISIBLE);
                        fillInHolder.llInput.setVisibility(View.GONE);
                        if (model.check != 0) {//需要check的题目跳过后显示[无]
                            fillInHolder.tvAnswer.setText("无");
                        } else {
                            fillInHolder.tvAnswer.setText("已跳过");
                        }
                        model.setAnswer("");
                        model.setTempValue("");

                        if (model.check != 0) {
                            models.get(position).setAnswer("");
                        }

                        model.hasPassed = true;
                        //隐藏“跳过”，不可重复跳过
                        fillInHolder.tvPass.setVisibility(View.GONE);
                        fillInHolder.ivPass.setVisibility(View.GONE);

                        if (position == getItemCount() - 1) {
                            showNextQue(position);
                        }
                        if (model.cacl == 1 && scoreShowed && listener != null) {
                            //到了需要计算的数值，并且计算结果已展示
                            listener.requestScoreResult(scoreResultPosition);
                        }
                        if (model.check != 0 && checkResultShowed) {
                            //到了需要check的数值，并且check结果已展示
                            joinNoPassNums(checkResultPosition);
                        }
                        // If showNextQue has just inserted a row, the insert comes after this row,
                        // so the captured position still names this one when it is rebound.
                        notifyItemChanged(position);
                    }
                });
            }
            break;
            //单选题
            case FormItemQueModel.QUE_TYPE_SINGLE_SELECT: {
                // Single-select rows follow the same show and hide rule as fill-in rows, because
                // dependents of a 否 answer can be single-selects too.
                final FormItemQueModel singleSelectModel = getItem(position);
                final SingleSelectHolder singleSelectHolder = (SingleSelectHolder) holder;

                if (singleSelectModel.hide) {
                    singleSelectHolder.setVisibility(false);
                } else {
                    singleSelectHolder.setVisibility(true);
                }

                ImageHandler.displayCircleImage(singleSelectHolder.ivUser, NAccountManager.getUserAvatarUrl(), R.drawable.ic_user_default);
                if (TextUtils.isEmpty(singleSelectModel.suffix)) {
                    singleSelectHolder.tvQuestion.setText(singleSelectModel.getQuestion());
                } else {
                    singleSelectHolder.tvQuestion.setText(singleSelectModel.getQuestion() + "________  " + singleSelectModel.suffix);
                }
                if (TextUtils.isEmpty(singleSelectModel.getSubTitle())) {
                    singleSelectHolder.tvSubTitle.setVisibility(View.GONE);
                } else {
                    singleSelectHolder.tvSubTitle.setVisibility(View.VISIBLE);
                    singleSelectHolder.tvSubTitle.setText(singleSelectModel.getSubTitle());
                }
                //跳过
                if (singleSelectModel.passed == 1 && !singleSelectModel.finished) {
                    singleSelectHolder.tvPass.setVisibility(View.VISIBLE);
                    singleSelectHolder.ivPass.setVisibility(View.VISIBLE);
                } else {
                    singleSelectHolder.tvPass.setVisibility(View.GONE);
                    singleSelectHolder.ivPass.setVisibility(View.GONE);
                }

                // The answer holds the chosen option's id, and tempValue holds its display name. A
                // finished row therefore shows tempValue, while an unfinished row with an answer
                // (for example a prefilled one) redraws the options.
                if (!TextUtils.isEmpty(singleSelectModel.getAnswer())) {
                    if (singleSelectModel.finished) {
                        singleSelectHolder.llAnswer.setVisibility(View.VISIBLE);
                        singleSelectHolder.llOptionsWithLine.setVisibility(View.GONE);
                        singleSelectHolder.tvAnswer.setText(singleSelectModel.getTempValue());
                    } else {
                        // value holds the preset option id. The item whose id equals it is checked
                        // and every other item is unchecked. For example, value "3" with item ids
                        // 1, 2, 3 checks only the third. value must be non-null here.
                        String defaultValue = singleSelectModel.value;
                        for (int i = 0; i < singleSelectModel.items.size(); i++) {
                            if (defaultValue.equals(singleSelectModel.items.get(i).id)) {
                                singleSelectModel.items.get(i).setChecked(true);
                            } else {
                                singleSelectModel.items.get(i).setChecked(false);
                            }
                        }
                        singleSelectHolder.llAnswer.setVisibility(View.GONE);
                        singleSelectHolder.llOptionsWithLine.setVisibility(View.VISIBLE);
                        addSingleOptioins(singleSelectModel, singleSelectHolder, position, false);
                    }
                } else {
                    // The skipped label needs all three flags: skipping is allowed, hasPassed is
                    // set and the row is finished. Any other empty-answer state shows the option
                    // list again.
                    if (singleSelectModel.passed == 1 && singleSelectModel.hasPassed && singleSelectModel.finished) {
                        singleSelectHolder.llAnswer.setVisibility(View.VISIBLE);
                        singleSelectHolder.llOptionsWithLine.setVisibility(View.GONE);
                        singleSelectHolder.tvAnswer.setText("已跳过");
                    } else {
                        singleSelectHolder.llAnswer.setVisibility(View.GONE);
                        singleSelectHolder.llOptionsWithLine.setVisibility(View.VISIBLE);
                        addSingleOptioins(singleSelectModel, singleSelectHolder, position, false);
                    }
                }
                //单选-重选
                singleSelectHolder.tvReAnswer.setOnClickListener(new View.OnClickListener() {
                    // Redraws the options with isReSelect set to true. That flag makes
                    // showAndHide1 leave everything alone, so dependents already appended keep
                    // their hide and finished state when a different option is picked.
                    @Override
                    public void onClick(View v) {
                        singleSelectModel.setFinished(false);
                        singleSelectHolder.llOptionsWithLine.setVisibility(View.VISIBLE);
                        singleSelectHolder.llAnswer.setVisibility(View.GONE);

                        addSingleOptioins(singleSelectModel, singleSelectHolder, position, true);
                        if (singleSelectModel.passed == 1) {
                            singleSelectHolder.tvPass.setVisibility(View.VISIBLE);
                            singleSelectHolder.ivPass.setVisibility(View.VISIBLE);
                        } else {
                            singleSelectHolder.tvPass.setVisibility(View.GONE);
                            singleSelectHolder.ivPass.setVisibility(View.GONE);
                        }
                        singleSelectModel.hasPassed = false;
                        singleSelectModel.setModifing(true);
                    }
                });
                //单选-跳过
                singleSelectHolder.llPass.setOnClickListener(new View.OnClickListener() {
                    // Skipping empties the answer and tempValue, marks the row finished and
                    // skipped, and unchecks every option, so reopening the row starts with nothing
                    // selected. For check questions, the matching entry in models is cleared as
                    // well.
                    @Override
                    public void onClick(View v) {
                        singleSelectHolder.llOptionsWithLine.setVisibility(View.GONE);
                        singleSelectHolder.llAnswer.setVisibility(View.VISIBLE);
                        singleSelectHolder.tvAnswer.setText("已跳过");
                        singleSelectModel.setAnswer("");
                        singleSelectModel.setTempValue("");

                        if (singleSelectModel.check != 0) {
                            models.get(position).setAnswer("");
                        }
                        singleSelectModel.setFinished(true);
                        singleSelectModel.hasPassed = true;
                        singleSelectModel.modifing = false;
                        //隐藏“跳过”，不可重复跳过
                        singleSelectHolder.tvPass.setVisibility(View.GONE);
                        singleSelectHolder.ivPass.setVisibility(View.GONE);

                        for (int i = 0; i < singleSelectModel.items.size(); i++) {
                            singleSelectModel.items.get(i).setChecked(false);
                        }
                        if (position == getItemCount() - 1) {
                            showNextQue(position);
                        }
                        if (singleSelectModel.cacl == 1 && scoreShowed && listener != null) {
                            //到了需要计算的数值，并且计算结果已展示
                            listener.requestScoreResult(scoreResultPosition);
                        }
                    }
                });
            }
            break;
            //多选题
            case FormItemQueModel.QUE_TYPE_MULTIPLE_SELECT: {
                // Multi-select rows have no hide handling; options are redrawn from the model's
                // items on every bind.
                final FormItemQueModel multiSelectModel = getItem(position);
                final MultiSelectHolder multiSelectHolder = (MultiSelectHolder) holder;
                ImageHandler.displayCircleImage(multiSelectHolder.ivUser, NAccountManager.getUserAvatarUrl(), R.drawable.ic_user_default);
                if (TextUtils.isEmpty(multiSelectModel.suffix)) {
                    multiSelectHolder.tvQuestion.setText(multiSelectModel.getQuestion());
                } else {
                    multiSelectHolder.tvQuestion.setText(multiSelectModel.getQuestion() + "________  " + multiSelectModel.suffix);
                }
                if (TextUtils.isEmpty(multiSelectModel.getSubTitle())) {
                    multiSelectHolder.tvSubTitle.setVisibility(View.GONE);
                } else {
                    multiSelectHolder.tvSubTitle.setVisibility(View.VISIBLE);
                    multiSelectHolder.tvSubTitle.setText(multiSelectModel.getSubTitle());
                }
                //跳过
                if (multiSelectModel.passed == 1 && !multiSelectModel.finished) {
                    multiSelectHolder.tvPass.setVisibility(View.VISIBLE);
                    multiSelectHolder.ivPass.setVisibility(View.VISIBLE);
                } else {
                    multiSelectHolder.tvPass.setVisibility(View.GONE);
                    multiSelectHolder.ivPass.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(multiSelectModel.getAnswer())) {
                    if (multiSelectModel.finished) {
                        multiSelectHolder.llAnswer.setVisibility(View.VISIBLE);
                        multiSelectHolder.llOptionsWithLine.setVisibility(View.GONE);
                        multiSelectHolder.tvAnswer.setText(multiSelectModel.getTempValue());
                    } else {
                        // value is a comma-separated list of preset ids. For example, "2,5" checks
                        // the items with ids 2 and 5. Items not in the list keep whatever checked
                        // state they already had, because no else branch unchecks them.
                        String defaultValue = multiSelectModel.value;
                        List<String> defaultIds = stringToList(defaultValue);
                        for (int i = 0; i < multiSelectModel.items.size(); i++) {
                            FormItemQueModel.ItemCheckModel item = multiSelectModel.items.get(i);
                            String id = item.id;
                            for (int j = 0; j < defaultIds.size(); j++) {
                                if (id.equals(defaultIds.get(j))) {
                                    item.setChecked(true);
                                }
                            }
                        }
                        multiSelectHolder.llAnswer.setVisibility(View.GONE);
                        multiSelectHolder.llOptionsWithLine.setVisibility(View.VISIBLE);
                        addMultiOptioins(multiSelectModel, multiSelectHolder);
                    }
                } else {
                    // An empty answer means either skipped (hasPassed) or not answered yet, and
                    // the latter redraws the options with their current checked state.
                    if (multiSelectModel.hasPassed) {
                        multiSelectHolder.llAnswer.setVisibility(View.VISIBLE);
                        multiSelectHolder.llOptionsWithLine.setVisibility(View.GONE);
                        multiSelectHolder.tvAnswer.setText("已跳过");
                    } else {
                        multiSelectHolder.llAnswer.setVisibility(View.GONE);
                        multiSelectHolder.llOptionsWithLine.setVisibility(View.VISIBLE);
                        addMultiOptioins(multiSelectModel, multiSelectHolder);
                    }
                }

                //多选-确定
                multiSelectHolder.btnConfirm.setOnClickListener(new View.OnClickListener() {
                    // Collects the checked items in item order and adds a comma after each id and
                    // each name, then trims the trailing comma. For example, checking A (id 1) and
                    // C (id 3) gives answer "1,3" and tempValue "A,C". If nothing is checked, a
                    // toast is shown and the options stay open.
                    @Override
                    public void onClick(View v) {
                        StringBuilder answerValue = new StringBuilder();
                        StringBuilder answerId = new StringBuilder();
                        for (int i = 0; i < multiSelectModel.items.size(); i++) {
                            if (multiSelectModel.items.get(i).isChecked()) {
                                answerValue.append(multiSelectModel.items.get(i).name);
                                answerId.append(multiSelectModel.items.get(i).id);
                                answerId.append(",");
                                answerValue.append(",");
                            }
                        }
                        if (TextUtils.isEmpty(answerId.toString())) {
                            multiSelectModel.setFinished(false);
                            ToastUtil.show(DDApplication.mContext, "必须选择一项");
                            return;
                        }
                        // Only one trailing comma is ever appended, so removing the last character
                        // leaves the clean list.
                        String aId = "";
                        if (answerId.toString().endsWith(",")) {
                            aId = answerId.toString().substring(0, answerId.toString().length() - 1);
                        } else {
                            aId = answerId.toString();
                        }

                        String aValue = "";
                        if (answerValue.toString().endsWith(",")) {
                            aValue = answerValue.toString().substring(0, answerValue.toString().length() - 1);
                        } else {
                            aValue = answerValue.toString();
                        }

                        multiSelectHolder.llOptionsWithLine.setVisibility(View.GONE);
                        multiSelectHolder.llAnswer.setVisibility(View.VISIBLE);
                        multiSelectHolder.tvAnswer.setText(aValue);
                        multiSelectModel.setAnswer(aId);
                        multiSelectModel.setTempValue(aValue);
                        // For check questions the joined ids also go into models at the same
                        // index. Multi-select confirm does not rerun joinNoPassNums, while score
                        // recomputation does run below.
                        if (multiSelectModel.check != 0) {
                            models.get(position).setAnswer(aId);
                        }
                        multiSelectModel.setFinished(true);
                        multiSelectModel.setModifing(false);
                        multiSelectModel.hasPassed = false;
                        multiSelectHolder.tvPass.setVisibility(View.GONE);
                        multiSelectHolder.ivPass.setVisibility(View.GONE);

                        if (position == getItemCount() - 1) {
                            showNextQue(position);
                        }
                        if (multiSelectModel.cacl == 1 && scoreShowed && listener != null) {
                            //到了需要计算的数值，并且计算结果已展示
                            listener.requestScoreResult(scoreResultPosition);
                        }
                    }
                });
                //多选-重选
                multiSelectHolder.tvReAnswer.setOnClickListener(new View.OnClickListener() {
                    // Reopens the option list. addMultiOptioins draws each option from its item's
                    // checked flag, so the previous picks come back already ticked.
                    @Override
                    public void onClick(View v) {
                        multiSelectHolder.llOptionsWithLine.setVisibility(View.VISIBLE);
                        multiSelectHolder.llAnswer.setVisibility(View.GONE);
                        if (multiSelectModel.passed == 1) {
                            multiSelectHolder.tvPass.setVisibility(View.VISIBLE);
                            multiSelectHolder.ivPass.setVisibility(View.VISIBLE);
                        } else {
                            multiSelectHolder.tvPass.setVisibility(View.GONE);
                            multiSelectHolder.ivPass.setVisibility(View.GONE);
                        }
                        multiSelectModel.hasPassed = false;
                        multiSelectModel.setFinished(false);
                        multiSelectModel.setModifing(true);
                        addMultiOptioins(multiSelectModel, multiSelectHolder);
                    }
                });
                //多选-跳过
                multiSelectHolder.llPass.setOnClickListener(new View.OnClickListener() {
                    // Skipping clears the answer and tempValue, unchecks every item, marks the row
                    // finished and skipped, and advances when this row is the last one shown.
                    @Override
                    public void onClick(View v) {
                        multiSelectHolder.llOptionsWithLine.setVisibility(View.GONE);
                        multiSelectHolder.llAnswer.setVisibility(View.VISIBLE);
                        multiSelectHolder.tvAnswer.setText("已跳过");
                        multiSelectModel.setAnswer("");
                        multiSelectModel.setTempValue("");

                        if (multiSelectModel.check != 0) {
                            models.get(position).setAnswer("");
                        }

                        multiSelectModel.setFinished(true);
                        multiSelectModel.hasPassed = true;
                        multiSelectModel.setModifing(false);
                        multiSelectHolder.tvPass.setVisibility(View.GONE);
                        multiSelectHolder.ivPass.setVisibility(View.GONE);

                        for (int i = 0; i < multiSelectModel.items.size(); i++) {
                            multiSelectModel.items.get(i).setChecked(false);
                        }

                        if (position == getItemCount() - 1) {
                            showNextQue(position);
                        }
                        if (multiSelectModel.cacl == 1 && scoreShowed && listener != null) {
                            //到了需要计算的数值，并且计算结果已展示
                            listener.requestScoreResult(scoreResultPosition);
                        }
                    }
                });
            }
            break;
            //上传图片
            case FormItemQueModel.QUE_TYPE_PIC_IMG: {
                final FormItemQueModel model = getItem(position);
                final PickImgHolder pickImgHolder = (PickImgHolder) holder;
                ImageHandler.displayCircleImage(pickImgHolder.ivUser, NAccountManager.getUserAvatarUrl(), R.drawable.ic_user_default);
                // Both picture grids are created anew on every bind, starting from this one shared
                // empty list. resetPicItem then gives each grid the data it should show.
                final ArrayList<PicItemModel> initPics = new ArrayList<>();//两个适配器共用的初始列表

                final UploadImageAdapter uploadImageAdapter = new UploadImageAdapter(initPics);
                pickImgHolder.rvTempPics.setAdapter(uploadImageAdapter);

                final WriteFormPicsAnswerAdapter confirmedPicsAdapter = new WriteFormPicsAnswerAdapter(initPics);
                pickImgHolder.rvConfirmedPics.setAdapter(confirmedPicsAdapter);

                if (TextUtils.isEmpty(model.suffix)) {
                    pickImgHolder.tvQuestion.setText(model.getQuestion());
                } else {
                    pickImgHolder.tvQuestion.setText(model.getQuestion() + "________  " + model.suffix);
                }
                if (TextUtils.isEmpty(model.getSubTitle())) {
                    pickImgHolder.tvSubTitle.setVisibility(View.GONE);
                } else {
                    pickImgHolder.tvSubTitle.setVisibility(View.VISIBLE);
                    pickImgHolder.tvSubTitle.setText(model.getSubTitle());
                }

                //跳过
                if (model.passed == 1 && !model.finished) {
                    pickImgHolder.tvPass.setVisibility(View.VISIBLE);
                    pickImgHolder.ivPass.setVisibility(View.VISIBLE);
                } else {
                    pickImgHolder.tvPass.setVisibility(View.GONE);
                    pickImgHolder.ivPass.setVisibility(View.GONE);
                }

                // Decides between the editor with its temp grid, the confirmed grid and the
                // skipped label. It also restores PicItemModels from saved URLs when the model has
                // none yet.
                resetPicItem(model, pickImgHolder, uploadImageAdapter, confirmedPicsAdapter, position);
                //选择图片
                pickImgHolder.llPickImgs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is looked up again by its current layout position, so the picker
                        // writes into the model that is on screen now.
                        insertImage(getItem(pickImgHolder.getLayoutPosition()), pickImgHolder, uploadImageAdapter, pickImgHolder.getLayoutPosition());
                    }
                });
                //删除图片
                if (pickImgHolder.confirmedPicsListener != null) {
                    pickImgHolder.rvConfirmedPics.removeOnItemTouchListener(pickImgHolder.confirmedPicsListener);
                }
                // Tapping a confirmed picture deletes it. The PicItemModel leaves pics, and its
                // server URL leaves the comma-joined answer. When no picture is left, finished is
                // cleared, so the rebind through notifyItemChanged shows the input again.
                pickImgHolder.rvConfirmedPics.addOnItemTouchListener(pickImgHolder.confirmedPicsListener = new OnRecyclerItemClickListener(pickImgHolder.rvConfirmedPics) {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder vh, int itemPos, int viewType) {
                        WriteFormPicsAnswerAdapter adapter = (WriteFormPicsAnswerAdapter) pickImgHolder.rvConfirmedPics.getAdapter();
                        PicItemModel itemModel = adapter.getItem(itemPos);

                        ArrayList<PicItemModel> pics = getItem(pickImgHolder.getLayoutPosition()).getPics();
                        pics.remove(itemModel);
                        getItem(pickImgHolder.getLayoutPosition()).setPics(pics);
                        String answer = getItem(pickImgHolder.getLayoutPosition()).getAnswer();
                        // getdeletePicNewAnswer drops every entry equal to the picture's server
                        // URL. For example, answer "u1,u2,u3" with u2 tapped becomes "u1,u3".
                        getItem(pickImgHolder.getLayoutPosition()).setAnswer(getdeletePicNewAnswer(answer, itemModel.getServerUrl()));
                        adapter.setData(pics);
                        if (pics.size() == 0) {
                            //如果没有可显示的对象，将完成状态设置为false
                            getItem(pickImgHolder.getAdapterPosition()).finished = false;
                        }
                        notifyItemChanged(pickImgHolder.getLayoutPosition());
                    }

                    @Override
                    public void onItemLongClick(RecyclerView.ViewHolder vh, int itemPos, int viewType) {

                    }
                });

                //点击图片：添加或预览
                if (pickImgHolder.tempPicsListener != null) {
                    pickImgHolder.rvTempPics.removeOnItemTouchListener(pickImgHolder.tempPicsListener);
                }
                // The temp grid shows the held pictures and, while fewer than six are held, an add
                // tile at index len. For example, with 2 pictures, taps on 0 and 1 open the
                // preview and a tap on 2 opens the picker. With 6 pictures there is no add tile
                // and every tap opens the preview.
                pickImgHolder.rvTempPics.addOnItemTouchListener(pickImgHolder.tempPicsListener = new OnRecyclerItemClickListener(pickImgHolder.rvTempPics) {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder vh, int itemPos, int viewType) {
                        int len = getItem(pickImgHolder.getLayoutPosition()).getPics().size();

                        if (len < IMAGE_MAX_COUNT && itemPos == len) {//不是最大值并且点的是加号
                            insertImage(getItem(pickImgHolder.getLayoutPosition()), pickImgHolder, uploadImageAdapter, position);
                        } else {//图片阅览，并且可以删除
                            if (listener != null) {
                                // The preview gets the URLs from the answer string and opens at
                                // the tapped index. This matches pics because insertImage appends
                                // pictures and URLs in the same order.
                                List<String> picAnswerList = stringToList(getItem(pickImgHolder.getLayoutPosition()).getAnswer());
                                listener.previewImage(picAnswerList, itemPos, pickImgHolder.getLayoutPosition());
                            }
                        }
                    }

                    @Override
                    public void onItemLongClick(RecyclerView.ViewHolder vh, int itemPos, int viewType) {
                    }
                });
                //上传图片-确定
                pickImgHolder.btnConfirm.setOnClickListener(new View.OnClickListener() {
                    // Needs a non-empty answer, meaning at least one uploaded URL. The confirmed
                    // grid is filled from the model's pics, and the text answer view is hidden
                    // because this question takes pictures only.
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(getItem(pickImgHolder.getLayoutPosition()).getAnswer())) {
                            getItem(pickImgHolder.getLayoutPosition()).setFinished(false);
                            ToastUtil.show(DDApplication.mContext, "请选择图片");
                            return;
                        }
                        getItem(pickImgHolder.getLayoutPosition()).setModifing(false);
                        pickImgHolder.llAnswer.setVisibility(View.VISIBLE);
                        pickImgHolder.tvAnswer.setVisibility(View.GONE);
                        pickImgHolder.llInput.setVisibility(View.GONE);
                        getItem(pickImgHolder.getLayoutPosition()).hasPassed = false;
                        pickImgHolder.tvPass.setVisibility(View.GONE);
                        pickImgHolder.ivPass.setVisibility(View.GONE);
                        getItem(pickImgHolder.getLayoutPosition()).setFinished(true);
                        confirmedPicsAdapter.setData(getItem(pickImgHolder.getLayoutPosition()).getPics());

                        if (position == getItemCount() - 1) {
                            showNextQue(position);
                        }
                    }
                });
                //上传图片-重答
                pickImgHolder.tvReAnswer.setOnClickListener(new View.OnClickListener() {
                    // Clears finished and hasPassed and rebinds the row. resetPicItem then finds a
                    // non-empty answer that is not finished and rebuilds the temp grid from the
                    // held pictures.
                    @Override
                    public void onClick(View v) {
                        pickImgHolder.llInput.setVisibility(View.VISIBLE);
                        pickImgHolder.llAnswer.setVisibility(View.GONE);
                        getItem(pickImgHolder.getLayoutPosition()).setModifing(true);
                        getItem(pickImgHolder.getLayoutPosition()).setFinished(false);
                        getItem(pickImgHolder.getLayoutPosition()).hasPassed = false;
                        notifyItemChanged(pickImgHolder.getLayoutPosition());
                    }
                });
                //上传图片-跳过
                pickImgHolder.llPass.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getItem(pickImgHolder.getLayoutPosition()).setModifing(false);
                        pickImgHolder.llAnswer.setVisibility(View.VISIBLE);
                        pickImgHolder.llInput.setVisibility(View.GONE);
                        pickImgHolder.tvAnswer.setVisibility(View.VISIBLE);
                        pickImgHolder.tvAnswer.setText("已跳过");
                        getItem(pickImgHolder.getLayoutPosition()).setFinished(true);
                        getItem(pickImgHolder.getLayoutPosition()).setAnswer("");
                        getItem(pickImgHolder.getLayoutPosition()).setPics(new ArrayList<PicItemModel>());
                        getItem(pickImgHolder.getLayoutPosition()).finished = true;

                        getItem(pickImgHolder.getLayoutPosition()).hasPassed = true;

                        confirmedPicsAdapter.setData(new ArrayList<PicItemModel>());
                        uploadImageAdapter.setData(new ArrayList<PicItemModel>());

                        if (position == getItemCount() - 1) {
                            showNextQue(position);
                        }
                    }
                });
            }
            break;
            //分数结果
            case FormItemQueModel.QUE_TYPE_SCORE_RESULT: {
                final FormItemQueModel item = getItem(position);
                final ScoreResultHolder scoreResultHolder = (ScoreResultHolder) holder;
                if (TextUtils.isEmpty(item.suffix)) {
                    scoreResultHolder.tvQuestion.setText(item.getQuestion());
                } else {
                    scoreResultHolder.tvQuestion.setText(item.getQuestion() + "________  " + item.suffix);
                }
                // The score appears only after refreshScoreResult has stored it and set
                // getScoreSuccess. A failure or a missing value keeps the button that asks for it.
                // If the score row is the last one shown, addNextQuestion lets the form continue.
                if (!TextUtils.isEmpty(item.value) && getScoreSuccess) {
                    scoreResultHolder.llInput.setVisibility(View.GONE);
                    scoreResultHolder.rlAnswer.setVisibility(View.VISIBLE);
                    scoreResultHolder.tvScoreResult.setText(item.value);
                    if (!TextUtils.isEmpty(item.value) && position == getItemCount() - 1 && listener != null) {
                        listener.addNextQuestion(position);
                    }
                } else {
                    scoreResultHolder.llInput.setVisibility(View.VISIBLE);
                    scoreResultHolder.rlAnswer.setVisibility(View.GONE);
                }
                scoreResultHolder.btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks the host to compute the score for this row. The listener is used
                        // without a null check here.
                        listener.requestScoreResult(position);
                    }
                });
            }
            break;
            //填空--包含图片选择
            case FormItemQueModel.QUE_TYPE_FILL_IN_WITH_PIC: {
                final FormItemQueModel fillInWithPicModel = getItem(position);
                final FillInWithPicHolder fillInWithPicHolder = (FillInWithPicHolder) holder;

                ImageHandler.displayCircleImage(fillInWithPicHolder.ivUser, NAccountManager.getUserAvatarUrl(), R.drawable.ic_user_default);
                // A question of this type stores text and pictures apart: answer and tempValue
                // hold the text, imgValue holds the comma-joined picture URLs, and pics holds the
                // PicItemModels.
                final ArrayList<PicItemModel> initPics = new ArrayList<>();//两个适配器共用的初始列表

                final UploadImageAdapter uploadImageAdapter = new UploadImageAdapter(initPics);
                fillInWithPicHolder.rvTempPics.setAdapter(uploadImageAdapter);

                final WriteFormPicsAnswerAdapter confirmedPicsAdapter = new WriteFormPicsAnswerAdapter(initPics);
                fillInWithPicHolder.rvConfirmedPics.setAdapter(confirmedPicsAdapter);

                if (TextUtils.isEmpty(fillInWithPicModel.suffix)) {
                    fillInWithPicHolder.tvQuestion.setText(fillInWithPicModel.getQuestion());
                } else {
                    fillInWithPicHolder.tvQuestion.setText(fillInWithPicModel.getQuestion() + "________  " + fillInWithPicModel.suffix);
                }
                if (TextUtils.isEmpty(fillInWithPicModel.getSubTitle())) {
                    fillInWithPicHolder.tvSubTitle.setVisibility(View.GONE);
                } else {
                    fillInWithPicHolder.tvSubTitle.setVisibility(View.VISIBLE);
                    fillInWithPicHolder.tvSubTitle.setText(fillInWithPicModel.getSubTitle());
                }

                //跳过
                if (fillInWithPicModel.passed == 1 && !fillInWithPicModel.finished) {
                    fillInWithPicHolder.tvPass.setVisibility(View.VISIBLE);
                    fillInWithPicHolder.ivPass.setVisibility(View.VISIBLE);
                } else {
                    fillInWithPicHolder.tvPass.setVisibility(View.GONE);
                    fillInWithPicHolder.ivPass.setVisibility(View.GONE);
                }

                // Also attaches the focus listener for this row's text field, so typed text is
                // filed under this position.
                resetFillInWithPicItem(fillInWithPicModel, fillInWithPicHolder, uploadImageAdapter, confirmedPicsAdapter, position);

                //选择图片
                fillInWithPicHolder.llPickImgs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fillInWithPicInsertImage(getItem(fillInWithPicHolder.getLayoutPosition()), fillInWithPicHolder, uploadImageAdapter, fillInWithPicHolder.getLayoutPosition());
                    }
                });

                //删除图片
                if (fillInWithPicHolder.confirmedPicsListener != null) {
                    fillInWithPicHolder.rvConfirmedPics.removeOnItemTouchListener(fillInWithPicHolder.confirmedPicsListener);
                }
                fillInWithPicHolder.rvConfirmedPics.addOnItemTouchListener(fillInWithPicHolder.confirmedPicsListener = new OnRecyclerItemClickListener(fillInWithPicHolder.rvConfirmedPics) {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder vh, int itemPos, int viewType) {
                        WriteFormPicsAnswerAdapter adapter = (WriteFormPicsAnswerAdapter) fillInWithPicHolder.rvConfirmedPics.getAdapter();
                        PicItemModel itemModel = adapter.getItem(itemPos);
                        ArrayList<PicItemModel> pics = getItem(fillInWithPicHolder.getLayoutPosition()).getPics();
                        pics.remove(itemModel);
                        getItem(fillInWithPicHolder.getLayoutPosition()).setPics(pics);

                        // The URL list for this question type lives in imgValue, not in the
                        // answer, so the deleted picture's URL is removed from there.
                        String answer = getItem(fillInWithPicHolder.getLayoutPosition()).imgValue;
                        getItem(fillInWithPicHolder.getLayoutPosition()).imgValue = getdeletePicNewAnswer(answer, itemModel.getServerUrl());
                        adapter.setData(pics);
                        if (pics.size() == 0) {
                            //如果没有可显示的对象，将完成状态设置为false
                            getItem(fillInWithPicHolder.getAdapterPosition()).finished = false;
                        }
                        notifyItemChanged(fillInWithPicHolder.getLayoutPosition());
                    }

                    @Override
                    public void onItemLongClick(RecyclerView.ViewHolder vh, int itemPos, int viewType) {

                    }
                });

                //点击图片：添加或预览
                if (fillInWithPicHolder.tempPicsListener != null) {
                    fillInWithPicHolder.rvTempPics.removeOnItemTouchListener(fillInWithPicHolder.tempPicsListener);
                }
                fillInWithPicHolder.rvTempPics.addOnItemTouchListener(fillInWithPicHolder.tempPicsListener = new OnRecyclerItemClickListener(fillInWithPicHolder.rvTempPics) {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder vh, int itemPos, int viewType) {
                        int len = getItem(fillInWithPicHolder.getLayoutPosition()).getPics().size();
                        // Same tap rule as the picture-only grid: the tile at index len opens the
                        // picker while fewer than six are held, and any other tile opens the
                        // preview.
                        if (len < IMAGE_MAX_COUNT && itemPos == len) {//不是最大值并且点的是加号
                            fillInWithPicInsertImage(getItem(fillInWithPicHolder.getLayoutPosition()), fillInWithPicHolder, uploadImageAdapter, position);
                        } else {//图片阅览，并且可以删除
                            if (listener != null) {
                                List<String> picAnswerList = stringToList(getItem(fillInWithPicHolder.getLayoutPosition()).imgValue);
                                listener.previewImage(picAnswerList, itemPos, fillInWithPicHolder.getLayoutPosition());
                            }
                        }
                    }

                    @Override
                    public void onItemLongClick(RecyclerView.ViewHolder vh, int itemPos, int viewType) {
                    }
                });
                //上传图片-确定
                fillInWithPicHolder.btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //文字和图片不能都为空/只有文字或者只有图片
                        if (fillInWithPicHolder.etAnswer.getText().toString().isEmpty() && TextUtils.isEmpty(getItem(fillInWithPicHolder.getLayoutPosition()).imgValue)) {
                            ToastUtil.show(DDApplication.mContext, "文字或图片请选填一项");
                            return;
                        }
                        //图片没填，文字填了，但是文字全部空格或换行
                        if (TextUtils.isEmpty(getItem(fillInWithPicHolder.getLayoutPosition()).imgValue) && CheckUtils.isWhiteSpace(fillInWithPicHolder.etAnswer.getText().toString())) {
                            ToastUtil.show(DDApplication.mContext, "填写内容不能为空格或换行！");
                            return;
                        }

                        // When number == 1 the numeric check runs whenever this point is reached,
                        // whether or not pictures are attached.
                        if (fillInWithPicModel.number == 1) {//数字
                            if (!CheckUtils.isNumber(fillInWithPicHolder.etAnswer.getText().toString())) {
                                ToastUtil.show(DDApplication.mContext, "请输入数字");
                                return;
                            }
                        } else {//字符串
                            if (fillInWithPicModel.number != 1 && fillInWithPicModel.length != 0 && fillInWithPicHolder.etAnswer.getText().toString().length() > fillInWithPicModel.length) {
                                ToastUtil.show(DDApplication.mContext, DDApplication.mContext.getResources().getString(R.string.form_answer_max_length, fillInWithPicModel.length));
                                return;
                            }
                        }


                        // Confirms by storing the text in answer and tempValue and showing the
                        // confirmed grid. The text line is hidden when no text was given, so an
                        // answer made only of pictures shows just the grid.
                        getItem(fillInWithPicHolder.getLayoutPosition()).setModifing(false);
                        fillInWithPicHolder.llAnswer.setVisibility(View.VISIBLE);

                        fillInWithPicHolder.rvConfirmedPics.setVisibility(View.VISIBLE);

                        fillInWithPicHolder.llInput.setVisibility(View.GONE);
                        getItem(fillInWithPicHolder.getLayoutPosition()).hasPassed = false;
                        fillInWithPicHolder.tvPass.setVisibility(View.GONE);
                        fillInWithPicHolder.ivPass.setVisibility(View.GONE);
                        getItem(fillInWithPicHolder.getLayoutPosition()).setFinished(true);
                        getItem(fillInWithPicHolder.getLayoutPosition()).setAnswer(fillInWithPicHolder.etAnswer.getText().toString());
                        getItem(fillInWithPicHolder.getLayoutPosition()).setTempValue(fillInWithPicHolder.etAnswer.getText().toString());

                        if (TextUtils.isEmpty(fillInWithPicHolder.etAnswer.getText().toString())) {
                            fillInWithPicHolder.tvAnswer.setVisibility(View.GONE);
                        } else {
                            fillInWithPicHolder.tvAnswer.setVisibility(View.VISIBLE);
                            fillInWithPicHolder.tvAnswer.setText(fillInWithPicHolder.etAnswer.getText().toString());
                        }


                        confirmedPicsAdapter.setData(getItem(fillInWithPicHolder.getLayoutPosition()).getPics());

                        if (position == getItemCount() - 1) {
                            showNextQue(position);
                        }
                    }
                });
                //上传图片-重答
                fillInWithPicHolder.tvReAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reopens the editor with the saved text and the cursor at its end, then
                        // rebinds. resetFillInWithPicItem sees the row is not finished and
                        // restores the temp grid from imgValue.
                        fillInWithPicHolder.llInput.setVisibility(View.VISIBLE);

                        fillInWithPicHolder.etAnswer.setText(getItem(fillInWithPicHolder.getLayoutPosition()).getAnswer());
                        if (!TextUtils.isEmpty(getItem(fillInWithPicHolder.getLayoutPosition()).getAnswer())) {
                            fillInWithPicHolder.etAnswer.setSelection(getItem(fillInWithPicHolder.getLayoutPosition()).getAnswer().length());
                        }

                        fillInWithPicHolder.llAnswer.setVisibility(View.GONE);
                        getItem(fillInWithPicHolder.getLayoutPosition()).setModifing(true);
                        getItem(fillInWithPicHolder.getLayoutPosition()).setFinished(false);
                        getItem(fillInWithPicHolder.getLayoutPosition()).hasPassed = false;
                        notifyItemChanged(fillInWithPicHolder.getLayoutPosition());
                    }
                });
                //上传图片-跳过
                fillInWithPicHolder.llPass.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skipping clears the text, imgValue and pics together with both grids, so
                        // a skipped row carries no leftover pictures.
                        getItem(fillInWithPicHolder.getLayoutPosition()).setModifing(false);
                        fillInWithPicHolder.llAnswer.setVisibility(View.VISIBLE);
                        fillInWithPicHolder.llInput.setVisibility(View.GONE);
                        fillInWithPicHolder.tvAnswer.setVisibility(View.VISIBLE);
                        fillInWithPicHolder.tvAnswer.setText("已跳过");
                        getItem(fillInWithPicHolder.getLayoutPosition()).setFinished(true);

                        getItem(fillInWithPicHolder.getLayoutPosition()).setAnswer("");
                        getItem(fillInWithPicHolder.getLayoutPosition()).imgValue = "";
                        getItem(fillInWithPicHolder.getLayoutPosition()).setPics(new ArrayList<PicItemModel>());
                        getItem(fillInWithPicHolder.getLayoutPosition()).finished = true;

                        getItem(fillInWithPicHolder.getLayoutPosition()).hasPassed = true;

                        confirmedPicsAdapter.setData(new ArrayList<PicItemModel>());
                        uploadImageAdapter.setData(new ArrayList<PicItemModel>());

                        if (position == getItemCount() - 1) {
                            showNextQue(position);
                        }
                    }
                });
            }
            break;
            //图片扫描
            case FormItemQueModel.QUE_TYPE_SCAN_PIC: {
                // Scan rows do not edit their answer here. The host fills it through ocrImageBack
                // after imageSrc, and this branch only displays it.
                final FormItemQueModel item = getItem(position);
                final PicScanHolder picScanHolder = (PicScanHolder) holder;
                if (TextUtils.isEmpty(item.suffix)) {
                    picScanHolder.tvQuestion.setText(item.getQuestion());
                } else {
                    picScanHolder.tvQuestion.setText(item.getQuestion() + "________  " + item.suffix);
                }
                if (TextUtils.isEmpty(item.getSubTitle())) {
                    picScanHolder.tvSubTitle.setVisibility(View.GONE);
                } else {
                    picScanHolder.tvSubTitle.setVisibility(View.VISIBLE);
                    picScanHolder.tvSubTitle.setText(item.getSubTitle());
                }

                //跳过
                if (item.passed == 1 && !item.finished) {
                    picScanHolder.tvPass.setVisibility(View.VISIBLE);
                    picScanHolder.ivPass.setVisibility(View.VISIBLE);
                } else {
                    picScanHolder.tvPass.setVisibility(View.GONE);
                    picScanHolder.ivPass.setVisibility(View.GONE);
                }
                // A finished row shows the skipped label when hasPassed is set. Otherwise it shows
                // the scanned answer, and the text line is hidden when that answer is empty.
                if (item.finished) {
                    picScanHolder.llInput.setVisibility(View.GONE);
                    picScanHolder.llAnswer.setVisibility(View.VISIBLE);
                    picScanHolder.tvAnswer.setText(item.getAnswer());

                    if (item.hasPassed) {
                        picScanHolder.tvAnswer.setVisibility(View.VISIBLE);
                        picScanHolder.tvAnswer.setText("已跳过");
                    } else {
                        if (TextUtils.isEmpty(item.getAnswer())) {
                            picScanHolder.tvAnswer.setVisibility(View.GONE);
                        } else {
                            picScanHolder.tvAnswer.setVisibility(View.VISIBLE);
                            picScanHolder.tvAnswer.setText(item.getAnswer());
                        }
                    }

                } else {
                    picScanHolder.llAnswer.setVisibility(View.GONE);
                    picScanHolder.llInput.setVisibility(View.VISIBLE);
                    picScanHolder.tvAnswer.setText(item.getAnswer());
                    picScanHolder.btnConfirm.setVisibility(View.VISIBLE);
                }

                //选择图片
                picScanHolder.llPickImgs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands this position to the host, which scans an image and reports back
                        // through ocrImageBack with the same position. The listener is used
                        // without a null check here.
                        listener.imageSrc(position);
                    }
                });
                //图识-重答
                picScanHolder.tvReAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        picScanHolder.llInput.setVisibility(View.VISIBLE);
                        picScanHolder.tvAnswer.setText(getItem(picScanHolder.getLayoutPosition()).getAnswer());
                        picScanHolder.llAnswer.setVisibility(View.GONE);
                        getItem(picScanHolder.getLayoutPosition()).setModifing(true);
                        getItem(picScanHolder.getLayoutPosition()).setFinished(false);
                        getItem(picScanHolder.getLayoutPosition()).hasPassed = false;
                        notifyItemChanged(picScanHolder.getLayoutPosition());
                    }
                });
                //图识-跳过
                picScanHolder.llPass.setOnClickListener(new View.OnClickListener() {
                    // Skipping a scan row clears its answer, imgValue and pics, and advances when
                    // this is the last row shown.
                    @Override
                    public void onClick(View v) {
                        getItem(picScanHolder.getLayoutPosition()).setModifing(false);
                        picScanHolder.llAnswer.setVisibility(View.VISIBLE);
                        picScanHolder.llInput.setVisibility(View.GONE);
                        picScanHolder.tvAnswer.setVisibility(View.VISIBLE);
                        picScanHolder.tvAnswer.setText("已跳过");
                        getItem(picScanHolder.getLayoutPosition()).setFinished(true);
                        //图识-跳过 数据清空
                        getItem(picScanHolder.getLayoutPosition()).setAnswer("");
                        getItem(picScanHolder.getLayoutPosition()).imgValue = "";
                        getItem(picScanHolder.getLayoutPosition()).setPics(new ArrayList<PicItemModel>());
                        getItem(picScanHolder.getLayoutPosition()).finished = true;
                        getItem(picScanHolder.getLayoutPosition()).hasPassed = true;

                        if (position == getItemCount() - 1) {
                            showNextQue(position);
                        }
                    }
                });
                //图识-跳过
                picScanHolder.llPass.setOnClickListener(new View.OnClickListener() {
                    // This handler is registered after the one above on the same view.
                    // setOnClickListener keeps only the latest listener, so this one, which also
                    // hides the skip control, is what runs on a skip tap.
                    @Override
                    public void onClick(View v) {
                        getItem(picScanHolder.getLayoutPosition()).setModifing(false);

                        picScanHolder.tvPass.setVisibility(View.GONE);
                        picScanHolder.ivPass.setVisibility(View.GONE);
                        picScanHolder.llAnswer.setVisibility(View.VISIBLE);
                        picScanHolder.llInput.setVisibility(View.GONE);
                        picScanHolder.tvAnswer.setVisibility(View.VISIBLE);
                        picScanHolder.tvAnswer.setText("已跳过");
                        getItem(picScanHolder.getLayoutPosition()).setFinished(true);
                        //图识-跳过 数据清空
                        getItem(picScanHolder.getLayoutPosition()).setAnswer("");
                        getItem(picScanHolder.getLayoutPosition()).imgValue = "";
                        getItem(picScanHolder.getLayoutPosition()).setPics(new ArrayList<PicItemModel>());
                        getItem(picScanHolder.getLayoutPosition()).finished = true;
                        getItem(picScanHolder.getLayoutPosition()).hasPassed = true;

                        if (position == getItemCount() - 1) {
                            showNextQue(position);
                        }
                    }
                });
                //图识-确定
                picScanHolder.btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Needs an answer set by ocrImageBack. Without one, a toast asks for a
                        // scan or a skip, and the row stays open.
                        if (TextUtils.isEmpty(getItem(picScanHolder.getLayoutPosition()).getAnswer())) {
                            getItem(picScanHolder.getLayoutPosition()).setFinished(false);
                            ToastUtil.show(DDApplication.mContext, "请上传图片识别或跳过");
                            return;
                        }

                        getItem(picScanHolder.getLayoutPosition()).setModifing(false);
                        getItem(picScanHolder.getLayoutPosition()).setFinished(true);
                        getItem(picScanHolder.getLayoutPosition()).hasPassed = false;
                        picScanHolder.llAnswer.setVisibility(View.VISIBLE);
                        picScanHolder.llInput.setVisibility(View.GONE);
                        picScanHolder.tvPass.setVisibility(View.GONE);
                        picScanHolder.ivPass.setVisibility(View.GONE);

                        if (position == getItemCount() - 1) {
                            showNextQue(position);
                        }
                    }
                });
            }
            break;
            // Handles any type code not listed above the same way as a fill-in, except that it
            // does not check the hide flag. onCreateViewHolder gives such codes a FillInHolder, so
            // the cast holds.
            default: {
                final FormItemQueModel model = getItem(position);
                final FillInHolder fillInHolder = (FillInHolder) holder;
                ImageHandler.displayCircleImage(fillInHolder.ivUser, NAccountManager.getUserAvatarUrl(), R.drawable.ic_user_default);

                if (TextUtils.isEmpty(model.suffix)) {
                    fillInHolder.tvQuestion.setText(model.getQuestion());
                } else {
                    fillInHolder.tvQuestion.setText(model.getQuestion() + "________  " + model.suffix);
                }
                if (TextUtils.isEmpty(model.getSubTitle())) {
                    fillInHolder.tvSubTitle.setVisibility(View.GONE);
                } else {
                    fillInHolder.tvSubTitle.setVisibility(View.VISIBLE);
                    fillInHolder.tvSubTitle.setText(model.getSubTitle());
                }

                //number=1,数字输入；否则字符串输入
                if (model.number == 1) {
                    fillInHolder.etAnswer.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    fillInHolder.etAnswer.setInputType(InputType.TYPE_CLASS_TEXT);
                    fillInHolder.etAnswer.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);//多行
                    fillInHolder.etAnswer.setGravity(Gravity.TOP);
                    fillInHolder.etAnswer.setSingleLine(false);
                    fillInHolder.etAnswer.setHorizontallyScrolling(false);
                }

                //跳过
                if (model.passed == 1 && !model.finished) {
                    fillInHolder.tvPass.setVisibility(View.VISIBLE);
                    fillInHolder.ivPass.setVisibility(View.VISIBLE);
                } else {
                    fillInHolder.tvPass.setVisibility(View.GONE);
                    fillInHolder.ivPass.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(model.getAnswer())) {
                    if (!model.finished) {
                        fillInHolder.llAnswer.setVisibility(View.GONE);
                        fillInHolder.llInput.setVisibility(View.VISIBLE);
                        fillInHolder.etAnswer.setText(model.getAnswer());
                        fillInHolder.etAnswer.setSelection(model.getAnswer().length());
                        fillInHolder.btnConfirm.setVisibility(View.VISIBLE);
                    } else {
                        fillInHolder.llInput.setVisibility(View.GONE);
                        fillInHolder.llAnswer.setVisibility(View.VISIBLE);
                        fillInHolder.etAnswer.setText(model.getAnswer());
                        fillInHolder.tvAnswer.setText(model.getAnswer());

                        // Same rule as the fill-in branch: the rewrite row is hidden for the
                        // check-result row and for riskGrade, and field must be non-null.
                        if (model.checkResult == 1 || model.field.equals("riskGrade")) {
                            fillInHolder.llRewrite.setVisibility(View.GONE);
                        } else {
                            fillInHolder.llRewrite.setVisibility(View.VISIBLE);
                        }

                        model.setFinished(true);
                        if (position == getItemCount() - 1 && listener != null) {
                            listener.addNextQuestion(position);
                        }
                    }
                } else {
                    if (model.hasPassed) {
                        fillInHolder.llInput.setVisibility(View.GONE);
                        fillInHolder.llAnswer.setVisibility(View.VISIBLE);
                        fillInHolder.etAnswer.setText(model.getAnswer());
                        if (model.check != 0) {
                            fillInHolder.tvAnswer.setText("无");
                        } else {
                            fillInHolder.tvAnswer.setText("已跳过");
                        }
                        fillInHolder.llRewrite.setVisibility(View.VISIBLE);
                        model.setFinished(true);
                    } else {
                        fillInHolder.llAnswer.setVisibility(View.GONE);
                        fillInHolder.llInput.setVisibility(View.VISIBLE);
                        fillInHolder.etAnswer.setText("");
                        fillInHolder.etAnswer.setSelection(0);
                        fillInHolder.btnConfirm.setVisibility(View.VISIBLE);
                    }
                }


                fillInHolder.etAnswer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            etFocusPos = position;
                        }
                    }
                });
                //填写-确定
                fillInHolder.btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(View v) {
                        if (fillInHolder.etAnswer.getText().toString().isEmpty()) {
                            ToastUtil.show(DDApplication.mContext, "填写内容不能为空");
                            return;
                        }
                        if (CheckUtils.isWhiteSpace(fillInHolder.etAnswer.getText().toString())) {
                            ToastUtil.show(DDApplication.mContext, "填写内容不能为空格或换行！");
                            return;
                        }

                        if (model.number == 1) {
                            if (!CheckUtils.isNumber(fillInHolder.etAnswer.getText().toString())) {
                                ToastUtil.show(DDApplication.mContext, "请输入数字");
                                return;
                            }
                        } else {
                            if (model.length != 0 && fillInHolder.etAnswer.getText().toString().length() > model.length) {
                                ToastUtil.show(DDApplication.mContext, DDApplication.mContext.getResources().getString(R.string.form_answer_max_length, model.length));
                                return;
                            }
                        }
                        //riskGrade12 只能填写0~15的分数
                        if((model.field.equals("riskGrade12"))){
                            int score=Utils.stringToInt(fillInHolder.etAnswer.getText().toString());
                            if(score>15 || score<0){
                                ToastUtil.show(DDApplication.mContext, "请输入0~15的分数");
                                return;
                            }
                        }
                        model.setModifing(false);
                        model.setFinished(true);
                        model.hasPassed = false;
                        fillInHolder.tvPass.setVisibility(View.GONE);
                        fillInHolder.ivPass.setVisibility(View.GONE);
                        fillInHolder.llAnswer.setVisibility(View.VISIBLE);
                        fillInHolder.llInput.setVisibility(View.GONE);
                        fillInHolder.tvAnswer.setText(fillInHolder.etAnswer.getText().toString());
                        model.setAnswer(fillInHolder.etAnswer.getText().toString());
                        model.setTempValue(fillInHolder.etAnswer.getText().toString());
                        // Keeps the check answer in models in step with the row, for
                        // joinNoPassNums, while the two lists line up at this index.
                        if (model.check != 0) {
                            models.get(position).setAnswer(fillInHolder.etAnswer.getText().toString());
                        }

                        if (position != getItemCount() - 1) {
                            if (listener != null) {
                                listener.hideSoft();
                            }
                        }

                        if (position == getItemCount() - 1) {
                            showNextQue(position);
                        }

                        if (model.cacl == 1 && scoreShowed && listener != null) {
                            //到了需要计算的数值，并且计算结果已展示
                            listener.requestScoreResult(scoreResultPosition);
                        }

                        if (model.check != 0 && checkResultShowed) {
                            //到了需要check的数值，并且check结果已展示
                            joinNoPassNums(checkResultPosition);
                        }
                    }
                });
                //填写-重答
                fillInHolder.tvReAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fillInHolder.llInput.setVisibility(View.VISIBLE);
                        fillInHolder.etAnswer.setText(model.getAnswer());
                        if (!TextUtils.isEmpty(model.getAnswer())) {
                            fillInHolder.etAnswer.setSelection(model.getAnswer().length());
                        }
                        fillInHolder.llAnswer.setVisibility(View.GONE);
                        if (model.passed == 1) {
                            fillInHolder.tvPass.setVisibility(View.VISIBLE);
                            fillInHolder.ivPass.setVisibility(View.VISIBLE);
                        } else {
                            fillInHolder.tvPass.setVisibility(View.GONE);
                            fillInHolder.ivPass.setVisibility(View.GONE);
                        }
                        model.hasPassed = false;
                        model.setFinished(false);
                        model.setModifing(true);
                    }
                });
                //填写-跳过
                fillInHolder.llPass.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(View v) {
                        // Skipping here follows the fill-in branch. The answer is emptied,
                        // hasPassed is set, the next question is appended when this is the last
                        // row, and the row is rebound.
                        model.setModifing(false);
                        model.setFinished(true);

                        if (position != getItemCount() - 1) {
                            if (listener != null) {
                                listener.hideSoft();
                            }
                        }
                        fillInHolder.llAnswer.setVisibility(View.VISIBLE);
                        fillInHolder.llInput.setVisibility(View.GONE);
                        if (model.check != 0) {//需要check的题目跳过后显示[无]
                            fillInHolder.tvAnswer.setText("无");
                        } else {
                            fillInHolder.tvAnswer.setText("已跳过");
                        }

                        model.setAnswer("");
                        model.setTempValue("");

                        if (model.check != 0) {
                            models.get(position).setAnswer("");
                        }

                        model.hasPassed = true;

                        fillInHolder.tvPass.setVisibility(View.GONE);
                        fillInHolder.ivPass.setVisibility(View.GONE);

                        if (position == getItemCount() - 1) {
                            showNextQue(position);
                        }
                        if (model.cacl == 1 && scoreShowed && listener != null) {
                            //到了需要计算的数值，并且计算结果已展示
                            listener.requestScoreResult(scoreResultPosition);
                        }
                        if (model.check != 0 && checkResultShowed) {
                            //到了需要check的数值，并且check结果已展示
                            joinNoPassNums(checkResultPosition);
                        }
                        notifyItemChanged(position);
                    }
                });
            }
            break;
        }
    }

    //多选题选项
    public void addMultiOptioins(final FormItemQueModel model, MultiSelectHolder multiSelectHolder) {
        // Holders are reused, so option rows left from an earlier bind are removed before new ones
        // are built. Otherwise the options would be drawn twice.
        if (multiSelectHolder.llOptions.getChildCount() > 0) {
            multiSelectHolder.llOptions.removeAllViews();
        }


        // Each tap flips both the item's checked flag and its checkbox. Nothing is saved to the
        // answer until the confirm button joins the checked items.
        LayoutInflater inflater = LayoutInflater.from(multiSelectHolder.llOptions.getContext());
        for (int i = 0; i < model.getItemCheckModels().size(); i++) {
            final FormItemQueModel.ItemCheckModel option = model.getItemCheckModels().get(i);
            View itemView = inflater.inflate(R.layout.write_form_item_checkbox_option_layout, multiSelectHolder.llOptions, false);
            final TextView tvValue = itemView.findViewById(R.id.tv_value);
            //最后一项不显示分割线
            if (i == model.getItemCheckModels().size() - 1) {
                itemView.findViewById(R.id.view_line).setVisibility(View.GONE);
            } else {
                itemView.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
            }
            tvValue.setText(option.name);

            final CheckBox cbCheckBox = itemView.findViewById(R.id.cb_checkbox);
            if (option.isChecked()) {
                cbCheckBox.setChecked(true);
            } else {
                cbCheckBox.setChecked(false);
            }

            // The label is set twice. getValue, set second, is what the row finally shows, while
            // the name is what confirm stores as tempValue.
            tvValue.setText(option.getValue());
            multiSelectHolder.llOptions.addView(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (option.isChecked()) {
                        option.setChecked(false);
                        cbCheckBox.setChecked(false);
                    } else {
                        option.setChecked(true);
                        cbCheckBox.setChecked(true);
                    }
                }
            });
        }
    }

    //单选题控制
    public void addSingleOptioins(final FormItemQueModel singleSelectModel, final SingleSelectHolder singleSelectHolder, final int position, final boolean isReSelect) {
        // Old option rows are cleared first, for the same reason as in addMultiOptioins.
        if (singleSelectHolder.llOptions.getChildCount() > 0) {
            singleSelectHolder.llOptions.removeAllViews();
        }

        LayoutInflater inflater = LayoutInflater.from(singleSelectHolder.llOptions.getContext());
        for (int i = 0; i < singleSelectModel.getItemCheckModels().size(); i++) {
            final FormItemQueModel.ItemCheckModel option = singleSelectModel.getItemCheckModels().get(i);
            View itemView = inflater.inflate(R.layout.write_form_item_radiobutton_option_layout, singleSelectHolder.llOptions, false);
            final TextView tvValue = itemView.findViewById(R.id.tv_value);
            //最后一项不显示分割线
            if (i == singleSelectModel.getItemCheckModels().size() - 1) {
                itemView.findViewById(R.id.view_line).setVisibility(View.GONE);
            } else {
                itemView.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
            }
            final RadioButton rbRadiobutton = itemView.findViewById(R.id.rb_radiobutton);
            if (option.checked) {
                rbRadiobutton.setChecked(true);
            } else {
                rbRadiobutton.setChecked(false);
            }
            tvValue.setText(option.getValue());
            singleSelectHolder.llOptions.addView(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                // A tap commits at once, with no confirm button. The chosen name is shown, that
                // option becomes the only checked one, its id goes into the answer and its name
                // into tempValue, and the row is marked finished and not skipped.
                @Override
                public void onClick(View v) {
                    singleSelectHolder.llOptionsWithLine.setVisibility(View.GONE);
                    singleSelectHolder.llAnswer.setVisibility(View.VISIBLE);
                    singleSelectHolder.tvAnswer.setText(option.getValue());

                    option.setChecked(true);
                    for (int j = 0; j < singleSelectModel.getItemCheckModels().size(); j++) {
                        FormItemQueModel.ItemCheckModel other = singleSelectModel.getItemCheckModels().get(j);
                        if (other.id != option.id) {
                            other.setChecked(false);
                        }
                    }
                    singleSelectModel.setAnswer(option.getId());
                    singleSelectModel.setTempValue(option.name);
                    // For check questions the chosen id also goes into models at this index, for
                    // joinNoPassNums, as long as the two lists line up there.
                    if (singleSelectModel.check != 0) {
                        models.get(position).setAnswer(option.getId());
                    }
                    singleSelectModel.setFinished(true);
                    singleSelectModel.setModifing(false);
                    singleSelectModel.hasPassed = false;

                    // hideQuestionSize > 0 means the next that many questions depend on this one,
                    // as tagged by dealModels. showAndHide1 then handles appending, and the option
                    // named 否 is the one that hides the dependents. Without dependents, answering
                    // the last shown row just appends the next question.
                    if (singleSelectModel.hideQuestionSize > 0) {
                        showAndHide1(singleSelectModel, "否".equals(option.name), isReSelect, position);
                    } else {
                        if (position == getItemCount() - 1) {
                            showNextQue(position);
                        }
                    }

                    // A changed single-select answer also refreshes the score and the check-result
                    // row once those are on screen.
                    if (singleSelectModel.cacl == 1 && scoreShowed && listener != null) {
                        //到了需要计算的数值，并且计算结果已展示
                        listener.requestScoreResult(scoreResultPosition);
                    }
                    if (singleSelectModel.check != 0 && checkResultShowed) {
                        //到了需要check的数值，并且check结果已展示
                        joinNoPassNums(checkResultPosition);
                    }
                }
            });
        }
    }

    public void refreshScoreResult(int scorePosition, String scoreResult, String dynamicPriceResult) {
        // Stores the host's score on the score row, indexed in currentModels, and writes the
        // dynamic price into models at the next index, marking both finished. models must have a
        // row after the score row, or get throws. notifyDataSetChanged redraws every row so the
        // score row switches to its answer view.
        getScoreSuccess = true;
        currentModels.get(scorePosition).value = scoreResult;
        currentModels.get(scorePosition).finished = true;
        int nextIdex = scorePosition + 1;
        if (currentModels.size() < nextIdex) {
            currentModels.get(nextIdex).value = dynamicPriceResult;
            currentModels.get(nextIdex).setFinished(true);
        }
        models.get(nextIdex).value = dynamicPriceResult;
        models.get(nextIdex).setFinished(true);

        notifyDataSetChanged();
    }

    public void getScoreFailed(int scorePosition) {
        // Clears the success flag and reopens the score row, so its button shows again for another
        // request.
        getScoreSuccess = false;
        currentModels.get(scorePosition).finished = false;
        notifyDataSetChanged();
    }

    /**
     * Splits on commas, and String.split drops trailing empty parts, so "a,b," gives [a, b]. The
     * list from Arrays.asList cannot grow or shrink, so callers that remove entries copy it first.
     * value must be non-null.
     */
    public List<String> stringToList(String value) {
        //对选择的图片进行拆分
        return Arrays.asList(value.split(","));
    }

    /**
     * Joins with a comma between entries and none after the last. For example, [u1, u2, u3] gives
     * "u1,u2,u3".
     */
    public String listToString(List<String> picAnswerList) {
        StringBuilder answerPic = new StringBuilder();
        for (int i = 0; i < picAnswerList.size(); i++) {
            answerPic.append(picAnswerList.get(i));
            if (i != picAnswerList.size() - 1) {
                answerPic.append(",");
            }
        }
        return answerPic.toString();
    }

    /**
     * The split result is copied into an ArrayList because the Arrays.asList view does not support
     * remove. Entries equal to serverUrl are then dropped and the rest rejoined. For example,
     * ("u1,u2,u3", "u2") gives "u1,u3".
     */
    public String getdeletePicNewAnswer(String value, String serverUrl) {
        List<String> list = Arrays.asList(value.split(","));
        List<String> newList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            newList.add(list.get(i));
        }
        if (newList.size() > 0) {
            for (int i = 0; i < newList.size(); i++) {
                String url = newList.get(i);
                if (url.equals(serverUrl)) {
                    newList.remove(url);
                }
            }
        }
        // An empty list gives an empty string, so callers can test the result with
        // TextUtils.isEmpty.
        if (newList.size() == 0) {
            return "";
        }
        return listToString(newList);
    }

    //上传图片
    public void insertImage(final FormItemQueModel model, final PickImgHolder pickImgHolder, final UploadImageAdapter uploadImageAdapter, int position) {
        // The number of pictures already held sets how many more the picker may return. With 6
        // held, a toast is shown and the gallery is not opened; with 2 held, the picker is asked
        // for at most 4.
        int len = 0;//已经包含了多少个图片
        if (model.getPics() != null && model.getPics().size() > 0) {
            len = model.getPics().size();
            if (len == IMAGE_MAX_COUNT) {
                ToastUtil.show(DDApplication.mContext, DDApplication.mContext.getString(R.string.max_pic_size_six));
                return;
            }
        }

        // The gallery picker uploads the chosen images and returns each one with its local path
        // and server URL.
        appUploadService.selectUploadImageFromGallery((Activity) context, IMAGE_MAX_COUNT - len, new PickPictureListener<ImageUploadModel>() {
            @Override
            public void onPickBack(ArrayList<ImageUploadModel> pickList) {
                ArrayList<PicItemModel> allPics = new ArrayList<>();//所有选中的图片
                ArrayList<PicItemModel> displayPics = new ArrayList<>();

                StringBuilder answerPic = new StringBuilder();
                // A comma is added after the existing URLs only when there is an old answer and
                // new picks to follow. This keeps "u1,u2" + [u3] as "u1,u2,u3" without a doubled
                // or trailing comma.
                if (model.getAnswer() != null && !TextUtils.isEmpty(model.getAnswer())) {
                    answerPic.append(model.getAnswer());
                    if (pickList.size() > 0) {
                        answerPic.append(",");
                    }
                }
                pickImgHolder.rvTempPics.setVisibility(View.VISIBLE);

                // New picks are added after the pictures already held, and their URLs after the
                // old answer in the same order. Preview indexes rely on pics and the URL string
                // matching position for position.
                if (model != null && model.getPics() != null && model.getPics().size() > 0) {
                    allPics.addAll(model.getPics());
                    displayPics.addAll(model.getPics());
                }
                for (int i = 0; i < pickList.size(); i++) {
                    PicItemModel picItemModel = new PicItemModel();
                    // Mark 0 is set on real pictures, while mark 1 is set only on the blank
                    // trailing entry that the grid treats as the add tile.
                    picItemModel.setMark(0);
                    picItemModel.setPath(pickList.get(i).getLocalPath());
                    picItemModel.setServerUrl(pickList.get(i).getUrl());
                    allPics.add(picItemModel);
                    displayPics.add(picItemModel);
                    answerPic.append(pickList.get(i).getUrl());
                    if (i != pickList.size() - 1) {
                        answerPic.append(",");
                    }
                }
                model.setPics(allPics);
                // For example, 2 held plus 3 picked gives 5 pictures, so a sixth add tile is
                // appended to the display list but not to pics. With 6 pictures there is no add
                // tile.
                if (allPics.size() < IMAGE_MAX_COUNT) {
                    PicItemModel picItemModel = new PicItemModel();
                    picItemModel.setMark(1);
                    picItemModel.setPath("");
                    picItemModel.setServerUrl("");
                    displayPics.add(picItemModel);
                }
                // Once any picture is held, the large pick button gives way to the grid, whose add
                // tile handles further picks.
                if (allPics.size() > 0) {
                    pickImgHolder.llPickImgs.setVisibility(View.GONE);
                }
                uploadImageAdapter.setData(displayPics);
                uploadImageAdapter.notifyDataSetChanged();
                //图片的路径
                model.setAnswer(answerPic.toString());
                // The rebind goes through resetPicItem. With a non-empty answer and the row not
                // yet confirmed, it draws the editor and the temp grid from pics.
                notifyItemChanged(pickImgHolder.getLayoutPosition());
            }

            @Override
            public void onFail(String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.show(DDApplication.mContext, msg);
                }
            }
        });
    }

    //包含填空和图片两种功能
    public void fillInWithPicInsertImage(final FormItemQueModel model, final FillInWithPicHolder pickImgHolder, final UploadImageAdapter uploadImageAdapter, int position) {
        // Same limit and flow as insertImage, but the URLs are kept in imgValue, leaving the
        // answer free for the typed text.
        int len = 0;//已经包含了多少个图片
        if (model.getPics() != null && model.getPics().size() > 0) {
            len = model.getPics().size();
            if (len == IMAGE_MAX_COUNT) {
                ToastUtil.show(DDApplication.mContext, DDApplication.mContext.getString(R.string.max_pic_size_six));
                return;
            }
        }

        //选择图片
        appUploadService.selectUploadImageFromGallery((Activity) context, IMAGE_MAX_COUNT - len, new PickPictureListener<ImageUploadModel>() {
            @Override
            public void onPickBack(ArrayList<ImageUploadModel> pickList) {
                ArrayList<PicItemModel> allPics = new ArrayList<>();//所有选中的图片
                ArrayList<PicItemModel> displayPics = new ArrayList<>();//显示的内容

                StringBuilder answerPic = new StringBuilder();
                if (model.imgValue != null && !TextUtils.isEmpty(model.imgValue)) {
                    answerPic.append(model.imgValue);
                    if (pickList.size() > 0) {
                        answerPic.append(",");
                    }
                }
                pickImgHolder.rvTempPics.setVisibility(View.VISIBLE);

                if (model != null && model.getPics() != null && model.getPics().size() > 0) {
                    allPics.addAll(model.getPics());
                    displayPics.addAll(model.getPics());
                }
                for (int i = 0; i < pickList.size(); i++) {
                    PicItemModel picItemModel = new PicItemModel();
                    picItemModel.setMark(0);
                    picItemModel.setPath(pickList.get(i).getLocalPath());
                    picItemModel.setServerUrl(pickList.get(i).getUrl());
                    allPics.add(picItemModel);
                    displayPics.add(picItemModel);
                    answerPic.append(pickList.get(i).getUrl());
                    if (i != pickList.size() - 1) {
                        answerPic.append(",");
                    }
                }
                model.setPics(allPics);
                if (allPics.size() < IMAGE_MAX_COUNT) {
                    PicItemModel picItemModel = new PicItemModel();
                    picItemModel.setMark(1);
                    picItemModel.setPath("");
                    picItemModel.setServerUrl("");
                    displayPics.add(picItemModel);
                }
                if (allPics.size() > 0) {
                    pickImgHolder.llPickImgs.setVisibility(View.GONE);
                }
                uploadImageAdapter.setData(displayPics);
                uploadImageAdapter.notifyDataSetChanged();
                model.imgValue = answerPic.toString();
                // Saves the text typed so far before the rebind, because resetFillInWithPicItem
                // refills the editor from the answer and the typed text would otherwise be lost.
                model.setAnswer(pickImgHolder.etAnswer.getText().toString());
                notifyItemChanged(pickImgHolder.getLayoutPosition());
            }

            @Override
            public void onFail(String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.show(DDApplication.mContext, msg);
                }
            }
        });

    }

    private ArrayList<PicItemModel> regetPics(ArrayList<String> urlList, ArrayList<PicItemModel> allPics) {
        // Keeps only pictures whose server URL is in urlList. The list is changed in place and i
        // steps back after each removal so the item that slides into its slot is still checked.
        // For example, URLs [u1, u2, u3] with urlList [u1, u3] gives [u1, u3]. Each server URL
        // must be non-null.
        boolean flag;
        for (int i = 0; i < allPics.size(); i++) {
            flag = false;
            for (int j = 0; j < urlList.size(); j++) {
                if (allPics.get(i).getServerUrl().equals(urlList.get(j))) {//该对象包含数据
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                allPics.remove(i);
                i--;
            }
        }
        return allPics;
    }

    private String regetAnswer(ArrayList<String> urlList, String oldAnswer) {
        //对选择的图片进行拆分
        List<String> picAnswerList = Arrays.asList(oldAnswer.split(","));
        List<String> newAnswerList = new ArrayList<>();
        for (int i = 0; i < picAnswerList.size(); i++) {
            newAnswerList.add(picAnswerList.get(i));
        }
        boolean flag;//标志位
        for (int i = 0; i < newAnswerList.size(); i++) {
            flag = false;
            for (int j = 0; j < urlList.size(); j++) {
                if (newAnswerList.get(i).equals(urlList.get(j))) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                //删除该值
                newAnswerList.remove(i);
                i--;
            }
        }
        return listToString(newAnswerList);
    }

    public void ocrImageBack(String value, String answer, int position) {
        // The host calls this after a scan. The recognised value and the answer are stored on the
        // row at this currentModels position, which is marked finished, not being edited and not
        // skipped. If the row is the last one shown, the next question is appended.
        currentModels.get(position).value = value;
        currentModels.get(position).setAnswer(answer);
        currentModels.get(position).setFinished(true);
        currentModels.get(position).setModifing(false);
        currentModels.get(position).hasPassed = false;
        notifyItemChanged(position);

        if (position == getItemCount() - 1) {
            showNextQue(position);
        }
    }

    public void previewImageBack(ArrayList<String> urlList, int position) {
        // The host calls this after the preview screen, passing the URLs that remain. Picture-only
        // rows filter the answer and pics, text-with-picture rows filter imgValue and pics, and an
        // empty or null list clears them. Other row types are only rebound.
        if (currentModels.get(position).type == FormItemQueModel.QUE_TYPE_PIC_IMG) {
            if (urlList != null && urlList.size() != 0) {
                //有图片
                String oldAnswer = currentModels.get(position).getAnswer();
                ArrayList<PicItemModel> allPics = currentModels.get(position).getPics();
                currentModels.get(position).setAnswer(regetAnswer(urlList, oldAnswer));//截取字符串
                currentModels.get(position).setPics(regetPics(urlList, allPics));//截取数组
            } else {
                //没图了
                currentModels.get(position).getPics().clear();
                currentModels.get(position).setAnswer("");
            }
        } else if (currentModels.get(position).type == FormItemQueModel.QUE_TYPE_FILL_IN_WITH_PIC) {
            if (urlList != null && urlList.size() != 0) {
                //有图片
                String imgValue = currentModels.get(position).imgValue;
                ArrayList<PicItemModel> allPics = currentModels.get(position).getPics();
                currentModels.get(position).imgValue = regetAnswer(urlList, imgValue);//截取字符串
                currentModels.get(position).setPics(regetPics(urlList, allPics));//截取数组
            } else {
                //没图了
                currentModels.get(position).getPics().clear();
                currentModels.get(position).imgValue = "";
            }
        }
        notifyItemChanged(position);
    }

    /**
     * 设置PicItem的item
     *
     * @param uploadImageAdapter //上传界面的适配器
     * @param confirmedPicsAdapter //完成后显示界面的适配器
     */
    public void resetPicItem(FormItemQueModel model, PickImgHolder pickImgHolder, UploadImageAdapter uploadImageAdapter, WriteFormPicsAnswerAdapter confirmedPicsAdapter, int position) {
        // The row is drawn from the answer. A non-empty answer that is not confirmed shows the
        // editor with the temp grid. A confirmed one shows the confirmed grid. An empty answer
        // shows either the skipped label or the pick button.
        if (!TextUtils.isEmpty(model.getAnswer())) {
            if (!model.finished) {
                try {
                    ArrayList<PicItemModel> allPics = new ArrayList<>();//所有选中的图片
                    ArrayList<PicItemModel> displayPics = new ArrayList<>();//临时图片
                    // value holds preset URLs. They are used only when the model has no
                    // PicItemModels yet, such as a prefilled answer, in which case each URL is
                    // turned into a picture whose path and server URL are both that URL. If
                    // pictures already exist, those are used and value is ignored.
                    List<String> urlList = stringToList(model.value);
                    if (model.getPics() != null && model.getPics().size() != 0) {
                        //说明是之前选过图片的情况
                        ArrayList<PicItemModel> pics = model.getPics();
                        allPics.addAll(pics);
                        displayPics.addAll(pics);
                    } else {
                        //根据已有的url生成PicItemModel并加入进去
                        for (int i = 0; i < urlList.size(); i++) {
                            PicItemModel picItemModel = new PicItemModel();
                            picItemModel.setMark(0);
                            picItemModel.setPath(urlList.get(i));
                            picItemModel.setServerUrl(urlList.get(i));
                            allPics.add(picItemModel);
                            displayPics.add(picItemModel);
                        }
                        model.setPics(allPics);
                    }
                    // The add tile is appended only while fewer than six pictures are held, as in
                    // insertImage.
                    if (allPics.size() < IMAGE_MAX_COUNT) {
                        PicItemModel picItemModel = new PicItemModel();
                        picItemModel.setMark(1);
                        picItemModel.setPath("");
                        picItemModel.setServerUrl("");
                        displayPics.add(picItemModel);
                    }

                    pickImgHolder.llAnswer.setVisibility(View.GONE);
                    pickImgHolder.llInput.setVisibility(View.VISIBLE);
                    pickImgHolder.llPickImgs.setVisibility(View.GONE);
                    pickImgHolder.rvTempPics.setVisibility(View.VISIBLE);
                    pickImgHolder.btnConfirm.setVisibility(View.VISIBLE);
                    uploadImageAdapter.setData(displayPics);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                pickImgHolder.llInput.setVisibility(View.GONE);
                pickImgHolder.llAnswer.setVisibility(View.VISIBLE);
                pickImgHolder.tvAnswer.setVisibility(View.GONE);
                confirmedPicsAdapter.setData(model.pics);
                // A confirmed last row asks the host to continue, the same as the fill-in branch.
                if (position == getItemCount() - 1 && listener != null) {
                    listener.addNextQuestion(position);
                }
                model.setFinished(true);
            }
        } else {
            // With no answer, the row shows the skipped label when it was skipped, or the large
            // pick button with the grid hidden when nothing has been picked yet.
            if (model.hasPassed) {
                pickImgHolder.llInput.setVisibility(View.GONE);
                pickImgHolder.llAnswer.setVisibility(View.VISIBLE);
                pickImgHolder.tvAnswer.setVisibility(View.VISIBLE);
                pickImgHolder.tvAnswer.setText("已跳过");
                pickImgHolder.rvTempPics.setVisibility(View.GONE);
            } else {
                pickImgHolder.llAnswer.setVisibility(View.GONE);
                pickImgHolder.llInput.setVisibility(View.VISIBLE);
                pickImgHolder.llPickImgs.setVisibility(View.VISIBLE);
                pickImgHolder.rvTempPics.setVisibility(View.GONE);
                pickImgHolder.btnConfirm.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置fillInWithPicModel的item
     */
    public void resetFillInWithPicItem(FormItemQueModel model, final FillInWithPicHolder pickImgHolder, UploadImageAdapter uploadImageAdapter, WriteFormPicsAnswerAdapter confirmedPicsAdapter, final int position) {
        // Records the focused position for the shared text watcher, like the fill-in branch.
        pickImgHolder.etAnswer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etFocusPos = position;
                }
            }
        });

        // A confirmed row shows the skipped label, or the text when there is any and the confirmed
        // grid when imgValue holds URLs. The rest of this method restores the editor.
        if (model.finished) {
            pickImgHolder.llInput.setVisibility(View.GONE);
            pickImgHolder.llAnswer.setVisibility(View.VISIBLE);
            pickImgHolder.etAnswer.setText(model.getAnswer());
            if (model.hasPassed) {
                pickImgHolder.tvAnswer.setVisibility(View.VISIBLE);
                pickImgHolder.tvAnswer.setText("已跳过");
                pickImgHolder.rvConfirmedPics.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(model.getAnswer())) {
                    pickImgHolder.tvAnswer.setVisibility(View.GONE);

                } else {
                    pickImgHolder.tvAnswer.setVisibility(View.VISIBLE);
                    pickImgHolder.tvAnswer.setText(model.getAnswer());
                }

                if (TextUtils.isEmpty(model.imgValue)) {
                    pickImgHolder.rvConfirmedPics.setVisibility(View.GONE);
                } else {
                    pickImgHolder.rvConfirmedPics.setVisibility(View.VISIBLE);
                    confirmedPicsAdapter.setData(model.pics);
                }
            }

            if (position == getItemCount() - 1 && listener != null) {
                listener.addNextQuestion(position);
            }
        } else {
            pickImgHolder.llAnswer.setVisibility(View.GONE);
            pickImgHolder.llInput.setVisibility(View.VISIBLE);
            pickImgHolder.etAnswer.setText(model.getAnswer());
            // The answer must be non-null here, because its length sets the cursor.
            pickImgHolder.etAnswer.setSelection(model.getAnswer().length());
            pickImgHolder.btnConfirm.setVisibility(View.VISIBLE);

            // With no URLs, the pick button is shown. Otherwise the temp grid is rebuilt from
            // pics, or from imgValue when pics is empty, following the same steps as resetPicItem.
            if (TextUtils.isEmpty(model.imgValue)) {
                pickImgHolder.llPickImgs.setVisibility(View.VISIBLE);
                pickImgHolder.rvTempPics.setVisibility(View.GONE);
            } else {
                try {
                    ArrayList<PicItemModel> allPics = new ArrayList<>();//所有选中的图片
                    ArrayList<PicItemModel> displayPics = new ArrayList<>();//临时图片

                    List<String> urlList = stringToList(model.imgValue);
                    if (model.getPics() != null && model.getPics().size() != 0) {
                        //说明是之前选过图片的情况
                        ArrayList<PicItemModel> pics = model.getPics();
                        allPics.addAll(pics);
                        displayPics.addAll(pics);
                    } else {
                        //根据已有的url生成PicItemModel并加入进去
                        for (int i = 0; i < urlList.size(); i++) {
                            PicItemModel picItemModel = new PicItemModel();
                            picItemModel.setMark(0);
                            picItemModel.setPath(urlList.get(i));
                            picItemModel.setServerUrl(urlList.get(i));
                            allPics.add(picItemModel);
                            displayPics.add(picItemModel);
                        }
                        model.setPics(allPics);
                    }
                    if (allPics.size() < IMAGE_MAX_COUNT) {
                        PicItemModel picItemModel = new PicItemModel();
                        picItemModel.setMark(1);
                        picItemModel.setPath("");
                        picItemModel.setServerUrl("");
                        displayPics.add(picItemModel);
                    }

                    pickImgHolder.llPickImgs.setVisibility(View.GONE);
                    pickImgHolder.rvTempPics.setVisibility(View.VISIBLE);
                    uploadImageAdapter.setData(displayPics);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof FillInHolder) {
            FillInHolder fillInHolder = (FillInHolder) holder;
            fillInHolder.etAnswer.removeTextChangedListener(textWatcher);
            fillInHolder.etAnswer.clearFocus();
        } else if (holder instanceof FillInWithPicHolder) {

            FillInWithPicHolder fillInHolder = (FillInWithPicHolder) holder;
            fillInHolder.etAnswer.removeTextChangedListener(textWatcher);
            fillInHolder.etAnswer.clearFocus();
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof FillInHolder) {
            FillInHolder fillInHolder = (FillInHolder) holder;
            fillInHolder.etAnswer.addTextChangedListener(textWatcher);
            fillInHolder.etAnswer.setFilters(new InputFilter[]{new EmojiFilter()});

            // etFocusPos is set to the new question's index before addNextModel notifies the
            // insert. So when a freshly appended fill-in is attached, it takes focus with the
            // cursor at the end and the host is asked to show the keyboard.
            if (etFocusPos == holder.getAdapterPosition()) {
                fillInHolder.etAnswer.requestFocus();
                fillInHolder.etAnswer.setSelection(fillInHolder.etAnswer.getText().length());
                fillInHolder.etAnswer.setFocusable(true);//获取焦点 光标出现
                fillInHolder.etAnswer.setFocusableInTouchMode(true);
                if (listener != null) {
                    listener.showSoft();
                }
            }
        } else if (holder instanceof FillInWithPicHolder) {
            FillInWithPicHolder fillInHolder = (FillInWithPicHolder) holder;
            fillInHolder.etAnswer.addTextChangedListener(textWatcher);
            fillInHolder.etAnswer.setFilters(new InputFilter[]{new EmojiFilter()});

            if (etFocusPos == holder.getAdapterPosition()) {
                fillInHolder.etAnswer.requestFocus();
                fillInHolder.etAnswer.setSelection(fillInHolder.etAnswer.getText().length());
                fillInHolder.etAnswer.setFocusable(true);//获取焦点 光标出现
                fillInHolder.etAnswer.setFocusableInTouchMode(true);

                if (listener != null) {
                    listener.showSoft();
                }
            }
        }
    }

    /**
     * Fill-in row views. setVisibility collapses the row for hidden dependent questions.
     */
    private static class FillInHolder extends RecyclerView.ViewHolder {

        private View view;
        EditText etAnswer;
        TextView tvAnswer;
        Button btnConfirm;
        LinearLayout llInput;
        LinearLayout llAnswer;
        LinearLayout llReason;
        TextView tvReAnswer;
        TextView tvQuestion;
        TextView tvSubTitle;

        TextView tvPass;
        ImageView ivPass;
        LinearLayout llPass;
        View viewLine;

        LinearLayout rlUnitAnswer;
        ImageView ivUser;

        LinearLayout llRewrite;

        public FillInHolder(View view) {
            super(view);
            this.view = view;
            etAnswer = (EditText) this.view.findViewById(R.id.et_answer);
            tvAnswer = (TextView) this.view.findViewById(R.id.tv_answer);
            btnConfirm = (Button) this.view.findViewById(R.id.btn_confirm);
            llInput = (LinearLayout) this.view.findViewById(R.id.ll_input);
            llAnswer = (LinearLayout) this.view.findViewById(R.id.ll_answer);
            llReason = (LinearLayout) this.view.findViewById(R.id.ll_reason);
            tvReAnswer = (TextView) this.view.findViewById(R.id.tv_reanswer);
            tvQuestion = (TextView) this.view.findViewById(R.id.tv_question);
            tvSubTitle = (TextView) this.view.findViewById(R.id.tv_subtitle);
            tvPass = (TextView) this.view.findViewById(R.id.tv_pass);
            ivPass = (ImageView) this.view.findViewById(R.id.iv_pass);
            llPass = (LinearLayout) this.view.findViewById(R.id.ll_pass);
            viewLine = this.view.findViewById(R.id.view_line2);
            rlUnitAnswer = (LinearLayout) this.view.findViewById(R.id.rl_unit_answer);
            ivUser = this.view.findViewById(R.id.iv_user);

            llRewrite = this.view.findViewById(R.id.ll_rewrite);

        }

        /**
         * 设置是否隐藏item，item高度变为0
         */
        public void setVisibility(boolean isVisible) {
            // GONE alone would still leave the RecyclerView row's layout params, so width and
            // height are set to zero as well. The visible branch restores WRAP_CONTENT and
            // MATCH_PARENT, because this holder may be reused later for a row that is shown.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (isVisible) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                params.height = 0;
                params.width = 0;
            }
            itemView.setLayoutParams(params);
        }
    }

    /**
     * Score row views. llInput holds the request button, and rlAnswer shows the returned score.
     */
    private static class ScoreResultHolder extends RecyclerView.ViewHolder {

        View view;
        TextView tvScoreResult;
        TextView tvQuestion;
        ImageView ivUser;
        Button btnConfirm;
        LinearLayout llInput;
        RelativeLayout rlAnswer;

        public ScoreResultHolder(View view) {
            super(view);
            this.view = view;
            tvScoreResult = (TextView) this.view.findViewById(R.id.tv_score_result);
            tvQuestion = (TextView) this.view.findViewById(R.id.tv_question);
            ivUser = (ImageView) this.view.findViewById(R.id.iv_user);
            btnConfirm = (Button) this.view.findViewById(R.id.btn_confirm);
            llInput = (LinearLayout) this.view.findViewById(R.id.ll_input);
            rlAnswer = (RelativeLayout) this.view.findViewById(R.id.rl_answer);
        }

    }

    /**
     * Text-with-picture row views. Both picture grids use two columns and measure to their
     * content, so the whole grid sits inside the list row.
     */
    private static class FillInWithPicHolder extends RecyclerView.ViewHolder {

        View view;
        EditText etAnswer;
        RecyclerView rvTempPics;

        LinearLayout llPickImgs;
        TextView tvAnswer;
        Button btnConfirm;
        LinearLayout llInput;
        LinearLayout llAnswer;
        LinearLayout llReason;
        TextView tvReAnswer;
        TextView tvQuestion;
        TextView tvSubTitle;
        RecyclerView rvConfirmedPics;
        OnRecyclerItemClickListener confirmedPicsListener;
        OnRecyclerItemClickListener tempPicsListener;

        TextView tvPass;
        ImageView ivPass;
        LinearLayout llPass;
        ImageView ivUser;

        public FillInWithPicHolder(View view) {
            super(view);
            this.view = view;
            etAnswer = (EditText) this.view.findViewById(R.id.et_answer);
            rvTempPics = (RecyclerView) this.view.findViewById(R.id.rv_temp_pics);  //临时显示选择的照片

            GridLayoutManager gridLayoutManager = new GridLayoutManager(view.getContext(), 2);
            gridLayoutManager.setAutoMeasureEnabled(true);
            rvTempPics.setLayoutManager(gridLayoutManager);

            llPickImgs = (LinearLayout) this.view.findViewById(R.id.ll_pick_imgs);

            tvAnswer = (TextView) this.view.findViewById(R.id.tv_answer);
            btnConfirm = (Button) this.view.findViewById(R.id.btn_confirm);
            llInput = (LinearLayout) this.view.findViewById(R.id.ll_input);
            llAnswer = (LinearLayout) this.view.findViewById(R.id.ll_answer);
            llReason = (LinearLayout) this.view.findViewById(R.id.ll_reason);
            tvReAnswer = (TextView) this.view.findViewById(R.id.tv_reanswer);
            tvQuestion = (TextView) this.view.findViewById(R.id.tv_question);
            tvSubTitle = (TextView) this.view.findViewById(R.id.tv_subtitle);
            rvConfirmedPics = (RecyclerView) this.view.findViewById(R.id.rv_answer);    //完成后显示最终结果用

            GridLayoutManager confirmedLayoutManager = new GridLayoutManager(view.getContext(), 2);
            confirmedLayoutManager.setAutoMeasureEnabled(true);
            rvConfirmedPics.setLayoutManager(confirmedLayoutManager);
            rvConfirmedPics.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Items at even adapter positions, which form the left column of the
                    // two-column grid, get a 6dp right margin as a gap between columns.
                    if (parent.getChildAdapterPosition(view) % 2 == 0) {
                        outRect.right = UnitConvertUtil.dip2px(view.getContext(), 6f);
                    } else {
                        outRect.right = UnitConvertUtil.dip2px(view.getContext(), 0);
                    }
                }
            });

            tvPass = (TextView) this.view.findViewById(R.id.tv_pass);
            ivPass = (ImageView) this.view.findViewById(R.id.iv_pass);
            llPass = (LinearLayout) this.view.findViewById(R.id.ll_pass);
            ivUser = (ImageView) this.view.findViewById(R.id.iv_user);
        }
    }

    /**
     * Scan row views. The pick area and the answer line are looked up under their own ids in the
     * scan layout.
     */
    private static class PicScanHolder extends RecyclerView.ViewHolder {
        View view;
        LinearLayout llPickImgs;
        TextView tvAnswer;
        Button btnConfirm;
        LinearLayout llInput;
        LinearLayout llAnswer;
        LinearLayout llReason;
        TextView tvReAnswer;
        TextView tvQuestion;
        TextView tvSubTitle;
        TextView tvPass;
        ImageView ivPass;
        LinearLayout llPass;
        ImageView ivUser;

        public PicScanHolder(View view) {
            super(view);
            this.view = view;
            llPickImgs = (LinearLayout) this.view.findViewById(R.id.ll_pick_imgs1);

            tvAnswer = (TextView) this.view.findViewById(R.id.tv_answer1);
            btnConfirm = (Button) this.view.findViewById(R.id.btn_confirm);
            llInput = (LinearLayout) this.view.findViewById(R.id.ll_input);
            llAnswer = (LinearLayout) this.view.findViewById(R.id.ll_answer);
            llReason = (LinearLayout) this.view.findViewById(R.id.ll_reason);
            tvReAnswer = (TextView) this.view.findViewById(R.id.tv_reanswer);
            tvQuestion = (TextView) this.view.findViewById(R.id.tv_question);
            tvSubTitle = (TextView) this.view.findViewById(R.id.tv_subtitle);
            tvPass = (TextView) this.view.findViewById(R.id.tv_pass);
            ivPass = (ImageView) this.view.findViewById(R.id.iv_pass);
            llPass = (LinearLayout) this.view.findViewById(R.id.ll_pass);
            ivUser = (ImageView) this.view.findViewById(R.id.iv_user);
        }
    }

    /**
     * Picture row views. They hold the temp grid shown while editing and the confirmed grid shown
     * after confirming, together with the touch listeners last attached to each grid so the next
     * bind can remove them.
     */
    private static class PickImgHolder extends RecyclerView.ViewHolder {
        View view;

        RecyclerView rvTempPics;

        LinearLayout llPickImgs;
        TextView tvAnswer;
        Button btnConfirm;
        LinearLayout llInput;
        LinearLayout llAnswer;
        LinearLayout llReason;
        TextView tvReAnswer;
        TextView tvQuestion;
        TextView tvSubTitle;
        RecyclerView rvConfirmedPics;
        OnRecyclerItemClickListener confirmedPicsListener;
        OnRecyclerItemClickListener tempPicsListener;

        TextView tvPass;
        ImageView ivPass;
        LinearLayout llPass;
        ImageView ivUser;

        public PickImgHolder(View view) {
            super(view);
            this.view = view;
            rvTempPics = (RecyclerView) this.view.findViewById(R.id.rv_temp_pics);  //临时显示选择的照片

            GridLayoutManager gridLayoutManager = new GridLayoutManager(view.getContext(), 2);
            gridLayoutManager.setAutoMeasureEnabled(true);
            rvTempPics.setLayoutManager(gridLayoutManager);

            llPickImgs = (LinearLayout) this.view.findViewById(R.id.ll_pick_imgs);

            tvAnswer = (TextView) this.view.findViewById(R.id.tv_answer);
            btnConfirm = (Button) this.view.findViewById(R.id.btn_confirm);
            llInput = (LinearLayout) this.view.findViewById(R.id.ll_input);
            llAnswer = (LinearLayout) this.view.findViewById(R.id.ll_answer);
            llReason = (LinearLayout) this.view.findViewById(R.id.ll_reason);
            tvReAnswer = (TextView) this.view.findViewById(R.id.tv_reanswer);
            tvQuestion = (TextView) this.view.findViewById(R.id.tv_question);
            tvSubTitle = (TextView) this.view.findViewById(R.id.tv_subtitle);
            rvConfirmedPics = (RecyclerView) this.view.findViewById(R.id.rv_answer);    //完成后显示最终结果用

            GridLayoutManager confirmedLayoutManager = new GridLayoutManager(view.getContext(), 2);
            confirmedLayoutManager.setAutoMeasureEnabled(true);
            rvConfirmedPics.setLayoutManager(confirmedLayoutManager);

            rvConfirmedPics.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Same two-column gap as the text-with-picture holder: 6dp to the right of
                    // left-column items.
                    if (parent.getChildAdapterPosition(view) % 2 == 0) {
                        outRect.right = UnitConvertUtil.dip2px(view.getContext(), 6f);
                    } else {
                        outRect.right = UnitConvertUtil.dip2px(view.getContext(), 0);
                    }
                }
            });

            tvPass = (TextView) this.view.findViewById(R.id.tv_pass);
            ivPass = (ImageView) this.view.findViewById(R.id.iv_pass);
            llPass = (LinearLayout) this.view.findViewById(R.id.ll_pass);
            ivUser = (ImageView) this.view.findViewById(R.id.iv_user);
        }
    }

    /**
     * Multi-select row views. The option rows are built into llOptions by addMultiOptioins, and
     * llOptionsWithLine shows or hides them as a block.
     */
    private static class MultiSelectHolder extends RecyclerView.ViewHolder {
        View view;
        TextView tvAnswer;
        LinearLayout llAnswer;
        LinearLayout llReason;
        TextView tvReAnswer;
        TextView tvQuestion;
        TextView tvSubTitle;
        LinearLayout llOptions;
        LinearLayout llOptionsWithLine;
        Button btnConfirm;

        TextView tvPass;
        ImageView ivPass;
        LinearLayout llPass;
        ImageView ivUser;

        public MultiSelectHolder(View view) {
            super(view);
            this.view = view;
            tvAnswer = (TextView) this.view.findViewById(R.id.tv_answer);
            llAnswer = (LinearLayout) this.view.findViewById(R.id.ll_answer);
            llReason = (LinearLayout) this.view.findViewById(R.id.ll_reason);
            tvReAnswer = (TextView) this.view.findViewById(R.id.tv_reanswer);
            tvQuestion = (TextView) this.view.findViewById(R.id.tv_question);
            tvSubTitle = (TextView) this.view.findViewById(R.id.tv_subtitle);
            llOptions = (LinearLayout) this.view.findViewById(R.id.ll_options);
            llOptionsWithLine = (LinearLayout) this.view.findViewById(R.id.ll_options_with_line);
            btnConfirm = (Button) this.view.findViewById(R.id.btn_confirm);
            tvPass = (TextView) this.view.findViewById(R.id.tv_pass);
            ivPass = (ImageView) this.view.findViewById(R.id.iv_pass);
            llPass = (LinearLayout) this.view.findViewById(R.id.ll_pass);
            ivUser = (ImageView) this.view.findViewById(R.id.iv_user);
        }
    }

    /**
     * Single-select row views. They also carry setVisibility, because single-selects can be hidden
     * dependents.
     */
    private static class SingleSelectHolder extends RecyclerView.ViewHolder {
        View view;
        TextView tvAnswer;
        LinearLayout llAnswer;
        LinearLayout llReason;
        TextView tvReAnswer;
        TextView tvQuestion;
        TextView tvSubTitle;
        LinearLayout llOptions;
        LinearLayout llOptionsWithLine;
        TextView tvPass;
        ImageView ivPass;
        LinearLayout llPass;
        ImageView ivUser;

        public SingleSelectHolder(View view) {
            super(view);
            this.view = view;
            tvAnswer = (TextView) this.view.findViewById(R.id.tv_answer);
            llAnswer = (LinearLayout) this.view.findViewById(R.id.ll_answer);
            llReason = (LinearLayout) this.view.findViewById(R.id.ll_reason);
            tvReAnswer = (TextView) this.view.findViewById(R.id.tv_reanswer);
            tvQuestion = (TextView) this.view.findViewById(R.id.tv_question);
            tvSubTitle = (TextView) this.view.findViewById(R.id.tv_subtitle);
            llOptions = (LinearLayout) this.view.findViewById(R.id.ll_options);
            llOptionsWithLine = (LinearLayout) this.view.findViewById(R.id.ll_options_with_line);

            tvPass = (TextView) this.view.findViewById(R.id.tv_pass);
            ivPass = (ImageView) this.view.findViewById(R.id.iv_pass);
            llPass = (LinearLayout) this.view.findViewById(R.id.ll_pass);
            ivUser = (ImageView) this.view.findViewById(R.id.iv_user);
        }

        /**
         * 设置是否隐藏item，item高度变为0
         */
        public void setVisibility(boolean isVisible) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (isVisible) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                params.height = 0;
                params.width = 0;
            }
            itemView.setLayoutParams(params);
        }
    }

    /**
     * Closing row views, holding just one text line.
     */
    private static class NoMoreDataHolder extends RecyclerView.ViewHolder {
        View view;
        TextView tvNoMoreData;

        public NoMoreDataHolder(View view) {
            super(view);
            this.view = view;
            tvNoMoreData = (TextView) this.view.findViewById(R.id.tv_no_more_data);
        }

    }

    /**
     * Should be set before rows are bound, because several handlers call the listener without
     * checking for null.
     */
    public void setAdapterListener(OnAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public int getItemCount() {
        return currentModels.size();
    }

    public FormItemQueModel getItem(int pos) {
        return currentModels.get(pos);
    }

    public List<FormItemQueModel> getCurrentModels() {
        return currentModels;
    }

    public void setModels(List<FormItemQueModel> list) {
        // Replaces the full question list but leaves currentModels and map as they were.
        // Dependency marks are computed only by addModels through dealModels.
        models.clear();
        if (list != null) {
            models.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void removeFooter() {
        // Removes the last shown row unless every question is already shown, then scrolls to the
        // new size. For example, with 5 of 8 shown, the row at index 4 is removed and the list
        // scrolls to 4.
        if (currentModels.size() == models.size()) {
            return;
        }
        if (currentModels != null) {
            currentModels.remove(currentModels.size() - 1);
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.scrollToLatest(currentModels.size());
        }
    }


    //数据处理
    public void showAndHide(FormItemQueModel model, boolean hide, boolean isReSelect, int position) {
        //判断时候已经添加过了
        boolean hasAdded = false;
        // A dependent counts as already shown when a row in currentModels has a mark equal to
        // model.field, meaning dealModels tagged it as controlled by this question.
        for (int i = 0; i < currentModels.size(); i++) {
            if (model.field.equals(currentModels.get(i).mark)) {
                hasAdded = true;
                break;
            }
        }
        Log.e("ghq1", "------ 加载前 显示条数：" + currentModels.size() + "/ ------全部数据：" + models.size() + "/ ------position=" + position + "------etFocusPos=" + etFocusPos + "------isReSelect = " + isReSelect + "------" + models.get(position).field);
        // When hiding, each dependent in models is flagged hide. If it is not already shown, it is
        // appended to currentModels and etFocusPos moves to its index. The method returns early
        // once every question is shown.
        if (hide) {
            Log.e("ghq", "------点了否 隐藏 加载下一个\n");
            for (int i = 0; i < models.size(); i++) {
                if (model.field.equals(models.get(i).mark)) {
                    models.get(i).hide = true;
                    if (currentModels.size() >= models.size()) {
                        return;
                    }
                    if (!hasAdded) {
                        currentModels.add(models.get(i));
                        etFocusPos = i;
                    }
                }
            }
            notifyDataSetChanged();
        } else {
            // When showing, each dependent is reset to unanswered and not hidden, so it is drawn
            // again as an open question.
            for (int i = 0; i < models.size(); i++) {
                if (model.field.equals(models.get(i).mark)) {
                    models.get(i).setModifing(false);
                    models.get(i).setFinished(false);
                    models.get(i).hasPassed = false;
                    models.get(i).hide = false;
                }
            }
            notifyDataSetChanged();
        }

        // On re-answering, every question after this position goes back to not finished and not
        // skipped, and its hide flag follows this answer.
        if (isReSelect) {//重答题目，将答案后面的所有都还原
            for (int i = position + 1; i < models.size(); i++) {
                models.get(i).setModifing(false);
                models.get(i).setFinished(false);
                models.get(i).hasPassed = false;
                models.get(i).hide = hide;
            }
        }
        // If the last appended question is the last row, the next question is appended after it.
        if (etFocusPos == getItemCount() - 1) {
            showNextQue(etFocusPos);
        }

        Log.e("ghq2", "------加载后 显示条数：" + currentModels.size() + "/ ------全部条数：" + models.size() + "/ ------position=" + position + "------etFocusPos=" + etFocusPos + "------" + models.get(position).field);
    }

    //数据处理
    public void showAndHide1(FormItemQueModel model, boolean isNo, boolean isReSelect, int position) {
        //判断时候已经添加过了
        boolean hasAdded = false;
        Log.e("ghq1", "------ 加载前 显示条数：" + currentModels.size() + "/ ------全部数据：" + models.size() + "/ ------position=" + position + "------etFocusPos=" + etFocusPos + "------isReSelect = " + isReSelect + "------" + models.get(position).field);

        for (int i = 0; i < currentModels.size(); i++) {
            if (model.field.equals(currentModels.get(i).mark)) {
                hasAdded = true;
                break;
            }
        }
        // Acts only on a first answer. On reselect nothing changes, so dependents keep whatever
        // state they reached earlier.
        if (!isReSelect) {
            // Any option other than 否 shows the dependents normally. The next question is appended
            // if etFocusPos, which addNextModel last set to this question's index, is the last
            // shown row.
            if (!isNo) {
                if (etFocusPos == getItemCount() - 1) {
                    showNextQue(etFocusPos);
                }
            } else {
                // Choosing 否 marks every dependent finished, skipped and hidden, and appends it so
                // positions keep matching models. For example, question 3 with hideQuestionSize 2
                // and four rows shown appends models 4 and 5 as collapsed rows, sets etFocusPos to
                // 5, and then showNextQue(5) appends question 6.
                for (int i = 0; i < models.size(); i++) {
                    if (model.field.equals(models.get(i).mark)) {
                        models.get(i).setModifing(false);
                        models.get(i).setFinished(true);
                        models.get(i).hasPassed = true;
                        models.get(i).hide = true;
                        if (currentModels.size() >= models.size()) {
                            return;
                        }
                        currentModels.add(models.get(i));
                        etFocusPos = i;
                    }
                }
                notifyDataSetChanged();
                if (etFocusPos == getItemCount() - 1) {
                    showNextQue(etFocusPos);
                }
            }
        }

        Log.e("ghq2", "------加载后 显示条数：" + currentModels.size() + "/ ------全部条数：" + models.size() + "/ ------position=" + position + "------etFocusPos=" + etFocusPos + "------" + models.get(position).field);
    }

    public void showAndHide2(FormItemQueModel model, boolean hide, boolean isReSelect, int position) {
        Log.e("ghq1", "------ 加载前 显示条数：" + currentModels.size() + "/ ------全部数据：" + models.size() + "/ ------position=" + position + "------etFocusPos=" + etFocusPos + "------isReSelect = " + isReSelect + "------" + models.get(position).field);

        // When hide is set, every question tagged with model.field is removed from models.
        // currentModels is left untouched, and no change is reported to the RecyclerView.
        if (hide) {//移除
            Iterator<FormItemQueModel> iterator = models.iterator();
            while (iterator.hasNext()) {
                if (model.field.equals(iterator.next().mark)) {
                    iterator.remove();
                }
            }
        }
    }


    public void addNextModel(List<FormItemQueModel> list, int quePosition) {
        // Appends the question at quePosition in models to the shown list and sets it as the focus
        // target before notifying, so onViewAttachedToWindow can focus it. Nothing happens once
        // every question is shown.
        if (currentModels.size() >= models.size()) {
            return;
        }
        int curPosition = currentModels.size();
        currentModels.add(models.get(quePosition));
        etFocusPos = quePosition;
        notifyItemRangeInserted(curPosition, 1);
        // Appending a score row starts the score flow: the row's models index is saved and the
        // host is asked to compute it right away.
        if (models.get(quePosition).type == FormItemQueModel.QUE_TYPE_SCORE_RESULT) {
            scoreShowed = true;
            scoreResultPosition = quePosition;
            if (listener != null) {
                listener.requestScoreResult(quePosition);
            }
        }
        // Right after the append, the new row sits at currentModels.size() - 1. That equals
        // quePosition while the two lists line up, and then a check-result row is filled at once
        // and recomputed on later edits.
        if (quePosition < currentModels.size()
                && currentModels.get(quePosition).checkResult == 1) {
            //当前位置要自动计算最终提交结果，并展示出结果
            checkResultShowed = true;
            checkResultPosition = quePosition;
            joinNoPassNums(checkResultPosition);
        }

        // A new fill-in question asks the host to raise the keyboard. The focus itself is given
        // when the row is attached.
        if (models.get(quePosition).type == FormItemQueModel.QUE_TYPE_FILL_IN) {
            if (listener != null) {
                listener.showSoft();
            }
        }
    }

    private void showNextQue(int position) {
        // Appends the question right after position and scrolls to the new end. For example, with
        // 3 rows shown and the row at 2 answered, models[3] is appended and the list scrolls to 4.
        if (currentModels.size() == models.size()) {
            return;
        }

        addNextModel(models, position + 1);
        if (listener != null) {
            listener.scrollToLatest(currentModels.size());
        }
    }

    public void addModels(List<FormItemQueModel> list) {
        // After appending, the dependency tags are recomputed over the whole list, including
        // questions added earlier.
        models.addAll(list);
        dealModels();
    }

    private void dealModels() {
        // Each question with hideQuestionSize > 0 tags the next that many questions with its field
        // as their mark and stores them in map under its field. For example, question 2 with
        // hideQuestionSize 3 tags questions 3 to 5 and stores subList(3, 6). There must be enough
        // questions after it, or get and subList throw.
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).hideQuestionSize > 0) {
                for (int j = 0; j < models.get(i).hideQuestionSize; j++) {
                    models.get(i + j + 1).mark = models.get(i).field;
                    List<FormItemQueModel> dependents = models.subList(i + 1, (models.get(i).hideQuestionSize + i + 1));
                    map.put(models.get(i).field, dependents);
                }
            }
        }
    }

    /**
     * Callbacks to the hosting screen, covering the keyboard, scrolling, the score, scanning and
     * the picture preview.
     */
    public interface OnAdapterListener {
        /**
         * Called when a finished last row is bound, so the host can move the form forward.
         */
        void addNextQuestion(int position);

        /**
         * Asks the host to compute the score for a row. The adapter's refreshScoreResult and
         * getScoreFailed accept the result for that position.
         */
        void requestScoreResult(int position);

        /**
         * Receives the shown row count after a row is appended or removed.
         */
        void scrollToLatest(int position);

        void showSoft();

        void hideSoft();

        /**
         * Asks the host to scan an image for this row. ocrImageBack accepts the result for the
         * same position.
         */
        void imageSrc(int pos);

        /**
         * Asks the host to preview the URL list starting at urlPos. previewImageBack accepts the
         * URLs that remain for row pos.
         */
        void previewImage(List<String> picAnswerList, int urlPos, final int pos);

    }

    //未通过的选项
    public void joinNoPassNums(int position) {
        // Rebuilds the check-result row's value from the shown rows. Each distinct check code of a
        // failing question is listed once, in row order, and the row is then marked finished and
        // rebound.
        StringBuilder value = new StringBuilder();

        List<String> resultList = new ArrayList<>();//未通过选项 拼接结果
        // A check question with options fails when its answer is "0", and one without options
        // fails when it has any non-empty answer. For example, rows with check 2 answered "0",
        // check 5 answered "abc" with no options, and check 2 answered "0" again give "2,5".
        // Option rows need a non-null answer here.
        for (int i = 0; i < currentModels.size(); i++) {
            if (currentModels.get(i).check != 0) {
                if (currentModels.get(i).items != null && currentModels.get(i).items.size() > 0) {
                    if (currentModels.get(i).getAnswer().equals("0") && !resultList.contains("" + currentModels.get(i).check)) {
                        resultList.add("" + currentModels.get(i).check);
                    }
                } else {
                    if (!TextUtils.isEmpty(currentModels.get(i).getAnswer()) && !resultList.contains("" + currentModels.get(i).check)) {
                        resultList.add("" + currentModels.get(i).check);
                    }
                }
            }
        }

        // With no failing questions, the row shows the fixed no-failing-options text instead of a
        // code list.
        if (resultList.size() == 0) {
            currentModels.get(position).value = "没有不合格选项";
        } else {
            for (int i = 0; i < resultList.size(); i++) {
                value.append(resultList.get(i));
                if (i != resultList.size() - 1) {
                    value.append(",");
                }
            }
            currentModels.get(position).value = value.toString();
        }

        currentModels.get(position).setFinished(true);

        notifyItemChanged(position);
    }
}
