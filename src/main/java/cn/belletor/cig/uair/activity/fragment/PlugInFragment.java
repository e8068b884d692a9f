/*
 * Shows a grid of plugins fetched from a remote service and drives each one through the states
 * download, install and apply. Plugins whose package is already installed, or whose APK is already
 * in the downloaded list, are dropped from the fetched list. Clicking a cell's button starts a
 * DownloadPool task, sends an install broadcast or switches the widget skin, depending on the
 * state. DownloadPool reports progress through mHanlder, which finds the row by pluginId and
 * repaints only its visible cell. resetData refetches the list on resume and after a detail screen
 * returns, but never while a download is active.
 */
package cn.belletor.cig.uair.activity.fragment;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.controller.PlugInService;
import cn.belletor.cig.uair.controller.PlugInStore;
import cn.belletor.cig.uair.controller.PluginDetailService;
import cn.belletor.cig.uair.activity.PluginDetailActivity;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.appwidget.SimpleBiggerAppWidgetProvider;
import cn.belletor.cig.uair.appwidget.SimpleMediumAppWidgetProvider;
import cn.belletor.cig.uair.appwidget.SimpleSmallAppWidgetProvider;
import cn.belletor.cig.uair.entity.DownloadFile;
import cn.belletor.cig.uair.entity.PlugInEntity;
import cn.belletor.cig.uair.entity.PlugInInfo;
import cn.belletor.cig.uair.entity.PluginGetPraiseEntity;
import cn.belletor.cig.uair.entity.PluginGetPraiseInfo;
import cn.belletor.cig.uair.entity.PluginPraiseEntity;
import cn.belletor.cig.uair.util.DownloadPool;
import cn.belletor.cig.uair.util.DateUtils;
import cn.belletor.cig.uair.util.SingleDownloader;
import cn.belletor.cig.uair.view.MyDownProgressBar;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.iaf.framework.app.BaseFragment;
import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.util.NetworkUtils;
import net.iaf.framework.exception.IException;
import net.iaf.framework.imgload.ImageCacheParams;
import net.iaf.framework.imgload.ImageFetcher;

public class PlugInFragment extends BaseFragment {

	private Context mContext;
	/**
	 * Page number passed in through getInstance; it is only logged.
	 */
	private int mNumbId;
	public static final String TAG = "PlugInFragment";
	private PlugInService mPlugInController;
	private PluginDetailService mPlugInDetailController;
	private PlugINAdapter mPlugInAdapter;
	private GridView mPlugInGridView;
	private ArrayList<PlugInInfo> mPlugInInfos;
	private ImageFetcher imgFetcher;
	private PlugInStore mPlugInDBController;
	private DownloadPool mDownloadManager;
	private TextView mPlugInHintTextView;
	private ArrayList<String> mInstallSkinPackageName;
	private ArrayList<String> mDownLoadapkName;
	/**
	 * Ids praised during this fragment's life; kept in memory only, so a recycled cell can restore
	 * its praised icon.
	 */
	private ArrayList<String> mPraisedPluginIds = new ArrayList<String>();
	private static String mPageName = "Plugin";

	/**
	 * Stores numId in the arguments bundle so onCreate can read it back after the fragment is
	 * recreated.
	 */
	public static PlugInFragment getInstance(int numId) {
		PlugInFragment imgFragment = new PlugInFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("numId", numId);
		imgFragment.setArguments(bundle);
		return imgFragment;
	}

	private void initData() {
		mPlugInController = new PlugInService();
		mPlugInDetailController = new PluginDetailService();
		mPlugInAdapter = new PlugINAdapter();
		mPlugInInfos = new ArrayList<PlugInInfo>();
		mPlugInGridView.setAdapter(mPlugInAdapter);
		mPlugInDBController = new PlugInStore();

		// Loaded before the fetch because GetAllPluginAsyncCallback checks each plugin against
		// these names.
		mDownLoadapkName = DateUtils.getDownloadedApkNames(getActivity()
				.getApplicationContext());
		mPlugInController.fetchPlugIn(new GetAllPluginAsyncCallback());

	}

	/**
	 * Must run before initData: the adapter constructor there calls mDownloadManager.setHandler,
	 * and getView needs imgFetcher.
	 */
	private void initImgCache() {
		mDownloadManager = DownloadPool.getInstance();
		final ImageCacheParams imageCacheParams = new ImageCacheParams(
				mContext, "img");
		// Gives the image memory cache 10% of the app's memory.
		imageCacheParams.setMemCacheSizePercent(mContext, 0.1f);
		imgFetcher = new ImageFetcher(mContext, 500);
		imgFetcher.addImageCache(imageCacheParams);
		imgFetcher.setImageFadeIn(false);
	}

	private void initView(View view) {
		mPlugInGridView = (GridView) view
				.findViewById(R.id.plug_in_fragment_gridview);
		mPlugInHintTextView = (TextView) view
				.findViewById(R.id.plug_in_hint_textview);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.plug_in_fragment, null);
		// The order matters: initView sets the grid view, initImgCache sets the download pool, and
		// initData then uses both.
		initView(view);
		initImgCache();
		initData();
		return view;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Falls back to 1 when the fragment was created without arguments.
		mNumbId = getArguments() != null ? getArguments().getInt("numId") : 1;
		Log.i(TAG, mNumbId + "");

	}

	/**
	 * Replaces mPlugInInfos: onCreateView and onResume both fetch, so two answers can arrive.
	 */
	class GetAllPluginAsyncCallback implements AsyncRequest.Callback<PlugInEntity> {

		@Override
		public void onCancelled() {
			Log.i(TAG, "onCancelled");

		}

		@Override
		public void onException(IException exception) {
			showMsgToast("网络连接失败！");

		}

		@Override
		public void onPostExecute(PlugInEntity result) {
			if (result != null) {
				Log.i(TAG, "result not null");
				if (result.isSuccess()) {
					ArrayList<PlugInInfo> listPlugIn = result.getEntities();
					AppSettings.getCurrentSkinPackageName();
					// Clearing first means a second response replaces the list instead of adding
					// duplicate rows.
					mPlugInInfos.clear();
					for (PlugInInfo mPlugInInfo : listPlugIn) {
						String mApkPackageName = mPlugInInfo
								.getApkPackageName();
						String mPluginID = mPlugInInfo.getPluginID();
						// skip plugins that are already installed or downloaded
						if (!DateUtils.isPackageInstalled(mContext,
								mApkPackageName)
								&& !mDownLoadapkName.contains(mPluginID
										+ ".apk")) {
							// Each plugin that gets through the filter is neither installed nor
							// downloaded, so it starts in state 0 ("download").
							mPlugInInfo.setInstall(0);
							mPlugInInfos.add(mPlugInInfo);
						}
					}
					mPlugInAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onPreExecute() {
			Log.i(TAG, "onPreExecute");

		}

	}

	private class PlugINAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		/**
		 * Registers the fragment's handler with the shared pool, so progress for every download
		 * started here arrives in mHanlder.
		 */
		public PlugINAdapter() {
			this.inflater = getActivity().getLayoutInflater();
			mDownloadManager.setHandler(mHanlder);
		}

		@Override
		public int getCount() {
			return mPlugInInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mPlugInInfos.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The item id is just the position, so ids change whenever the list is refetched or a
			// row is removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Captured as final so each click listener acts on the plugin this cell was bound to,
			// not on whatever the cell shows later.
			final PlugInInfo mPlugInInfo = mPlugInInfos.get(position);
			final Holder holder;

			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.item_plug_in,
						null);
				holder.mImageView = (ImageView) convertView
						.findViewById(R.id.item_plug_in_iv);
				holder.mImageViewPraise = (ImageView) convertView
						.findViewById(R.id.item_plug_in_praise);
				holder.mTitle = (TextView) convertView
						.findViewById(R.id.item_plug_in_title);
				holder.mCount = (TextView) convertView
						.findViewById(R.id.item_plug_in_count);
				holder.mButton = (Button) convertView
						.findViewById(R.id.item_plug_in_download);
				holder.mProgressBar = (MyDownProgressBar) convertView
						.findViewById(R.id.item_plug_in_pro);
				convertView.setTag(holder);
			} else {
				// Cells are recycled, so every field below is set again on each bind, including
				// progress bar visibility and the praise icon.
				holder = (Holder) convertView.getTag();
			}
			holder.mCount.setText(mPlugInInfo.getLikeCount() + "");
			holder.mTitle.setText(mPlugInInfo.getPluginName());
			// 1: downloaded, 17: installed but not in use, 273: in use
			if (mPlugInInfo.getInstall() == 1) {
				holder.mButton.setText("安装");
			} else if (mPlugInInfo.getInstall() == 17) {
				holder.mButton.setText("应用");
			} else if (mPlugInInfo.getInstall() == 273) {
				holder.mButton.setText("使用中");
			} else {
				holder.mButton.setText("下载");
			}
			imgFetcher.loadImage(mPlugInInfo.getPreviewImgUrl(),
					holder.mImageView, true);

			if (mPlugInInfo.getLoading()) {
				holder.mProgressBar.setVisibility(View.VISIBLE);
			} else {
				holder.mProgressBar.setVisibility(View.GONE);
			}
			holder.mProgressBar.setMax(mPlugInInfo.getTotalsize());
			holder.mProgressBar.setProgressbar(mPlugInInfo.getDownloadsize());
			// Percentage from the two sizes, for example 512 of 2048 bytes gives 25. With both
			// sizes at 0 the float result is NaN, which casts to 0, so a fresh row shows 0%.
			int progress = (int) (mPlugInInfo.getDownloadsize() * 100f / mPlugInInfo
					.getTotalsize());
			holder.mProgressBar.setTextView(progress + "%");

			holder.mProgressBar.setDownloadstatus(mPlugInInfo.getDownloadState());
			holder.mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							PluginDetailActivity.class);
					intent.putExtra("plugin", mPlugInInfo);
					getActivity().startActivityForResult(intent, 0);
				}
			});

			// Kept so the praise callback can change this exact icon once the server answers.
			final ImageView prImage = holder.mImageViewPraise;
			holder.mImageViewPraise.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The request carries the position; the callback uses it to find the row and
					// its on-screen cell.
					mPlugInDetailController.fetchPluginPraise(
							new UpdateViewAsyncCallbackPraise(position,
									prImage), mPlugInInfo.getPluginID());

				}
			});

			boolean praised = mPraisedPluginIds.contains(mPlugInInfo.getPluginID());
			prImage.setImageResource(praised ? R.drawable.praise : R.drawable.un_praise);
			// A plugin already praised cannot be praised again from this cell.
			prImage.setClickable(!praised);

			holder.mButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int temp = mPlugInInfo.getInstall();

					// State 0 starts a download; the row is saved as loading first, and the handler
					// later looks the row up by pluginId.
					if (temp == 0) {
						if (!NetworkUtils.isNetworkAvailable(getActivity())) {
							Toast.makeText(getActivity(), "网络连接失败!",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// The row is marked loading and saved before the download starts, so the
						// stored record and the progress bar show the task as running.
						holder.mProgressBar.setVisibility(View.VISIBLE);
						mPlugInInfo.setLoading(true);
						mPlugInDBController.savePlugIn(mPlugInInfo);
						Log.i("PlugIn",
								"Save: " + mPlugInInfo.getPluginName()
										+ " Loading: " +  mPlugInInfo.getLoading());
						DownloadFile downloadFile = new DownloadFile();
						downloadFile.path = DateUtils.getPluginDir(getActivity()
								.getApplicationContext());
						Log.i("tagg", "path" + downloadFile.path);
						downloadFile.pluginId = mPlugInInfo.getPluginID();
						// The handler does not use this position; it matches progress messages by
						// pluginId.
						downloadFile.downloadID = position;
						downloadFile.downloadurl = mPlugInInfo.getApkUrl();
						Log.i("Download", downloadFile.downloadurl);

						downloadFile.downloadState = SingleDownloader.STATE_WAITING;
						mDownloadManager.start(downloadFile);
					} else if (temp == 1) {
						// The file name follows the same pluginId + ".apk" pattern that the fetch
						// callback checks against the downloaded names.
						Intent intent = new Intent(
								"android.plugin.action.INSTALL_SKIN_APK");
						intent.putExtra("filename", mPlugInInfo.getPluginID()
								+ ".apk");

						getActivity().sendBroadcast(intent);

					} else if (temp == 17) {
						AppWidgetManager appWidgetManager = AppWidgetManager
								.getInstance(mContext);
						ComponentName componentName1 = new ComponentName(
								mContext, SimpleSmallAppWidgetProvider.class);
						ComponentName componentName2 = new ComponentName(
								mContext, SimpleMediumAppWidgetProvider.class);
						ComponentName componentName3 = new ComponentName(
								mContext, SimpleBiggerAppWidgetProvider.class);
						int[] checkornot1 = appWidgetManager
								.getAppWidgetIds(componentName1);
						int[] checkornot2 = appWidgetManager
								.getAppWidgetIds(componentName2);
						int[] checkornot3 = appWidgetManager
								.getAppWidgetIds(componentName3);
						// A skin only has an effect when at least one of the three widget sizes is
						// placed; otherwise a toast is shown and no setting changes.
						if (checkornot1.length == 0 && checkornot2.length == 0
								&& checkornot3.length == 0) {
							showMsgToast("添加小插件后才有效果！");
							return;
						}

						// The previous skin is saved before the current one is replaced, so it can
						// still be read afterwards.
						AppSettings.setLastSkinPackageName(AppSettings
								.getCurrentSkinPackageName());
						AppSettings.setCurrentSkinPackageName(mPlugInInfo
								.getApkPackageName());
						mPlugInInfo.setInstall(273);
						// resetData clears and refetches the list unless a download is active;
						// only in that case does the row keep the 273 state set above.
						resetData();
						Intent intent = new Intent();
						// Tells the widgets to redraw with the skin just stored in AppSettings.
						intent.setAction("android.appwidget.action.UPDATE_WIDGET_SKIN");
						intent.putExtra("ischange", true);
						getActivity().sendBroadcast(intent);

					}

				}
			});

			return convertView;
		}
	}

	/**
	 * Receives DownloadFile updates; a message is ignored when its plugin is no longer listed,
	 * since the list can shrink or be refetched while a download runs.
	 */
	private Handler mHanlder = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive while the list is empty, for example during a refetch, are
			// dropped.
			if (mPlugInInfos.size() == 0) {
				return;
			}
			DownloadFile static_download_file = (DownloadFile) msg.obj;

			int index = -1;
			// Linear search by pluginId, because positions shift when rows are removed or the list
			// is refetched.
			for (int i = 0; i < mPlugInInfos.size(); i++) {
				if (mPlugInInfos.get(i).getPluginID().equals(
						static_download_file.pluginId)) {
					index = i;
					break;
				}
			}
			if (index < 0) {
				return;
			}
			PlugInInfo tempInfo = mPlugInInfos.get(index);

			// Sizes and state are copied before the state checks, so a stopped download still
			// keeps its latest sizes.
			tempInfo.setTotalsize(static_download_file.totalSize);
			tempInfo.setDownloadState(static_download_file.downloadState);
			tempInfo.setDownloadsize(static_download_file.downloadSize);
			// A stopped download stores the sizes but leaves the row untouched on screen.
			if (static_download_file.downloadState == SingleDownloader.STATE_STOPPED) {
				return;

			} else if (static_download_file.downloadState == SingleDownloader.STATE_FINISHED) {
				// State 1 ("downloaded") is persisted, and updateView then removes the row from
				// this list.
				tempInfo.setInstall(1);
				tempInfo.setLoading(false);
				PlugInStore mPlugInStore = new PlugInStore();
				mPlugInStore.savePlugIn(tempInfo);
				Log.i("PlugIn", "Save: " + tempInfo.getPluginName()
						+ " Loading: " + tempInfo.getLoading());
			}
			// A failed download resets sizes and returns the row to "not downloaded" so it can be retried.
			if (static_download_file.downloadState == SingleDownloader.STATE_FAILED) {
				tempInfo.setTotalsize(0);
				tempInfo.setDownloadState(static_download_file.downloadState);
				tempInfo.setDownloadsize(0);
				tempInfo.setLoading(false);
				tempInfo.setInstall(0);
				showMsgToast("下载失败!");
			}
			// Repaints only the visible cell for this index, which avoids rebinding the whole grid
			// on every progress tick.
			updateView(index);

		}
	};

	private class Holder {
		ImageView mImageView;
		ImageView mImageViewPraise;
		TextView mTitle;
		TextView mCount;
		Button mButton;
		MyDownProgressBar mProgressBar;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The image cache is flushed before it is closed, so images still held in memory are
		// written out first.
		imgFetcher.flushCache();
		imgFetcher.closeCache();
		mDownloadManager.stopAll();
		// Detaching the handler and clearing its queue stops any further or queued progress
		// message from reaching this destroyed fragment.
		mDownloadManager.setHandler(null);
		mHanlder.removeCallbacksAndMessages(null);
	}

	class UpdateViewAsyncCallbackGetPraise implements
			AsyncRequest.Callback<PluginGetPraiseEntity> {

		/**
		 * Position of the row whose like count is being refreshed.
		 */
		int index = 0;

		public UpdateViewAsyncCallbackGetPraise(int index) {
			this.index = index;
		}

		@Override
		public void onCancelled() {
		}

		@Override
		public void onException(IException exception) {
			showMsgToast("网络连接失败!");
		}

		@Override
		public void onPostExecute(PluginGetPraiseEntity result) {
			Log.i("tagg", "index" + index);
			if (result != null && result.isIsSuccess()) {
				PluginGetPraiseInfo info = result.getEntity();
				if (info != null) {
					// The list may have been refetched or may have shrunk since the request was
					// sent, so the index is checked before use.
					if (index < mPlugInInfos.size()) {
						mPlugInInfos.get(index)
								.setLikeCount(info.getLikeCount());
						mPlugInDBController.savePlugIn(mPlugInInfos.get(index));
					}
				}
				mPlugInAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onPreExecute() {
		}

	}

	class UpdateViewAsyncCallbackPraise implements AsyncRequest.Callback<PluginPraiseEntity> {

		int index = 0;
		ImageView image = null;

		public UpdateViewAsyncCallbackPraise(int index, ImageView image) {
			this.index = index;
			this.image = image;
		}

		@Override
		public void onCancelled() {
		}

		@Override
		public void onException(IException exception) {
			showMsgToast("网络连接失败!");
		}

		@Override
		public void onPostExecute(PluginPraiseEntity result) {
			if (result != null) {

				if (result.isIsSuccess()) {
					int visiblePosition = mPlugInGridView
							.getFirstVisiblePosition();
					// Converts the list position into a child index, for example row 7 with first
					// visible row 4 gives child 3.
					int offset = index - visiblePosition;
					View tempView = mPlugInGridView.getChildAt(offset);
					// When the row has scrolled out of view, nothing is updated, including the
					// count and the praised set.
					if (offset < 0 || tempView == null) {
						return;
					}
					PlugInInfo plugInInfo = mPlugInInfos.get(index);
					plugInInfo.setLikeCount(plugInInfo.getLikeCount() + 1);
					// Recorded so that getView shows the row as praised after its cell is
					// recycled.
					mPraisedPluginIds.add(plugInInfo.getPluginID());
					image.setClickable(false);
					image.setImageResource(R.drawable.praise);
					mPlugInDBController.savePlugIn(plugInInfo);
					Log.i("PlugIn", "Save: " + plugInInfo.getPluginName()
							+ " Loading: " + plugInInfo.getLoading());
					Holder holder = (Holder) tempView.getTag();
					holder.mCount.setText(plugInInfo.getLikeCount() + "");

				} else {
					// On failure the icon and its click are restored so the user can try again.
					image.setImageResource(R.drawable.un_praise);
					image.setClickable(true);
					showMsgToast("点赞失败!");
				}
			} else {
				image.setImageResource(R.drawable.un_praise);
				image.setClickable(true);
				showMsgToast("点赞失败!");
			}
		}

		@Override
		public void onPreExecute() {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.i("tagg", "onactivityResult");
		// Runs before the loop, so the loop works on whatever list remains if resetData skipped
		// its refetch.
		resetData();
		PlugInInfo plugInInfo = null;
		if (intent != null) {
			plugInInfo = (PlugInInfo) intent.getSerializableExtra("plugin");
		}
		if (mPlugInInfos != null) {
			int size = mPlugInInfos.size();
			String skinName = AppSettings.getCurrentSkinPackageName();
			for (int i = 0; i < size; i++) {
				PlugInInfo info = mPlugInInfos.get(i);
				// Any row still marked in use (273) whose package is no longer the current skin
				// drops back to 17, "installed".
				if (!skinName.equals(info.getApkPackageName())
						&& info.getInstall() == 273) {
					info.setInstall(17);
				}
				// The plugin returned by the detail screen passes its install state to the
				// matching row.
				if (plugInInfo != null
						&& info.getPluginID().equals(plugInInfo.getPluginID())) {
					info.setInstall(plugInInfo.getInstall());
				}
			}
			mPlugInAdapter.notifyDataSetChanged();
		}

	}

	private void updateView(int index) {
		int firstVisiblePosition = mPlugInGridView.getFirstVisiblePosition();
		// Uses the same position-to-child conversion as the praise callback; rows outside the
		// screen are left to getView.
		int offset = index - firstVisiblePosition;
		View tempView = mPlugInGridView.getChildAt(offset);
		if (offset < 0 || tempView == null) {
			return;
		}
		PlugInInfo tempInfo = mPlugInInfos.get(index);
		Holder holder = (Holder) tempView.getTag();
		holder.mProgressBar.setMax(tempInfo.getTotalsize());
		holder.mProgressBar.setProgressbar(tempInfo.getDownloadsize());
		// Same percentage as in getView, for example 300 of 1200 gives 25.
		int progress = (int) (tempInfo.getDownloadsize() * 100f / tempInfo
				.getTotalsize());
		holder.mProgressBar.setTextView(progress + "%");
		holder.mProgressBar.setDownloadstatus(tempInfo.getDownloadState());
		// State 1 means the download has just finished: the user is told to install from the
		// downloaded page, and the row leaves this list.
		if (tempInfo.getInstall() == 1) {
			Toast tempToast = Toast
					.makeText(
							mContext,
							"“"
									+ tempInfo.getPluginName()
									+ "”下载完成\n请到“已下载”页面中安装",
							Toast.LENGTH_SHORT);
			// A text toast has no view (targetSdk 30+, or a host that draws toasts itself).
			TextView textview = tempToast.getView() == null ? null : (TextView) tempToast.getView().findViewById(
					android.R.id.message);
			if (textview != null) {
				// Centers the toast text when a text view exists.
				textview.setGravity(Gravity.CENTER);
			}
			tempToast.show();
			// The row is removed because the next fetch would filter it out anyway, since its APK
			// is now in the downloaded names.
			mPlugInInfos.remove(index);
			mPlugInAdapter.notifyDataSetChanged();

		}
		// The holder still belongs to the old cell, so loading, which is now false, hides its
		// progress bar.
		if (tempInfo.getLoading()) {
			holder.mProgressBar.setVisibility(View.VISIBLE);
		} else {
			holder.mProgressBar.setVisibility(View.GONE);
		}

	}

	/**
	 * True while the pool reports any active task; resetData checks it before replacing the list.
	 */
	public boolean isDownLoading() {
		return mDownloadManager.hasActiveTasks();
	}

	public void resetData() {
		// Skipped during a download: clearing the list would make the handler find no row for the
		// running plugin and drop its progress.
		if (mPlugInInfos != null && !isDownLoading()) {
			mPlugInInfos.clear();
			// Downloaded names are re-read first, because the fetch callback filters against them.
			mDownLoadapkName = DateUtils.getDownloadedApkNames(getActivity()
					.getApplicationContext());
			mPlugInController.fetchPlugIn(new GetAllPluginAsyncCallback());
			// Notifies at once so the grid shows the emptied list until the new response arrives.
			mPlugInAdapter.notifyDataSetChanged();
		}
	}

	// it is used for the statistics about the page view.
	@Override
	public void onResume() {
		super.onResume();

		// Also runs on first display, right after onCreateView has already started a fetch.
		resetData();

		// Page view statistics
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Page view statistics
		MobclickAgent.onPageEnd(mPageName);
	}

}
