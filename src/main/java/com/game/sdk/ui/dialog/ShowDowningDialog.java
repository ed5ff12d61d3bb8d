/*
 * A dialog that cannot be cancelled, built in code: a title, a horizontal bar 240dp wide with
 * range 0–100, and a percent label, both kept in step by setProgress. The activity argument is not
 * read by this class.
 */
package com.game.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.sdk.util.DimensionUtil;

/**
 * 下载进度弹窗
 */
public class ShowDowningDialog extends Dialog {

    private final ProgressBar progressBar;
    private final TextView tvProgress;

    public ShowDowningDialog(Context context, int theme, int progress, Activity activity) {
        super(context, theme);
        // Back and outside taps do not close it; whoever shows it must dismiss it.
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 20dp converted to pixels for the screen density and used on all four sides.
        int padding = DimensionUtil.dip2px(context, 20);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(0xFFFFFFFF);
        TextView title = new TextView(context);
        title.setText("正在下载...");
        title.setTextColor(0xFF333333);
        // The horizontal style attribute gives a determinate bar; the default ProgressBar style
        // would be a spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // With a maximum of 100, the progress value reads directly as a percent, matching the
        // label.
        progressBar.setMax(100);
        tvProgress = new TextView(context);
        tvProgress.setTextColor(0xFF333333);
        layout.addView(title);
        layout.addView(progressBar, new LinearLayout.LayoutParams(DimensionUtil.dip2px(context, 240),
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(tvProgress);
        setContentView(layout);
        // Called last, because setProgress needs both views to exist.
        setProgress(progress);
    }

    /**
     * Expects 0 to 100. The bar clamps values outside that range, but the label shows the raw
     * number; for example, 120 gives "120%" on a full bar.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        tvProgress.setText(progress + "%");
    }
}
