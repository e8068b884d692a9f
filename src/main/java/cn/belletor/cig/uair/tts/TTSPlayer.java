/*
 * Turns a prepared text string into speech by sending it to a remote synthesis service on a
 * background AsyncTask and playing the returned 16 kHz 16-bit mono PCM through a static
 * AudioTrack. Subclasses first call text2Speech(), which moves the player from FINISH to REQUSET
 * and loads the voice and text-type settings. They then set textToSynthesize and call
 * executeInNewTask(). The shared palyerStatus field moves REQUSET → PLAY → FINISH through
 * setStatus, which also notifies an optional listener. isforceCancle, set by cancelTask, stops a
 * task that is already running from synthesizing or playing.
 */
package cn.belletor.cig.uair.tts;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.belletor.cig.uair.app.AppSettings;

import net.iaf.framework.app.AppContextHolder;
import net.iaf.framework.util.NetworkUtils;

/**
 * The suppression covers CHANNEL_CONFIGURATION_MONO and the stream-type AudioTrack constructor
 * used below.
 */
@SuppressWarnings("deprecation")
public class TTSPlayer  extends Player{
	private static final String TAG = "Player";
	/**
	 * This must match the "riff-16khz-16bit-mono-pcm" format requested in doInBackground; with
	 * mono 16-bit samples, one second of audio is 32000 bytes.
	 */
	private static final int frequency = 16000;
	private static final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	
	private AudioTrack mAudioTrack;
	private byte[] audioBuffer;
	protected String textToSynthesize;
	protected Context context ;
	private  String  deviceLanguage = "zh-CN" ; 
	private  String  genderName = "Female" ;
	private  String  voiceName = "Microsoft Server Speech Text to Speech Voice (zh-CN, HuihuiRUS)";
	protected SimpleAsyncTask curTask; 
	
	protected TTSUtil.TTSType type;
	protected  TextSynthesize textS;

   private boolean hasListener = false ;
   private TTSPlayListener statusListener ;
   /**
    * Starts as FINISH, the only state in which text2Speech() begins a new request.
    */
   public TTSUtil.PlayerStatus  palyerStatus = TTSUtil.PlayerStatus.FINISH ;
   /**
    * Set by cancelTask during REQUSET and cleared by the subclass text2Speech overloads before
    * each new task.
    */
   protected  boolean isforceCancle = false ;
   public boolean clockTTS = false ;
   
	public TTSPlayer(Context context) {		
		this.context = context;
		type = TTSUtil.TTSType.REALTIME;
        textS = new TextSynthesize();
	}

	/**
	 * Maps the stored speech-type code to language, gender and voice, and the text-type code to a
	 * TTSType; any unknown code falls back to the same values as code 0.
	 */
	private void getTypes(){
		int speechType = AppSettings.getTtsSpeechType();
		int textType   = AppSettings.getTtsTextType();
		switch(speechType){
			case 0:
				deviceLanguage = "zh-CN" ; 
				genderName = "Female" ;
				voiceName = "Microsoft Server Speech Text to Speech Voice (zh-CN, HuihuiRUS)";
				break ;
			case 1:
				deviceLanguage = "zh-TW" ; 
				genderName = "Female" ;
				voiceName = "Microsoft Server Speech Text to Speech Voice (zh-TW, Yating, Apollo)";
				break ;
			case 2:
				deviceLanguage = "zh-CN" ; 
				genderName = "Male" ;
				voiceName =   "Microsoft Server Speech Text to Speech Voice (zh-CN, Kangkang, Apollo)";
				break ;
			case 3:
				deviceLanguage = "zh-HK" ; 
				genderName = "Male" ;
				voiceName = "Microsoft Server Speech Text to Speech Voice (zh-HK, Danny, Apollo)";
				break ;	
			default:
				deviceLanguage = "zh-CN" ; 
				genderName = "Female" ;
				voiceName = "Microsoft Server Speech Text to Speech Voice (zh-CN, HuihuiRUS)";
				break ;
				
		}
		
	      switch(textType){
	       case 0:
	    	   type = TTSUtil.TTSType.REALTIME;
	    	   break ;
	       case 1:
	    	   type = TTSUtil.TTSType.SECONDDAYS;
	    	   break ;
	       case 2:
	    	   type = TTSUtil.TTSType.THRIDDAYS;
	    	   break ;
	       default: 
	    	   type = TTSUtil.TTSType.REALTIME;
	    	   break ;
	      }
		
		
	}
	
	
	  /**
	   * Needs a network connection, and specifically a Wi-Fi connection when the Wi-Fi-only
	   * setting is on.
	   */
	  private boolean hasInternet(){
			return (NetworkUtils.isNetworkAvailable(AppContextHolder.getContext())) 
					&& (NetworkUtils.isWifiConnected(AppContextHolder.getContext())  ||  !AppSettings.isWifi()) ;
			
	  }		
	
	@Override
	public  void  cancelPlay(){
		if(!palyerStatus.equals(TTSUtil.PlayerStatus.FINISH)){
			if(palyerStatus.equals(TTSUtil.PlayerStatus.PLAY)){
				 if(mAudioTrack != null){
					 mAudioTrack.pause();
					 mAudioTrack.stop();	
					 mAudioTrack.release();
					 mAudioTrack = null ;
					 setStatus(2); 
				 }
			}
		}
	}		
	@Override
	public   boolean  cancelTask(){
		try{
		   if(!palyerStatus.equals(TTSUtil.PlayerStatus.FINISH) ){
			   if(palyerStatus.equals(TTSUtil.PlayerStatus.REQUSET)){
				   if(curTask != null){
					   curTask.cancel(true);			   
					   isforceCancle = true ;
					   setStatus(2); 
					   return true ;
				   }
			   }
			   else if(palyerStatus.equals(TTSUtil.PlayerStatus.PLAY)){        
				    if(mAudioTrack != null){
						 mAudioTrack.pause();
						 mAudioTrack.stop();	
						 mAudioTrack.release();
						 mAudioTrack = null ;
						 setStatus(2); 
				     }
			}
			   return true ;
		}
		}catch(Exception e){
			saveLogs("**player**\r\n forceCancel "+e.getMessage());
			return false ;
		}
		return false ;
	}
	/**
	 * Executes the SimpleAsyncTask in its own thread.
	 */
	protected void executeInNewTask() {
		// Cancels the previous task so that two tasks do not write the shared audioBuffer.
		if (curTask != null) {
			curTask.cancel(true);
			curTask = null;
		}
		curTask = new SimpleAsyncTask();
		curTask.execute();
	}	
	 @Override
	 public boolean getPlayStatus(){
		 return palyerStatus.equals(TTSUtil.PlayerStatus.PLAY) ;
	 }
	 @Override
	 public boolean isStartWork(){
		 return ! palyerStatus.equals(TTSUtil.PlayerStatus.FINISH) ;
	 }
		protected void   saveLogs(String log){
			LogHelper.getInstance().infoSaveToSD("Step.txt", TTSUtil.getCurTime() + "\r\n"+ log + "\r\n");
		}

		/**
		 * Codes are 0 → REQUSET, 1 → PLAY, 2 → FINISH, anything else → FINISH; the listener is
		 * called on every call, even when the status does not change.
		 */
		protected void setStatus(int status){
			 switch(status){
			    case 0: 
			    	palyerStatus = TTSUtil.PlayerStatus.REQUSET ;
			    	break ;
			    case 1:
			    	palyerStatus = TTSUtil.PlayerStatus.PLAY ;
			    	break ;
			    case 2: 
			    	palyerStatus = TTSUtil.PlayerStatus.FINISH ;
			    	break ;
			    default: 
			    	palyerStatus = TTSUtil.PlayerStatus.FINISH ;
			 }
			 if(hasListener){
				 statusListener.PalyStatus(palyerStatus);
			 }

		}
		
		
		public void setTTSPalyerListener(TTSPlayListener listener){
			hasListener = true ;
			statusListener = listener ;		
		}
	
	/**
	 * Starts only from FINISH; a call while busy leaves the state as it is, and a failed network
	 * check sets FINISH right after REQUSET.
	 */
	protected  void text2Speech(){
		try{
			saveLogs("**player**\r\n text2Speech()");
			if(palyerStatus.equals(TTSUtil.PlayerStatus.FINISH)){	
				 setStatus(0);				
				 if(!hasInternet()){
					Toast.makeText(context, "\u65e0\u6cd5\u8fde\u63a5\u7f51\u7edc"	, Toast.LENGTH_LONG).show();
					saveLogs("**player**\r\n can't connect to net");
					setStatus(2);
				 }
				else{
					 getTypes();	           
       		 }
        }
		}catch(Exception e){
			setStatus(2);
		}
		
		
		
	}
	
	

	private class SimpleAsyncTask extends AsyncTask<Void, Void, Exception> {
       
		@Override
		protected Exception doInBackground(Void... params) {
			try {
			      // After a forced cancel the buffer is nulled, so onPostExecute takes the failure
			      // branch and sets FINISH.
			      if(isforceCancle){
				       audioBuffer = null ;			   
			       }
			       else{
	                  audioBuffer= TTSService.Synthesize(textToSynthesize, "riff-16khz-16bit-mono-pcm",deviceLanguage,genderName,voiceName);
			       }
			} catch (Exception exception) {
				return exception;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Exception exception) {	
			saveLogs("**player**\r\n **SimpleAsyncTask**\r\n onPostExecute ");
			try{
			// A thrown exception, a null buffer or an empty buffer all end in FINISH without
			// touching the track.
			if (exception == null&&audioBuffer!=null&&audioBuffer.length!=0) {
				if(!isforceCancle){
				    if(mAudioTrack != null){
				    	  mAudioTrack.release();
				    	  mAudioTrack = null ;
				     }
				    saveLogs("**player**\r\n **SimpleAsyncTask**\r\n onPostExecute result = true");
				    // In MODE_STATIC the track buffer holds the whole clip, so its size is the
				    // byte length, and write must finish before play.
				    mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequency, channelConfiguration, 
				    		audioEncoding,audioBuffer.length, AudioTrack.MODE_STATIC);
					// With 16-bit mono there are 2 bytes per frame, so length/2 frames is the end
					// of the clip; for example, 64000 bytes is 32000 frames, and the marker fires
					// after 2 s at 16 kHz.
					mAudioTrack.setNotificationMarkerPosition(0+audioBuffer.length/2);
					mAudioTrack.setPlaybackPositionUpdateListener(
							new AudioTrack.OnPlaybackPositionUpdateListener(){

								@Override
								public void onMarkerReached(
										AudioTrack track) {
									setStatus(2); 									
									saveLogs("**player**\r\n **SimpleAsyncTask**\r\n onPostExecute play stop");
								}
								@Override
								public void onPeriodicNotification(
										AudioTrack track) {
									setStatus(2); 									
									saveLogs("**player**\r\n **SimpleAsyncTask**\r\n onPostExecute play stop");
								}
					});				
					// The cancel flag is checked again before write and before play, so a cancel
					// that arrives during setup skips playback.
					if(!isforceCancle){
						  mAudioTrack.write(audioBuffer,0,audioBuffer.length);	
						  if(!isforceCancle){
							mAudioTrack.play();
							 saveLogs("**player**\r\n **SimpleAsyncTask**\r\n onPostExecute play start");
							clockTTS = false ;
							setStatus(1);
						 }
					}
				}
				
				}
				else {
					 saveLogs("**player**\r\n **SimpleAsyncTask**\r\n onPostExecute result = false");
					 setStatus(2); 
				}
			} catch (IllegalArgumentException e) {
				saveLogs("**player**\r\n **SimpleAsyncTask**\r\n IllegalArgumentException!"+e.getMessage());
				setStatus(2); 
			} catch (Exception e) {
				saveLogs("**player**\r\n **SimpleAsyncTask**\r\n playing Error occured!"+ e.getMessage());
				setStatus(2); 
			}
		}
	}


}
