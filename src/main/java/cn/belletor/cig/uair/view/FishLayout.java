/*
 * Inflates a layout with a season image and a fish image, and places the fish on an arc whose
 * angle is interpolated from an AQI value. When AppSettings allows animation, setAqi plays a frame
 * animation and moves the fish by translation over ten seconds. Otherwise the fish and season show
 * static frames. A FishStateListener registered with the shared AnimationController starts or
 * freezes the animations; it is added at construction, re-added on attach and removed on detach. A
 * click plays a circle animation, whose callback then starts the swimming animation.
 */
package cn.belletor.cig.uair.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.util.AnimationController;
import net.iaf.framework.util.LogUtil;

import java.util.Calendar;

@SuppressLint("NewApi")
public class FishLayout extends RelativeLayout implements View.OnClickListener {

	private Handler handler;

	private AnimationController animationNotifier;

	private AnimationController.AnimationListener stateListener;
	
	/**
	 * Default arc angles in degrees for the AQI breakpoints 0, 50, 100, 150, 200, 300 and 500.
	 * initLayout overwrites them from the fishMoveAngle array.
	 */
	private int fishAngle0 = 128;
	private int fishAngle1 = 155;
	private int fishAngle2 = 188;
	private int fishAngle3 = 224;
	private int fishAngle4 = 258;
	private int fishAngle5 = 318;
	private int fishAngle6 = 438;

	private Context context = null;

	private ImageView fishView = null;

	private ImageView seasonView = null;

	private AnimationDrawable seasonAnimation = null;

	private AnimationDrawable fishAnimation = null;

	private AnimationDrawable circleAnimation = null;

	private AnimatorSet moveAnimator = null;

	/**
	 * Starts at -1, so the first setAqi call (setAqi(0) in initLayout) always passes the
	 * equal-value check.
	 */
	private int currentAqi = -1;

	private int moveRadius = 0;
	private int circleMarginTop; // 大白圆圈距离父容器顶部距离
	private int circleMarginLeft; // 大白圆圈距离父容器左侧距离
	private int circleSubTop; // 鱼的中心点距离大白圆圈顶部顶部距离
	private int circleSubLeft; // 鱼的中心点距离大白圆圈左侧距离
	private int seasonStaticDrawable;
	private int seasonAnimatedDrawable;
	
	/**
	 * Holds the fish's own LayoutParams object; changing its margins and calling requestLayout
	 * moves the fish.
	 */
	private RelativeLayout.LayoutParams fishParams;

	public FishLayout(Context context) {
		super(context);
		this.context = context;
		initLayout();
	}

	public FishLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initLayout();
	}

	public FishLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initLayout();
	}
	
	/**
	 * Interpolates linearly within the segment that holds aqi. With the defaults, 75 gives 155 +
	 * 0.5 * (188 - 155) = 171.5, which is truncated to 171. Negative values return fishAngle0.
	 */
	private int angleForAqi(int aqi) {
		int angle = fishAngle0;
		if (aqi < 0) {
			return angle;
		}
		if (aqi <= 50 && aqi >= 0) {
			angle = (int) (fishAngle0 + ((aqi + 0.0) / 50) * (fishAngle1 - fishAngle0));
		} else if (aqi <= 100) {
			angle = (int) (fishAngle1 + ((aqi - 50 + 0.0) / 50) * (fishAngle2 - fishAngle1));
		} else if (aqi <= 150) {
			angle = (int) (fishAngle2 + ((aqi - 100 + 0.0) / 50) * (fishAngle3 - fishAngle2));
		} else if (aqi <= 200) {
			angle = (int) (fishAngle3 + ((aqi - 150 + 0.0) / 50) * (fishAngle4 - fishAngle3));
		} else if (aqi <= 300) {
			angle = (int) (fishAngle4 + ((aqi - 200 + 0.0) / 100) * (fishAngle5 - fishAngle4));
		} else if (aqi <= 500) {
			angle = (int) (fishAngle5 + ((aqi - 300 + 0.0) / 200) * (fishAngle6 - fishAngle5));
		}
		return angle;
	}

	private void initLayout() {
		// Inflates the layout into this view; the findViewById calls below depend on fish_layout
		// containing season_image and fish_image.
		inflate(context, R.layout.fish_layout, this);
		handler = new Handler();

		animationNotifier = AnimationController.getInstance();
		stateListener = new FishStateListener();
		// The controller keeps this listener until onDetachedFromWindow removes it; onAttachedToWindow
		// registers it again.
		animationNotifier.addListener(stateListener);

		seasonView = (ImageView) findViewById(R.id.season_image);
		fishView = (ImageView) findViewById(R.id.fish_image);

		fishParams = (LayoutParams) fishView
				.getLayoutParams();
		
		Resources resources = getResources();
		moveRadius = getResources().getDimensionPixelSize(
				R.dimen.fish_move_radius);
		circleMarginTop = resources.getDimensionPixelSize(R.dimen.fish_circle_imageView_marginTop);
		circleMarginLeft = resources.getDimensionPixelSize(R.dimen.fish_circle_imageView_marginLeft);
		circleSubTop = resources.getDimensionPixelSize(R.dimen.fish_circle_image_subTop);
		circleSubLeft = resources.getDimensionPixelSize(R.dimen.fish_circle_image_subLeft);

		// If the array does not have exactly seven entries, the default angles stay. The rest of
		// setup is then skipped: the click listener, the first placement and the season image.
		int[] angles = resources.getIntArray(R.array.fishMoveAngle);
		if(angles == null || angles.length != 7){
			return;
		}
		fishAngle0 = angles[0];
		fishAngle1 = angles[1];
		fishAngle2 = angles[2];
		fishAngle3 = angles[3];
		fishAngle4 = angles[4];
		fishAngle5 = angles[5];
		fishAngle6 = angles[6];
		
		setOnClickListener(this);

		setAqi(0);
		updateSeason();
	}

	/**
	 * The cast needs fish_move to be an animation-list drawable. Without animation the fish shows
	 * only the first frame.
	 */
	private void startFishAnimation() {
		boolean isOpenAnim = AppSettings.isOpenAnim();
		if (!isOpenAnim){
			fishView.setBackgroundResource(R.drawable.fish_move_01);
			return;
		}
		fishView.setBackgroundResource(R.drawable.fish_move);
		fishAnimation = (AnimationDrawable) fishView.getBackground();
		fishAnimation.start();
		fishView.invalidate();
	}

	/**
	 * Clears pending handler messages and halts the circle animation, the frame animation and the
	 * move animator. Cancelling the move animator leaves the translation wherever it had reached,
	 * so callers that want the final spot call setFishLoction next.
	 */
	private void stopAllAnimations() {
		fishView.clearAnimation();
		handler.removeCallbacksAndMessages(null);
		// 大白圆
		if(circleAnimation != null){
			circleAnimation.stop();
		}
		stopAnimation(circleAnimation);
		// 小白鱼
		if(fishAnimation != null){
			fishAnimation.stop();
		}
		if(moveAnimator != null){
			moveAnimator.cancel();
		}
		stopAnimation(fishAnimation);
		fishView.setBackgroundResource(R.drawable.fish_move_01);
	}

	/**
	 * Places the fish at once, with no animation. For example, at 180 degrees the translation is
	 * (-moveRadius, 0), the top margin becomes circleMarginTop - circleSubTop and the left margin
	 * circleMarginLeft - circleSubLeft.
	 */
	private void setFishLoction(int newAqi) {
		fishView.setBackgroundResource(R.drawable.fish_move_01);
		int rotation = angleForAqi(newAqi);
		double radians = Math.PI * ((rotation + 0.0) / 180);
		double y = Math.sin(radians) * moveRadius;
		double x = Math.cos(radians) * moveRadius;

		// 顶部margin=父容器顶部距离圆圈顶部距离+鱼的中心点相对于大白圆圆心的y轴距离+鱼的中心点相对于大白圆圆心的x轴距离 
		// A(圆圈顶部距离)+C*cosα+D*sinα
		int fishMarginTop = (int) (circleMarginTop + Math.cos(radians) * circleSubTop + Math.sin(radians)  * circleSubLeft);
		// 左部margin = 父容器左侧距离圆圈左侧距离+鱼的中心点相对于大白圆圆心的x轴距离-鱼的中心点相对于大白圆圆心的y轴距离 B+D*cosα-C*sinα
		int fishMarginLeft = (int)(circleMarginLeft + Math.cos(radians)*circleSubLeft - Math.sin(radians) * circleSubTop);
		
		fishParams.topMargin = fishMarginTop;
		fishParams.leftMargin = fishMarginLeft;
		requestLayout();
		
		// Rotation and translation are applied on top of the rotated margin anchor; together they
		// give the final position on the arc.
		fishView.setRotation(rotation);
		fishView.setTranslationX((float) x);
		fishView.setTranslationY((float) y);
	}
	
	public void updateSeason(){
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from zero, hence the +1. Each of the twelve months falls into one
		// of the four cases.
		int month = c.get(Calendar.MONTH) + 1;
		switch (month) {
		case 9:
		case 10:
		case 11:
			seasonStaticDrawable = R.drawable.autumn_1;
			seasonAnimatedDrawable = R.drawable.autumn;
			break;
		case 12:
		case 1:
		case 2:
			seasonStaticDrawable = R.drawable.winter_0;
			seasonAnimatedDrawable = R.drawable.winter;
			break;
		case 3:
		case 4:
		case 5:
			seasonStaticDrawable = R.drawable.spring_00;
			seasonAnimatedDrawable = R.drawable.spring;
			break;
		case 6:
		case 7:
		case 8:
			seasonStaticDrawable = R.drawable.summer_0;
			seasonAnimatedDrawable = R.drawable.summer;
			break;
		}
		boolean isOpenAnim = AppSettings.isOpenAnim();
		if (!isOpenAnim){
			seasonView.setBackgroundResource(seasonStaticDrawable);
			return;
		}
		seasonView.setBackgroundResource(seasonAnimatedDrawable);
		// The cast needs each animated season resource to be an animation-list drawable.
		seasonAnimation = (AnimationDrawable) seasonView.getBackground();
		seasonAnimation.start();
		seasonView.invalidate();
	}

	/**
	 * 设置AQI,若为有效值则鱼会移动到对应位置
	 */
	public void setAqi(int newAqi) {
		// With animation off, the fish is always placed again, even for the same or a non-positive
		// AQI, and its visibility is left unchanged.
		boolean isOpenAnim = AppSettings.isOpenAnim();
		if(!isOpenAnim){
			currentAqi = newAqi;
			setFishLoction(newAqi);
			return;
		}		
		if (currentAqi == newAqi) {
			return;
		}
		
		// This is stored before the hide check, so repeating a non-positive value leaves the fish
		// hidden.
		currentAqi = newAqi;

		// 无效数据,隐藏鱼
		if (newAqi <= 0) {
			fishView.setVisibility(View.INVISIBLE);
			return;
		} else {
			fishView.setVisibility(View.VISIBLE);
			//有效数据,开始动鱼
			fishView.setBackgroundResource(R.drawable.fish_move);
			fishAnimation = (AnimationDrawable) fishView.getBackground();			
			fishAnimation.start();
		}

		LogUtil.e("AQI:" + newAqi);
		
		int rotation = angleForAqi(newAqi);
		double radians = Math.PI * ((rotation + 0.0) / 180);
		double y = Math.sin(radians) * moveRadius;
		double x = Math.cos(radians) * moveRadius;
		LogUtil.printf("rotation:%d， x:%f，y:%f", rotation, x, y);
		// Same anchor formula as setFishLoction. Only the translation differs: here the
		// translation is animated instead of set directly.
		int fishMarginTop = (int) (circleMarginTop + Math.cos(radians) * circleSubTop + Math.sin(radians)  * circleSubLeft);
		int fishMarginLeft = (int)(circleMarginLeft + Math.cos(radians)*circleSubLeft - Math.sin(radians) * circleSubTop);
		 
		fishParams.topMargin = fishMarginTop;
		fishParams.leftMargin = fishMarginLeft;
		requestLayout();
		
		// 先重置位移,再用动画移动
		fishView.setRotation(rotation);
		fishView.setTranslationX(0);
		fishView.setTranslationY(0);
		
		ObjectAnimator xAnimator = ObjectAnimator.ofFloat(fishView,
				"translationX", (float) x);
		ObjectAnimator yAnimator = ObjectAnimator.ofFloat(fishView,
				"translationY", (float) y);

		// Cancels any move still in progress, so two animator sets never drive the translation at
		// once.
		if(moveAnimator != null){
			moveAnimator.cancel();
		}
		
		moveAnimator = new AnimatorSet();
		moveAnimator.play(xAnimator).with(yAnimator);
		// The move takes 10 seconds.
		moveAnimator.setDuration(10000);
		moveAnimator.start();
	}

	public void stopAnimation(AnimationDrawable animationDrawable) {
		if (null != animationDrawable) {
			animationDrawable.stop();
		}
	}

	/**
	 * 播放大白圈帧动画,播放完后动鱼.
	 */
	public void playCircleAnimation() {
		boolean isOpenAnim = AppSettings.isOpenAnim();
		if (!isOpenAnim){
			fishView.setBackgroundResource(R.drawable.fish_move_01);
			return;
		}
		// Drops pending handler messages before the circle animation restarts, so repeated clicks
		// begin from a clean state.
		handler.removeCallbacksAndMessages(null);
		
		// 如果正在播放,则停止播放
		if(circleAnimation != null && circleAnimation.isRunning()){
			circleAnimation.stop();
		}
		fishView.setBackgroundResource(R.drawable.fish_circle);
		circleAnimation = (AnimationDrawable) fishView.getBackground();
		// 依次显示帧动画的效果，当动画显示完成之后开始播放下一张动画
		circleAnimation.setCallback(new CircleAnimationCallback(
				circleAnimation, fishView) {
			@Override
			public void onAnimationFinish() {
				// The override switches the fish background to the swimming animation and starts
				// it; nothing here moves or rotates the fish.
				fishView.setBackgroundResource(R.drawable.fish_move);
				fishAnimation = (AnimationDrawable) fishView
						.getBackground();
				fishAnimation.start();

			}
		});
		circleAnimation.start();
	}

	public void stopSeasonAnimation() {
		if (seasonAnimation != null) {
			seasonAnimation.stop();
		}
		stopAnimation(seasonAnimation);
		// Shows the static frame that updateSeason last chose for the current season.
		seasonView.setBackgroundResource(seasonStaticDrawable);
	}

	class FishStateListener implements AnimationController.AnimationListener {
		@Override
		public void onStartAnimation() {
			// Restarts the frame animations only; the fish stays at its current translation.
			startFishAnimation();
			updateSeason();
		}

		@Override
		public void onStopAnimation() {
			stopSeasonAnimation();
			stopAllAnimations();
			// After the move animator is cancelled, the fish snaps to the end position for the
			// last AQI.
			setFishLoction(currentAqi);
		}

	}

	@Override
	public void onClick(View v) {
		playCircleAnimation();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (animationNotifier != null) {
			// Removing before adding keeps the add in initLayout and this one from leaving two
			// registrations.
			animationNotifier.removeListener(stateListener);
			animationNotifier.addListener(stateListener);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (animationNotifier != null) {
			// Without this removal, the shared controller would keep calling into a detached view.
			animationNotifier.removeListener(stateListener);
		}
		super.onDetachedFromWindow();
	}
}
