/*
 * Checks the server for a newer app version and sends the user to a screen or dialog that matches
 * the result. The constructor prepares a loading dialog. checkUpdate shows that dialog only in
 * manual mode and passes an UpdateCallback to VersionRepository.checkVersion; the callback's
 * onPostExecute and onException hide it again. When compareVersion returns -1, the update screen
 * starts with numbered release notes. Otherwise, a manual check shows a latest-version dialog with
 * a market rating link, and an automatic check may show the update-success screen while the
 * AppSettings new-update flag is set.
 */
package cn.belletor.cig.uair.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.activity.UpdateVersionActivity;
import cn.belletor.cig.uair.activity.UpdateVersionSuccessActivity;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.controller.VersionRepository;
import cn.belletor.cig.uair.entity.VersionInfo;
import cn.belletor.cig.uair.entity.VersionUpdateEntity;
import cn.belletor.cig.uair.view.CommonDialog;
import cn.belletor.cig.uair.view.LoadingDialog;

import java.util.ArrayList;

import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.exception.IException;

public class UpdateHandler {

	/**
	 * manual selects a user-started check, which shows the loading and result dialogs, or a
	 * background check, which shows nothing unless a screen has to open.
	 */
	public UpdateHandler(Context context, boolean manual) {
		this.context = context;
		this.manual = manual;
		versionChecker = new VersionRepository();
		loadingDialog = new LoadingDialog(context, R.style.loading_dialog);
		loadingDialog.setMessage("正在检测新版本");
	}

	public void checkUpdate() {
		if (manual) {
			loadingDialog.show();
		}
		
		// The result arrives later in UpdateCallback, which reads manual and the dialogs from this
		// handler, so these fields must stay set until the response comes back.
		versionChecker.checkVersion(new UpdateCallback());
	}
	
	private Context context;	
	private LoadingDialog loadingDialog;
	/**
	 * A new dialog is built for each manual up-to-date result, and its button listeners read it
	 * back from this field to dismiss it.
	 */
	private CommonDialog resultDialog;	
	private VersionRepository versionChecker;
	
	private boolean manual;
	
	class UpdateCallback implements AsyncRequest.Callback<VersionUpdateEntity> {

		@Override
		public void onCancelled() {
			Log.i("UpdateHandler", "onCancelled");
		}

		@Override
		public void onException(IException exception) {
			// A failure only hides the loading dialog, and the user sees no message in either
			// mode.
			Log.i("UpdateHandler", "onException");
			if (manual) {
				loadingDialog.hide();
			}
			
		}

		@Override
		public void onPostExecute(VersionUpdateEntity response) {
			Log.i("UpdateHandler", "onPostExecute");
			if (manual) {
				loadingDialog.hide();
			}
			// A missing or unsuccessful response ends quietly here, after the loading dialog has
			// already been hidden.
			if (response == null || !response.isIsSuccess()) {
				return;
			}
			
			VersionInfo versionInfo = response.getEntity();
			if (versionInfo != null) {
				Log.i("UpdateHandler", versionInfo.toString());
				String version = versionInfo.getVersion();				
				// Only -1 starts the update screen; 0 or any other value goes to the up-to-date
				// branch.
				if (versionChecker.compareVersion(version) == -1) {
					String apkUrl = versionInfo.getApkUrl();
					String apkSize = versionInfo.getApkSize();
					ArrayList<String> prompt = versionInfo.getDesc();
					StringBuffer promptBuffer = new StringBuffer();
					int i = 1;
					// Numbers the notes one per line: the list ["Fix A", "Add B"] becomes "1.Fix
					// A\n2.Add B", and an empty list gives an empty string.
					for(String p : prompt) {
						if(i!=1)
						{
							promptBuffer.append("\n");
						}
						promptBuffer.append(i + "." +p);
						i++;
					}
					
					Intent intent = new Intent(context.getApplicationContext(),
							UpdateVersionActivity.class);
					intent.putExtra(UpdateVersionActivity.KEY_VERSION, version);
					intent.putExtra(UpdateVersionActivity.KEY_URL, apkUrl);
					// From this path the update is always offered as optional.
					intent.putExtra(UpdateVersionActivity.KEY_ISMUSTUPDATE, false);
					intent.putExtra(UpdateVersionActivity.KEY_PROMPT, promptBuffer.toString());
					intent.putExtra(UpdateVersionActivity.KEY_SIZE, apkSize);
					context.startActivity(intent);
					
				}
				else
				{
				    if(!manual)
					{
						// The flag is cleared before the success screen starts, so each time the
						// flag is set the screen appears only once.
						if(AppSettings.isNewUpdate())
						{
							AppSettings.setNewUpdate(false);
							ArrayList<String> prompt = versionInfo.getDesc();
							StringBuffer promptBuffer = new StringBuffer();
							int i = 1;
							for(String p : prompt) {
								if(i!=1)
								{
									promptBuffer.append("\n");
								}
								promptBuffer.append(i + "." +p);
								i++;
							}						
							Intent intent = new Intent(context.getApplicationContext(),
									UpdateVersionSuccessActivity.class);
							intent.putExtra(UpdateVersionActivity.KEY_VERSION, version);
							intent.putExtra(UpdateVersionActivity.KEY_PROMPT, promptBuffer.toString());
							context.startActivity(intent);
						}

					}
					else
					{
						resultDialog = new CommonDialog(context);
						resultDialog.setTitle("提示信息");
						resultDialog.setMessage("您当前是最新版本，无需更新，欢迎去论坛看看！");
						resultDialog.setPositiveButton("给我们评分", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Opens the app's own store listing through the market: scheme
								// with the package name. FLAG_ACTIVITY_NEW_TASK lets the listing
								// start from a context that is not an Activity.
								Uri uri = Uri.parse("market://details?id="
										+ context.getPackageName());
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								try {
									context.startActivity(intent);
								} catch (ActivityNotFoundException e) {
									// No installed application handles the market: scheme.
								}
								resultDialog.dismiss();
							}
						});

						resultDialog.setNegativeButton("关闭", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								resultDialog.dismiss();
							}
						});
						resultDialog.show();
					} 

				}
			}
			else
			{
			    // A successful response with no entity is treated as no newer version: a manual
			    // check shows the same latest-version dialog, and an automatic check does nothing.
			    if(manual)
				{
					resultDialog = new CommonDialog(context);
					resultDialog.setTitle("提示信息");
					resultDialog.setMessage("您当前是最新版本，无需更新，欢迎去论坛看看！");
					resultDialog.setPositiveButton("给我们评分", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Uri uri = Uri.parse("market://details?id="
									+ context.getPackageName());
							Intent intent = new Intent(Intent.ACTION_VIEW,
									uri);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								context.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								// No installed application handles the market: scheme.
							}
							resultDialog.dismiss();
						}
					});

					resultDialog.setNegativeButton("关闭", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							resultDialog.dismiss();
						}
					});
					resultDialog.show();
				}				
			}
		}

		@Override
		public void onPreExecute() {
			Log.i("UpdateHandler", "onPreExecute");
		}
	}
}
