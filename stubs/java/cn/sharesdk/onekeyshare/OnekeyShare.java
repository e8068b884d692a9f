package cn.sharesdk.onekeyshare;

import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

/**
 * Stand-in for ShareSDK's one-key share sheet (a share service): keeps what the code sets. show() lists the
 * custom entries (setCustomerLogo) in a dialog and runs the chosen entry's listener; the remote platforms
 * of the real sheet are not offered, and nothing is sent anywhere.
 */
public class OnekeyShare {
    private final List<String> hiddenPlatforms = new ArrayList<String>();
    private final List<String> labels = new ArrayList<String>();
    private final List<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();
    private boolean ssoDisabled;
    private String title, text, imagePath;

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void addHiddenPlatform(String platform) {
        hiddenPlatforms.add(platform);
    }

    public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener listener) {
        labels.add(label);
        listeners.add(listener);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void show(Context context) {
        new AlertDialog.Builder(context).setTitle(title)
                .setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listeners.get(which).onClick(null);
                    }
                }).show();
    }
}
