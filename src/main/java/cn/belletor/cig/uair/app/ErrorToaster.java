/*
 * Turns framework IException types into user-facing text and shows it as a short toast.
 * getErrorMessages maps an exception to a pair of a localized error string and an optional detail
 * message, and showError toasts only the first entry.
 */
package cn.belletor.cig.uair.app;

import android.content.Context;
import android.widget.Toast;

import cn.belletor.cig.uair.R;

import net.iaf.framework.exception.IException;
import net.iaf.framework.exception.JsonServerException;
import net.iaf.framework.exception.NetworkException;
import net.iaf.framework.exception.NoNetworkException;
import net.iaf.framework.exception.NoWiFiNetworkException;
import net.iaf.framework.exception.ServerException;
import net.iaf.framework.exception.TimeoutException;

public class ErrorToaster
{

    private Context context = null;

    public ErrorToaster(Context context)
    {
        this.context = context;
    }

    public void showToast(String msg)
    {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public String[] getErrorMessages(IException e)
    {
        String[] messages = null;
        String showMsg = null;
        String timeout_error = context.getString(R.string.err_request_timeout);
        String server_error = context.getString(R.string.err_server_error);
        String no_Internet= context.getString(R.string.err_no_internet);
        String no_Internet_WiFi= context.getString(R.string.err_wifi_internet);
        // The no-internet text is the starting value, and only the NoNetworkException branch keeps
        // it.
        String error=no_Internet;

        // A null exception returns null rather than an array.
        if (e != null)
        {
            // Branches are tested in order, so an exception matching several types takes the first
            // that matches; a timeout leaves the detail null.
            if (e instanceof NoNetworkException)
            {
                showMsg = "";
            }
            else if (e instanceof NoWiFiNetworkException)//当时只在wifi网络下可操作且当前处于非wifi网络环境时
            {
                showMsg = "";
                error=no_Internet_WiFi;

            }
            else if (e instanceof JsonServerException)
            {
                showMsg = "";
                error=server_error;
            }
            else if (e instanceof ServerException)
            {
                error = server_error;
                showMsg = ((ServerException) e).getErrorMessage();
            }
            else if (e instanceof TimeoutException)
            {
                error = timeout_error;
            }
            else if (e instanceof NetworkException)
            {
                error = server_error;
                showMsg = ((NetworkException) e).getErrorMessage();
            }
            else
            {
                // Unknown exception types give a null first entry, which makes showError show
                // nothing.
                error = null;
            }
            messages = new String[]{error, showMsg};
        }

        return messages;
    }

    public void showError(IException e)
    {
        String msg = getErrorMessages(e)[0];
        if (msg != null) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

    }
}
