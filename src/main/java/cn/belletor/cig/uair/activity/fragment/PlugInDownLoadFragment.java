/*
 * Shows a grid of skin plugins and lets the user download, install, apply or like each one. The
 * list in mPlugInInfos backs the adapter and is rebuilt by resetData from a built-in default entry
 * plus the stored records whose getLoading() is false. The install state of each record is then
 * derived from whether its package is installed, whether it is the current skin, and whether
 * "<pluginID>.apk" is among the downloaded files. Server callbacks add new records to the store
 * and copy like counts into the list. resetData also runs on resume, on activity results and on
 * any message from the download pool.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.appwidget.SimpleBiggerAppWidgetProvider;
import cn.belletor.cig.uair.appwidget.SimpleMediumAppWidgetProvider;
import cn.belletor.cig.uair.appwidget.SimpleSmallAppWidgetProvider;
import cn.belletor.cig.uair.activity.PluginDetailActivity;
import cn.belletor.cig.uair.controller.PlugInService;
import cn.belletor.cig.uair.controller.PlugInStore;
import cn.belletor.cig.uair.controller.PluginDetailService;
import cn.belletor.cig.uair.entity.PlugInEntity;
import cn.belletor.cig.uair.entity.PlugInInfo;
import cn.belletor.cig.uair.entity.PluginGetPraiseEntity;
import cn.belletor.cig.uair.entity.PluginGetPraiseInfo;
import cn.belletor.cig.uair.entity.PluginPraiseEntity;
import cn.belletor.cig.uair.util.DateUtils;
import cn.belletor.cig.uair.util.DownloadPool;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.iaf.framework.app.BaseFragment;
import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.exception.IException;
import net.iaf.framework.imgload.ImageCacheParams;
import net.iaf.framework.imgload.ImageFetcher;

public class PlugInDownLoadFragment extends BaseFragment {
    public static final String TAG = "PlugInFragment";
    /**
     * Page name reported to MobclickAgent, started in onResume and ended in onPause.
     */
    private static String mPageName = "PluginDownload";

    /**
     * Set in onCreate from the "numId" argument, or 1 when the fragment has no arguments.
     */
    private int mNumbId; // 页号

    private Context mContext;
    private GridView mPlugInGridView;
    private PlugINAdapter mPlugInAdapter;

    private PlugInService mPlugInController;
    private PluginDetailService mPlugInDetailController;
    private PlugInStore mPlugInDBController;
    /**
     * Null until initData runs, and resetData returns without work while it is null. After each
     * rebuild it holds the default entry first, then the stored records.
     */
    private ArrayList<PlugInInfo> mPlugInInfos;
    /**
     * Read once in initData and not refreshed by resetData, so files downloaded later are only
     * seen when the view is created again.
     */
    private ArrayList<String> mDownLoadapkName;
    /**
     * Held only in memory, so liked plugins show as unliked again once the fragment is recreated.
     */
    private ArrayList<String> mPraisedPluginIds = new ArrayList<String>();

    private ImageFetcher imgFetcher; // 图片加载工具类

    /**
     * DownloadPool is given this handler in initData. Every message it posts, whatever its
     * content, triggers a full resetData on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            resetData();
        }
    };

    /**
     * Stores num under "numId", which onCreate reads back into mNumbId.
     */
    public static PlugInDownLoadFragment getInstance(int num) {
        PlugInDownLoadFragment plugInFragment = new PlugInDownLoadFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("numId", num);
        plugInFragment.setArguments(bundle);
        return plugInFragment;
    }

    // 初始化数据
    private void initData() {
        // Needs mContext, mPlugInGridView and imgFetcher to be set already, which onCreate,
        // initView and initImgCache do before onCreateView calls this method.
        mPlugInDBController = new PlugInStore();
        mPlugInDetailController = new PluginDetailService();
        mDownLoadapkName = DateUtils.getDownloadedApkNames(getActivity()
                .getApplicationContext());
        mPlugInAdapter = new PlugINAdapter();
        mPlugInInfos = new ArrayList<PlugInInfo>();
        // 先加载本地DB，为了更新数据
        updateLocalPlugIn();

        ArrayList<PlugInInfo> allPlugins = mPlugInDBController.loadAllPlugIns();

        for (PlugInInfo item : allPlugins) {
            // Records still marked as loading are left out of the grid.
            if(!item.getLoading()){
                mPlugInInfos.add(item);
            }
        }
        int pluginSize = mPlugInInfos.size();
        Log.i("Plugin","Local Plugin Size: " + pluginSize);

        for (PlugInInfo item : mPlugInInfos) {
            Log.d("XPlugin",item.getPluginID());
        }
        String curPackgeName = AppSettings.getCurrentSkinPackageName();
        // 开始加载本地的皮肤的数据，比如是否安装，是否启动等

        for (int i = 0; i < pluginSize; i++) {
            PlugInInfo plugInInfo = mPlugInInfos.get(i);
            String packageName = plugInInfo.getApkPackageName();
            String apkFileName = plugInInfo.getPluginID() + ".apk";
            // The state codes match the button labels in getView: 273 shows "in use", 17 "apply"
            // and 1 "install". For example, an installed package equal to the current skin package
            // gets 273, and any other installed package gets 17.
            if (DateUtils.isPackageInstalled(mContext, packageName)) {// 已经安装
                if (packageName.equals(curPackgeName)) {
                    plugInInfo.setInstall(273);
                } else {
                    plugInInfo.setInstall(17);
                }
            } else {
                // If the package is not installed and no downloaded file matches, the state is
                // left as it was loaded from the store.
                if (mDownLoadapkName.contains(apkFileName)) {
                    plugInInfo.setInstall(1);
                }
            }
        }

        // The adapter is attached only after the local list is complete. Two server fetches
        // follow: the first only copies like counts into this list, and the second adds new remote
        // records to the store.
        mPlugInGridView.setAdapter(mPlugInAdapter);

        // 然后加载服务器的皮肤数据
        mPlugInController = new PlugInService();
        // 更新点赞的数量
        mPlugInController.fetchPlugIn(new UpdateViewPlugInCount());

        // 开始下载远程的数据
        mPlugInController.fetchPlugIn(new GetAllPluginAsyncCallback());

        // 为下载池设置回调的handler
        DownloadPool.setCallbackHandler(mHandler);
    }

    /**
     * Must run before initData, because getView loads every preview image, except the default one,
     * through imgFetcher.
     */
    private void initImgCache() {
        // 加载缓存参数，设置缓存图片的目录
        ImageCacheParams cacheParams = new ImageCacheParams(mContext, "img");

        cacheParams.setMemCacheSizePercent(mContext, 0.1f);
        // 加载ImageLoader工具类
        imgFetcher = new ImageFetcher(mContext, 500);

        imgFetcher.setImageCache(cacheParams);
        // 设置async任务是否提前退出
        imgFetcher.setExitTasksEarly(false);
    }

    /**
     * Must run before initData, which attaches the adapter to this grid.
     */
    private void initView(View rootView) {
        mPlugInGridView = (GridView) rootView
                .findViewById(R.id.plug_in_fragment_gridview);
    }

    /**
     * Lets the store refresh the installed and enabled state of every record before they are read
     * again. Callers then append the stored records after the default entry added here.
     */
    private void updateLocalPlugIn() {
        ArrayList<PlugInInfo> tempPlugIns = mPlugInDBController
                .loadAllPlugIns();
        for (int i = 0, size1 = tempPlugIns.size(); i < size1; i++) {
            PlugInInfo pluginInfo = tempPlugIns.get(i);
            // 检测下已安装状态和启用状态

            mPlugInDBController.syncInstallState(mContext, pluginInfo);
        }

        // 为默认插件增加默认值
        PlugInInfo defaultPlugInInfo = new PlugInInfo();
        // Uses the app's own package name, so the installed check in the callers can raise this
        // entry's state to 273 when no other skin is current.
        defaultPlugInInfo.setPluginID("default");
        defaultPlugInInfo.setApkPackageName("cn.belletor.cig.uair");
        defaultPlugInInfo.setPluginName("默认皮肤");
        defaultPlugInInfo.setInstall(17);
        defaultPlugInInfo.setLikeCount(0);

        // Appended to the list that is already in use, so this must follow the clear() in
        // resetData, or the default entry would appear twice.
        mPlugInInfos.add(defaultPlugInInfo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Any activity result, such as a return from the detail screen, rebuilds the list, because
        // a skin may have been installed or applied there.
        resetData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // mContext is the hosting activity, and all later install checks and widget lookups use
        // it.
        mNumbId = getArguments() != null ? getArguments().getInt("numId") : 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The three init steps run in this order because each depends on state set by the one
        // before.
        View rootView = inflater.inflate(R.layout.plug_in_fragment, null);
        initView(rootView);
        initImgCache();// 初始化图片加载工具类
        initData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The download pool is detached first, and then any queued messages are dropped, so no
        // resetData runs after the fragment is destroyed.
        DownloadPool.setCallbackHandler(null);
        mHandler.removeCallbacksAndMessages(null);
        // 释放Bitmap内存
        imgFetcher.closeCache();
        imgFetcher.clearCache();

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs after onCreateView, so mPlugInController already exists when resetData uses
        // it.
        resetData();
        MobclickAgent.onPageStart(mPageName);
    }

    /**
     * Rebuilds the list in place rather than replacing it, because the adapter reads mPlugInInfos
     * directly. The objects are new copies from the store, so state set on an earlier item object
     * is lost unless it was saved.
     */
    public void resetData() {
        if (mPlugInInfos != null) {
            mPlugInInfos.clear();
            // 开始加载本地的皮肤的数据，比如是否安装，是否启动等
            updateLocalPlugIn();
            ArrayList<PlugInInfo> allPlugins2 = mPlugInDBController
                    .loadAllPlugIns();
            for (PlugInInfo item : allPlugins2) {
                if(!item.getLoading()){
                    mPlugInInfos.add(item);
                }
            }
            int size2 = mPlugInInfos.size();
            String skinName = AppSettings.getCurrentSkinPackageName();
            for (int j = 0; j < size2; j++) {
                PlugInInfo plugInInfo = mPlugInInfos.get(j);

                String packageName = plugInInfo.getApkPackageName();
                String apkFileName = plugInInfo.getPluginID() + ".apk";
                if (DateUtils.isPackageInstalled(mContext, packageName)) {// 已经安装
                    if (packageName.equals(skinName)) {
                        plugInInfo.setInstall(273);
                    } else {
                        plugInInfo.setInstall(17);
                    }
                } else {
                    // Uses the same downloaded-file snapshot as initData.
                    if (mDownLoadapkName.contains(apkFileName)) {
                        plugInInfo.setInstall(1);
                    }
                }
            }
            // The like counts arrive asynchronously after the notify below. The count callback
            // does not notify the adapter itself, so the new numbers appear when rows are next
            // bound.
            mPlugInController.fetchPlugIn(new UpdateViewPlugInCount());
            mPlugInAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Caches the view lookups of one grid cell and is stored as the cell's tag. The praise
     * callback later reads it back to update only the count text.
     */
    private class Holder {
        ImageView mImageViewPraise;

        ImageView mImageView;

        TextView mTitle;

        TextView mCount;

        Button mButton;

        View mDivide;

        View mRight;
    }

    private class PlugINAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public PlugINAdapter() {
            inflater = getActivity().getLayoutInflater();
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
            // Positions double as ids, so they shift whenever the list is rebuilt.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final PlugInInfo plugInInfo = mPlugInInfos.get(position);
            Holder holder;
            // Cells are inflated only when no recycled view is given. Otherwise the cached holder
            // is reused, so every field below must be reset on each bind.
            if (convertView == null) {
                holder = new Holder();

                convertView = inflater.inflate(R.layout.item_plug_in, null);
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
                holder.mDivide = convertView
                        .findViewById(R.id.item_plug_in_divide);
                holder.mRight = convertView
                        .findViewById(R.id.item_plug_in_right);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.mCount.setText(plugInInfo.getLikeCount() + "");
            holder.mTitle.setText(plugInInfo.getPluginName());

            // Any state other than 1, 17 or 273 (such as the 0 set for remote records) shows
            // "download".
            if (plugInInfo.getInstall() == 1) {
                holder.mButton.setText("安装");
            } else if (plugInInfo.getInstall() == 17) {
                holder.mButton.setText("应用");
            } else if (plugInInfo.getInstall() == 273) {
                holder.mButton.setText("使用中");
            } else {
                holder.mButton.setText("下载");
            }

            // The default entry is recognised by its name, not its ID. It shows a bundled image
            // and hides the divider and right-hand views, which are made visible again for other
            // rows because cells are recycled.
            if (plugInInfo.getPluginName().equals("默认皮肤")) {
                Log.i("Plugin",
                        plugInInfo.getPluginName() + " "
                                + plugInInfo.getPluginID());
                holder.mImageView.setImageResource(R.drawable.plugin_default);
                holder.mDivide.setVisibility(View.GONE);
                holder.mRight.setVisibility(View.GONE);
            } else {
                imgFetcher.loadImage(plugInInfo.getPreviewImgUrl(),
                        holder.mImageView, true);

                holder.mDivide.setVisibility(View.VISIBLE);
                holder.mRight.setVisibility(View.VISIBLE);
            }
            // Captured here so the praise callback can update the icon of the cell that was
            // tapped.
            final ImageView prImage = holder.mImageViewPraise;
            // 预览图的setOnClickListener事件
            holder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),
                            PluginDetailActivity.class);
                    intent.putExtra("plugin", plugInInfo);
                    getActivity().startActivityForResult(intent, 0);
                }
            });

            // LikeCount的setOnClickListener事件
            holder.mImageViewPraise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback keeps the position and icon, so on success it can find the
                    // visible row and raise its count.
                    mPlugInDetailController.fetchPluginPraise(
                            new UpdateViewAsyncCallbackPraise(position, prImage),
                            plugInInfo.getPluginID());
                }
            });
            // Reset on every bind, because a recycled cell may still carry another plugin's liked
            // icon and click state.
            boolean praised = mPraisedPluginIds.contains(plugInInfo.getPluginID());
            prImage.setImageResource(praised ? R.drawable.praise : R.drawable.un_praise);
            prImage.setClickable(!praised);
            // 下载按键
            holder.mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only states 1 and 17 act on a click. States 273 and 0 do nothing here.
                    int installState = plugInInfo.getInstall();
                    Log.i("tagg", "installState" + installState);
                    if (installState == 1) {// 已下载
                        Intent intent = new Intent(
                                "android.plugin.action.INSTALL_SKIN_APK");
                        intent.putExtra("filename", plugInInfo.getPluginID()
                                + ".apk");
                        getActivity().sendBroadcast(intent);
                    } else if (installState == 17) {// 安装成功
                        // 没有添加小插件时不能启用
                        AppWidgetManager widgetManager = AppWidgetManager
                                .getInstance(mContext);
                        // Applying a skin requires at least one placed widget of the small, medium
                        // or bigger provider. Otherwise only a toast is shown.
                        int[] ids_small = widgetManager
                                .getAppWidgetIds(new ComponentName(mContext,
                                        SimpleSmallAppWidgetProvider.class));
                        int[] ids_medium = widgetManager
                                .getAppWidgetIds(new ComponentName(mContext,
                                        SimpleMediumAppWidgetProvider.class));
                        int[] ids_biger = widgetManager
                                .getAppWidgetIds(new ComponentName(mContext,
                                        SimpleBiggerAppWidgetProvider.class));

                        if (ids_small.length == 0 && ids_medium.length == 0
                                && ids_biger.length == 0) {
                            showMsgToast("添加小插件后才有效果！");
                        } else {
                            // The previous current skin is saved as the last skin before the new
                            // package becomes current.
                            AppSettings
                                    .setLastSkinPackageName(AppSettings
                                            .getCurrentSkinPackageName());
                            AppSettings.setCurrentSkinPackageName(plugInInfo
                                    .getApkPackageName());

                            // resetData then recomputes every state against the new current
                            // package. For example, the skin that was active before becomes 17 if
                            // it is still installed.
                            plugInInfo.setInstall(273);

                            resetData();

                            // Tells the widgets that the skin changed, so they redraw with the new
                            // package.
                            Intent callback = new Intent();
                            callback.setAction("android.appwidget.action.UPDATE_WIDGET_SKIN");
                            callback.putExtra("ischange", true);
                            getActivity().sendBroadcast(callback);
                        }

                    }
                }
            });

            return convertView;
        }
    }

    /**
     * 异步回调，根据远程列表信息更新视图
     */
    class GetAllPluginAsyncCallback implements
            AsyncRequest.Callback<PlugInEntity> {
        @Override
        public void onCancelled() {
            Log.i(TAG, "onCancelled");
        }

        @Override
        public void onException(IException e) {
            showMsgToast("网络连接失败！");
        }

        @Override
        public void onPostExecute(PlugInEntity result) {

            // A failed or null result leaves the list and the store untouched. Network errors show
            // a toast in onException instead.
            if (null != result && result.isSuccess()) {

                ArrayList<PlugInInfo> remotePlugInArray = result.getEntities();
                // 在本地手工加一个皮肤
                PlugInInfo defaultPlugInInfo = new PlugInInfo();
                // This entry is added on the device to every successful remote list, so it is
                // stored like the server's own records.
                defaultPlugInInfo.setApkPackageName("cn.belletor.cig.uair.poem");
                defaultPlugInInfo.setPluginID("app-release");
                defaultPlugInInfo.setPluginName("秋叶");
                remotePlugInArray.add(defaultPlugInInfo);

                int remoteSize = remotePlugInArray.size();
                String skinPagePackageName = AppSettings
                        .getCurrentSkinPackageName();
                for (int j = 0; j < remoteSize; j++) {
                    PlugInInfo plugInInfo = remotePlugInArray.get(j);
                    String packageName = plugInInfo.getApkPackageName();
                    String apkFileName = plugInInfo.getPluginID() + ".apk";
                    // 检测状态
                    if (DateUtils.isPackageInstalled(mContext, packageName)) {// 已经安装
                        // Same derivation as in resetData, except that records not installed and
                        // not downloaded get an explicit 0, which getView shows as "download".
                        if (skinPagePackageName.equals(packageName)) {
                            plugInInfo.setInstall(273);
                        } else {
                            plugInInfo.setInstall(17);
                        }
                    } else {
                        if (mDownLoadapkName.contains(apkFileName)) {
                            plugInInfo.setInstall(1);
                        } else {
                            plugInInfo.setInstall(0);
                        }
                    }
                    // 实时更新数据库
                    if (mPlugInDBController.loadPlugIn(plugInInfo
                            .getPluginID()) == null) {
                        // Only records missing from the store are saved. A record already stored
                        // keeps its stored fields, including its state.
                        mPlugInDBController.savePlugIn(plugInInfo);
                    }

                    // Rebuilds the grid from the store, so a record saved in this loop shows up in
                    // the list at once.
                    resetData();
                }
                mPlugInAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onPreExecute() {
            Log.i(TAG, "onPreExecute");
        }
    }

    class UpdateViewPlugInCount implements AsyncRequest.Callback<PlugInEntity> {
        @Override
        public void onCancelled() {

        }

        @Override
        public void onException(IException e) {

        }

        @Override
        public void onPostExecute(PlugInEntity result) {
            // Matches by plugin ID. Local entries with no remote match, such as the default entry,
            // keep their count.
            if (null != result && result.isSuccess()) {

                ArrayList<PlugInInfo> remotePlugInArray = result.getEntities();
                if (remotePlugInArray == null) {
                    return;
                }
                for (PlugInInfo localItem : mPlugInInfos) {
                    for (PlugInInfo remoteItem : remotePlugInArray) {
                        if (localItem.getPluginID().equals(
                                remoteItem.getPluginID())) {
                            // The count is also saved to the store, so it survives the next
                            // resetData, which reloads from the store.
                            localItem.setLikeCount(remoteItem.getLikeCount());
                            // 实时更新数据库
                            mPlugInDBController.savePlugIn(localItem);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onPreExecute() {

        }
    }

    class UpdateViewAsyncCallbackGetPraise implements
            AsyncRequest.Callback<PluginGetPraiseEntity> {
        /**
         * The list position whose like count this callback overwrites with the server's value.
         */
        int index = 0;

        public UpdateViewAsyncCallbackGetPraise(int position) {
            index = position;
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onException(IException e) {
            showMsgToast("网络连接失败!");
        }

        @Override
        public void onPostExecute(PluginGetPraiseEntity result) {
            if (null != result && result.isIsSuccess()) {
                PluginGetPraiseInfo praiseEntity = result.getEntity();
                if (praiseEntity != null) {
                    // The position is checked against the current size, because the list may have
                    // been rebuilt and shortened since the request was sent.
                    if (index < mPlugInInfos.size()) {
                        mPlugInInfos.get(index).setLikeCount(
                                praiseEntity.getLikeCount());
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

    class UpdateViewAsyncCallbackPraise implements
            AsyncRequest.Callback<PluginPraiseEntity> {
        int index;
        ImageView image;

        /**
         * index is the list position that was tapped and imageView is its praise icon, both
         * captured when the cell was bound.
         */
        public UpdateViewAsyncCallbackPraise(int position, ImageView imageView) {
            index = position;
            image = imageView;
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onException(IException e) {
            showMsgToast("网络连接失败!");
        }

        @Override
        public void onPostExecute(PluginPraiseEntity result) {
            if (null != result && result.isIsSuccess()) {
                // 只更新当前可见的条目
                int offset = index - mPlugInGridView.getFirstVisiblePosition();
                // GridView children hold only the visible cells. For example, index 7 with first
                // visible position 4 gives child 3. The like is counted, stored and marked only
                // when that row is still on screen.
                View itemView = mPlugInGridView.getChildAt(offset);
                if (offset >= 0 && itemView != null) {
                    PlugInInfo plugInInfo = mPlugInInfos.get(index);
                    plugInInfo.setLikeCount(plugInInfo.getLikeCount() + 1);
                    mPraisedPluginIds.add(plugInInfo.getPluginID());
                    mPlugInDBController.savePlugIn(plugInInfo);
                    ((Holder) itemView.getTag()).mCount.setText(""
                            + plugInInfo.getLikeCount());
                    image.setClickable(false);
                    image.setImageResource(R.drawable.praise);
                }
            } else {
                // A failed response restores the unliked icon and keeps it clickable, so the user
                // can try again.
                image.setImageResource(R.drawable.un_praise);
                image.setClickable(true);
                showMsgToast("点赞失败!");
            }
        }

        @Override
        public void onPreExecute() {
        }

    }

}
