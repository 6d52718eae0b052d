/*
 * Lays children out left to right and starts a new row when the next child would pass the
 * available width. It also keeps radio selection exclusive across RadioButtons at any depth. Each
 * view passed to addView is walked once: every RadioButton found gets an id and the shared child
 * listener, and a checked one becomes the selection. When a button is checked, the old one is
 * unchecked through its id, then mCheckedId is updated and this group's own listener is told.
 * onMeasure and onLayout break rows by the same rule, except that onMeasure breaks only when the
 * width is bounded.
 */
package com.lanmevia.chargestation.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * RadioGroup that lays its children out in rows, wrapping to a new row when one is full. It keeps
 * one RadioButton checked among all the RadioButtons inside it, also those nested in child layouts
 * (e.g. a GridLayout of operators).
 */
public class FlowRadioGroup extends RadioGroup {

    /**
     * A separate listener type from RadioGroup's. setOnCheckedChangeListener below overloads the
     * parent's setter rather than overriding it.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(FlowRadioGroup group, int checkedId);
    }

    /**
     * Id of the checked button, or -1 when none is checked. getCheckedRadioButtonId reports this
     * value instead of RadioGroup's own state.
     */
    private int mCheckedId = -1;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    /**
     * True only while setCheckedStateForOthers unchecks the old button, so mChildListener ignores
     * that change.
     */
    private boolean mProtectFromCheckedChange = false;

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    @Override
    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // During XML inflation a nested layout already holds its buttons when it is added here, so
        // the walk reaches them.
        watchRadioButtons(child);
    }

    /**
     * 监听child及其所有子View中的RadioButton
     */
    private void watchRadioButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            // A button without an id gets a generated one, because the selection is stored and
            // looked up by id.
            if (button.getId() == View.NO_ID) {
                button.setId(ViewCompat.generateViewId());
            }
            // A button that arrives already checked takes over the selection and unchecks the
            // earlier one; the group's listener is not called in this case.
            if (button.isChecked()) {
                setCheckedStateForOthers(button.getId());
                mCheckedId = button.getId();
            }
            // This replaces any listener already set on the button.
            button.setOnCheckedChangeListener(mChildListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                watchRadioButtons(group.getChildAt(i));
            }
        }
    }

    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecks are ignored, so only a newly checked button drives the update. Example:
            // tapping B while A is checked fires B's true event, which unchecks A (ignored here),
            // and mCheckedId then becomes B's id.
            if (mProtectFromCheckedChange || !isChecked) {
                return;
            }
            // The old button is unchecked before mCheckedId changes, because
            // setCheckedStateForOthers finds the old button through mCheckedId.
            setCheckedStateForOthers(buttonView.getId());
            mCheckedId = buttonView.getId();
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(FlowRadioGroup.this, mCheckedId);
            }
        }
    };

    private void setCheckedStateForOthers(int checkedId) {
        // There is nothing to clear when no button is checked yet, or when the same button is
        // checked again.
        if (mCheckedId != -1 && mCheckedId != checkedId) {
            // findViewById searches the whole subtree, so an old button nested inside a child
            // layout is still found.
            View old = findViewById(mCheckedId);
            if (old instanceof RadioButton) {
                mProtectFromCheckedChange = true;
                ((RadioButton) old).setChecked(false);
                mProtectFromCheckedChange = false;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This is the row width available inside the padding; each child's margins count toward
        // its width.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Under an UNSPECIFIED width all children stay on one row.
        boolean wrap = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // x > 0 keeps a child wider than the row on a row of its own, instead of leaving an
            // empty row before it. Example: with maxWidth 300 and three children 120 wide, the
            // third starts a new row at y equal to the first row's height.
            if (wrap && x > 0 && x + childWidth > maxWidth) {
                y += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            x += childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
            // The widest row sets the measured width.
            width = Math.max(width, x);
        }
        int height = y + rowHeight;
        // resolveSize clips each size to an AT_MOST or EXACTLY limit from the parent.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the final width the parent granted, which can differ from the measured width.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > 0 && x + childWidth > maxWidth) {
                y += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            // Padding offsets the whole flow, and the margins offset each child inside its slot.
            int left = getPaddingLeft() + x + lp.leftMargin;
            int top = getPaddingTop() + y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
        }
    }
}
