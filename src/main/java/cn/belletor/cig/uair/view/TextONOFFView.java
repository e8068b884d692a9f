/*
 * A vertical row with a title, an optional subtitle, a switch image and a collapsible area below.
 * The state lives in checked. Each change goes through setupSwitch for the image and showSubView
 * for the area, which opens only when a sub view was given and the state or caller asks for it.
 * Taps flip checked and then tell the listener, found by unwrapping the Context. setChecked and
 * its variants change the state without telling the listener.
 */
package cn.belletor.cig.uair.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belletor.cig.uair.R;

/**
 * 设置页的开关行: 标题 + 开关, 打开时在下方展开子视图.
 * The listener is the screen itself (its Context) when it implements OnCheckedChangeListener.
 */
public class TextONOFFView extends LinearLayout implements View.OnClickListener {

	public interface OnCheckedChangeListener {
		void doChecked(TextONOFFView view, boolean isChecked);
	}

	/** Another name used by some screens for the same listener. */
	public interface OnCheckedListener extends OnCheckedChangeListener {
	}

	private TextView titleText;
	private TextView subText;
	private ImageView switchImage;
	private View row;
	private FrameLayout subLayout;
	/**
	 * Starts off, so a fresh view shows the off image and a closed sub area.
	 */
	private boolean checked = false;
	/**
	 * Gate for showSubView: while false, the sub area stays GONE whatever is asked.
	 */
	private boolean hasSubView = false;
	private OnCheckedChangeListener listener;

	public TextONOFFView(Context context) {
		super(context);
		init(context, null);
	}

	public TextONOFFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_text_onoff, this);
		row = findViewById(R.id.view_onoff_row);
		titleText = (TextView) findViewById(R.id.view_onoff_title);
		subText = (TextView) findViewById(R.id.view_onoff_subtext);
		switchImage = (ImageView) findViewById(R.id.view_onoff_switch);
		subLayout = (FrameLayout) findViewById(R.id.view_onoff_sub);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextONOFFView);
			titleText.setText(a.getString(R.styleable.TextONOFFView_onoffTitle));
			String sub = a.getString(R.styleable.TextONOFFView_onoffSubText);
			// The subtitle is shown only when the attribute is present.
			if (sub != null) {
				subText.setText(sub);
				subText.setVisibility(View.VISIBLE);
			}
			a.recycle();
		}
		// 页面可能被 ContextWrapper 包着
		while (!(context instanceof OnCheckedChangeListener) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		if (context instanceof OnCheckedChangeListener) {
			listener = (OnCheckedChangeListener) context;
		}
		// At first only the switch image takes taps; setupListener adds the whole row.
		switchImage.setOnClickListener(this);
		setupSwitch();
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The state flips first, so the image, the sub area and the listener all see the new
		// value; turning on with a sub view opens the area.
		checked = !checked;
		setupSwitch();
		showSubView(checked);
		if (listener != null) {
			listener.doChecked(this, checked);
		}
	}

	public boolean isChecked() {
		return checked;
	}

	/** 设置状态(不回调), 打开时展开子视图 */
	public void setChecked(boolean checked) {
		// Passes the state twice, so checking opens the sub area and unchecking closes it.
		setChecked(checked, checked);
	}

	/** 设置状态(不回调), showSubView 决定子视图是否展开 */
	public void setChecked(boolean checked, boolean showSubView) {
		this.checked = checked;
		setupSwitch();
		showSubView(showSubView);
	}

	public void setCheckedState(boolean checked, boolean showSubView) {
		setChecked(checked, showSubView);
	}

	private void showSubView(boolean show) {
		subLayout.setVisibility(hasSubView && show ? View.VISIBLE : View.GONE);
	}

	public void setSubView(View view) {
		// Replaces any earlier sub view, so at most one is held at a time.
		subLayout.removeAllViews();
		subLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		hasSubView = true;
		// The new view is shown at once only if the row is already on.
		showSubView(checked);
	}

	public void addSubView(View view) {
		setSubView(view);
	}

	public void attachSubView(View view) {
		setSubView(view);
	}

	/** 没有子视图的开关行 */
	public void hideSubView() {
		// The held view stays in subLayout but stays hidden until setSubView is called again.
		hasSubView = false;
		showSubView(false);
	}

	/** 整行点击也切换开关 */
	public void setupListener() {
		row.setOnClickListener(this);
	}

	/** 开关图片与当前状态一致 */
	public void setupSwitch() {
		switchImage.setImageResource(checked ? R.drawable.view_switch_on : R.drawable.view_switch_off);
	}
}
