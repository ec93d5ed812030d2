/*
 * Drives a sort and filter menu that holds three kinds of entries: collapsible Title rows,
 * SwitchTitle rows with a toggle, and SortOption chips, with each row's view type chosen from the
 * item's class. The options under the Title with subItemType 2 are mirrored in shrinkableModels.
 * While that group is collapsed, only its first six options stay in models, and tapping the
 * title's expand text inserts or removes the rest. replaceSubModels swaps the options under a
 * given title in place and keeps the collapsed or expanded state. Option taps and switch changes
 * go to the OnSelectListener; the adapter writes SwitchTitle.isChecked itself but never changes
 * SortOption.isSelected.
 */
package com.ralveno.sunshineshop.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.model.SortOption;
import com.ralveno.sunshineshop.view.SortOptionMenu;

import java.util.List;

/**
 * 排序数据选择适配
 */
public class SortOptionMenuAdapter extends RecyclerView.Adapter {
    /**
     * View types derived from the item's class in getItemViewType.
     */
    private static final int TYPE_ARROW_TITLE = 1;
    private static final int TYPE_SWITCH_TITLE = 2;
    private static final int TYPE_OPTION = 3;

    /**
     * Mixed list of Title, SwitchTitle and SortOption objects, held by reference from setModels
     * and edited in place by expand, collapse and replaceSubModels.
     */
    private List<Object> models;//数据源
    private OnSelectListener onSelectListener;//条目点击监听

    //另一份来源可折叠的数据，展开和收缩需要
    private List<SortOption> shrinkableModels;
    /**
     * True while every option of the collapsible group is in models; starts false, which means
     * collapsed.
     */
    private boolean isShowAll;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ARROW_TITLE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sort_option_title_layout, parent, false);
            SortOptionTitleHolder holder = new SortOptionTitleHolder(view);
            return holder;
        } else if (viewType == TYPE_SWITCH_TITLE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sort_option_switch_title_layout, parent, false);
            SwitchTitleHolder holder = new SwitchTitleHolder(view);
            return holder;
        } else if (viewType == TYPE_OPTION) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sort_option_item_layout, parent, false);
            SortOptionItemHolder holder = new SortOptionItemHolder(view);
            return holder;
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);
        //绑定标题
        if (item instanceof SortOptionMenu.Title) {
            final SortOptionTitleHolder titleHolder = (SortOptionTitleHolder) holder;
            final SortOptionMenu.Title title = (SortOptionMenu.Title) item;
            titleHolder.tvName.setText(title.name);
            //判断类型，2为可折叠子项
            if (title.subItemType == 2) {
                // Arrow direction follows isShowAll at bind time, so a recycled title shows the
                // current state.
                titleHolder.ivArrow.setVisibility(View.VISIBLE);
                titleHolder.tvAllStreet.setVisibility(View.VISIBLE);
                titleHolder.ivArrow.setImageResource(isShowAll ? R.drawable.ic_trigon_up : R.drawable.ic_trigon_down);
                //显示所有
                titleHolder.tvAllStreet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Options 0 to 5 of shrinkableModels always stay in the list; the toggle
                        // only moves entries from index 6 onward. For example, with 10 options,
                        // collapsing removes 4 rows starting where option 6 sits, and expanding
                        // inserts those 4 right after option 5.
                        int size = shrinkableModels.size();
                        if (isShowAll) {//收起
                            titleHolder.ivArrow.setImageResource(R.drawable.ic_trigon_down);
                            if (size > 6) {
                                // Position is found with indexOf before removeAll, while option 6
                                // is still in models.
                                int index = models.indexOf(shrinkableModels.get(6));
                                models.removeAll(shrinkableModels.subList(6, size));
                                notifyItemRangeRemoved(index, size - 6);
                            }
                            // The flag flips even with six or fewer options, in which case only
                            // the arrow changes.
                            isShowAll = false;
                        } else {//显示全部
                            titleHolder.ivArrow.setImageResource(R.drawable.ic_trigon_up);
                            if (size > 6) {
                                int index = models.indexOf(shrinkableModels.get(5)) + 1;
                                models.addAll(index, shrinkableModels.subList(6, size));
                                notifyItemRangeInserted(index, size - 6);
                            }
                            isShowAll = true;
                        }
                    }
                });
            } else {
                // Other title types hide the arrow and expand text, undoing what a recycled
                // collapsible title may have shown.
                titleHolder.ivArrow.setVisibility(View.GONE);
                titleHolder.tvAllStreet.setVisibility(View.GONE);
            }
        } else if (item instanceof SortOptionMenu.SwitchTitle) {
            //开关标题
            SwitchTitleHolder titleHolder = (SwitchTitleHolder) holder;
            final SortOptionMenu.SwitchTitle title = (SortOptionMenu.SwitchTitle) item;
            //显示
            titleHolder.tvName.setText(title.name);
            // The listener of the row's previous title must not see this title's state.
            titleHolder.switchOption.setOnCheckedChangeListener(null);
            titleHolder.switchOption.setChecked(title.isChecked);
            //设置监听
            titleHolder.switchOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // Writes the new state into the model before calling back, so rebinding this row
                // restores it; onSelectListener must be set before the user toggles.
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    //设置点击状态
                    title.isChecked = checked;
                    //回调
                    onSelectListener.onSwitchTitle(title);
                }
            });
        } else if (item instanceof SortOption) {
            //选项
            final SortOption sortOption = (SortOption) item;
            SortOptionItemHolder itemHolder = (SortOptionItemHolder) holder;
            //上下文
            Context context = itemHolder.tvName.getContext();
            //大小
            if (sortOption.getName().length() > 5 && sortOption.getType() == 1) {
                // Names longer than five characters on type-1 options drop to 10sp (a
                // six-character name, for example); everything else uses 12sp. Both sizes are read
                // as pixels from dimension resources.
                itemHolder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_10sp));
            } else {
                itemHolder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_12sp));
            }
            //名字
            itemHolder.tvName.setText(sortOption.getName());
            //颜色
            if (sortOption.isSelected) {//选择
                // Selected chips are blue with white text and the rest light grey with dark text;
                // both branches set colours so recycled rows are restyled.
                itemHolder.tvName.setBackgroundResource(R.drawable.corner4_solidcolor_ff488dee);
                itemHolder.tvName.setTextColor(context.getResources().getColor(R.color.white));
            } else {//未选中
                itemHolder.tvName.setBackgroundResource(R.drawable.corner4_solidcolor_fff8f8f8);
                itemHolder.tvName.setTextColor(context.getResources().getColor(R.color.color_FF333333));
            }

            //点击
            if (onSelectListener != null) {
                // Attached only when a listener exists at bind time; a listener set later reaches
                // this row once it is rebound.
                itemHolder.tvName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //条目点击
                        onSelectListener.onSelected(sortOption);
                    }
                });
            }
        }
    }

    /**
     * 属性设置
     */
    public void setModels(List<Object> models, List<SortOption> shrinkableModels) {
        // Keeps both lists by reference; shrinkableModels must hold the same objects as the
        // collapsible options inside models, because expand and collapse find them with indexOf.
        this.models = models;
        this.shrinkableModels = shrinkableModels;
        notifyDataSetChanged();
    }

    /**
     * 替换指定标题下的子选项
     */
    public void replaceSubModels(List<SortOption> models, int title) {
        //为空
        if (this.models == null) {
            // Nothing to replace until setModels has run.
            return;
        }
        //参数设置
        int position = 0;
        int removeCount = 0;
        int insertIndex = 0;
        //循环
        boolean removeSub = false;
        // In a single pass, finds the Title whose subItemType equals title, then deletes the run
        // of SortOption entries that follow it, stepping i back after each removal, and stops at
        // the next entry that is not an option. If no title matches, nothing is removed and
        // insertIndex stays 0, so the new options go in at the top.
        for (int i = 0; i < this.models.size(); i++) {
            Object object = this.models.get(i);
            //移除子类型
            if (removeSub) {
                if (object instanceof SortOption) {//选项
                    this.models.remove(i);
                    removeCount++;
                    i--;
                } else {//其他类型，不处理了
                    break;
                }
            }
            //特定小类型处理
            if (!removeSub) {
                if (object instanceof SortOptionMenu.Title) {//标题类型
                    SortOptionMenu.Title sortTitle = (SortOptionMenu.Title) object;
                    //移除标识
                    if (sortTitle.subItemType == title) {
                        // New options go where the old ones started, directly below the title.
                        insertIndex = i + 1;
                        removeSub = true;
                    }
                }
            }
        }
        // Also when the options ran to the end of the list.
        notifyItemRangeRemoved(insertIndex, removeCount);
        //类型处理
        if (title == 2) {//可折叠类型
            // The collapsible group's full list is replaced, so later expands and collapses work
            // on the new options. When collapsed with more than six options, only the first six
            // are inserted now; for example, 9 options add 6 rows now and 3 more on expand.
            this.shrinkableModels = models;
            //判断折叠显示
            if (isShowAll || (!isShowAll && this.shrinkableModels.size() <= 6)) {//显示所有, 显示全部
                // Every option is shown when the group is expanded or has six or fewer options.
                this.models.addAll(insertIndex, models);
                //刷新
                notifyItemRangeInserted(insertIndex, models.size());
            } else {//显示部分
                //截断
                this.models.addAll(insertIndex, this.shrinkableModels.subList(0, 6));
                //刷新
                notifyItemRangeInserted(insertIndex, 6);
            }
        } else {//不可折叠类型
            //添加到原来
            this.models.addAll(insertIndex, models);
            //刷新
            notifyItemRangeInserted(insertIndex, models.size());
        }
    }


    @Override
    public int getItemCount() {
        // Zero until setModels supplies a list.
        return models == null ? 0 : models.size();
    }

    public Object getItem(int position) {
        return models == null ? null : models.get(position);
    }

    /**
     * 子类型
     */
    @Override
    public int getItemViewType(int position) {
        // Chosen from the item's class, so it matches the holder type that onBindViewHolder casts
        // to.
        Object item = getItem(position);

        if (item instanceof SortOptionMenu.Title) {
            return TYPE_ARROW_TITLE;
        } else if (item instanceof SortOptionMenu.SwitchTitle) {
            return TYPE_SWITCH_TITLE;
        } else if (item instanceof SortOption) {
            return TYPE_OPTION;
        }

        return 0;
    }

    /**
     * 可折叠标题
     */
    private class SortOptionTitleHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView ivArrow;
        TextView tvAllStreet;

        SortOptionTitleHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            ivArrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
            tvAllStreet = (TextView) itemView.findViewById(R.id.tv_all_street);
        }
    }

    /**
     * 开关标题
     */
    private class SwitchTitleHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        SwitchCompat switchOption;

        SwitchTitleHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            switchOption = (SwitchCompat) itemView.findViewById(R.id.switch_option);
        }
    }

    /**
     * 子项
     */
    private class SortOptionItemHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        SortOptionItemHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    private class SwitchHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        AppCompatSpinner mSpinner;

        SwitchHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            mSpinner = (AppCompatSpinner) itemView.findViewById(R.id.sp_select_time);
        }
    }

    /**
     * 回调
     */
    public interface OnSelectListener {
        //选中回调
        void onSelected(SortOption sortOption);

        //开关标题回调
        void onSwitchTitle(SortOptionMenu.SwitchTitle title);
    }

    /**
     * Used by option chips and switch titles; chips bound before this call get the listener only
     * when they are rebound.
     */
    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }
}
