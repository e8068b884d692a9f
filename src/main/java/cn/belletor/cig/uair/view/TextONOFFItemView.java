/*
 * A settings row that inflates its layout into itself and reads title, value and arrow from XML
 * attributes. For its click listener it walks from its Context to the first wrapped Context that
 * implements OnDoClickListener. Every tap on the row goes to that listener, which
 * setOnDoClickListener can replace.
 */
package cn.belletor.cig.uair.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belletor.cig.uair.R;

/**
 * 设置页的选项行: 标题, 右侧的当前值与箭头. A tap calls doClick on the screen (its Context) when it
 * implements OnDoClickListener.
 */
public class TextONOFFItemView extends RelativeLayout implements View.OnClickListener {

	public interface OnDoClickListener {
		void doClick(TextONOFFItemView view);
	}

	/** Another name used by some screens for the same listener. */
	public interface OnItemClickListener extends OnDoClickListener {
	}

	private TextView titleText;
	private TextView valueText;
	private ImageView arrowImage;
	private OnDoClickListener listener;

	public TextONOFFItemView(Context context) {
		super(context);
		setup(context, null);
	}

	public TextONOFFItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context, attrs);
	}

	private void setup(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.view_text_onoff_item, this);
		int padding = getResources().getDimensionPixelSize(R.dimen.view_row_padding);
		setPadding(padding, 0, padding, 0);
		setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.view_row_height));
		// A background set in XML is kept; only rows without one get the default colour.
		if (getBackground() == null) {
			setBackgroundResource(R.color.view_row_bg);
		}
		titleText = (TextView) findViewById(R.id.view_onoff_title);
		valueText = (TextView) findViewById(R.id.view_onoff_value);
		arrowImage = (ImageView) findViewById(R.id.view_onoff_arrow);
		if (attrs != null) {
			// The row reads the TextONOFFView styleable, so both row types share the same XML
			// attributes.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextONOFFView);
			titleText.setText(a.getString(R.styleable.TextONOFFView_onoffTitle));
			valueText.setText(a.getString(R.styleable.TextONOFFView_onoffSubText));
			// The arrow is only ever shown here; without the attribute it keeps the layout's
			// visibility.
			if (a.getBoolean(R.styleable.TextONOFFView_onoffArrow, false)) {
				arrowImage.setVisibility(View.VISIBLE);
			}
			a.recycle();
		}
		init();
	}

	/** 点击回调给所在页面 */
	public void init() {
		Context context = getContext();
		// 页面可能被 ContextWrapper 包着
		while (!(context instanceof OnDoClickListener) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		if (context instanceof OnDoClickListener) {
			listener = (OnDoClickListener) context;
		}
		// Calling init again looks up the Context once more and replaces a listener set through
		// setOnDoClickListener when that Context implements the interface.
		setOnClickListener(this);
	}

	public void setOnDoClickListener(OnDoClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Without a listener, a tap does nothing.
		if (listener != null) {
			listener.doClick(this);
		}
	}

	public void setContentsamllsubText(String text) {
		valueText.setText(text);
	}

	public String getContentsmallsubText() {
		return valueText.getText().toString();
	}

	public void setupArrow() {
		arrowImage.setVisibility(View.VISIBLE);
	}

	public void showArrow() {
		setupArrow();
	}

	/** 显示右侧的当前值 */
	public void setupSwitch() {
		valueText.setVisibility(View.VISIBLE);
	}
}
