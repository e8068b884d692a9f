/*
 * An overlay that inflates its own progress layout into itself and is switched between VISIBLE and
 * GONE; the other show and hide names are aliases of those two.
 */
package cn.belletor.cig.uair.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.belletor.cig.uair.R;

/**
 * 页面上的加载提示 (小菊花 + 文字). While shown it covers its area and takes the touches.
 */
public class MyUpdateProgressBar extends FrameLayout {

	private TextView contentText;

	public MyUpdateProgressBar(Context context) {
		super(context);
		init();
	}

	public MyUpdateProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		View.inflate(getContext(), R.layout.view_update_progress, this);
		contentText = (TextView) findViewById(R.id.view_progress_text);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes every touch that reaches this view, so taps do not fall through
		// to the views below while it is visible.
		return true;
	}

	public void setTextContent(String text) {
		contentText.setText(text);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		// GONE rather than INVISIBLE, so while hidden the overlay also gives up its space in the
		// parent.
		setVisibility(View.GONE);
	}

	public void showProgress() {
		show();
	}

	public void hideProgress() {
		hide();
	}

	public void dismiss() {
		hide();
	}
}
