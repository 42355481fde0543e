package com.galtator.openapp.ui.view.stepperview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.galtator.openapp.AppResources;
import com.galtator.openapp.databinding.VerticalStepperItemViewLayoutBinding;

/**
 * One step of a vertical stepper: a numbered point with its connector lines, a title and a summary.
 * The state is 0 normal (grey point, number), 1 selected (coloured point, number, emphasised title)
 * or 2 done (coloured point with the done icon instead of the number).
 */
public class VerticalStepperItemView extends FrameLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_SELECTED = 1;
    public static final int STATE_DONE = 2;

    private final VerticalStepperItemViewLayoutBinding binding;

    public VerticalStepperItemView(Context context) {
        this(context, null);
    }

    public VerticalStepperItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalStepperItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        binding = VerticalStepperItemViewLayoutBinding.inflate(LayoutInflater.from(context), this, true);

        int index = 1;
        CharSequence title = null;
        CharSequence summary = null;
        int initialState = STATE_NORMAL;
        boolean isLast = false;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.VerticalStepperItemView);
            index = a.getInt(AppResources.StyleableRes.VerticalStepperItemView_step_index, index);
            title = a.getText(AppResources.StyleableRes.VerticalStepperItemView_step_title);
            summary = a.getText(AppResources.StyleableRes.VerticalStepperItemView_step_summary);
            initialState = a.getInt(AppResources.StyleableRes.VerticalStepperItemView_step_state, initialState);
            isLast = a.getBoolean(AppResources.StyleableRes.VerticalStepperItemView_step_is_last, false);
            a.recycle();
        }

        binding.labelText.setText(String.valueOf(index));
        binding.titleText.setText(title);
        binding.subtitleText.setText(summary);
        binding.subtitleText.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
        // The first step has nothing above it, the last nothing below it.
        binding.lineTop.setVisibility(index <= 1 ? View.INVISIBLE : View.VISIBLE);
        binding.lineBottom.setVisibility(isLast ? View.INVISIBLE : View.VISIBLE);
        setState(initialState);
    }

    /**
     * 0 normal, 1 selected, 2 done; other values leave the step as it is.
     */
    public void setState(int state) {
        if (state != STATE_NORMAL && state != STATE_SELECTED && state != STATE_DONE) {
            return;
        }
        boolean active = state != STATE_NORMAL;
        int pointColor = ContextCompat.getColor(getContext(),
                active ? AppResources.ColorRes.stepper_point_active : AppResources.ColorRes.stepper_point_normal);
        binding.circleFrame.setBackgroundTintList(ColorStateList.valueOf(pointColor));

        boolean done = state == STATE_DONE;
        binding.firstIcon.setVisibility(done ? View.VISIBLE : View.GONE);
        binding.labelText.setVisibility(done ? View.GONE : View.VISIBLE);

        int titleColor = ContextCompat.getColor(getContext(),
                active ? AppResources.ColorRes.text_primary : AppResources.ColorRes.text_secondary);
        binding.titleText.setTextColor(titleColor);
        binding.titleText.setTypeface(null, state == STATE_SELECTED ? Typeface.BOLD : Typeface.NORMAL);
    }
}
