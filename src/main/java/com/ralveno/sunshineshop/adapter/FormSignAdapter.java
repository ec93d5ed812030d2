/*
 * Shows a form's questions one at a time in a RecyclerView and records the answers. models holds
 * every question, and currentModels holds the prefix shown so far. Confirming or skipping the last
 * visible row appends the next model through showNextQue and addNextQue. Fill-in rows validate
 * typed text, and sign rows show either one signature image (maxTimes 0) or a grid of several with
 * an add cell. Drawing a signature, previewing images and scrolling are handed to
 * OnAdapterListener, and signature uploads come back into the row through setSignUrl; a shared
 * TextWatcher plus etFocusPos track which fill-in row is being typed in.
 */
package com.ralveno.sunshineshop.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.model.FormItemQueModel;
import com.ralveno.sunshineshop.model.PicItemModel;
import com.soldaren.NAccountManager;
import com.soldaren.commons.imageloader.ImageHandler;
import com.soldaren.commons.utils.CheckUtils;
import com.soldaren.commons.utils.ToastUtil;
import com.soldaren.commons.utils.UnitConvertUtil;
import com.soldaren.commons.utils.listener.OnRecyclerItemClickListener;
import com.soldaren.view.imageselector.model.ImageUploadModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FormSignAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Host callbacks, set through setAdapterListener; most call sites check it for null before
     * calling.
     */
    private OnAdapterListener listener;
    /**
     * Local paths of every signature image passed to setSignUrl, gathered across all questions;
     * this class only appends to it, and getSignPathList hands out this same list.
     */
    List<String> signPathList = new ArrayList<>();
    /**
     * Adapter position of the fill-in EditText that last gained focus, or -1 before any focus; it
     * is the key the textWatcher writes under and the row onViewAttachedToWindow refocuses.
     */
    int etFocusPos = -1;
    /**
     * Latest typed text keyed by etFocusPos; only the textWatcher writes it, and nothing in this
     * class reads it back.
     */
    SparseArray<String> etTextAry = new SparseArray<>();
    /**
     * Becomes true the first time the question matching the fixed text in the pass handler is
     * skipped, so later skips of it take the ordinary single-row path.
     */
    boolean isloaded;
    /**
     * One watcher shared by every attached fill-in EditText; it stores text under etFocusPos
     * rather than the holder's own position, so whatever row has focus receives the text.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any change fires this, including setText during a rebind of a row that is still
            // attached, so such text lands under the focused row's key (or -1 before any focus).
            etTextAry.put(etFocusPos, editable.toString());
        }
    };

    /**
     * Every question of the form, filled by setModels or addModels; rows appear from it only
     * through addNextQue.
     */
    private List<FormItemQueModel> models = new ArrayList<>();

    /**
     * The questions currently shown, always a prefix taken from models in order; getItemCount,
     * getItem and getItemViewType all index this list.
     */
    private List<FormItemQueModel> currentModels = new ArrayList<>();

    /**
     * Limit used by the temp-sign grid tap handler to decide whether the tapped cell can be the
     * trailing add cell.
     */
    private int IMAGE_MAX_COUNT = 9;
    Context context;

    public FormSignAdapter(Context context) {
        this.context = context;
    }

    /**
     * Picks a layout per question type; an unknown type falls back to the fill-in layout, matching
     * the default branch in onBindViewHolder, which casts the holder to FillInHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FormItemQueModel.QUE_TYPE_FILL_IN) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.write_form_item_fill_in_layout, parent, false);
            return new FillInHolder(view);
        } else if (viewType == FormItemQueModel.QUE_TYPE_NO_MORE_DATA) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.write_form_item_no_more_data_layout, parent, false);
            return new NoMoreDataHolder(view);
        } else if (viewType == FormItemQueModel.QUE_TYPE_SIGN) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.write_form_item_sign_layout, parent, false);
            return new SignHolder(view);
        }
        return new FillInHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.write_form_item_fill_in_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The type comes from the model at this position in currentModels, the same value
        // onCreateViewHolder used to choose the holder class.
        final int type = getItemViewType(position);
        switch (type) {
            case FormItemQueModel.QUE_TYPE_NO_MORE_DATA:
                final FormItemQueModel model = getItem(position);
                NoMoreDataHolder noMoreDataHolder = (NoMoreDataHolder) holder;
                noMoreDataHolder.tvNoMoreData.setText(model.getQuestion());
                break;
            // Unknown types share the fill-in branch, so they render and behave like fill-in
            // questions.
            case FormItemQueModel.QUE_TYPE_FILL_IN:
            default:
                final FormItemQueModel formItemQueModel = getItem(position);
                final FillInHolder fillInHolder = (FillInHolder) holder;
                ImageHandler.displayCircleImage(fillInHolder.ivUser, NAccountManager.getUserAvatarUrl(), R.drawable.ic_user_default);

                // A suffix is shown after a blank; question "Age" with suffix "years" displays as
                // "Age________  years".
                if (TextUtils.isEmpty(formItemQueModel.suffix)) {
                    fillInHolder.tvQuestion.setText(formItemQueModel.getQuestion());
                } else {
                    fillInHolder.tvQuestion.setText(formItemQueModel.getQuestion() + "________  " + formItemQueModel.suffix);
                }

                if (TextUtils.isEmpty(formItemQueModel.getSubTitle())) {
                    fillInHolder.tvSubTitle.setVisibility(View.GONE);
                } else {
                    fillInHolder.tvSubTitle.setVisibility(View.VISIBLE);
                    fillInHolder.tvSubTitle.setText(formItemQueModel.getSubTitle());
                }

                // The skip control appears only when the question allows skipping (passed == 1)
                // and has not been finished yet.
                if (formItemQueModel.passed == 1 && !formItemQueModel.finished) {
                    fillInHolder.tvPass.setVisibility(View.VISIBLE);
                    fillInHolder.ivPass.setVisibility(View.VISIBLE);
                } else {
                    fillInHolder.tvPass.setVisibility(View.GONE);
                    fillInHolder.ivPass.setVisibility(View.GONE);
                }

                // Four display states: answered and unfinished shows editable text with the cursor
                // at the end; answered and finished shows read-only text, with the rewrite row
                // hidden when checkResult == 1; empty and skipped shows the skip label; empty and
                // not skipped shows an empty input.
                if (!TextUtils.isEmpty(formItemQueModel.getAnswer())) {
                    if (!formItemQueModel.finished) {
                        fillInHolder.llAnswer.setVisibility(View.GONE);
                        fillInHolder.llInput.setVisibility(View.VISIBLE);
                        fillInHolder.etAnswer.setText(formItemQueModel.getAnswer());
                        fillInHolder.etAnswer.setSelection(formItemQueModel.getAnswer().length());
                        fillInHolder.btnConfirm.setVisibility(View.VISIBLE);
                    } else {
                        fillInHolder.llInput.setVisibility(View.GONE);
                        fillInHolder.llAnswer.setVisibility(View.VISIBLE);
                        fillInHolder.etAnswer.setText(formItemQueModel.getAnswer());
                        fillInHolder.tvAnswer.setText(formItemQueModel.getAnswer());
                        if (formItemQueModel.checkResult == 1) {
                            fillInHolder.llRewrite.setVisibility(View.GONE);
                        } else {
                            fillInHolder.llRewrite.setVisibility(View.VISIBLE);
                        }
                        formItemQueModel.setFinished(true);

                        // When an already finished answer is bound as the last visible row, the
                        // host is asked to add the next question, so restoring saved answers keeps
                        // revealing further rows as each one binds.
                        if (position == getItemCount() - 1) {
                            if (listener != null) {
                                listener.addNextQuestion(position);
                            }
                        }
                    }
                } else {

                    // hasPassed is set by the skip handler, so a rebound skipped row keeps its
                    // skip label instead of reopening the input.
                    if (formItemQueModel.hasPassed) {
                        fillInHolder.llInput.setVisibility(View.GONE);
                        fillInHolder.llAnswer.setVisibility(View.VISIBLE);
                        fillInHolder.etAnswer.setText(formItemQueModel.getAnswer());
                        fillInHolder.tvAnswer.setText("已跳过");
                        formItemQueModel.setFinished(true);
                    } else {
                        fillInHolder.llAnswer.setVisibility(View.GONE);
                        fillInHolder.llInput.setVisibility(View.VISIBLE);
                        fillInHolder.etAnswer.setText("");
                        fillInHolder.etAnswer.setSelection(0);
                        fillInHolder.btnConfirm.setVisibility(View.VISIBLE);
                    }
                }
                // Records this row as the typing target for textWatcher and for focus restore on
                // reattach; the position is the one captured at bind time.
                fillInHolder.etAnswer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            etFocusPos = position;
                        }
                    }
                });

                // Validation runs in order: empty, whitespace or newlines only, digits required
                // when number == 1, then a length cap when the field is not numeric and length !=
                // 0. With length 5, "abcdef" (6 chars) is rejected with a toast naming the limit
                // 5.
                fillInHolder.btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(View v) {

                        if (fillInHolder.etAnswer.getText().toString().isEmpty()) {
                            ToastUtil.show(DDApplication.mContext, "填写内容不能为空");
                            return;
                        } else if (CheckUtils.isWhiteSpace(fillInHolder.etAnswer.getText().toString())) {
                            ToastUtil.show(DDApplication.mContext, "填写内容不能为空格或换行！");
                            return;
                        }

                        if (formItemQueModel.number == 1 && !CheckUtils.isNumber(fillInHolder.etAnswer.getText().toString())) {
                            ToastUtil.show(DDApplication.mContext, "请输入数字");
                            return;
                        }
                        if (formItemQueModel.number != 1 && formItemQueModel.length != 0 && fillInHolder.etAnswer.getText().toString().length() > formItemQueModel.length) {
                            ToastUtil.show(DDApplication.mContext, DDApplication.mContext.getResources().getString(R.string.form_answer_max_length, formItemQueModel.length));
                            return;
                        }

                        // Commits the answer: clears modifying and the skip flag, swaps to the
                        // read-only view and stores the text both as answer and as temp value.
                        formItemQueModel.setModifing(false);
                        formItemQueModel.setFinished(true);
                        formItemQueModel.hasPassed = false;
                        fillInHolder.tvPass.setVisibility(View.GONE);
                        fillInHolder.ivPass.setVisibility(View.GONE);
                        fillInHolder.llAnswer.setVisibility(View.VISIBLE);
                        fillInHolder.llInput.setVisibility(View.GONE);
                        fillInHolder.tvAnswer.setText(fillInHolder.etAnswer.getText().toString());
                        formItemQueModel.setAnswer(fillInHolder.etAnswer.getText().toString());
                        formItemQueModel.setTempValue(fillInHolder.etAnswer.getText().toString());

                        // Only confirming the last visible row reveals a new question;
                        // re-confirming an earlier row leaves the visible list as it is.
                        if (position == getItemCount() - 1) {
                            showNextQue(position);
                        }
                    }
                });
                // Reopens the input prefilled with the stored answer, shows the skip control again
                // if skippable, and marks the model as being modified and unfinished.
                fillInHolder.tvReAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fillInHolder.llInput.setVisibility(View.VISIBLE);
                        fillInHolder.etAnswer.setText(formItemQueModel.getAnswer());
                        if (!TextUtils.isEmpty(formItemQueModel.getAnswer())) {
                            fillInHolder.etAnswer.setSelection(formItemQueModel.getAnswer().length());
                        }
                        fillInHolder.llAnswer.setVisibility(View.GONE);
                        if (formItemQueModel.passed == 1) {
                            fillInHolder.tvPass.setVisibility(View.VISIBLE);
                            fillInHolder.ivPass.setVisibility(View.VISIBLE);
                        } else {
                            fillInHolder.tvPass.setVisibility(View.GONE);
                            fillInHolder.ivPass.setVisibility(View.GONE);
                        }
                        formItemQueModel.hasPassed = false;
                        formItemQueModel.setFinished(false);
                        formItemQueModel.setModifing(true);
                    }
                });
                // Skipping clears answer and temp value and sets hasPassed, so a later rebind
                // takes the skipped branch of the display states above.
                fillInHolder.llPass.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(View v) {
                        formItemQueModel.setModifing(false);
                        formItemQueModel.setFinished(true);
                        fillInHolder.llAnswer.setVisibility(View.VISIBLE);
                        fillInHolder.llInput.setVisibility(View.GONE);
                        fillInHolder.tvAnswer.setText("已跳过");
                        formItemQueModel.setAnswer("");
                        formItemQueModel.setTempValue("");
                        formItemQueModel.hasPassed = true;
                        fillInHolder.tvPass.setVisibility(View.GONE);
                        fillInHolder.ivPass.setVisibility(View.GONE);

                        if (position == getItemCount() - 1) {
                            showNextQue(position);
                        }
                    }
                });
                break;
            // Sign rows look the model up through getLayoutPosition inside click handlers, so a
            // handler acts on the row's current model after rows are inserted above it.
            case FormItemQueModel.QUE_TYPE_SIGN:
                final FormItemQueModel signModel = getItem(position);
                final SignHolder signHolder = (SignHolder) holder;

                ImageHandler.displayCircleImage(signHolder.ivUser, NAccountManager.getUserAvatarUrl(), R.drawable.ic_user_default);

                // Both nested adapters start on the same new empty list and are recreated on every
                // bind, so a recycled holder never shows pictures from the row it showed before.
                ArrayList<PicItemModel> temSignPicList = new ArrayList<>();
                final FormsignItemPicAdapter tempSignsAdapter = new FormsignItemPicAdapter(temSignPicList);
                signHolder.rvTempSigns.setAdapter(tempSignsAdapter);

                final FormSignAnswerAdapter confirmedSignsAdapter = new FormSignAnswerAdapter(temSignPicList);
                signHolder.rvConfirmedSigns.setAdapter(confirmedSignsAdapter);

                if (TextUtils.isEmpty(signModel.suffix)) {
                    signHolder.tvQuestion.setText(signModel.getQuestion());
                } else {
                    signHolder.tvQuestion.setText(signModel.getQuestion() + "________  " + signModel.suffix);
                }
                if (TextUtils.isEmpty(signModel.getSubTitle())) {
                    signHolder.tvSubTitle.setVisibility(View.GONE);
                } else {
                    signHolder.tvSubTitle.setVisibility(View.VISIBLE);
                    signHolder.tvSubTitle.setText(signModel.getSubTitle());
                }

                // Same skip-control rule as the fill-in rows.
                if (signModel.passed == 1 && !signModel.finished) {
                    signHolder.tvPass.setVisibility(View.VISIBLE);
                    signHolder.ivPass.setVisibility(View.VISIBLE);
                } else {
                    signHolder.tvPass.setVisibility(View.GONE);
                    signHolder.ivPass.setVisibility(View.GONE);
                }

                // Single-signature mode: with maxTimes == 0, a finished row's answer is one image
                // URL shown in ivSingleSign instead of a grid.
                if (!TextUtils.isEmpty(signModel.getAnswer()) && signModel.finished && signModel.maxTimes == 0) {
                    signHolder.llInput.setVisibility(View.GONE);
                    signHolder.llAnswer.setVisibility(View.VISIBLE);
                    signHolder.rvConfirmedSigns.setVisibility(View.GONE);
                    //单人签名，按照长签或者短签设置高度
                    signHolder.ivSingleSign.setVisibility(View.VISIBLE);

                    // Copies the current params and sets the image height to 70 dp for a long
                    // signature (isLongSign == 1) or 136 dp otherwise, with a 15 dp margin on
                    // every side.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(signHolder.ivSingleSign.getLayoutParams());
                    if (signModel.isLongSign == 1) {
                        layoutParams.height = UnitConvertUtil.dip2px(DDApplication.mContext, 70);
                    } else {
                        layoutParams.height = UnitConvertUtil.dip2px(DDApplication.mContext, 136);
                    }
                    int margen = UnitConvertUtil.dip2px(DDApplication.mContext, 15);
                    layoutParams.setMargins(margen, margen, margen, margen);
                    signHolder.ivSingleSign.setLayoutParams(layoutParams);
                    ImageHandler.displayImage(signHolder.ivSingleSign, signModel.getAnswer(), R.drawable.ic_default_pic);

                    // Same rule as the finished fill-in row: binding the last visible finished row
                    // asks the host for the next question.
                    if (position == getItemCount() - 1) {
                        if (listener != null) {
                            listener.addNextQuestion(position);
                        }
                    }

                } else {
                    // Every other case, including multi-image rows and unanswered single rows, is
                    // drawn by resetMultiPeopleSign.
                    signHolder.ivSingleSign.setVisibility(View.GONE);
                    //可能是多个图片
                    resetMultiPeopleSign(signModel, signHolder, tempSignsAdapter, confirmedSignsAdapter, position);
                }
                signHolder.tvToSign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands the host the current layout position so the drawn signature is
                        // applied to the right row.
                        insertSign(getItem(signHolder.getLayoutPosition()), signHolder, tempSignsAdapter, signHolder.getLayoutPosition());
                    }
                });
                //单人预览
                signHolder.ivSingleSign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The single answer is split on commas and previewed from index 0.
                        List<String> picList = stringToList(getItem(signHolder.getLayoutPosition()).getAnswer());
                        listener.previewImage(picList, 0, signHolder.getLayoutPosition());
                    }
                });
                // The previous touch listener is kept on the holder and removed first, so a
                // rebound holder does not stack listeners that would fire several times per tap.
                if (signHolder.tempSignsListener != null) {
                    signHolder.rvTempSigns.removeOnItemTouchListener(signHolder.tempSignsListener);
                }
                signHolder.rvTempSigns.addOnItemTouchListener(signHolder.tempSignsListener = new OnRecyclerItemClickListener(signHolder.rvTempSigns) {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder vh, int itemPosition, int viewType) {
                        // The add cell sits right after the real pictures, so with 3 pictures a
                        // tap on index 3 starts a new signature and any other index previews that
                        // picture. Unlike the other handlers, this call passes the position
                        // captured at bind time.
                        int currentImgCount = getItem(signHolder.getLayoutPosition()).getPics().size();
                        if (currentImgCount < IMAGE_MAX_COUNT && itemPosition == currentImgCount) {
                            insertSign(getItem(signHolder.getLayoutPosition()), signHolder, tempSignsAdapter, position);
                        } else {
                            if (listener != null) {
                                List<String> strings = stringToList(getItem(signHolder.getLayoutPosition()).getAnswer());
                                listener.previewImage(strings, itemPosition, signHolder.getLayoutPosition());
                            }
                        }
                    }

                    @Override
                    public void onItemLongClick(RecyclerView.ViewHolder vh, int itemPosition, int viewType) {

                    }
                });
                if (signHolder.confirmedSignsListener != null) {
                    signHolder.rvConfirmedSigns.removeOnItemTouchListener(signHolder.confirmedSignsListener);
                }
                // Taps on confirmed signatures only preview; the index in the grid is also the
                // index in the split answer string, and this position parameter hides the outer
                // bind position.
                signHolder.rvConfirmedSigns.addOnItemTouchListener(signHolder.confirmedSignsListener = new OnRecyclerItemClickListener(signHolder.rvConfirmedSigns) {

                    @Override
                    public void onItemClick(RecyclerView.ViewHolder vh, int position, int viewType) {
                        if (listener != null) {
                            List<String> strings = stringToList(getItem(signHolder.getLayoutPosition()).getAnswer());
                            listener.previewImage(strings, position, signHolder.getLayoutPosition());
                        }
                    }

                    @Override
                    public void onItemLongClick(RecyclerView.ViewHolder vh, int position, int viewType) {

                    }
                });


                // Confirm needs a non-empty answer, which holds the comma-joined signature URLs;
                // without one the model is marked unfinished and a toast is shown.
                signHolder.btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(getItem(signHolder.getLayoutPosition()).getAnswer())) {
                            getItem(signHolder.getLayoutPosition()).setFinished(false);
                            ToastUtil.show(DDApplication.mContext, "请填写签名");
                            return;
                        }
                        getItem(signHolder.getLayoutPosition()).setModifing(false);
                        signHolder.llAnswer.setVisibility(View.VISIBLE);
                        signHolder.rvConfirmedSigns.setVisibility(View.VISIBLE);
                        signHolder.tvAnswer.setVisibility(View.GONE);
                        signHolder.ivSingleSign.setVisibility(View.GONE);
                        signHolder.llInput.setVisibility(View.GONE);
                        getItem(signHolder.getLayoutPosition()).hasPassed = false;
                        signHolder.tvPass.setVisibility(View.GONE);
                        signHolder.ivPass.setVisibility(View.GONE);
                        getItem(signHolder.getLayoutPosition()).setFinished(true);
                        // The confirmed grid shows the model's pics, which hold no placeholder, so
                        // it has no add cell.
                        confirmedSignsAdapter.setData(getItem(signHolder.getLayoutPosition()).getPics());
                        if (position == getItemCount() - 1) {
                            showNextQue(position);
                        }

                    }
                });

                // Re-signing clears answer and pics and empties both grids, then rebinds the row
                // so resetMultiPeopleSign shows the empty input with the to-sign button.
                signHolder.tvReAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        signHolder.llInput.setVisibility(View.VISIBLE);
                        signHolder.llAnswer.setVisibility(View.GONE);
                        getItem(signHolder.getLayoutPosition()).setAnswer("");
                        getItem(signHolder.getLayoutPosition()).setPics(new ArrayList<PicItemModel>());
                        confirmedSignsAdapter.setData(new ArrayList<PicItemModel>());
                        tempSignsAdapter.setData(new ArrayList<PicItemModel>());
                        getItem(signHolder.getLayoutPosition()).setModifing(true);
                        getItem(signHolder.getLayoutPosition()).setFinished(false);
                        getItem(signHolder.getLayoutPosition()).hasPassed = false;
                        notifyItemChanged(signHolder.getLayoutPosition());
                    }
                });
                signHolder.llPass.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ordinary skip when the special question has been skipped before or this
                        // is another question: clear answer and pics, mark finished and skipped,
                        // and reveal the next question if this row is last.
                        if ((isloaded || !"见证人".equals(getItem(signHolder.getLayoutPosition()).getQuestion()))) {
                            signHolder.llAnswer.setVisibility(View.VISIBLE);
                            signHolder.llInput.setVisibility(View.GONE);
                            signHolder.tvPass.setVisibility(View.GONE);
                            signHolder.ivPass.setVisibility(View.GONE);
                            signHolder.tvAnswer.setVisibility(View.VISIBLE);
                            signHolder.tvAnswer.setText("已跳过");
                            getItem(signHolder.getLayoutPosition()).setModifing(false);
                            getItem(signHolder.getLayoutPosition()).setFinished(true);
                            getItem(signHolder.getLayoutPosition()).setAnswer("");
                            getItem(signHolder.getLayoutPosition()).setPics(new ArrayList<PicItemModel>());
                            getItem(signHolder.getLayoutPosition()).finished = true;
                            getItem(signHolder.getLayoutPosition()).hasPassed = true;
                            confirmedSignsAdapter.setData(new ArrayList<PicItemModel>());
                            tempSignsAdapter.setData(new ArrayList<PicItemModel>());
                            if (position == getItemCount() - 1) {
                                showNextQue(position);
                            }
                        } else {
                            //首次跳过见证人时，同时跳过后面两项
                            isloaded = true;
                            signHolder.llAnswer.setVisibility(View.VISIBLE);
                            signHolder.llInput.setVisibility(View.GONE);
                            signHolder.tvPass.setVisibility(View.GONE);
                            signHolder.ivPass.setVisibility(View.GONE);
                            signHolder.tvAnswer.setVisibility(View.VISIBLE);
                            signHolder.tvAnswer.setText("已跳过");
                            getItem(signHolder.getLayoutPosition()).setModifing(false);
                            getItem(signHolder.getLayoutPosition()).setFinished(true);
                            getItem(signHolder.getLayoutPosition()).setAnswer("");
                            getItem(signHolder.getLayoutPosition()).setPics(new ArrayList<PicItemModel>());
                            getItem(signHolder.getLayoutPosition()).finished = true;
                            getItem(signHolder.getLayoutPosition()).hasPassed = true;
                            confirmedSignsAdapter.setData(new ArrayList<PicItemModel>());
                            tempSignsAdapter.setData(new ArrayList<PicItemModel>());
                            // First skip of the special question: the models at position + 1 and
                            // position + 2 are also marked skipped with empty answers and appended
                            // to currentModels, so models must hold both. At position 4, models 5
                            // and 6 are appended already skipped and showNextQue(6) then reveals
                            // model 7.
                            for (int i = position + 1; i < position + 3; i++) {
                                signHolder.llAnswer.setVisibility(View.VISIBLE);
                                signHolder.llInput.setVisibility(View.GONE);
                                signHolder.tvPass.setVisibility(View.GONE);
                                signHolder.ivPass.setVisibility(View.GONE);
                                signHolder.tvAnswer.setVisibility(View.VISIBLE);
                                signHolder.tvAnswer.setText("已跳过");
                                models.get(i).setModifing(false);
                                models.get(i).setFinished(true);
                                models.get(i).setAnswer("");
                                models.get(i).finished = true;
                                models.get(i).hasPassed = true;
                                models.get(i).setPics(new ArrayList<PicItemModel>());
                                confirmedSignsAdapter.setData(new ArrayList<PicItemModel>());
                                tempSignsAdapter.setData(new ArrayList<PicItemModel>());
                                currentModels.add(models.get(i));
                            }
                            // Two rows were appended after this one, so they are announced as an
                            // insert of 2 starting at position + 1 before the next question is
                            // added behind them.
                            notifyItemRangeInserted(position + 1, 2);
                            showNextQue(position + 2);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Draws a sign row from its model. Answered and unfinished shows the editable grid with an add
     * cell while below maxTimes; answered and finished shows the confirmed grid; unanswered shows
     * the skip label or the empty input with the to-sign button.
     */
    public void resetMultiPeopleSign(FormItemQueModel formItemQueModel, SignHolder signHolder, FormsignItemPicAdapter picAdapter, FormSignAnswerAdapter answerAdapter, int position) {
        if (!TextUtils.isEmpty(formItemQueModel.getAnswer())) {

            if (!formItemQueModel.finished) {
                try {
                    ArrayList<PicItemModel> tempList = new ArrayList<>();
                    ArrayList<PicItemModel> comList = new ArrayList<>();
                    // Pictures are rebuilt from the value field only when the model has none: each
                    // comma-separated URL becomes a picture with mark 0, using the URL as both
                    // path and server URL.
                    List<String> answerList = stringToList(formItemQueModel.value);
                    if (formItemQueModel.getPics() == null || formItemQueModel.getPics().size() == 0) {
                        for (int k = 0; k < answerList.size(); k++) {
                            PicItemModel model = new PicItemModel();
                            model.setMark(0);
                            model.setPath(answerList.get(k));
                            model.setServerUrl(answerList.get(k));
                            tempList.add(model);
                            comList.add(model);
                        }
                        formItemQueModel.setPics(tempList);
                    } else {
                        List<PicItemModel> picList = formItemQueModel.getPics();
                        tempList.addAll(picList);
                        comList.addAll(picList);
                    }
                    // tempList becomes the model's pics, while comList also drives the grid; with
                    // maxTimes 3 and 2 pictures, comList gets a third entry with mark 1 as the add
                    // cell and the model's pics keep only the 2 real ones.
                    if (tempList.size() < formItemQueModel.maxTimes) {
                        PicItemModel placeholder = new PicItemModel();
                        placeholder.setMark(1);
                        placeholder.setPath("");
                        placeholder.setServerUrl("");
                        comList.add(placeholder);
                    }
                    signHolder.llAnswer.setVisibility(View.GONE);
                    signHolder.llInput.setVisibility(View.VISIBLE);
                    signHolder.tvToSign.setVisibility(View.GONE);
                    signHolder.ivSingleSign.setVisibility(View.GONE);
                    signHolder.rvTempSigns.setVisibility(View.VISIBLE);
                    signHolder.btnConfirm.setVisibility(View.VISIBLE);
                    picAdapter.setData(comList);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                signHolder.llInput.setVisibility(View.GONE);
                signHolder.llAnswer.setVisibility(View.VISIBLE);
                signHolder.rvConfirmedSigns.setVisibility(View.VISIBLE);
                signHolder.tvAnswer.setVisibility(View.GONE);
                signHolder.ivSingleSign.setVisibility(View.GONE);
                answerAdapter.setData(formItemQueModel.pics);
                // Same last-row rule as in onBindViewHolder: a finished row bound last asks the
                // host for the next question.
                if (position == getItemCount() - 1) {
                    if (listener != null) {
                        listener.addNextQuestion(position);
                    }
                }
                formItemQueModel.setFinished(true);
            }
        } else {

            if (formItemQueModel.hasPassed) {
                signHolder.llInput.setVisibility(View.GONE);
                signHolder.ivSingleSign.setVisibility(View.GONE);
                signHolder.llAnswer.setVisibility(View.VISIBLE);
                signHolder.tvAnswer.setVisibility(View.VISIBLE);
                signHolder.tvAnswer.setText("已跳过");
                signHolder.rvTempSigns.setVisibility(View.GONE);
            } else {
                signHolder.llAnswer.setVisibility(View.GONE);
                signHolder.llInput.setVisibility(View.VISIBLE);
                signHolder.ivSingleSign.setVisibility(View.GONE);
                signHolder.tvToSign.setVisibility(View.VISIBLE);
                signHolder.rvTempSigns.setVisibility(View.GONE);
                signHolder.btnConfirm.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Applies uploaded signatures to a row. With maxTimes == 0 only the first upload is used, so
     * the list must hold at least one item there, and the row is finished at once. Otherwise the
     * uploads are appended to the row's pictures and answer and the row stays unfinished until
     * confirmed.
     */
    public void setSignUrl(List<ImageUploadModel> signURLList, FormItemQueModel formItemQueModel, SignHolder signHolder, FormsignItemPicAdapter picAdapter, int position) {
        if (formItemQueModel.maxTimes == 0) {
            //单人
            formItemQueModel.setAnswer(signURLList.get(0).getUrl());
            formItemQueModel.setSignLocalPic(signURLList.get(0).getLocalPath());
            signPathList.add(signURLList.get(0).getLocalPath());
            formItemQueModel.setModifing(false);
            formItemQueModel.setFinished(true);
            notifyDataSetChanged();
            return;
        }
        notifyDataSetChanged();
        ArrayList<PicItemModel> tempList = new ArrayList<>();
        ArrayList<PicItemModel> comList = new ArrayList<>();
        // The answer stays a comma-joined URL list: an existing "a,b" plus uploads c and d becomes
        // "a,b,c,d"; an empty upload list leaves the answer as it was.
        StringBuilder builder = new StringBuilder();
        if (formItemQueModel.getAnswer() != null && !TextUtils.isEmpty(formItemQueModel.getAnswer())) {
            builder.append(formItemQueModel.getAnswer());
            if (signURLList.size() > 0) {
                builder.append(",");
            }
        }
        signHolder.rvTempSigns.setVisibility(View.VISIBLE);
        // Existing pictures go first, so grid order matches the URL order in the answer string,
        // which the preview handlers index by grid position.
        if (formItemQueModel != null && formItemQueModel.getPics() != null && formItemQueModel.getPics().size() > 0) {
            tempList.addAll(formItemQueModel.getPics());
            comList.addAll(formItemQueModel.getPics());
        }
        for (int i = 0; i < signURLList.size(); i++) {
            PicItemModel model = new PicItemModel();
            model.setMark(0);
            model.setPath(signURLList.get(i).getLocalPath());
            signPathList.add(signURLList.get(i).getLocalPath());
            model.setServerUrl(signURLList.get(i).getUrl());
            tempList.add(model);
            comList.add(model);
            builder.append(signURLList.get(i).getUrl());
            if (i != signURLList.size() - 1) {
                builder.append(",");
            }
        }

        //key set Pics
        formItemQueModel.setPics(tempList);
        // Same add-cell rule as resetMultiPeopleSign: the placeholder goes only into the grid
        // list, never into the model's pics.
        if (tempList.size() < formItemQueModel.maxTimes) {
            PicItemModel placeholder = new PicItemModel();
            placeholder.setMark(1);
            placeholder.setPath("");
            placeholder.setServerUrl("");
            comList.add(placeholder);
        }


        if (tempList.size() > 0) {
            signHolder.tvToSign.setVisibility(View.GONE);
        }
        picAdapter.setData(comList);
        picAdapter.notifyDataSetChanged();
        //key set Answer
        formItemQueModel.setAnswer(builder.toString());
        // Rebinding the row recreates its adapters; because finished is untouched, a row with a
        // non-empty answer is redrawn by resetMultiPeopleSign from the pics saved above.
        notifyItemChanged(signHolder.getLayoutPosition());
    }


    /**
     * Returns the field itself, so callers see later additions made by setSignUrl.
     */
    public List<String> getSignPathList() {

        return signPathList;
    }

    /**
     * Only forwards to the host and does nothing without a listener; the position is passed on
     * unchanged, and callers give either the layout position or the bind-time position.
     */
    public void insertSign(FormItemQueModel formItemQueModel, SignHolder signHolder, FormsignItemPicAdapter picAdapter, int position) {
        if (listener != null) {
            listener.toDrawSign(position, formItemQueModel, signHolder, picAdapter);
        }
    }

    /**
     * 按逗号把String拆分为List
     */
    public List<String> stringToList(String str) {
        return Arrays.asList(str.split(","));
    }

    /**
     * Taking the shared watcher off a row leaving the screen, and clearing its focus, stops text
     * changes in that EditText from reaching etTextAry while it is off screen.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof FillInHolder) {
            FillInHolder fillInHolder = (FillInHolder) holder;
            fillInHolder.etAnswer.removeTextChangedListener(textWatcher);
            fillInHolder.etAnswer.clearFocus();
        }
    }

    /**
     * Re-adds the shared watcher on every attach, and refocuses the EditText with the cursor at
     * the end when this row is the one that last had focus.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof FillInHolder) {
            FillInHolder fillInHolder = (FillInHolder) holder;
            fillInHolder.etAnswer.addTextChangedListener(textWatcher);
            if (etFocusPos == holder.getAdapterPosition()) {
                fillInHolder.etAnswer.requestFocus();
                fillInHolder.etAnswer.setSelection(fillInHolder.etAnswer.getText().length());
                fillInHolder.etAnswer.setFocusable(true);
                fillInHolder.etAnswer.setFocusableInTouchMode(true);
                fillInHolder.etAnswer.requestFocus();
            }
        }
    }

    public void setAdapterListener(OnAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the full question list and keeps currentModels, so the visible rows stay until
     * addNextQue appends more.
     */
    public void setModels(List<FormItemQueModel> list) {
        this.models.clear();
        if (list != null) {
            models.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 一次只出现一个问题
     *
     * @param position 当前改变的itemposition
     */
    private void showNextQue(int position) {
        if (currentModels.size() == models.size()) {
            return;
        }
        addNextQue(models, position + 1);
    }

    /**
     * The guard compares against the given list's size. With 3 rows visible and position 3, list
     * item 3 is appended at index 3, the insert is announced at 3, and the host is asked to scroll
     * with 4.
     */
    public void addNextQue(List<FormItemQueModel> list, int position) {
        if (currentModels.size() >= list.size()) {
            return;
        }
        int oldNum = currentModels.size();
        currentModels.add(list.get(position));
        notifyItemRangeInserted(oldNum, 1);
        if (listener != null) {
            listener.scrollToLatest(currentModels.size());
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the full list without any notify, so new questions appear only once addNextQue
     * reaches them.
     */
    public void addModels(List<FormItemQueModel> list) {
        models.addAll(list);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public int getItemCount() {
        return currentModels.size();
    }

    public FormItemQueModel getItem(int position) {
        return currentModels.get(position);
    }

    public List<FormItemQueModel> getCurrentModels() {
        return currentModels;
    }

    /**
     * Public because the listener's toDrawSign receives it; both signature grids use two-column
     * grid managers with auto-measure, and the two listener fields let onBindViewHolder swap the
     * touch listeners on rebind.
     */
    public static class SignHolder extends RecyclerView.ViewHolder {

        private View view;
        TextView tvToSign;
        TextView tvAnswer;
        Button btnConfirm;
        LinearLayout llInput;
        LinearLayout llAnswer;
        ImageView ivSingleSign;
        LinearLayout llReason;
        TextView tvReAnswer;
        TextView tvQuestion;
        TextView tvSubTitle;
        RecyclerView rvConfirmedSigns;
        RecyclerView rvTempSigns;
        OnRecyclerItemClickListener tempSignsListener;
        OnRecyclerItemClickListener confirmedSignsListener;
        TextView tvPass;
        ImageView ivPass;
        LinearLayout llPass;
        ImageView ivUser;

        public SignHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            rvTempSigns = (RecyclerView) this.view.findViewById(R.id.rv_temp_signs);
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(itemView.getContext(), 2);
            layoutManager.setAutoMeasureEnabled(true);
            rvTempSigns.setLayoutManager(layoutManager);

            tvToSign = (TextView) this.view.findViewById(R.id.tv_to_sign);
            tvAnswer = (TextView) this.view.findViewById(R.id.tv_answer);
            btnConfirm = (Button) this.view.findViewById(R.id.btn_confirm);
            llInput = (LinearLayout) this.view.findViewById(R.id.ll_input);
            llAnswer = (LinearLayout) this.view.findViewById(R.id.ll_answer);
            ivSingleSign = (ImageView) this.view.findViewById(R.id.iv_single_sign);
            llReason = (LinearLayout) this.view.findViewById(R.id.ll_reason);
            tvReAnswer = (TextView) this.view.findViewById(R.id.tv_reanswer);
            tvQuestion = (TextView) this.view.findViewById(R.id.tv_question);
            tvSubTitle = (TextView) this.view.findViewById(R.id.tv_subtitle);
            rvConfirmedSigns = (RecyclerView) this.view.findViewById(R.id.rv_confirmed_signs);
            RecyclerView.LayoutManager confirmedLayoutManager = new GridLayoutManager(itemView.getContext(), 2);
            confirmedLayoutManager.setAutoMeasureEnabled(true);
            rvConfirmedSigns.setLayoutManager(confirmedLayoutManager);
            tvPass = (TextView) this.view.findViewById(R.id.tv_pass);
            ivPass = (ImageView) this.view.findViewById(R.id.iv_pass);
            llPass = (LinearLayout) this.view.findViewById(R.id.ll_pass);
            ivUser = (ImageView) this.view.findViewById(R.id.iv_user);
        }
    }

    /**
     * Looks up all fill-in row views once per holder; onBindViewHolder toggles llInput and
     * llAnswer between editing and read-only.
     */
    private static class FillInHolder extends RecyclerView.ViewHolder {
        private View view;
        TextView tvAnswer;
        EditText etAnswer;
        Button btnConfirm;
        LinearLayout llInput;
        LinearLayout llAnswer;
        View viewLine;
        LinearLayout llReason;
        LinearLayout llRewrite;
        TextView tvReAnswer;
        TextView tvQuestion;
        TextView tvSubTitle;
        TextView tvPass;
        ImageView ivPass;
        LinearLayout llPass;
        LinearLayout rlUnitAnswer;
        ImageView ivUser;

        public FillInHolder(View itemView) {
            super(itemView);
            this.view = itemView;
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
            ivUser = (ImageView) this.view.findViewById(R.id.iv_user);
            llRewrite = (LinearLayout) this.view.findViewById(R.id.ll_rewrite);
        }
    }

    /**
     * Holds the single text view that shows the no-more-data item's question text.
     */
    private static class NoMoreDataHolder extends RecyclerView.ViewHolder {
        private View view;
        TextView tvNoMoreData;

        public NoMoreDataHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            tvNoMoreData = (TextView) this.view.findViewById(R.id.tv_no_more_data);
        }
    }

    /**
     * Host callbacks: toDrawSign starts signing for a row, addNextQuestion is asked when a
     * finished row binds last, previewImage gets the URLs, the tapped index and the row position,
     * and scrollToLatest gets the new visible row count.
     */
    public interface OnAdapterListener {
        void toDrawSign(int position, FormItemQueModel formItemQueModel, SignHolder signHolder, FormsignItemPicAdapter picAdapter);

        void addNextQuestion(int position);

        void previewImage(List<String> strings, int position, int ansPosition);

        void scrollToLatest(int currentPosition);
    }
}
