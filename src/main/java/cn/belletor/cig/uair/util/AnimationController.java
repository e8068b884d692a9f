/*
 * Relays one preference toggle to registered listeners. The lazily created singleton registers its
 * preference-change listener once, in its constructor. Whenever the "is_open_anim" key changes, it
 * reads the setting back from AppSettings and calls onStartAnimation or onStopAnimation on each
 * non-null listener, in the order the listeners were added. A listener hears only later changes,
 * not the value current when it registers.
 */
package cn.belletor.cig.uair.util;

import android.content.SharedPreferences;

import java.util.ArrayList;

import cn.belletor.cig.uair.app.AppSettings;

public class AnimationController {
	
	private static AnimationController instance = null;
	
	private ArrayList<AnimationListener> listeners = new ArrayList<AnimationListener>();
	
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {
			// Changes to any other key are ignored; the new value comes from AppSettings, not from
			// the sharedPreferences argument.
			if("is_open_anim".equals(key)){
				if(AppSettings.isOpenAnim()){
					startAnimations();
				}else{
					stopAnimations();
				}
			}
		}
	};
	
	private AnimationController(){
		
		AppSettings.registerPreferenceListener(preferenceListener);
	}
	
	public static AnimationController getInstance(){
		if(instance == null){
			instance = new AnimationController();
		}
		return instance;
	}

	private void startAnimations(){
		for(AnimationListener item : listeners){
			if(item != null)
				item.onStartAnimation();
		}
	}
	
	private void stopAnimations(){
		for(AnimationListener item : listeners){
			if(item != null)
				item.onStopAnimation();
		}
	}

	/**
	 * A listener already in the list is not added again, so it gets one callback per change.
	 */
	public void addListener(AnimationListener listener){
		if(listeners.contains(listener) == false)
			listeners.add(listener);
	}
	
	public void removeListener(AnimationListener listener){
		if(listeners.contains(listener))
			listeners.remove(listener);
	}
	
	public interface AnimationListener{
		void onStartAnimation();
		void onStopAnimation();
	}
	
}
