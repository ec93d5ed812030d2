/*
 * Shows a dialog that slides in from the right with two grids: years in three columns and streets
 * in two. A caller passes its own lists to showSortOptionMenu, which shows the fragment, stores
 * the lists and context, inflates the view in prepare and builds both adapters in
 * configureRecyclerView. A tap on a cell selects that option and clears the others in the same
 * list, updating OptionResult. Reset clears every flag and the result. When the dialog closes, the
 * listener set in onResume receives the result.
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
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.model.SortOption;
import com.ralveno.sunshineshop.update.CommonAdapter;
import com.ralveno.sunshineshop.update.CommonViewHolder;
import com.soldaren.commons.utils.UnitConvertUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>地址筛选页
 *
 */
public class SortOptionMenu2 extends DialogFragment {

    /**
     * Assigned in prepare, so toggleLoading works only after a showSortOptionMenu call.
     */
    ProgressBar progressBar;

    AlertDialog.Builder builder;
    View rootView;

    RecyclerView rvOption;
    RecyclerView rvYears;
    CommonAdapter yearAdapter;
    CommonAdapter streetAdapter;
    OptionSelectListener optionSelectListener;

    /**
     * Replaced by the caller's lists, so the isSelected flags changed here are the caller's own
     * objects.
     */
    List<SortOption> streets = new ArrayList<>();
    List<SortOption> years = new ArrayList<>();
    TextView tvReset;
    TextView tvFinish;
    boolean isOpenLoading;

    /**
     * Created once per instance and not cleared between shows, except for year in the first
     * overload and by Reset.
     */
    OptionResult optionResult = new OptionResult();
    Context context;

    public SortOptionMenu2() {
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A menu the system recreates (after a rotation, say) was never given its lists, so it
        // closes.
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

    public void showSortOptionMenu(FragmentTransaction transaction, Context context, List<SortOption> years ,List<SortOption> streets) {
        // show() only commits a transaction, so builder is ready when onCreateDialog runs.
        super.show(transaction, "ddd");
        this.years = years;
        this.streets = streets;
        this.context = context;
        // The year shown as chosen is the result's year until the user changes it.
        optionResult.year = null;
        // If several years come in selected, the last one wins. For example, with flags [true,
        // false, true], year becomes the third option.
        for (SortOption year : years) {
            if (year.isSelected) {
                optionResult.year = year;
            }
        }
        // prepare reads the context field, so the assignments above must come first, and
        // configureRecyclerView needs the views prepare finds.
        prepare();
        configureRecyclerView();
    }

    /**
     * Leaves years as it was (the empty initial list unless an earlier call set one), so the year
     * grid may be empty and result.year is not reseeded.
     */
    public void showSortOptionMenu(FragmentTransaction transaction, Context context, List<SortOption> streets) {
        super.show(transaction, "ddd");
        this.streets = streets;
        this.context = context;
        prepare();
        configureRecyclerView();
    }

    public void toggleLoading(boolean open) {
        isOpenLoading = open;
        progressBar.setVisibility(open ? View.VISIBLE : View.GONE);
    }

    public void setOptionSelectListener(OptionSelectListener optionSelectListener) {
        this.optionSelectListener = optionSelectListener;
    }

    private void prepare() {
        // Inflated with a null parent; it is attached when onCreateDialog builds the AlertDialog.
        rootView = LayoutInflater.from(context).inflate(R.layout.sort_option_layout2, null);
        this.builder = new AlertDialog.Builder(context, R.style.FullScreenDialog);
        builder.setView(rootView);
        rvOption = (RecyclerView) rootView.findViewById(R.id.rv_options);
        rvYears = (RecyclerView) rootView.findViewById(R.id.rv_years);
        tvReset = (TextView) rootView.findViewById(R.id.tv_reset);
        tvFinish = (TextView) rootView.findViewById(R.id.tv_finish);
        progressBar = (ProgressBar) rootView.findViewById(R.id.inflateProgressbar);
        toggleLoading(isOpenLoading);
        tvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears the flags in both grids and the result. yearAdapter and streetAdapter are
                // created right after prepare(), so they exist by the time this is tapped.
                for (SortOption data : years) {
                    data.isSelected = false;
                }
                for (SortOption data : streets) {
                    data.isSelected = false;
                }
                yearAdapter.notifyDataSetChanged();
                streetAdapter.notifyDataSetChanged();
                optionResult.year = null;
                optionResult.street = null;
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
        // Runs on every resume against the dialog built in onCreateDialog. Every close reports the
        // result, changed or not.
        getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (optionSelectListener != null) {
                    optionSelectListener.onOptionSelected(optionResult);
                }
            }
        });
    }

    private void configureRecyclerView() {
        // Binds each year cell: the selected option gets the blue background and white text, and
        // the others get the light background and dark text.
        yearAdapter = new CommonAdapter<SortOption>(context, R.layout.sort_option_item_layout, years) {
            @Override
            public void convert(CommonViewHolder holder, final SortOption sortOption) {
                // Options with a null or empty name get no text, colours or click handler.
                if (!TextUtils.isEmpty(sortOption.name)) {
                    holder.setText(R.id.tv_name, sortOption.getName());
                    if (sortOption.isSelected) {
                        holder.setTextBg(R.id.tv_name, R.drawable.corner4_solidcolor_ff488dee);
                        holder.setTextColor(R.id.tv_name, SortOptionMenu2.this.getResources().getColor(R.color.white));
                    } else {
                        holder.setTextBg(R.id.tv_name, R.drawable.corner4_solidcolor_fff8f8f8);
                        holder.setTextColor(R.id.tv_name, SortOptionMenu2.this.getResources().getColor(R.color.color_FF333333));
                    }
                    holder.setOnClickListener(R.id.tv_name, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Matches by name, not by id. The tapped name takes the inverse of its
                            // old flag and every other name is cleared. For example, tapping an
                            // unselected "A" selects A and clears B, and tapping A again leaves
                            // nothing selected.
                            for (SortOption data : years) {
                                if (sortOption.name.equals(data.name)) {
                                    data.isSelected = !sortOption.isSelected;
                                } else {
                                    data.isSelected = false;
                                }
                            }

                            notifyDataSetChanged();
                            // Read after the loop, so it sees the tapped option's new flag: the
                            // option when selected, null when cleared.
                            optionResult.year = sortOption.isSelected ? sortOption : null;
                        }
                    });

                }
            }

        };

        // Same binding and one-choice rule as the year grid, applied to the street list and
        // result.street.
        streetAdapter = new CommonAdapter<SortOption>(context, R.layout.sort_option_item_layout, streets) {
            @Override
            public void convert(CommonViewHolder holder, final SortOption sortOption) {
                if (!TextUtils.isEmpty(sortOption.name)) {
                    holder.setText(R.id.tv_name, sortOption.getName());
                    if (sortOption.isSelected) {
                        holder.setTextBg(R.id.tv_name, R.drawable.corner4_solidcolor_ff488dee);
                        holder.setTextColor(R.id.tv_name, SortOptionMenu2.this.getResources().getColor(R.color.white));
                    } else {
                        holder.setTextBg(R.id.tv_name, R.drawable.corner4_solidcolor_fff8f8f8);
                        holder.setTextColor(R.id.tv_name, SortOptionMenu2.this.getResources().getColor(R.color.color_FF333333));
                    }
                    holder.setOnClickListener(R.id.tv_name, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            for (SortOption data : streets) {
                                if (sortOption.name.equals(data.name)) {
                                    data.isSelected = !sortOption.isSelected;
                                } else {
                                    data.isSelected = false;
                                }
                            }

                            notifyDataSetChanged();
                            optionResult.street = sortOption.isSelected ? sortOption : null;
                        }
                    });

                }
            }

        };


        // Years use three columns and streets two; both adapters hold the same lists the Reset
        // handler clears.
        rvYears.setLayoutManager(new GridLayoutManager(context, 3));
        rvYears.setAdapter(yearAdapter);
        rvOption.setLayoutManager(new GridLayoutManager(context, 2));
        rvOption.setAdapter(streetAdapter);
    }


    public interface OptionSelectListener {
        void onOptionSelected(OptionResult optionResult);
    }

    /**
     * Inner class tied to this menu; year and street are the chosen option objects, or null when
     * nothing is chosen.
     */
    public class OptionResult {
        public SortOption year;
        public SortOption street;
    }
}
