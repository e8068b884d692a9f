/*
 * Draws two five-point temperature polylines: the high series with labels above its points, and
 * the low series with labels below. setTemperatures keeps the two lists and finds their shared
 * minimum and maximum, skipping entries equal to 100. From that range it derives pixels per degree
 * and requests a redraw. onDraw recomputes every point from the current width on each pass, draws
 * the high series, then swaps paint colours and draws the low series. The view's height is fixed
 * at the value initView adds up from the dimension resources.
 */
package cn.belletor.cig.uair.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.belletor.cig.uair.R;

import java.util.ArrayList;
import java.util.List;

public class DayWeatherView extends View {
	//项目配置
	private int bigPointRadius = 8;						//大圆半径
	private int smallPointRadius = 4;					//小圆半径
	private int tempTextSize = 20;						//温度字体大小
	private int lineWidth = 2;							//温度线宽度
	private int lineTempTop = 10;						//温度线相对于View的top距离
	private int lineTempHeight = 75;					//温度线绘制的高度
	private int lineTempBottom = 10;					//温度线相对于View的bottom距离
	private int tempToPointPadding = 5;					//温度文字与小圆之间的距离
	
	private Context context;	
	private Paint textPaint;
	private Paint highLinePaint;						//白天温度线的画笔	
	private Paint lowLinePaint;							//夜晚温度线的画笔
	private Paint pointPaint;
	private List<Integer> highTemps;					//白天温度列表
	private List<Integer> lowTemps;
	private int maxTemp;								//最大温度
	private int minTemp;
	
	private float textHeight;							//温度字体高度
	/**
	 * Pixels per degree. It stays 0 until setTemperatures finds two different valid extremes, and
	 * otherwise keeps its last value.
	 */
	private float degreeScale;							//1度的像素
	

	/**
	 * The column centres are shared by both series. The arrays hold five slots because
	 * setTemperatures accepts only lists of exactly five.
	 */
	private int[] highX = new int[5];					//温度点X坐标
	private int[] highY = new int[5];
	private int[] lowY = new int[5];
	
	/**
	 * The sum of the top margin, the line band and the bottom margin; onMeasure always reports it
	 * as the height.
	 */
	private int totalHeight;							//(恒定高度)
	
	public DayWeatherView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public DayWeatherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	/**
	 * Fills the coordinate arrays that onDraw reads, so it must run after setTemperatures has set
	 * minTemp and degreeScale.
	 */
	private void computePoints(int width, int height) {
		for (int i = 0; i < 5; i++) {
			// Places the points at the centres of five equal columns; a width of 500 gives 50,
			// 150, 250, 350 and 450.
			highX[i] = width * (i*2+1) / 10;
			//温度点的Y坐标是根据LineTemp可绘制的区域来划分的
			highY[i] = (int) (lineTempTop + lineTempHeight - (highTemps.get(i) - minTemp) * degreeScale - textHeight - tempToPointPadding);
			// With degreeScale as chosen in setTemperatures, minTemp lands at lineTempTop +
			// lineTempHeight - textHeight - padding and maxTemp at lineTempTop + textHeight +
			// padding. This leaves room for one label above the highest point and one below the
			// lowest.
			lowY[i] = (int) (lineTempTop + lineTempHeight - (lowTemps.get(i) - minTemp) * degreeScale - textHeight - tempToPointPadding);
		}
	}

	/**
	 * Running it again also replaces both lists with empty ones, so onDraw draws nothing until
	 * setTemperatures is called again.
	 */
	public void initView() {
		Resources resources = getResources();
		
		bigPointRadius = resources.getDimensionPixelSize(R.dimen.viewDayWeather_bigPoint_radius);
		smallPointRadius = resources.getDimensionPixelSize(R.dimen.viewDayWeather_smallPoint_radius);
		tempTextSize = resources.getDimensionPixelSize(R.dimen.viewDayWeather_tempText_textSize);
		lineWidth = resources.getDimensionPixelSize(R.dimen.viewDayWeather_lineWidth);
		lineTempTop = resources.getDimensionPixelSize(R.dimen.viewDayWeather_lineTemp_top);
		lineTempHeight = resources.getDimensionPixelSize(R.dimen.viewDayWeather_lineTemp_height);
		lineTempBottom = resources.getDimensionPixelSize(R.dimen.viewDayWeather_lineTemp_bottom);
		tempToPointPadding = resources.getDimensionPixelSize(R.dimen.viewDayWeather_tempToPoint_padding);
		
		pointPaint = new Paint();
		pointPaint.setAntiAlias(true);
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(tempTextSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		
		highLinePaint = new Paint();
		highLinePaint.setAntiAlias(true);
		highLinePaint.setStrokeWidth(lineWidth);
		highLinePaint.setStyle(Paint.Style.FILL);
		
		lowLinePaint = new Paint();
		lowLinePaint.setAntiAlias(true);
		lowLinePaint.setStrokeWidth(lineWidth);
		lowLinePaint.setStyle(Paint.Style.FILL);
		
		highTemps = new ArrayList<Integer>();
		lowTemps = new ArrayList<Integer>();
		
		//计算字体的高度
		Paint.FontMetrics fm = textPaint.getFontMetrics();  
		// Covers the full glyph extent from top to bottom; the scale and point positions reserve
		// this much space for labels.
		textHeight = fm.bottom - fm.top ;
		
		totalHeight = lineTempTop + lineTempHeight + lineTempBottom;
	}
	
	/**
	 * The point and text paints always take the colour. Only the line paint chosen by isHighLine
	 * changes, so each series must set its colour before it is drawn.
	 */
	public void setPaintColor(int aColor, boolean isHighLine){
		 pointPaint.setColor(aColor);
		 textPaint.setColor(aColor);
		 if(isHighLine){//白天温度线
			 highLinePaint.setColor(aColor);			 
		 }else{
			 lowLinePaint.setColor(aColor);	
		 }		 		
	}
		
	//设置5个点的白天和夜晚温度数据
	public void setTemperatures(List<Integer> temperatures1, List<Integer> temperatures2) {
		
		// Input with any other shape is ignored and the previous data stays. Accepted lists are
		// kept by reference, not copied.
		if((null != temperatures1) && (5 == temperatures1.size()) && (null != temperatures2) && (5 == temperatures2.size())){
			highTemps = temperatures1;
			lowTemps = temperatures2;
			//取最大值和最小值
			maxTemp = temperatures1.get(0);
			minTemp = temperatures1.get(0);
			for(int i = 0; i < temperatures1.size(); i++){
				int temp = temperatures1.get(i);
				
				//初始化 把max min变成有效值**/
				if((maxTemp==100) && (temp !=100)){
					maxTemp = temp;
				}
				if((minTemp==100) && (temp !=100)){
					minTemp = temp;
				}				
				//取比较值**/				
				if(maxTemp < temp && temp !=100){
					maxTemp = temp;
				}
									
				if(minTemp > temp && temp !=100){
					minTemp = temp;
				}
			}
			
			// Runs the same search over the low list, so both series share one vertical scale.
			for(int i = 0; i < temperatures2.size(); i++){
				int temp = temperatures2.get(i);
				
				//初始化 把max min变成有效值**/
				if((maxTemp==100) && (temp !=100)){
					maxTemp = temp;
				}
				if((minTemp==100) && (temp !=100)){
					minTemp = temp;
				}						
				//取比较值**/				
				if(maxTemp < temp && temp !=100){
					maxTemp = temp;
				}
									
				if(minTemp > temp && temp !=100){
					minTemp = temp;
				}
			}
			
			//计算每度温度对应的像素
			if((maxTemp != minTemp) && (maxTemp != 100) && (minTemp != 100)){
				// The float textHeight makes this a float division. For example, a band of 75,
				// textHeight 20, padding 5 and temperatures 10 to 30 give (75 - 40 - 10) / 20 =
				// 1.25 px per degree.
				degreeScale = (lineTempHeight - 2 * textHeight -2 * tempToPointPadding) / (maxTemp - minTemp) ;
				postInvalidate();
			}
			
		}
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Mirrors the check in setTemperatures; after initView both lists are empty, so nothing is
		// drawn.
		if((null != highTemps) && (5 == highTemps.size()) && (null != lowTemps) && (5 == lowTemps.size())){
			//更新温度点位置
			computePoints(getWidth(), getHeight());
						
			//绘制曲线
			int middleCircleX = context.getResources().getColor(R.color.day_tempe);
			// Sets the colour of the high line, points and text; the low pass later recolours the
			// shared point and text paints.
			setPaintColor(middleCircleX, true); //上方温度，白天数据
			
			// Holds the index of the last drawn point, so entries equal to 100 are skipped and the
			// line joins the points on either side of the gap.
			int tmp = -1;
			for (int i = 0; i < highTemps.size() ; i++) {
				if(highTemps.get(i) == 100){
					continue;
				}
				if (i > 0 && tmp >= 0) {
					// 绘制连接线
					canvas.drawLine(highX[tmp], highY[tmp], highX[i], highY[i], highLinePaint);
				}
				int textY = 0;
				if(i==0){
					// The label baseline sits above the point by the padding plus the radius of
					// that point; only the first point uses the large radius.
					textY = highY[i] - tempToPointPadding - bigPointRadius;
				}else{
					textY = highY[i] - tempToPointPadding - smallPointRadius;
				}
			
				//绘制温度文本
				canvas.drawText(String.valueOf(highTemps.get(i)) + "°", highX[i], textY, textPaint);
				// 绘制大圆点
				if(i==0){
					// The first point gets the large circle, and the small circle is drawn over it
					// in the same paint.
					canvas.drawCircle(highX[i], highY[i], bigPointRadius, pointPaint);
				}
				// 绘制小圆点
				canvas.drawCircle(highX[i], highY[i], smallPointRadius, pointPaint);
				tmp = i;
			}
			
			middleCircleX = context.getResources().getColor(R.color.night_tempe);
			setPaintColor(middleCircleX, false); //下方温度，夜晚数据
			
			//绘制夜晚温度线层
			int tmpLow = -1;
			for (int i = 0; i < lowTemps.size() ; i++) {
				if(lowTemps.get(i) == 100){
					continue;
				}
				if (i > 0 && tmpLow >= 0) {
					// 绘制连接线
					canvas.drawLine(highX[tmpLow], lowY[tmpLow], highX[i], lowY[i], lowLinePaint);
				}
				float textY = 0;
				if(i==0){
					// The label goes below the point. Half the text height is added because
					// drawText places the baseline and not the top of the text.
					textY = lowY[i] + tempToPointPadding + textHeight / 2 + bigPointRadius;
				}else{
					textY = lowY[i] + tempToPointPadding + textHeight / 2 + smallPointRadius;
				}
								
				//绘制夜晚温度文本
				canvas.drawText(String.valueOf(lowTemps.get(i)) + "°", highX[i], textY, textPaint);
				// 绘制大圆点
				if(i==0){
					canvas.drawCircle(highX[i], lowY[i], bigPointRadius, pointPaint);
				}
				// 绘制小圆点
				canvas.drawCircle(highX[i], lowY[i], smallPointRadius, pointPaint);
				tmpLow = i;
			}
		}
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the offered width as is and ignores the height spec in favour of totalHeight.
		int width = MeasureSpec.getSize(widthMeasureSpec); 
		int height = totalHeight; 
		setMeasuredDimension(width, height); 
	}
	
}
