package cn.belletor.cig.uair.tts;

/***
 * 播放基类
 */
public abstract class Player {

	/**
	 * 取消所有任务
	 * 
	 * @return
	 */
	public abstract boolean cancelTask();
	
	/**
	 * get TTS play status
	 * 
	 * @return
	 */
	public abstract boolean getPlayStatus();

	/***
	 * are there any work has started ?
	 * 
	 * @return
	 */
	public abstract boolean isStartWork();
	
	/**
	 * cancel play
	 */
	public abstract void cancelPlay();

}
