/*
 * Builds a toast-style pill: a vertical LinearLayout with a partly transparent dark rounded
 * background and slight elevation, holding one white TextView whose text comes from setText. Every
 * constructor delegates to init, which builds the background, padding and child view. Measuring
 * caps the width at 300dp. When the view is attached to a window, 16dp side margins are added, but
 * only if the parent's margin params have no margins set.
 */
package com.zalvovan.util.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ToastView extends LinearLayout {

    /**
     * All sizes are in dp (text size in sp) and are turned into pixels by dpToPx at the screen
     * density.
     */
    private static final float BACKGROUND_RADIUS_DP = 24.0f;
    private static final float HORIZONTAL_PADDING_DP = 26.0f;
    private static final float ELEVATION_DP = 2.0f;
    private static final float MAX_WIDTH_DP = 300.0f;
    private static final float VERTICAL_PADDING_DP = 13.0f;
    private static final float HORIZONTAL_MARGIN_DP = 16.0f;
    private static final float TEXT_SIZE_SP = 16.0f;

    /**
     * ARGB string, so the leading byte pair is alpha and the background lets content behind it
     * show through.
     */
    private static final int BACKGROUND_COLOR = Color.parseColor("#CC2E3133");

    private static final int TEXT_COLOR = Color.WHITE;

    /**
     * Created in init, so it is non-null once any constructor returns.
     */
    private TextView textView;

    public ToastView(final Context context) {
        super(context);
        init();
    }

    public ToastView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToastView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ToastView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        this.setOrientation(VERTICAL);
        this.setBackground(createBackgroundDrawable());

        this.setElevation(dpToPx(getContext(), ELEVATION_DP));

        // Only horizontal padding is set on the container; the vertical space comes from the text
        // view's own padding.
        this.setPadding(dpToPx(getContext(), HORIZONTAL_PADDING_DP), 0,
                dpToPx(getContext(), HORIZONTAL_PADDING_DP), 0);
        this.setGravity(Gravity.CENTER);

        textView = new TextView(getContext());
        textView.setVisibility(VISIBLE);
        textView.setPadding(0, dpToPx(getContext(), VERTICAL_PADDING_DP),
                0, dpToPx(getContext(), VERTICAL_PADDING_DP));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        textView.setTextColor(TEXT_COLOR);

        // wrap_content lets short text shrink the pill; long text is bounded by the width cap in
        // onMeasure.
        this.addView(textView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private Drawable createBackgroundDrawable() {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dpToPx(getContext(), BACKGROUND_RADIUS_DP));
        background.setColor(BACKGROUND_COLOR);

        return background;
    }

    public void setText(final CharSequence text) {
        textView.setText(text);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // For example, at density 2.0 maxWidth is 600px. A parent offering 1080px gets a 600px
        // spec, while a parent offering 500px keeps its spec.
        final int maxWidth = dpToPx(getContext(), MAX_WIDTH_DP);
        final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

        final int adjustedWidthMeasureSpec;
        // The original mode is kept, so an EXACTLY spec wider than the cap becomes exactly the
        // cap. A size of 0, as an UNSPECIFIED spec can carry, passes through unchanged.
        if (0 < maxWidth && maxWidth < measuredWidth) {
            adjustedWidthMeasureSpec =
                    MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec));
        } else {
            adjustedWidthMeasureSpec = widthMeasureSpec;
        }

        super.onMeasure(adjustedWidthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        final ViewGroup.LayoutParams lp = getLayoutParams();

        // Only margin-capable params are touched, and only when all four margins are zero, so any
        // margin the caller set is left alone.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams marginLp = (ViewGroup.MarginLayoutParams) lp;
            if (marginLp.leftMargin == 0 && marginLp.topMargin == 0
                    && marginLp.rightMargin == 0 && marginLp.bottomMargin == 0) {
                marginLp.setMargins(dpToPx(getContext(), HORIZONTAL_MARGIN_DP), 0,
                        dpToPx(getContext(), HORIZONTAL_MARGIN_DP), 0);
                // Setting the params again is what makes the parent lay the view out with the new
                // margins.
                setLayoutParams(marginLp);
            }
        }
    }

    private int dpToPx(final Context context, final float dp) {
        // Rounds to the nearest pixel; for example, 13dp at density 2.625 gives 34.125, which
        // rounds to 34px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
