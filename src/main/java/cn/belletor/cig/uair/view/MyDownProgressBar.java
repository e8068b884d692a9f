/*
 * Compound view of a title, a value text and a progress bar, inflated from a layout and updated
 * through small setters. It consumes every touch event, so touches on it never reach the views
 * behind it.
 */
package cn.belletor.cig.uair.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.util.SingleDownloader;

public class MyDownProgressBar extends RelativeLayout {

    private ProgressBar progressBar;

    private TextView titleText;

    private TextView valueText;

    private Context context;

    public MyDownProgressBar(Context context) {
        super(context);
        this.context = context;

        init();
    }

    public MyDownProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        init();
    }

    private void init() {
        View.inflate(context, R.layout.pro_down, this);

        titleText = (TextView)findViewById(R.id.pro_down_text);
        valueText = (TextView)findViewById(R.id.pro_down_text_value);
        progressBar = (ProgressBar)findViewById(R.id.pro_down_pro);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Waiting and finished each have their own title. Every other value, including negative ones,
     * shows the in-progress title.
     */
    public void setDownloadstatus(int status) {
        if (status == SingleDownloader.STATE_WAITING) {
            titleText.setText("等待中...");
        }
        else if (status == SingleDownloader.STATE_FINISHED) {
            titleText.setText("下载完成");
        }
        else {
            titleText.setText("正在下载...");
        }
    }

    /**
     * setMax and setProgressbar pass straight to the inner bar, so progress is measured against
     * the maximum set here rather than a fixed 100.
     */
    public void setMax(int n) {
        progressBar.setMax(n);
    }

    public void setProgressbar(int n) {
        progressBar.setProgress(n);
    }

    /**
     * Sets the separate value label, which this view never derives from the bar's progress.
     */
    public void setTextView(String data) {
        valueText.setText(data);
    }
}
