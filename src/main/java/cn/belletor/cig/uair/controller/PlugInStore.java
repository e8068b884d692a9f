/*
 * Keeps plug-in descriptions as serialized blobs in tb_plugin_apk, keyed by plug-in id. loadPlugIn
 * and loadAllPlugIns deserialize rows back into PlugInInfo. savePlugIn writes one, updating or
 * inserting depending on whether the key exists. syncInstallState deletes the row of a plug-in
 * whose package is not installed, then saves it again, marked installed, when its apk file is
 * among the downloaded ones.
 */
package cn.belletor.cig.uair.controller;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.belletor.cig.uair.dao.DatabaseHelper;
import cn.belletor.cig.uair.entity.PlugInInfo;
import cn.belletor.cig.uair.util.DateUtils;

import java.util.ArrayList;

import net.iaf.framework.db.Database;
import net.iaf.framework.util.Serializer;
import net.iaf.framework.exception.DBException;

public class PlugInStore {

    private Database db = new DatabaseHelper();

    /**
     * Returns null when no row matches, when the blob is null, or when anything throws, including
     * a deserialization failure. The read runs inside a transaction that is never marked
     * successful.
     */
    public PlugInInfo loadPlugIn(String key) {
        db.beginTransaction();
        Cursor cursor = null;
        PlugInInfo plugIn = null;
        try {
            cursor = db.query("SELECT value FROM tb_plugin_apk WHERE key=? ",
                    new String[] {key});

            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    plugIn = (PlugInInfo)Serializer.deserialize(data);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }

        return plugIn;
    }

    /**
     * Rows with a null blob, or one that fails to deserialize, are skipped, so the list can be
     * shorter than the table. An empty table gives an empty list.
     */
    public ArrayList<PlugInInfo> loadAllPlugIns() {

        Cursor cursor = db.query("SELECT value FROM tb_plugin_apk");

        ArrayList<PlugInInfo> plugIns = new ArrayList<PlugInInfo>();
        while (cursor.moveToNext()) {
            byte[] data = cursor.getBlob(0);
            if (data != null) {
                try {
                    PlugInInfo pluginInfo = (PlugInInfo)Serializer.deserialize(data);
                    plugIns.add(pluginInfo);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        cursor.close();
        return plugIns;
    }

    /**
     * Does nothing when the package is installed. Otherwise the stored row is deleted. If the
     * downloaded apk names include the plug-in id plus .apk (id 42 gives 42.apk), the entity is
     * set to install 1 and written back through savePlugIn.
     */
    public void syncInstallState(Context context, PlugInInfo plugIn) {
        String pluginPackageName = plugIn.getApkPackageName();
        String pluginAPKName = plugIn.getPluginID() + ".apk";
        ArrayList<String> dexList = DateUtils.getDownloadedApkNames(context);
        if (!DateUtils.isPackageInstalled(context, pluginPackageName)) {    
            try {
                // the cast selects the execute overload instead of the query one
                db.execute("DELETE FROM tb_plugin_apk where key =?",
                        (Object[]) new String[] {plugIn.getPluginID()});
            }
            catch (DBException e) {
                e.printStackTrace();
            }
            if (dexList.contains(pluginAPKName)) {
            	plugIn.setInstall(1);
                savePlugIn(plugIn);
            }
        }
    }

    /**
     * A null plug-in is ignored. The key is the plug-in id, so saving the same id twice updates
     * one row rather than adding a second.
     */
    public void savePlugIn(PlugInInfo plugIn) {
    	Cursor cursor = null;
    	Log.i("tagg","savePlugin");
        if (plugIn != null) {
            byte[] data = null;
            try {
                data = Serializer.serialize(plugIn);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // The existence check and the write share one transaction. Any exception skips
            // setTransactionSuccessful, and the finally block still closes the cursor and ends the
            // transaction.
            db.beginTransaction();
            String key = plugIn.getPluginID();
            try {
                cursor = db.query("SELECT key FROM tb_plugin_apk WHERE key=? ",
                        new String[] {key});
                if (cursor.moveToFirst()) {
                    Log.i("PlugIn","LikeCount: "+plugIn.getLikeCount());
                    db.execute("UPDATE tb_plugin_apk SET value=? WHERE key=? ",
                            new Object[] {data, key});
                } else {
                    Log.i("tagg", "=====================savePlugin");
                    db.execute("INSERT INTO tb_plugin_apk (key , value) VALUES (?,?);",
                            new Object[] {key, data});
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
            }
        }
    }
}
