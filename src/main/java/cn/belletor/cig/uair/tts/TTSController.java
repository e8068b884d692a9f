/*
 * Keeps a registry of TTSRealTimePlayer instances keyed by area name, and routes speak, cancel and
 * status calls to the player registered for an area. Each lookup method returns false when the
 * name is not registered or the call throws, and most exceptions are logged rather than passed on.
 * The single instance is created on the first getInstance call.
 */
package cn.belletor.cig.uair.tts;

import android.util.Log;

import cn.belletor.cig.uair.entity.MSRA_AirInfo;
import cn.belletor.cig.uair.entity.MSRA_CityInfo;
import cn.belletor.cig.uair.entity.SWA_WeatherEntity;

import java.util.Hashtable;

public class TTSController {

	private static final String TAG = "TTSController";
	public static TTSController instance;
	/**
	 * Hashtable locks each call separately. A loop over keySet can still fail if entries change
	 * meanwhile, and the callers catch that.
	 */
	private Hashtable<String, TTSRealTimePlayer> ttsHash = new Hashtable<String, TTSRealTimePlayer>();

	private TTSController() {
	}

	/**
	 * 强制取消指定播放器的任务
	 * 
	 * @param areaName
	 * @return
	 */
	private boolean forceCancel(String areaName) {
		boolean b = false;
		try {

			if (ttsHash.containsKey(areaName)) {

				TTSRealTimePlayer ttsPlayer = ttsHash.get(areaName);

				// Returns the player's own cancelTask result, unlike cancelTask here, which calls
				// cancelPlay and reports true.
				b = ttsPlayer.cancelTask();
			}
		} catch (Exception e) {
		}

		return b;
	}

	public static TTSController getInstance() {
		if (null == instance) {
			instance = new TTSController();
		}
		return instance;
	}

	public void addTTS(String areaName, TTSRealTimePlayer player) {

		// A second registration under the same area name replaces the earlier player.
		ttsHash.put(areaName, player);

	}

	public boolean cancelTask(String areaName) {
		boolean b = false;
		try {

			if (ttsHash.containsKey(areaName)) {

				TTSRealTimePlayer ttsPlayer = ttsHash.get(areaName);

				ttsPlayer.cancelPlay();
				b = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "TTS TTSHandler setCancel " + e.getMessage());
		}
		return b;
	}

	public void cleanTTS() {

		ttsHash.clear();

	}

	/**
	 * 强制取消所有播放器的任务
	 */
	public boolean forceCancelAll() {

		boolean bResult = true;
		try {
			// Individual results from forceCancel are ignored; false comes back only when the loop
			// itself throws.
			for (String key : ttsHash.keySet()) {
				forceCancel(key);
			}
		} catch (Exception e) {
			Log.e(TAG, "forceCancel " + e.getMessage());

			bResult = false;
		}
		return bResult;
	}

	/**
	 * 获得其余播放器的状态
	 * 
	 * @return true： 在播放
	 *         </br>
	 *         false：其余的播放器都在空闲状态
	 */
	public boolean getOthersPlayStatus() {
		boolean b = false;
		try {
			for (String key : ttsHash.keySet()) {
				TTSRealTimePlayer realTimePlayer = ttsHash.get(key);
				// Checks every registered player, stopping at the first whose isStartWork is true.
				b = realTimePlayer.isStartWork() == true ? true : false;
				if (b)
					break;
			}
		} catch (Exception e) {
			Log.e(TAG, "TTS TTSHandler getPlayStatus " + e.getMessage());
		}
		return b;
	}

	/**
	 * 获取ＴＴＳ状态
	 * 
	 * @param areaName
	 * @return
	 */
	public boolean getPlayStatus(String areaName) {
		boolean b = false;
		try {
			if (ttsHash.containsKey(areaName)) {

				TTSRealTimePlayer ttsPlayer = ttsHash.get(areaName);

				b = ttsPlayer.getPlayStatus();
			} else {

				// Unregistered names are logged and reported as not playing.
				Log.e(TAG, "areaName getPlayStatus " + areaName);
			}
		} catch (Exception e) {
			Log.e(TAG, "TTS TTSHandler getPlayStatus " + areaName + "  "
					+ e.getMessage());
		}
		return b;
	}

	public boolean setCancel(String areaName) {
		boolean b = false;
		try {

			if (ttsHash.containsKey(areaName)) {

				TTSRealTimePlayer ttsPlayer = ttsHash.get(areaName);

				// Same effect as cancelTask: true means a player was found and cancelPlay returned
				// normally.
				ttsPlayer.cancelPlay();

				b = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "TTS TTSHandler setCancel " + e.getMessage());
		}
		return b;
	}

	public boolean text2Speech(String areaName, SWA_WeatherEntity swEntity,
			MSRA_AirInfo msAirInfo) {

		boolean b = false;
		try {
			// False means no player was registered or its text2Speech threw.
			if (ttsHash.containsKey(areaName)) {

				TTSRealTimePlayer ttsPlayer = ttsHash.get(areaName);

				if (ttsPlayer != null) {
					ttsPlayer.text2Speech(swEntity, msAirInfo);

					b = true;
				}
			}

		} catch (Exception e) {

			Log.e(TAG, "TTS TTSHandler text2Speech Exception" + e.getMessage());
		}

		return b;
	}

	public boolean text2Speech(String areaName, SWA_WeatherEntity swEntity,
			MSRA_AirInfo msAirInfo, MSRA_CityInfo cityInfo) {

		boolean b = false;
		try {
			if (ttsHash.containsKey(areaName)) {

				TTSRealTimePlayer ttsPlayer = ttsHash.get(areaName);

				if (ttsPlayer != null) {
					ttsPlayer.text2Speech(swEntity, msAirInfo, cityInfo);

					b = true;
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "TTS TTSHandler text2Speech Exception" + e.getMessage());
		}

		return b;

	}
}
