/*
 * Shows a dialog that slides in from the right with sort options in a three-column grid, grouped
 * under header rows. showSortOptionMenu shows the fragment, inflates a fresh view through prepare,
 * and either rebuilds the lists, adapter and result through init and splitAndFullData or
 * reattaches the adapter it already has. Taps come back through onSelected, which keeps one choice
 * per group and records it in an OptionResult. When the dialog closes, the listener set in
 * onResume hands that result to the OptionSelectListener. The tag "CHECK" switches from grade,
 * street and time groups to year and street groups.
 */
package com.ralveno.sunshineshop.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.activity.BaseActivity;
import com.ralveno.sunshineshop.adapter.SortOptionMenuAdapter;
import com.ralveno.sunshineshop.model.SortOption;
import com.soldaren.commons.utils.UnitConvertUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's OnSelectListener, so taps on option cells land in onSelected and taps
 * on switch rows land in onSwitchTitle.
 */
public class SortOptionMenu extends DialogFragment implements SortOptionMenuAdapter.OnSelectListener {

    // Values returned by SortOption.getType()
    private static final int TYPE_YEAR = 0;
    private static final int TYPE_GRADE = 1;
    private static final int TYPE_STREET = 2;
    private static final int TYPE_TIME = 3;

    /**
     * Assigned in prepare, so toggleLoading works only after showSortOptionMenu has run.
     */
    ProgressBar progressBar;

    AlertDialog.Builder builder;
    View rootView;
    /**
     * onAttach casts the host context, so the menu can only be attached to a BaseActivity.
     */
    protected BaseActivity baseActivity;

    RecyclerView recyclerView;
    SortOptionMenuAdapter adapter;
    OptionSelectListener optionSelectListener;

    List<SortOption> years;
    List<SortOption> times;
    List<SortOption> grades;
    List<SortOption> streets;
    /**
     * The flat list handed to the adapter: each Title header is followed by that group's options.
     * The list is reused and cleared on every rebuild.
     */
    List<Object> cacheList = new ArrayList<>();
    TextView tvReset;
    TextView tvFinish;
    /**
     * Remembers the spinner state so prepare can apply it to each freshly inflated view.
     */
    boolean isOpenLoading;
    boolean isMenu2;

    /**
     * Replaced only in init, so choices survive reopening the menu with the same data.
     */
    OptionResult optionResult;

    public SortOptionMenu() {
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // builder is set by prepare(), which showSortOptionMenu runs right after show(). This
        // works because show() only commits a transaction, so this method runs later. A menu the
        // system recreates (after a rotation, say) has no builder and no options, so it closes.
        if (builder == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        final AlertDialog dialog = builder.create();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = UnitConvertUtil.dip2px(getContext(), 315);
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
            dialogWindow.setGravity(Gravity.END);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialogWindow.setWindowAnimations(R.style.sort_right_in_right_out_anim_style);
            }
        }
        return dialog;
    }

    public void showSortOptionMenu(Fragment fragment, String tag, boolean isNewData, List<SortOption> list) {
        // show() only commits a transaction, so the fields set below are ready before
        // onCreateDialog reads builder.
        super.show(fragment.getChildFragmentManager(), tag);

        // Must be set before splitAndFullData, which picks the group layout from it.
        if ("CHECK".equals(tag)) {
            isMenu2 = true;
        } else {
            isMenu2 = false;
        }
        // Inflates a new root view on every call, so the RecyclerView below is always new and
        // needs an adapter set again.
        prepare(fragment.getContext());
        // Short-circuit order matters: grades is read only once adapter exists, and init creates
        // both together. If the options contain no grade entries, grades stays empty and every
        // call rebuilds. That happens with year and street only, which is what the "CHECK" menu
        // uses, and it also discards earlier choices.
        if (isNewData || adapter == null || grades.size() <= 0) {
            init(fragment.getContext());

            splitAndFullData(list);
        } else {
            configureRecyclerView(fragment.getContext());
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Needs progressBar from prepare; the flag is kept so the state carries over to the next
     * inflated view.
     */
    public void toggleLoading(boolean open) {
        isOpenLoading = open;
        progressBar.setVisibility(open ? View.VISIBLE : View.GONE);
    }

    private void splitAndFullData(List<SortOption> list) {
        // Returns before touching the lists or adapter if the fragment is detached.
        if (isDetached()) {
            return;
        }

        // The group lists are refilled from scratch, so a call with an empty list leaves every
        // group empty but still adds the headers.
        grades.clear();
        streets.clear();
        times.clear();
        years.clear();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            SortOption so = list.get(i);
            // Options whose type is not one of the four constants are dropped.
            switch (so.getType()) {
                case TYPE_GRADE:
                    grades.add(so);
                    break;
                case TYPE_STREET:
                    streets.add(so);
                    break;
                case TYPE_TIME:
                    times.add(so);
                    break;
                case TYPE_YEAR:
                    years.add(so);
                    break;
            }
        }

        cacheList.clear();
        if (!isMenu2) {
            cacheList.add(new Title(DDApplication.mContext.getString(R.string.select_grade_order), TYPE_GRADE));
            cacheList.addAll(grades);
            cacheList.add(new Title(DDApplication.mContext.getString(R.string.select_address_order), TYPE_STREET));
            int streetCount = streets.size();
            int i = 0;
            // The grid shows at most the first six streets, while the adapter also gets the full
            // street list. For example, ten streets put six street cells in cacheList and pass all
            // ten to setModels.
            for (; i < streetCount && i < 6; i++) {
                cacheList.add(streets.get(i));
            }
            cacheList.add(new Title(DDApplication.mContext.getString(R.string.select_time_order), TYPE_TIME));
            cacheList.addAll(times);
            adapter.setModels(cacheList, streets);
        } else {
            cacheList.add(new Title(DDApplication.mContext.getString(R.string.select_address_year), TYPE_YEAR));
            cacheList.addAll(years);
            cacheList.add(new Title(DDApplication.mContext.getString(R.string.select_address_order), TYPE_STREET));
            int streetCount = streets.size();
            int i = 0;
            for (; i < streetCount && i < 6; i++) {
                cacheList.add(streets.get(i));
            }
            adapter.setModels(cacheList, streets);
        }
        // Needed in both branches because prepare gave recyclerView a new view.
        recyclerView.setAdapter(adapter);
    }

    public void setOptionSelectListener(OptionSelectListener optionSelectListener) {
        this.optionSelectListener = optionSelectListener;
    }

    private void prepare(Context context) {
        // Inflated with a null parent; the view is parented only when the AlertDialog built from
        // builder is created.
        rootView = LayoutInflater.from(context).inflate(R.layout.sort_option_layout, null);
        this.builder = new AlertDialog.Builder(context, R.style.FullScreenDialog);
        builder.setView(rootView);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_options);
        tvReset = (TextView) rootView.findViewById(R.id.tv_reset);
        tvFinish = (TextView) rootView.findViewById(R.id.tv_finish);
        progressBar = (ProgressBar) rootView.findViewById(R.id.inflateProgressbar);
        toggleLoading(isOpenLoading);
        // Looks up the platform's "status_bar_height" dimension by name. If it is not found, the
        // id is 0 and the spacer gets height 0.
        int resourceId = DDApplication.mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = resourceId > 0 ? DDApplication.mContext.getResources().getDimensionPixelSize(resourceId) : 0;
        rootView.findViewById(R.id.space_status_bar).getLayoutParams().height = statusBarHeight;
        tvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the selected flags held in the result and nulls its fields. The grid is
                // then redrawn and scrolled to the top so the first group is visible.
                optionResult.reset();

                adapter.replaceSubModels(streets, TYPE_STREET);
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(0);
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, because getDialog() returns the dialog built in onCreateDialog.
        // Each close reports the current result, even when nothing changed.
        getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (optionSelectListener != null) {
                    optionSelectListener.onOptionSelected(optionResult);
                }
            }
        });
    }

    private void init(Context context) {
        optionResult = new OptionResult();

        grades = new ArrayList<>();
        streets = new ArrayList<>();
        times = new ArrayList<>();
        years = new ArrayList<>();

        adapter = new SortOptionMenuAdapter();
        adapter.setOnSelectListener(this);

        configureRecyclerView(context);
    }

    private void configureRecyclerView(Context context) {
        // The grid has three columns: header rows span the full row and each option takes one
        // cell.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object item = adapter.getItem(position);
                if (item instanceof Title) {
                    return 3;
                } else if (item instanceof SwitchTitle){
                    return 3;
                } else if (item instanceof SortOption) {
                    return 1;
                }
                // Any other item type gets a span of 0.
                return 0;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void onSelected(@NonNull SortOption sortOption) {
        // The flag is flipped before the group loop, so the loop reads the new value. For example,
        // if grade A is selected and B is tapped, B becomes true, the loop clears A, and grade
        // becomes B. Tapping B again clears every grade and grade becomes null.
        sortOption.isSelected = !sortOption.isSelected;

        int type = sortOption.getType();
        List<SortOption> arr;
        switch (type) {
            case TYPE_GRADE:
                arr = grades;
                optionResult.grade = sortOption.isSelected ? sortOption : null;
                break;
            case TYPE_STREET:
                Log.e("case TYPE_STREET", "case TYPE_STREET..." + sortOption.isSelected);
                arr = streets;
                optionResult.street = sortOption.isSelected ? sortOption : null;
                break;
            case TYPE_TIME:
                Log.e("case TYPE_TIME", "case TYPE_TIME..." + sortOption.isSelected);

                arr = times;
                optionResult.time = sortOption.isSelected ? sortOption : null;
                break;
            case TYPE_YEAR:
                Log.e("case TYPE_YEAR", "case TYPE_YEAR..." + sortOption.isSelected);
                arr = years;
                optionResult.year = sortOption.isSelected ? sortOption : null;
                break;
            default:
                // For any other type, the flip above stays but nothing is recorded or redrawn.
                return;
        }

        // Only one option per group stays selected
        int listSize = arr.size();
        for (int i = 0; i < listSize; i++) {
            SortOption so = arr.get(i);
            // Matches by id, so a group keeps at most one selected option even if the tapped
            // object is not the instance stored in the list.
            so.isSelected = sortOption.isSelected && so.getId() == sortOption.getId();
        }

        // While resumed, only the grid is redrawn and the result goes out on dismiss. Otherwise,
        // the listener is told right away.
        boolean dialogIsShowing = isResumed();
        if (dialogIsShowing) {
            adapter.notifyDataSetChanged();
        } else {
            if (optionSelectListener != null) {
                optionSelectListener.onOptionSelected(optionResult);
            }
        }
    }

    @Override
    public void onSwitchTitle(@NonNull SwitchTitle switchTitle) {
        // Only records the switch; its isChecked flag is cleared later by reset.
        optionResult.title = switchTitle;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        baseActivity = (BaseActivity) context;
    }

    public interface OptionSelectListener {
        void onOptionSelected(OptionResult optionResult);
    }

    /**
     * Inner class, so each result belongs to one menu instance. It holds the option objects
     * themselves, which lets reset clear their selected flags so the grid stops highlighting them.
     */
    public class OptionResult {
        public SortOption grade;
        public SortOption time;
        public SortOption street;
        public SortOption year;
        public SwitchTitle title;
        public SortOption kind;

        void reset() {
            if (grade != null) {
                grade.isSelected = false;
                grade = null;
            }
            if (street != null) {
                street.isSelected = false;
                street = null;
            }
            if (time != null) {
                time.isSelected = false;
                time = null;
            }
            if (year != null) {
                year.isSelected = false;
                year = null;
            }
            if (kind != null) {
                kind.isSelected = false;
                kind = null;
            }
            if (title != null) {
                title.isChecked = false;
                title = null;
            }
        }
    }

    /**
     * A row that spans the full grid width; isChecked is its on/off state.
     */
    public static class SwitchTitle {
        public String name;
        public boolean isChecked;

        public SwitchTitle(String name, boolean isChecked) {
            this.name = name;
            this.isChecked = isChecked;
        }
    }

    /**
     * Header row spanning all three columns; subItemType is the group constant of the options that
     * follow it.
     */
    public static class Title {
        public String name;
        public int subItemType;

        public Title(String name, int subItemType) {
            this.name = name;
            this.subItemType = subItemType;
        }
    }
}
