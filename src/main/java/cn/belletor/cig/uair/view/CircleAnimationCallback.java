package cn.belletor.cig.uair.view;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * FishLayout 的大白圈帧动画回调: passes the drawable callbacks on to the view that shows the
 * animation and calls onAnimationFinish once the last frame has had its time.
 */
public abstract class CircleAnimationCallback implements Drawable.Callback {

	private AnimationDrawable animation;

	private View view;

	private boolean finished = false;

	public CircleAnimationCallback(AnimationDrawable animation, View view) {
		this.animation = animation;
		this.view = view;
	}

	/** 帧动画播放完成 */
	public abstract void onAnimationFinish();

	@Override
	public void invalidateDrawable(Drawable who) {
		view.invalidateDrawable(who);
		int last = animation.getNumberOfFrames() - 1;
		if (!finished && last >= 0 && animation.getCurrent() == animation.getFrame(last)) {
			finished = true;
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					onAnimationFinish();
				}
			}, animation.getDuration(last));
		}
	}

	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {
		view.scheduleDrawable(who, what, when);
	}

	@Override
	public void unscheduleDrawable(Drawable who, Runnable what) {
		view.unscheduleDrawable(who, what);
	}
}
