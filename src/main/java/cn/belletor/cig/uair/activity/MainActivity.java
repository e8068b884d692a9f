/*
 * Hosts the main screen as a SlidingFragmentActivity, with MainFragment in the content frame and
 * MenuFragment in a right-side menu that scales both layers while it opens. onCreate checks for an
 * app update and for a server message whenever the stored MMdd string differs from today's, and
 * opens MessageActivity when a message arrives. onResume handles an intent flagged show_msg by
 * moving MainFragment to the named city and opening EarlyWarnDialogActivity with the warning. Back
 * must be pressed twice within two seconds to leave, and the second press also cancels TTS
 * playback.
 */
package cn.belletor.cig.uair.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.activity.fragment.MainFragment;
import cn.belletor.cig.uair.activity.fragment.MenuFragment;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.app.CityAreaCache;
import cn.belletor.cig.uair.controller.MessageService;
import cn.belletor.cig.uair.entity.CityArea;
import cn.belletor.cig.uair.entity.MsgEntity;
import cn.belletor.cig.uair.entity.MsgResult;
import cn.belletor.cig.uair.entity.XAlarmInfo;
import cn.belletor.cig.uair.tts.TTSController;
import cn.belletor.cig.uair.util.UpdateHandler;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.iaf.framework.exception.IException;
import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.util.NetworkUtils;

public class MainActivity extends SlidingFragmentActivity {
	// 标友盟页面名称, 可自定义
	private static final String mPageName = "MainPage";

	/**
	 * Content fragment kept across recreation through onSaveInstanceState; it is cast to
	 * MainFragment in onResume and in showHeatMapHelpLayout.
	 */
	private Fragment mContent;

	/**
	 * Callback for the daily message check; only onPostExecute does anything.
	 */
	class MsgUpdateView implements AsyncRequest.Callback<MsgResult>
	{
		private Context mContext;
		public MsgUpdateView(Context context)
		{
			this.mContext=context;
		}

		@Override
		public void onCancelled() {


		}

		@Override
		public void onException(IException ex) {


		}

		@Override
		public void onPostExecute(MsgResult result) {
			// Opens MessageActivity only for a successful result that carries a message, passing
			// the entity under MessageActivity.KEY_ENTITY.
			if(result!=null&&result.getIsSuccess())
			{
				MsgEntity entity=result.getMsg();
				if(entity!=null)
				{
					Intent intent = new Intent(mContext.getApplicationContext(),MessageActivity.class);
					intent.putExtra(MessageActivity.KEY_ENTITY, entity);
					startActivity(intent);
				}
			}
		}

		@Override
		public void onPreExecute() {


		}

	}

	
	/*
	 * 检查消息更新
	 */
	 private void checkMsg()
	 {
		 // The date is stored before the request is sent, so a failed check is not retried until
		 // the MMdd string changes, for example from 0315 to 0316.
		 String lastCheckDate = AppSettings.getNewMsgDate();
		  String currentDate = new SimpleDateFormat("MMdd").format(new Date());
		  if(!lastCheckDate.equals(currentDate))
		  {
			  AppSettings.setNewMsgDate(currentDate);
			  MessageService messageserver =new MessageService();
			  messageserver.checkMessages(new MsgUpdateView(this));
		  }
	 }
	 
	 private void checkUpdate(){
		 String lastCheckDate = AppSettings.getNewUpdateDate();
		 // Same once-per-MMdd rule as checkMsg; UpdateHandler is built with false as its second
		 // argument.
		 String currentDate = new SimpleDateFormat("MMdd").format(new Date());
		 if(!lastCheckDate.equals(currentDate))
		 {
			 AppSettings.setNewUpdateDate(currentDate);
			 UpdateHandler updateHandler = new UpdateHandler(this,false);
			 updateHandler.checkUpdate();
		 }
	 }


	
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * always show it.
	 */
	private long backTimeMillis = 0;

	/**
	 * Both buttons record the terms change as known; the negative button also opens the terms page
	 * in a browser.
	 */
	private void showTOSDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.tos_title).setMessage(R.string.tos_msg2);

        builder.setPositiveButton(R.string.tos_dismiss, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppSettings.setTosChangeKnown();
            }
        });

        builder.setNegativeButton(R.string.tos_learn_more, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppSettings.setTosChangeKnown();

                Uri uri = Uri.parse("http://links.example/tos");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                MainActivity.this.startActivity(intent);
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
	}

	@Override
	public void onBackPressed() {
        long currentTimeMillis = System.currentTimeMillis();
		// A press 2000 ms or more after the last hint shows the hint again; presses at t=0 and
		// t=1500 exit, while presses at t=0 and t=2500 show the hint twice.
		if (currentTimeMillis - backTimeMillis >= 2000) {
			backTimeMillis = currentTimeMillis;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
		} else {
			TTSController.getInstance().forceCancelAll();
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Display display = this.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		// Screen size measured here sets the menu's behind offset to 70% of the width further
		// down.
		display.getSize(size);

		this.setContentView(R.layout.layout_main);
		//判断是否从启动消息提示框跳转
		Intent intent = this.getIntent();
		boolean showMsg = intent.getBooleanExtra("show_msg", false);
		// The update check is skipped when the screen is opened from a message prompt or while
		// offline; the message check runs either way.
		if(!showMsg){
			if(NetworkUtils.isNetworkAvailable(this))
			{
			this.checkUpdate();
			}
		}
		this.checkMsg();
		
		// A layout without menu_frame gets the menu layout behind it with sliding on; a layout
		// that already has menu_frame gets an empty view with sliding off.
		if (this.findViewById(R.id.menu_frame) == null)
		{
			this.setBehindContentView(R.layout.menu_frame);
			this.getSlidingMenu().setSlidingEnabled(true);
			this.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		}
		else {
			this.setBehindContentView(new View(this));
			this.getSlidingMenu().setSlidingEnabled(false);
			this.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}

		// 自定义的fragment
		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().
					getFragment(savedInstanceState, "mContent");
		}
		if (mContent == null) {
			mContent = new MainFragment();
		}

		// 设置滑动菜单
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuFragment()).commit();

		// set the Behind View
		SlidingMenu menu = this.getSlidingMenu();
		menu.setMode(SlidingMenu.RIGHT);
		menu.setShadowWidth(0);
		// For example, a 1080 px wide screen gives an offset of 756 px.
		menu.setBehindOffset((int) (size.x * 0.7));
		menu.setFadeEnabled(false);
		menu.setBehindScrollScale(0.5f);
		menu.setFadeDegree(0.25f);

		// This overrides the touch mode set in either branch above, so swiping does not open the
		// menu.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE); //TOUCHMODE_FULLSCREEN 可以滑动
		menu.setBackgroundImage(R.drawable.setting_background);
		
		menu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
				@Override
				public void transformCanvas(Canvas canvas, float percentOpen) {
						// The behind view grows around its centre as the menu opens: percentOpen 0
						// gives 0.75, 0.5 gives 0.875 and 1 gives 1.0.
						float scale = (float) (percentOpen * 0.25 + 0.75);
						canvas.scale(scale, scale, canvas.getWidth() / 2,canvas.getHeight() / 2);
			   }	
		});


		menu.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {
				@Override
				public void transformCanvas(Canvas canvas, float percentOpen) {
					// Content shrinks from 100% to 75% as the menu opens, pivoting on its right
					// edge at mid-height.
					float scale = (float) (1-percentOpen * 0.25);
					canvas.scale(scale, scale,
							canvas.getWidth(),
							canvas.getHeight() / 2);
				}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Intent intent = this.getIntent();
		boolean showMsg = intent.getBooleanExtra("show_msg", false);
        XAlarmInfo entity=(XAlarmInfo) intent.getSerializableExtra("earlywarning");
		String cityname = intent.getStringExtra("cityname");
			// Finds the city whose name matches the cityname extra, falling back to index 0 when
			// none matches.
			if(showMsg){
				ArrayList<CityArea> cityAreas = CityAreaCache.getInstance().getCityAreas();
				int cityAreasLength = cityAreas.size();
				int index = 0;
				for(int i=0;i<cityAreasLength;i++){
					if(cityAreas.get(i).getCityname().equals(cityname)){
						index=i;
						break;
					}
				}
				((MainFragment)mContent).toearlyWarnCity(index);
				// Clears the flag on the activity's own intent so a later onResume does not repeat
				// the city change and the dialog.
				intent.putExtra("show_msg",false);
				Intent intent1 = new Intent(MainActivity.this,EarlyWarnDialogActivity.class);
				intent1.putExtra("earlywarning",entity);
				startActivity(intent1);
        }
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	public void showHeatMapHelpLayout() {
		((MainFragment)mContent).showHeatMapHelpLayout();
	}
}
