/*
 * Full-screen pager over the plugin preview images passed in the "pics" extra, opened at the page
 * given by "index". The list and the image fetcher are kept in static fields so that the static
 * MyFragment pages can read them. initImgCache and initData therefore run in onCreate before the
 * pager builds any page. Each page shows one image, and tapping it closes the activity.
 */
package cn.belletor.cig.uair.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.entity.ImageUrl;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.iaf.framework.activity.BaseFragmentActivity;
import net.iaf.framework.imgload.ImageCacheParams;
import net.iaf.framework.imgload.ImageFetcher;

public class PluginPicActivity extends BaseFragmentActivity{
	final private String mPageName = "Plugin/PluginPic";
	/**
	 * Shared with MyFragment and replaced on each onCreate by the list from the launching intent.
	 */
	private static ArrayList<ImageUrl>  mImageUrl;
    private ViewPager         mViewPager;
    private MyAdapter 			mPictureAdapter;
	private int mCurrentIndex;
	private static ImageFetcher       imgFetcher;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plugin_pic);

		initImgCache();
		initView();
		initData();
	}
	
	private void initImgCache(){
		ImageCacheParams cacheParams = new ImageCacheParams(this, "img");
         cacheParams.setMemCacheSizePercent(this, 0.1f); 
         // Static so pages can load through it; it is flushed and closed in onDestroy.
         imgFetcher = new ImageFetcher(this, 200);
         imgFetcher.addImageCache(cacheParams);        
         imgFetcher.setExitTasksEarly(false);
	}
	private void initView(){
		mViewPager  = (ViewPager) findViewById(R.id.activity__plugin_pic_viewpager);
	}
	private void initData(){
		mImageUrl= new ArrayList<ImageUrl>();
    	mPictureAdapter = new MyAdapter(getSupportFragmentManager());
    	Intent intent= getIntent();
    	// Falls back to the first page when the extra is absent.
    	mCurrentIndex= intent.getIntExtra("index", 0);
    	mImageUrl=  (ArrayList<ImageUrl>) intent.getSerializableExtra("pics");
        mViewPager.setAdapter(mPictureAdapter);
        mViewPager.setCurrentItem(mCurrentIndex); 
	}
	
	private class MyAdapter extends  FragmentPagerAdapter{
		
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Page count follows the passed list, so the pager has exactly one page per entry.
			return mImageUrl.size();
		}

		@Override
		public Fragment getItem(int position) {
			return MyFragment.newInstance(position);
		}
	}
	
	/**
	 * Page for one position. Its number is kept in the arguments and written to saved state, so a
	 * recreated page shows the same image.
	 */
	public static class MyFragment extends Fragment{
		private int num;
	    public static MyFragment newInstance (int num){
		    MyFragment fragment = new MyFragment();
		    Bundle    args      = new Bundle();
		    args.putInt("num", num);
		    fragment.setArguments(args);
		    return fragment;
	    }	
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		 // A fresh page reads its position from the arguments set in newInstance. A restored one
		 // reads the value stored by onSaveInstanceState.
		 if (savedInstanceState == null) {
			 num = getArguments().getInt("num");
         } else {
        	num = savedInstanceState.getInt("num"); 
         }
	}
		
		@Override
		public void onDestroyView() {
			super.onDestroyView();
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt("num", num);
		}
	

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.guidance_tutorials_item, container,false);
			ImageView imageView=(ImageView) rootView.findViewById(R.id.img_guidance);
			Button    button = (Button) rootView.findViewById(R.id.btn_start);
			// The shared layout's start button is hidden; only the image is used here.
			button.setVisibility(View.GONE);
			// The placeholder URLs "one", "two" and "three" come from the default skin list in
			// PluginDetailActivity and map to bundled drawables; any other URL is fetched. A page
			// with a null entry or URL shows no image and has no tap handler.
			if(mImageUrl.get(num)!=null){
				String  imgUrl=mImageUrl.get(num).getImgUrl();
				if(imgUrl!=null){
					if(imgUrl.equals("one")){
						imageView.setImageResource(R.drawable.plugin_default_one);
					}else if(imgUrl.equals("two")){
						imageView.setImageResource(R.drawable.plugin_default_two);
					}else if(imgUrl.equals("three")){
						imageView.setImageResource(R.drawable.plugin_default_three);
					}else{
						imgFetcher.loadImage(mImageUrl.get(num).getImgUrl(), imageView, true);
					}
					imageView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							getActivity().finish();
						}
					});
				}
			}
			return rootView;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		imgFetcher.flushCache();
		imgFetcher.closeCache();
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
}
