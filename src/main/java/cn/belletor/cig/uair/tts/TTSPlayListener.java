/*
 * Callback interface through which a player reports a TTSUtil.PlayerStatus value.
 */
package cn.belletor.cig.uair.tts;

public interface TTSPlayListener {

	void PalyStatus(TTSUtil.PlayerStatus status);
}
