/*
 * Speaks the scheduled announcement by building text from weather and air info and handing it to
 * the inherited player. The receiver calls setSWE first to hold the weather, then one of the
 * text2Speech overloads: the air-info one combines the held weather with air info, and the weather
 * one speaks weather alone.
 */
package cn.belletor.cig.uair.tts;

import android.content.Context;
import android.widget.Toast;

import cn.belletor.cig.uair.entity.MSRA_AirInfo;
import cn.belletor.cig.uair.entity.SWA_WeatherEntity;

public class TTSTimmingPlayer extends TTSPlayer {
    /**
     * Weather held between setSWE and the air-info text2Speech; cleared after use so a later call
     * falls back to air info alone.
     */
    private SWA_WeatherEntity swe;

    public TTSTimmingPlayer(Context context) {
        super(context);
    }

    public void setSWE(SWA_WeatherEntity mWeatherEntiey) {
        saveLogs("**TTSControl**" + "\r\n" + " setSWE(SWA_WeatherEntity mWeatherEntity)" + " \r\n");
        this.swe = mWeatherEntiey;
    }

    public void text2Speech(MSRA_AirInfo mAirWeatherEntity) {
        super.text2Speech();
        try {
            if (swe != null) {
                // getText's result is trimmed before the emptiness check, so a null text throws at
                // trim and reaches the catch, ending with status 2 just as empty text does.
                textToSynthesize = textS.getText(swe,mAirWeatherEntity,type).trim();
                swe = null;
            } else {
                textToSynthesize = textS.getText(mAirWeatherEntity).trim();
            }

            saveLogs("**TTSControl**" + "\r\n" + " textToSynthesize" +  textToSynthesize);
            if (textToSynthesize != null && !textToSynthesize.isEmpty()) {
                isforceCancle = false;
                executeInNewTask();
                setStatus(0);
            } else {
                Toast.makeText(context, "The text to synthesize is empty!", Toast.LENGTH_SHORT).show();
                saveLogs("**TTSControl**" + "\r\n" + " The text to synthesize is empty!");
                setStatus(2);
            }

        } catch (Exception ex) {
            setStatus(2);
        }
    }

    /**
     * Weather-only path, used by the receiver when live weather failed and cached weather is
     * spoken.
     */
    public void text2Speech(SWA_WeatherEntity mWeahterEntity) {
        super.text2Speech();
        try {
            textToSynthesize = textS.getText(mWeahterEntity,type).trim();
            saveLogs("**TTSControl**" +"\r\n" +" textToSynthesize"+textToSynthesize+" \r\n");
            if (textToSynthesize != null && !textToSynthesize.isEmpty()) {
                isforceCancle = false;
                executeInNewTask();
                setStatus(0);
            } else {
                Toast.makeText(context, "The text to synthesize is empty!", Toast.LENGTH_SHORT).show();
                saveLogs("**TTSControl**" + "\r\n" + " The text to synthesize is empty!");
                setStatus(2);
            }

        } catch (Exception ex) {
            setStatus(2);
        }
    }
}
