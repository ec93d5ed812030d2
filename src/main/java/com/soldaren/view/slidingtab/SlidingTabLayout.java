/*
 * Builds one TextView tab per adapter page inside a horizontal LinearLayout strip, and keeps the
 * strip in step with the pager through a page change listener. While the pager scrolls, that
 * listener passes position and offset to the strip, which draws a bottom border and a sliding,
 * colour-blended indicator. It also scrolls this view to keep the current tab centred. Tab text
 * colours are recomputed whenever the selected page or the colour list changes. setViewPager must
 * be called after the pager has its adapter, since tabs are built once from it.
 */
package com.soldaren.view.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.commons.utils.UnitConvertUtil;

/**
 * Tab strip for a ViewPager: one tab per page, titled with the adapter's page titles. Tapping a
 * tab selects its page; the indicator under the tabs follows the pager while it scrolls. Tabs
 * share the width equally when they fit, and the strip scrolls when they do not.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int TAB_TEXT_COLOR = 0xFF666666;

    private final SlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private final ViewPager.OnPageChangeListener pageChangeListener = new InternalViewPagerListener();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to at least this view's width, so the weighted tabs can
        // take up spare room.
        setFillViewport(true);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Colours of the indicator and of the selected tab's text, used by page position in turn; one
     * colour serves every tab.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
        updateTabTextColors();
    }

    /**
     * Call after the pager has its adapter: the tabs are built from it now.
     */
    public void setViewPager(ViewPager viewPager) {
        // The old pager is detached so it no longer drives this strip after a switch.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        int horizontalPadding = UnitConvertUtil.dip2px(getContext(), 16);
        int verticalPadding = UnitConvertUtil.dip2px(getContext(), 12);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = new TextView(getContext());
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tabView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            CharSequence title = adapter.getPageTitle(i);
            // A null title shows as an empty tab instead of failing.
            tabView.setText(title == null ? "" : title);
            // Each click listener captures its own index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // WRAP_CONTENT with weight 1 gives each tab its text width plus an equal share of any
            // leftover width.
            tabStrip.addView(tabView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        // Places the indicator on the pager's current page before any scroll callback arrives.
        tabStrip.onViewPagerPageChanged(viewPager.getCurrentItem(), 0f);
        updateTabTextColors();
    }

    private void updateTabTextColors() {
        // With no pager, -1 matches no tab, so every tab gets the plain grey.
        int selected = viewPager == null ? -1 : viewPager.getCurrentItem();
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ((TextView) tabStrip.getChildAt(i)).setTextColor(i == selected ? tabStrip.getIndicatorColor(i) : TAB_TEXT_COLOR);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, float positionOffset) {
        int tabStripChildCount = tabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }
        View selectedChild = tabStrip.getChildAt(tabIndex);
        // Example: a tab at left 300 and width 100 with offset 0.5 gives 350; in a 400 px wide
        // view, 150 is subtracted below, giving 200.
        int targetScrollX = selectedChild.getLeft() + Math.round(positionOffset * selectedChild.getWidth());
        // Keeps the selected tab centred once the strip is wider than the view.
        targetScrollX -= (getWidth() - selectedChild.getWidth()) / 2;
        // Clamping at 0 keeps the first tabs flush with the start instead of centring them.
        scrollTo(Math.max(0, targetScrollX), 0);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Last pager scroll state, read by onPageSelected to tell a jump from a swipe.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page on the left and positionOffset is the fraction of the way to
            // the next page.
            tabStrip.onViewPagerPageChanged(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // A tap on a tab jumps without scroll callbacks, so the indicator is moved here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            updateTabTextColors();
        }
    }

    private static class SlidingTabStrip extends LinearLayout {
        private static final int DEFAULT_INDICATOR_COLOR = 0xFF488DEE;
        private static final int BOTTOM_BORDER_COLOR = 0xFFEEEEEE;

        private final Paint indicatorPaint = new Paint();
        private final Paint borderPaint = new Paint();
        private final int indicatorHeight;
        private final int borderHeight;
        /**
         * Starts as the single default colour; getIndicatorColor cycles through this array by
         * position.
         */
        private int[] indicatorColors = {DEFAULT_INDICATOR_COLOR};
        private int selectedPosition;
        private float selectionOffset;

        SlidingTabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw unless this is cleared, and the border and indicator would
            // then never appear.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            indicatorHeight = UnitConvertUtil.dip2px(context, 2);
            // At least 1 px so the border never vanishes on low-density screens.
            borderHeight = Math.max(1, UnitConvertUtil.dip2px(context, 0.5f));
            borderPaint.setColor(BOTTOM_BORDER_COLOR);
        }

        void setSelectedIndicatorColors(int... colors) {
            // A null or empty list keeps the current colours, so the modulo in getIndicatorColor
            // never divides by zero.
            if (colors != null && colors.length > 0) {
                indicatorColors = colors;
            }
            invalidate();
        }

        int getIndicatorColor(int position) {
            // Example: with two colours, position 3 uses the colour at index 1.
            return indicatorColors[position % indicatorColors.length];
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            // The border spans the full strip width; the indicator is drawn over it afterwards.
            canvas.drawRect(0, height - borderHeight, getWidth(), height, borderPaint);
            int childCount = getChildCount();
            if (childCount == 0 || selectedPosition >= childCount) {
                return;
            }
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = getIndicatorColor(selectedPosition);
            // During a swipe the indicator slides toward the next tab; the last tab has no next
            // one to blend with.
            if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                int nextColor = getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // nextColor goes first, so it gets weight selectionOffset and the current
                    // colour gets the rest.
                    color = blendColors(nextColor, color, selectionOffset);
                }
                View nextTitle = getChildAt(selectedPosition + 1);
                // Linear interpolation: at offset 0.25, a tab at left 0 and a next tab at left 200
                // give left 50.
                left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
            }
            indicatorPaint.setColor(color);
            canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
        }

        private static int blendColors(int color1, int color2, float ratio) {
            final float inverseRation = 1f - ratio;
            // The unsigned shift keeps the alpha byte from sign extending; each channel mixes
            // linearly, so at ratio 0.25 red values 200 and 100 give 125.
            float a = ((color1 >>> 24) * ratio) + ((color2 >>> 24) * inverseRation);
            float r = (((color1 >> 16) & 0xFF) * ratio) + (((color2 >> 16) & 0xFF) * inverseRation);
            float g = (((color1 >> 8) & 0xFF) * ratio) + (((color2 >> 8) & 0xFF) * inverseRation);
            float b = ((color1 & 0xFF) * ratio) + ((color2 & 0xFF) * inverseRation);
            return ((int) a << 24) | ((int) r << 16) | ((int) g << 8) | (int) b;
        }
    }
}
