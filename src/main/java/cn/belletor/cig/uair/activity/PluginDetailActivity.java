/*
 * Shows one skin plugin, received in the "plugin" intent extra, and carries it from download
 * through install to applying it on the home-screen widgets. onCreate registers BootReceiver, then
 * calls initView, initImgCache, initdata and initListener in that order, because initdata fills
 * the views and the click handlers use mDownloadManager. The install state held in mPlugInInfo (1,
 * 17, 273 or anything else) chooses both the button label and what onOperate does. The download
 * handler, the receiver and onOperate each move that state forward. On leaving, the possibly
 * updated mPlugInInfo goes back to the caller with RESULT_OK, after a confirmation dialog if a
 * download is still running.
 */
package cn.belletor.cig.uair.activity;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.appwidget.SimpleBiggerAppWidgetProvider;
import cn.belletor.cig.uair.appwidget.SimpleMediumAppWidgetProvider;
import cn.belletor.cig.uair.appwidget.SimpleSmallAppWidgetProvider;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.controller.PlugInStore;
import cn.belletor.cig.uair.controller.PluginDetailService;
import cn.belletor.cig.uair.entity.DownloadFile;
import cn.belletor.cig.uair.entity.ImageUrl;
import cn.belletor.cig.uair.entity.PlugInInfo;
import cn.belletor.cig.uair.entity.PluginDetail;
import cn.belletor.cig.uair.entity.PluginDetailEntity;
import cn.belletor.cig.uair.util.DateUtils;
import cn.belletor.cig.uair.util.SingleDownloader;
import cn.belletor.cig.uair.view.CommonDialog;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import net.iaf.framework.app.AppContextHolder;
import net.iaf.framework.activity.BaseActivity;
import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.util.NetworkUtils;
import net.iaf.framework.exception.IException;
import net.iaf.framework.imgload.ImageCacheParams;
import net.iaf.framework.imgload.ImageFetcher;

public class PluginDetailActivity extends BaseActivity{
	/**
	 * Page name reported to the analytics agent in onResume and onPause.
	 */
	final private String mPageName = "Plugin/PluginDetail";
    private TextView 		mTitle,mback;
    private LinearLayout  	mHeadViewLeft;
    private TextView 		mPlugInName,mPluginSummay,mPluginDate,mPlugInBtn,mProNumber;
    private PlugInInfo		mPlugInInfo;
    private View            mPlugLayoutPro; 
    private ImageView		mImageViewOne,mImageViewTwo,mImageViewThree;
    private ProgressBar 	mPlugInprogressBar;
    private ImageFetcher 		imgFetcher;
    /**
     * Detail fetched by PluginDetailService; null until the asynchronous callback arrives, and
     * read only by updateView().
     */
    private PluginDetail 	 plugInDetail;
    private PluginDetailService mPlugInDetailController;
    private CommonDialog mCommonDialog;
    /**
     * Single download worker; its progress comes back through mHandler, and isDownloading decides
     * whether leaving needs confirmation.
     */
    private SingleDownloader mDownloadManager;
    private BootReceiver mBootReceiver;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plug_in_detail_view);
        
        // One receiver handles both system package-added events (filtered to the "package" data
        // scheme) and the app's own install-skin action sent by onOperate; it stays registered
        // until onDestroy.
        mBootReceiver = new BootReceiver();
    	IntentFilter filter = new IntentFilter();
    	filter.addAction(Intent.ACTION_PACKAGE_ADDED);
    	filter.addDataScheme("package");
    	filter.addAction("android.plugin.action.INSTALL_SKIN_APK");
    	// 注册广播接收者
    	this.registerReceiver(mBootReceiver, filter);
    	
    	initView();
        initImgCache();
        initdata();
        initListener();
    }
    
    private void initImgCache(){
    	 // The handler is attached here, before onOperate can call start, so every progress
    	 // message reaches updateView(DownloadFile).
    	 mDownloadManager=new SingleDownloader();
         mDownloadManager.setHandler(mHandler);
    	   ImageCacheParams cacheParams = new ImageCacheParams(this, "img");
           cacheParams.setMemCacheSizePercent(this, 0.1f); 
           imgFetcher = new ImageFetcher(this, 500);
           imgFetcher.addImageCache(cacheParams);        
           imgFetcher.setExitTasksEarly(false);
    }
    /*
     * init view 
     */
    private void initView(){
        mHeadViewLeft = (LinearLayout) findViewById(R.id.setting_head_view_left);
        mTitle = (TextView) this.findViewById(R.id.setting_head_view_title);
        mback = (TextView) this.findViewById(R.id.setting_head_back_text);
        mTitle.setText("插件详情");
        mback.setText("返回");
        
        mPlugInName = (TextView) findViewById(R.id.detail_plugin_name);
        mPluginSummay = (TextView)findViewById(R.id.detail_plug_in_summay);
        mPluginDate = (TextView)findViewById(R.id.detail_plugin_date);
        mPlugInBtn = (TextView)findViewById(R.id.detail_plugin_btn);
        mPlugInprogressBar = (ProgressBar)findViewById(R.id.detail_plugin_pro);
        mPlugLayoutPro = findViewById(R.id.detail_layout_pro);
        mProNumber = (TextView)findViewById(R.id.detail_pro_number);
        mImageViewOne = (ImageView) findViewById(R.id.detail_plugin_image1);
        mImageViewTwo = (ImageView) findViewById(R.id.detail_plugin_image2);
        mImageViewThree = (ImageView) findViewById(R.id.detail_plugin_image3);
    }
    
    /*
     *init data
     */
    private void initdata(){
    	mCommonDialog= new CommonDialog(this);
    	mCommonDialog.setTitle("贴心提示");
		mCommonDialog.setMessage("您有正在下载的皮肤，退出页面会取消下载，是否要推出?");
    	mCommonDialog.setCancelable(false); 
    	// The extra is required: the lines below dereference it without a null check.
    	mPlugInInfo=(PlugInInfo)getIntent().getSerializableExtra("plugin");  
    	mPlugInName.setText(mPlugInInfo.getPluginName());
    	// The built-in default skin has no download or install step, so its button is hidden and
    	// its three previews come from bundled drawables. The placeholder URLs "one", "two" and
    	// "three" are what PluginPicActivity maps back to those same drawables.
    	if(mPlugInInfo.getPluginName().equals("默认皮肤")){
    		
    		mPlugInBtn.setVisibility(View.INVISIBLE);
    		mPluginSummay.setText("默认皮肤 晨风出品!");
    		mPluginDate.setText("");
    		mImageViewOne.setImageResource(R.drawable.plugin_default_one);
    		mImageViewTwo.setImageResource(R.drawable.plugin_default_two);
    		mImageViewThree.setImageResource(R.drawable.plugin_default_three);
    		final ArrayList<ImageUrl> imageUrls= new ArrayList<ImageUrl>();
    		ImageUrl defaultOne= new ImageUrl();
    		defaultOne.setImgUrl("one");
    		ImageUrl defaultTwo= new ImageUrl();
    		defaultTwo.setImgUrl("two");
    		ImageUrl defaultThree= new ImageUrl();
    		defaultThree.setImgUrl("three");
    		imageUrls.add(defaultOne);
    		imageUrls.add(defaultTwo);
    		imageUrls.add(defaultThree);
    		
    		// Each preview opens the full-screen viewer at its own position in the shared
    		// three-item list.
    		mImageViewOne.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent= new Intent(PluginDetailActivity.this,PluginPicActivity.class);
					intent.putExtra("index", 0);
					intent.putExtra("pics", imageUrls);
					startActivity(intent);
				}
			});
    		mImageViewTwo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent= new Intent(PluginDetailActivity.this,PluginPicActivity.class);
					intent.putExtra("index", 1);
					intent.putExtra("pics", imageUrls);
					startActivity(intent);
				}
			});
    		mImageViewThree.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent intent= new Intent(PluginDetailActivity.this,PluginPicActivity.class);
					intent.putExtra("index", 2);
					intent.putExtra("pics", imageUrls);
					startActivity(intent);
				}
			});
    	}else{
    		
        	// Label follows install state: 1 is set after a finished download, 17 once the
        	// matching package is installed, and 273 once the skin is applied. Any other value
        	// offers a download.
        	if(mPlugInInfo.getInstall() == 1){
        		mPlugInBtn.setText("安装");
        	}else if( mPlugInInfo.getInstall() == 17){
        		mPlugInBtn.setText("应用");
        	}else if( mPlugInInfo.getInstall() == 273){
        		mPlugInBtn.setText("使用中");
        	}else {
        		mPlugInBtn.setText("下载");
        	} 
        	mPlugInDetailController = new PluginDetailService();
        	// The fetch is asynchronous; UpdatePluginDetailView fills in name, summary, date and
        	// previews when it returns.
        	mPlugInDetailController.fetchPluginDetail(new UpdatePluginDetailView(), mPlugInInfo.getPluginID());
    	}
    }
    
	private void initListener(){
		mHeadViewLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	 // Same leave flow as onBackPressed. With a download running, the user must
            	 // confirm, and "是" finishes with the current plugin info as the result. Otherwise
            	 // the page finishes at once.
            	 if (mDownloadManager.isDownloading()) {
                 	mCommonDialog.setPositiveButton("是", new View.OnClickListener() {
          				@Override
          				public void onClick(View v) {
          					// Reusing the launching intent, with the plugin extra replaced,
          					// returns the possibly changed install state to the caller.
          					Intent returnIntent = getIntent();
             				returnIntent.putExtra("plugin",mPlugInInfo);
             				PluginDetailActivity.this.setResult(RESULT_OK, returnIntent);
             				PluginDetailActivity.this.finish();
          				}
          			});
                 	mCommonDialog.setNegativeButton("否", new View.OnClickListener() {
          				@Override
          				public void onClick(View v) { 
          					if(mCommonDialog!=null && mCommonDialog.isShowing()){
          						mCommonDialog.dismiss();
          					}
          				} 
          			});
                 	mCommonDialog.show(); 
                 } else {
                	     Intent returnIntent = getIntent();
         				returnIntent.putExtra("plugin",mPlugInInfo);
         				PluginDetailActivity.this.setResult(RESULT_OK, returnIntent);
         				PluginDetailActivity.this.finish(); 
                 }
            }
        });
	}
    
    /*
     * button操作
     */
    public void onOperate (View v){ 
    	// Button click handler, branching on install state. State 1 sends the install-skin
    	// broadcast, which BootReceiver turns into installAPK("<pluginId>.apk").
    	if(mPlugInInfo.getInstall()==1){
    		Intent intent = new Intent("android.plugin.action.INSTALL_SKIN_APK");
			intent.putExtra("filename", mPlugInInfo.getPluginID()+".apk");
			sendBroadcast(intent); 
    	}else if(mPlugInInfo.getInstall()==17){
    		// Applying a skin needs at least one widget of the small, medium or bigger provider on
    		// the home screen. With none, the user is told to add one and no state changes.
    		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
			int[] smallWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), SimpleSmallAppWidgetProvider.class));
			int[] mediumWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), SimpleMediumAppWidgetProvider.class));
			int[] biggerWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), SimpleBiggerAppWidgetProvider.class));
			if(smallWidgetIds.length == 0 && mediumWidgetIds.length == 0 && biggerWidgetIds.length == 0)
			{
				this.showMsgToast("添加小插件后才有效果！");
			}else{
    			// The previous skin package is stored before switching. The plugin is then marked
    			// 273, and widgets are asked to redraw through the update-skin broadcast with
    			// ischange set.
    			AppSettings.setLastSkinPackageName(AppSettings.getCurrentSkinPackageName());
    			AppSettings.setCurrentSkinPackageName(mPlugInInfo.getApkPackageName());
    			mPlugInInfo.setInstall(273);
    			mPlugInBtn.setText("使用中");
    			Intent intent = new Intent();
        		intent.setAction("android.appwidget.action.UPDATE_WIDGET_SKIN");
        		intent.putExtra("ischange", true);
        		sendBroadcast(intent);
    		}
    		
    	}else if(mPlugInInfo.getInstall()!=273){
    		// Without a network, only a toast is shown and the button stays as it was.
    		if(!NetworkUtils.isNetworkAvailable(this)){
    			 Toast.makeText(this, "网络连接失败!", Toast.LENGTH_SHORT).show();
    			 return ;
    		 }
    		// The button is swapped for the progress row until updateView(DownloadFile) restores
    		// it on finish or failure.
    		mPlugInBtn.setVisibility(View.GONE);
    		mPlugLayoutPro.setVisibility(View.VISIBLE);
    		DownloadFile downloadFile=new DownloadFile();
     		// The file is saved under the plugin directory, the same directory installAPK later
     		// resolves "<pluginId>.apk" against.
     		downloadFile.path=DateUtils.getPluginDir(getApplicationContext());
     		downloadFile.pluginId=mPlugInInfo.getPluginID();
     		downloadFile.downloadID=0;
     		downloadFile.downloadurl=mPlugInInfo.getApkUrl();
     		downloadFile.downloadState=SingleDownloader.STATE_WAITING;
     		mDownloadManager.start(downloadFile);
    	} 
    }
    
    /*
     *Update the pro Number and the button
     */
    private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DownloadFile downloadFile = (DownloadFile) msg.obj;
            if (downloadFile.downloadState != SingleDownloader.STATE_STOPPED) {
            	updateView(downloadFile);
            }
		}
    };
    
    /**
     * Failure restores the download button. Finish sets state 1, relabels the button for install
     * and persists the plugin through PlugInStore. Every other state is treated as progress.
     */
    private void updateView(DownloadFile download) {
    	if (download.downloadState == SingleDownloader.STATE_FAILED) { 
    		mPlugInBtn.setVisibility(View.VISIBLE);
    		mPlugLayoutPro.setVisibility(View.GONE);
    		mPlugInBtn.setText("下载");
    		showMsgToast("下载失败!");
		}else if(download.downloadState==SingleDownloader.STATE_FINISHED){
        	mPlugInBtn.setVisibility(View.VISIBLE);
    		mPlugLayoutPro.setVisibility(View.GONE);
    		mPlugInInfo.setInstall(1);
    		mPlugInBtn.setText("安装");
    		mPlugInInfo.setLoading(false);
    		new PlugInStore().savePlugIn(mPlugInInfo);
    	}else{
            // Multiplying by 100.0f in float math avoids int overflow and early truncation: 512 of
            // 2048 bytes gives 25.0, shown as "25%". The bar itself uses raw byte counts, with
            // totalSize as its maximum.
            int progress= (int) (download.downloadSize * 100.0f / download.totalSize);
            String number=progress+"%";
            mProNumber.setText(number);
            mPlugInprogressBar.setMax(download.totalSize);
            mPlugInprogressBar.setProgress(download.downloadSize);
    	}
    }
    
	/**
	 * Installing the downloaded file
	 * 
	 * @param filename
	 */
    public void installAPK(String filename){
    	// Only a bare file name is accepted. Null, "." and "..", and any name whose File.getName
    	// differs from it (such as "a/b.apk") are ignored, so the path cannot point outside the
    	// plugin directory.
    	if (filename == null || filename.equals(".") || filename.equals("..")
    			|| !new File(filename).getName().equals(filename)) {
    		return;
    	}
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	File file = new File(DateUtils.getPluginDir(getApplicationContext()), 
    			filename);
		// The new-task flag is needed because the installer is started from the application
		// context rather than from this activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.setDataAndType(Uri.fromFile(file),
    			"application/vnd.android.package-archive");
    	AppContextHolder.getContext().startActivity(intent);
    }
    
    /**
     * On package-added, the data string has the form "package:<name>". When it matches the
     * plugin's APK package, the state moves to 17 and the button offers to apply. The install-skin
     * action passes its "filename" extra on to installAPK.
     */
    class BootReceiver extends BroadcastReceiver{
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
				String packageNae = intent.getDataString();
				Log.i("tagg", "安装了:" + packageNae + "包名的程序");
				Log.i("tagg", "安装了:" + mPlugInInfo.getApkPackageName() + "包名的程序");
				if(packageNae.equals("package:"+mPlugInInfo.getApkPackageName())){
					mPlugInInfo.setInstall(17);
					mPlugInBtn.setText("应用");
				}
			}
			if ("android.plugin.action.INSTALL_SKIN_APK".equals(action)) {
				String filename = intent.getStringExtra("filename");
				installAPK(filename);
			}
    	}
    }
  	/**
  	 * Callback for fetchPluginDetail. It stores the entity's detail in plugInDetail and refreshes
  	 * the views only when that detail is non-null. Errors show a network-failure toast, and the
  	 * fields keep what initdata set.
  	 */
  	class UpdatePluginDetailView implements  AsyncRequest.Callback<PluginDetailEntity>{

		@Override
		public void onPreExecute() { 
		}
		
		@Override
		public void onPostExecute(PluginDetailEntity entity) {
			if(entity!=null){
				plugInDetail=entity.getEntities();
				 
				if(entity.getEntities()!=null){
					updateView(); 
				} 
			}
		}
		
		@Override
		public void onException(IException exception) {
			Log.i("tagg", "onException");
			showMsgToast("网络连接失败！");
		}
		
		@Override
		public void onCancelled() {  
		}
	}
  	
  	  
  	/*
  	 *更新皮肤的信息 
  	 */ 
  	public void updateView(){
  		mPlugInName.setText(plugInDetail.getPluginName());
  		mPluginSummay.setText(plugInDetail.getSummary());
  		mPluginDate.setText(DateUtils.formatPublishDate(plugInDetail.getPublishDate()));
  		final ArrayList<ImageUrl> imageurls= plugInDetail.getListImages();
  		ArrayList<ImageView> arrayList = new ArrayList<ImageView>();
		arrayList.add(mImageViewOne);
  		arrayList.add(mImageViewTwo);
  		arrayList.add(mImageViewThree);
  		if(imageurls !=null){
  			for(int i=0;i<imageurls.size() && i<arrayList.size();i++){
  				
  				imgFetcher.loadImage(plugInDetail.getListImages().get(i).getImgUrl(), arrayList.get(i), true);
  				final int index=i;
  				arrayList.get(i).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent= new Intent(PluginDetailActivity.this,PluginPicActivity.class);
						intent.putExtra("index", index);
						intent.putExtra("pics", imageurls);
						Log.i("tagg", "size+"+imageurls.size());
						startActivity(intent);
					}
				});
  			}
  		}
  		// Views without a URL are hidden from the end backwards. With one URL and three views,
  		// number is 2, so indexes 2 and then 1 are hidden. A null list hides all three.
  		int  mImagerurlSize= imageurls == null ? 0 : imageurls.size();
  		int  arrayListSize= arrayList.size();
  		if(mImagerurlSize<arrayListSize ){
  			int number = arrayListSize-mImagerurlSize;
  			for(int i=1;i<=number;i++){
  				arrayList.get(arrayListSize-i).setVisibility(View.GONE);
  			}
  		}
  	}
  	
    @Override
    public void onBackPressed() {
    	// A back press while the dialog is showing is ignored, so the dialog's buttons are the
    	// only way to answer it.
    	if (mCommonDialog.isShowing()) {
			return;
		}
    	if (mDownloadManager.isDownloading()) {
			mCommonDialog.setPositiveButton("是", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent returnIntent = getIntent();
					returnIntent.putExtra("plugin",mPlugInInfo);
	                PluginDetailActivity.this.setResult(RESULT_OK, returnIntent);
	                PluginDetailActivity.this.finish();
				}
			});
			mCommonDialog.setNegativeButton("否", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					if(mCommonDialog!=null && mCommonDialog.isShowing()){
						mCommonDialog.dismiss();
					}
				} 
			});
			mCommonDialog.show(); 
        } else {
        	 Intent returnIntent = getIntent();
 			 returnIntent.putExtra("plugin",mPlugInInfo);
             PluginDetailActivity.this.setResult(RESULT_OK, returnIntent);
             PluginDetailActivity.this.finish(); 
        }
	}
    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onPageStart(mPageName);
    	MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd(mPageName);
    	MobclickAgent.onPause(this);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Stops any running download, writes the image cache out and closes it, and removes the
    	// receiver registered in onCreate.
    	mDownloadManager.stop();
    	imgFetcher.flushCache();
    	imgFetcher.closeCache();
    	unregisterReceiver(mBootReceiver);
    }
}
