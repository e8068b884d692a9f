/*
 * Keeps one shared registry of TTSControl objects keyed by name and forwards cancel, status and
 * view-setup calls to the control registered under a given name. Controls must be added with
 * addTTS before any forwarding call can reach them. Each forwarding method catches exceptions and
 * returns false when the name is absent or the call throws, so callers get a boolean rather than
 * an error.
 */
package cn.belletor.cig.uair.tts;

import android.util.Log;

import cn.belletor.cig.uair.entity.MSRA_AirInfo;
import cn.belletor.cig.uair.entity.MSRA_CityInfo;
import cn.belletor.cig.uair.entity.SWA_WeatherEntity;

import java.util.Hashtable;
import java.util.Iterator;

public class TTSHandler {

    public static TTSHandler instance;

    /**
     * Creates the handler on the first call; every later call returns that same object and its
     * registry.
     */
    public static TTSHandler getInstance() {
        if (instance == null)
            instance = new TTSHandler();
        return instance;
    }

    private Hashtable<String, TTSControl> hash;

    private TTSHandler() {
        hash = new Hashtable<String, TTSControl>();
    }

    /**
     * Registering under a name already present replaces the earlier control; Hashtable throws
     * NullPointerException for a null name or control.
     */
    public void addTTS(String name, TTSControl tts) {
        hash.put(name, tts);
    }

    public void cleanTTS() {
        hash.clear();
    }

    /**
     * True only when the name is registered and the control's setCancel returned without throwing.
     */
    public boolean setCancel(String name) {
        try {
            if (hash.containsKey(name)) {
                hash.get(name).setCancel();
                return true;
            }
        } catch (Exception e) {
            Log.e("TTS", "TTS TTSHandler setCancel " + e.getMessage());
        }
        return false;
    }

    public boolean cancelTask(String name) {
        try {
            if (hash.containsKey(name)) {
                hash.get(name).cancelTask();
                return true;
            }
        } catch (Exception e) {
            Log.e("TTS", "TTS TTSHandler setCancel " + e.getMessage());
        }
        return false;
    }

    private boolean forceCancel(String name) {
        try {
            if (hash.containsKey(name)) {
                // Passes back the control's own result; any exception here is dropped without
                // logging and yields false.
                return hash.get(name).forceCancel();
            }
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * Each control's result is ignored, so this returns true once every key has been visited, even
     * if some controls reported false.
     */
    public boolean forceCancelAll() {
        try {
            Iterator it = hash.keySet().iterator();
            while (it.hasNext()) {
                forceCancel((String) it.next());
            }
            return true;
        } catch (Exception e) {
            Log.e("TTS","forceCancel " + e.getMessage());
        }
        return false;
    }

    /** Returns true as soon as one registered control reports getIsStart() as false. */
    public boolean getPlayStatus() {
        try {
            String string;
            // An empty registry returns false; with one control started and another not, the loop
            // returns true on reaching the unstarted one, and Hashtable key order decides which
            // control is checked first.
            Iterator it = hash.keySet().iterator();
            while (it.hasNext()) {
                string = (String) it.next();
                if (hash.get(string).getIsStart()) continue;
                else return true;
            }
            return false;
        } catch (Exception e) {
            Log.e("TTS", "TTS TTSHandler getPlayStatus " + e.getMessage());
        }
        return false;
    }

    public boolean getPlayStatus(String AreaName) {
        try {
            // An unknown name is logged and ends in false, the same result as a registered control
            // that reports not playing.
            if (hash.containsKey(AreaName))
                return hash.get(AreaName).getPlayStatus();
            else
                Log.e("TTS","AreaName getPlayStatus " + AreaName);
        } catch (Exception e) {
            Log.e("TTS", "TTS TTSHandler getPlayStatus " + AreaName + "  " + e.getMessage());
        }
        return false;
    }

    public boolean initView(String AreaName, SWA_WeatherEntity entity, MSRA_AirInfo airInfo) {
        try {
            // True once the control's initView returns without throwing.
            if (hash.containsKey(AreaName)) {
                TTSControl tt = hash.get(AreaName);
                if (tt != null) {
                    tt.initView(entity, airInfo);
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("TTS", "TTS TTSHandler initView Exception" + e.getMessage());
        }
        return false;
    }

    /**
     * Same as the three-argument overload, but also passes the city info to the control.
     */
    public boolean initView(String AreaName, SWA_WeatherEntity entity, MSRA_AirInfo airInfo, MSRA_CityInfo cityInfo) {
        try {
            if (hash.containsKey(AreaName)) {
                TTSControl tt = hash.get(AreaName);
                if (tt != null) {
                    tt.initView(entity, airInfo, cityInfo);
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("TTS", "TTS TTSHandler initView Exception" + e.getMessage());
        }
        return false;
    }

}
