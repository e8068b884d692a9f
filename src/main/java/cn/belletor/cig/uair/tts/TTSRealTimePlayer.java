/*
 * Builds spoken weather text from weather, air-quality and city entities and hands it to TTSPlayer
 * for synthesis and playback. Each overload first calls the base text2Speech() to enter REQUSET
 * and load the settings. It then formats the text with the loaded type, clears isforceCancle and
 * starts a new background task. Empty text or any exception ends in FINISH.
 */
package cn.belletor.cig.uair.tts;

import android.content.Context;
import android.widget.Toast;

import cn.belletor.cig.uair.entity.MSRA_AirInfo;
import cn.belletor.cig.uair.entity.MSRA_CityInfo;
import cn.belletor.cig.uair.entity.SWA_WeatherEntity;

@SuppressWarnings("deprecation")
public class TTSRealTimePlayer extends TTSPlayer{
	public TTSRealTimePlayer(Context context){		
		super(context);
	}
	
	public void text2Speech(SWA_WeatherEntity weaEntity){
		 super.text2Speech();
		 try{
		 // type was refreshed by super.text2Speech() only when the network check passed; otherwise
		 // it keeps its last value, initially REALTIME.
		 textToSynthesize = textS.getText(weaEntity,type).trim();
		 saveLogs("**TTSControl**\r\n textToSynthesize"+ textToSynthesize+" \r\n");
		 if (textToSynthesize != null && !textToSynthesize.isEmpty()) {
			isforceCancle  = false ;
		    executeInNewTask();
		    // Setting REQUSET again after starting the task notifies the listener a second time.
		    setStatus(0); 									
		 } else {
			 Toast.makeText(context, "The text to synthesize is empty!",Toast.LENGTH_SHORT).show();
			 saveLogs("**TTSControl**\r\n The text to synthesize is empty!");
		     setStatus(2); 									
		 }
		 }catch(Exception e){
			 setStatus(2); 
		 }
	}
	
	public void text2Speech(SWA_WeatherEntity weaEntity,MSRA_AirInfo airEntitiy){
     super.text2Speech();
     try{
	 // Without air data this falls back to the weather-only text.
	 if(airEntitiy == null){
		textToSynthesize = textS.getText(weaEntity,type).trim();
	 }
	 else{
		textToSynthesize = textS.getText(weaEntity,airEntitiy,type).trim();
	 }
	 
	 if (textToSynthesize != null && !textToSynthesize.isEmpty()) {
		 isforceCancle = false ;
		 executeInNewTask();
		 setStatus(0);
	 } else {
		 saveLogs("**TTSControl**\r\n The text to synthesize is empty!");
		 Toast.makeText(context, "The text to synthesize is empty!",Toast.LENGTH_SHORT).show();
		 setStatus(2); 
	 }
	 }catch(Exception e){
		 setStatus(2); 
	 }
	}
	
	public void text2Speech(SWA_WeatherEntity weaEntity,MSRA_AirInfo airEntitiy,MSRA_CityInfo cityEntity){
        super.text2Speech();
		try{
			  // The city entity is passed to the formatter without a null check here, and any
			  // exception it throws ends in FINISH.
			  textToSynthesize = textS.getText(weaEntity,airEntitiy,cityEntity,type).trim();
			
			 if (textToSynthesize != null && !textToSynthesize.isEmpty()) {
				 isforceCancle = false ;
				 executeInNewTask();
				 setStatus(0);
			 } else {
				 saveLogs("**TTSControl**\r\n The text to synthesize is empty!");
				 Toast.makeText(context, "The text to synthesize is empty!",Toast.LENGTH_SHORT).show();
				 setStatus(2); 
			 }
		}catch(Exception e){
			 setStatus(2); 
		}
	}
	

}
