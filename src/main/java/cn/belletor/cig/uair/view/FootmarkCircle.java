/*
 * Draws one node of a vertical timeline: a line from the top edge to a circle, the circle itself,
 * and a line from the circle to the bottom edge. The circle is either a translucent large disc
 * with an opaque small disc inside, or a dashed outline. The type fields choose which pieces are
 * drawn and whether each line is solid or dashed. The setters only store values and do not request
 * a redraw; onDraw reads the current size and state on every pass.
 */
package cn.belletor.cig.uair.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import cn.belletor.cig.uair.R;

/**
 * 足迹信息页面，时间轴上的圆点与连线
 */
public class FootmarkCircle extends View {
	private int smallCircleColor;		//小圆实心颜色
	private int bigCircleColor;			//大圆实心颜色
	private int dottedColor;			//大圆虚线颜色
	private int lineColor;				//直线颜色

	private int smallRadius;			//小圆半径
	private int biggerRadius;			//大圆半径
	/**
	 * Set equal to biggerRadius. The dashed tail in onDraw starts at topLength + biggerRadius * 2,
	 * which lines up with the outline's bottom only while the two radii match.
	 */
	private int dottedCircleRadius;		//虚线大圆半径

	private int lineWidth;				//直线宽度
	private boolean topLineVisible;				//是否显示顶部线条

	
	//虚线样式配置
	private int dashWidth;				//虚线实线段宽度
	private int dashSpaceWidth;			//虚线间隔宽度
	private PathEffect dashEffect;
	private Path path;
	
	private int viewWidth;
	private int viewHeight;
	/**
	 * Vertical offset of the circle's top from the view's top edge, and so the length of the top
	 * line.
	 */
	private int topLength;				//线条距离顶部的高度	
	
	/**
	 * NULL in topLineType means the top line follows circleType. NULL in circleType draws no
	 * circle and no bottom line.
	 */
	public static enum StrokeType {SOLID, DOTTED, NULL};
	private StrokeType circleType = null;
	private StrokeType topLineType;
	
	private Paint solidLinePaint;
	private Paint dottedLinePaint;	
	private Paint fillPaint;
	
	private Context context;
	
	public FootmarkCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		TypedArray typedArray = this.context.obtainStyledAttributes(attrs, R.styleable.LineCircle);
		// Without the topLength attribute, and in the other constructors,
		// topLength stays 0 and the circle touches the top edge.
		topLength = typedArray.getDimensionPixelSize(R.styleable.LineCircle_topLength, 0);
		typedArray.recycle();
		
		initPaints();
	}

	public FootmarkCircle(Context context) {
		super(context);
		this.context = context;
		initPaints();
	}

	public FootmarkCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initPaints();
	}



	private void initPaints() {
		Resources resources = context.getResources();
		
		smallCircleColor = resources.getColor(R.color.footmark_circle_solid_small_color);
		bigCircleColor = resources.getColor(R.color.footmark_circle_solid_big_color);
		dottedColor = resources.getColor(R.color.footmark_circle_dotted_color);
		lineColor = resources.getColor(R.color.footmark_line_color);
		
		smallRadius = resources.getDimensionPixelSize(R.dimen.footmark_circle_small_radius);
		biggerRadius = resources.getDimensionPixelSize(R.dimen.footmark_circle_bigger_radius);
		dottedCircleRadius = biggerRadius;
		
		lineWidth = resources.getDimensionPixelSize(R.dimen.footmark_line_width);

		dashWidth = resources.getDimensionPixelSize(R.dimen.footmark_line_dash_solid_width);
		dashSpaceWidth = resources.getDimensionPixelSize(R.dimen.footmark_line_dash_space_width);
		
		
		topLineVisible = true;
		circleType = StrokeType.SOLID;
		topLineType = StrokeType.NULL;
		
		// A dash of dashWidth followed by a gap of dashSpaceWidth, with a phase of 1.
		// solidLinePaint and dottedLinePaint share this one effect.
		dashEffect = new DashPathEffect(new float[]{dashWidth,dashSpaceWidth},1);
		path = new Path();
		
 		solidLinePaint = new Paint();
		solidLinePaint.setDither(true);
		solidLinePaint.setTextAlign(Paint.Align.CENTER);
		solidLinePaint.setStyle(Paint.Style.STROKE); 
		solidLinePaint.setColor(lineColor);
		solidLinePaint.setStrokeWidth(lineWidth);
		
		dottedLinePaint = new Paint();
		dottedLinePaint.setDither(true);
		dottedLinePaint.setTextAlign(Paint.Align.CENTER);
		dottedLinePaint.setStyle(Paint.Style.STROKE); 
		dottedLinePaint.setColor(dottedColor);	
		dottedLinePaint.setStrokeWidth(lineWidth);
		dottedLinePaint.setPathEffect(dashEffect);
		
		fillPaint = new Paint();
		fillPaint.setDither(true);
		fillPaint.setTextAlign(Paint.Align.CENTER);
		// Colour and alpha are set just before each disc is drawn, because the two discs share
		// this paint.
		fillPaint.setStyle(Paint.Style.FILL); 
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		viewWidth = getWidth();
		viewHeight = getHeight();
		
		if(topLineVisible){
			 //绘制顶部跟圆接触的线（虚线）
			if(StrokeType.DOTTED.equals(topLineType) || (topLineType.equals(StrokeType.NULL) && StrokeType.DOTTED.equals(circleType))){
				solidLinePaint.setPathEffect(dashEffect);
				path.reset();
				path.moveTo(viewWidth/2, 0);
				path.lineTo(viewWidth/2, topLength);
				canvas.drawPath(path, solidLinePaint);
			} else if(StrokeType.DOTTED.equals(circleType)){
				// The path effect is cleared here because solidLinePaint may still hold the dash
				// effect from the previous draw.
				solidLinePaint.setPathEffect(null);//实线
				canvas.drawLine(viewWidth/2, 0, viewWidth/2, topLength, solidLinePaint);
			} else {
				solidLinePaint.setPathEffect(null);//实线
				// Stops at the top edge of the small disc, running through the translucent large
				// disc. For example, topLength 10, bigger radius 12 and small radius 4 end the
				// line at 18, and the small disc spans 18 to 26.
				canvas.drawLine(viewWidth/2, 0, viewWidth/2, topLength + biggerRadius-smallRadius, solidLinePaint);
			}
		}
				
		//绘制圆
		if(StrokeType.DOTTED.equals(circleType)){
			canvas.drawCircle(viewWidth/2, topLength + dottedCircleRadius, dottedCircleRadius, dottedLinePaint);
			//绘制虚线延长线
			
			//中间的虚线
			solidLinePaint.setPathEffect(dashEffect);
			path.reset();
			path.moveTo(viewWidth/2, topLength + biggerRadius*2);
			path.lineTo(viewWidth/2, viewHeight);
			canvas.drawPath(path, solidLinePaint);
		}else if(StrokeType.SOLID.equals(circleType)){
			
			//绘制半透明大圆
			fillPaint.setColor(bigCircleColor);
			// setColor also sets alpha from the colour value, so the alpha has to be applied
			// afterwards. The large disc gets 100 of 255 and the small disc goes back to fully
			// opaque.
			fillPaint.setAlpha(100);
			canvas.drawCircle(viewWidth/2, topLength + biggerRadius, biggerRadius, fillPaint);
			//绘制纯色小圆
			fillPaint.setColor(smallCircleColor);
			fillPaint.setAlpha(255);
			canvas.drawCircle(viewWidth/2, topLength + biggerRadius, smallRadius, fillPaint);
			
			//绘制底部实线
			solidLinePaint.setPathEffect(null);
			// Starts at the bottom edge of the small disc and runs to the bottom of the view.
			canvas.drawLine(viewWidth/2, topLength + biggerRadius + smallRadius, viewWidth/2, viewHeight, solidLinePaint);
		}
	}
	
	public void setCircleType(StrokeType type){
		this.circleType = type;
	}
	
	public void setTopLineType(StrokeType type){
		// Must not be null, because onDraw calls topLineType.equals when the type is not DOTTED.
		// Use StrokeType.NULL to follow the circle type.
		this.topLineType = type;
	}
	
	public void setTopLineVisible(boolean visible){
		this.topLineVisible = visible;
	}
}
