/*
 * A NumberPicker that shows the string form of each object in a supplied array. It maps picker
 * values 1..n to array indexes 0..n-1 and reports changes with both the value and its object.
 */
package com.game.sdk.ui.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * 三行滚动选择器，值从 1 开始，第 i 个值对应 selector[i - 1]
 */
public class NumberThreePickerView extends NumberPicker {

    public interface OnValueChanged {
        void onValueChanged(int i, Object value);
    }

    /**
     * Empty until setSelector is called; the listener indexes into it with newVal - 1.
     */
    private Object[] selector = new Object[0];

    public NumberThreePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Blocks focus on the inner text field, so the value is chosen only by scrolling.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setSelector(Object[] selector) {
        this.selector = selector;
        String[] names = new String[selector.length];
        for (int i = 0; i < selector.length; i++) {
            names[i] = String.valueOf(selector[i]);
        }
        // The old labels are cleared before the range changes, so a label array sized for the old
        // range is never paired with the new one.
        setDisplayedValues(null);
        setMinValue(1);
        // An empty array still gives the range 1..1, because the maximum is at least 1.
        setMaxValue(Math.max(1, selector.length));
        setDisplayedValues(names);
        // Without wrapping, scrolling stops at the first and last entries.
        setWrapSelectorWheel(false);
    }

    /**
     * Takes a value starting at 1; for example, 1 selects selector[0].
     */
    public void setSelection(int value) {
        setValue(value);
    }

    public void setListener(final OnValueChanged listener) {
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // newVal starts at 1; for example, the third entry gives newVal 3 and selector[2].
                listener.onValueChanged(newVal, selector[newVal - 1]);
            }
        });
    }
}
