/*
 * Shows one server message passed as a MsgEntity extra under KEY_ENTITY, copying its title,
 * content and time into fields that initView then puts into the text views. The left button opens
 * a web page and closes the screen; the right button only closes it.
 */
package cn.belletor.cig.uair.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.entity.MsgEntity;

import com.umeng.analytics.MobclickAgent;

import net.iaf.framework.activity.BaseActivity;

public class MessageActivity extends BaseActivity {
	/**
	 * Extra key that MainActivity uses when it starts this screen.
	 */
	public static final String KEY_ENTITY="Message";
	// 标友盟页面名称, 可自定义

	private static final String mPageName = "Message";

	private String mContent;
	private String mTitle;
	private String mTime;
	
	private Button btn_left;
	private Button btn_right;
	private TextView tv_content;
	private TextView tv_title;
	private TextView tv_time;

	private void addOnclick() {
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				Uri uri = Uri.parse("http://app.example/");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				MessageActivity.this.startActivity(intent);
				MessageActivity.this.finish();
			}
		});
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MessageActivity.this.finish();
			}
		});
	}
	private void initView() {
		tv_content = (TextView) this.findViewById(R.id.tv_content);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_time = (TextView) this.findViewById(R.id.tv_time);
		btn_left = (Button) this.findViewById(R.id.btn_left);
		btn_right = (Button) this.findViewById(R.id.btn_right);

		tv_content.setText(mContent);
		tv_title.setText(mTitle);
		tv_time.setText(mTime);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		Intent intent = this.getIntent();
		MsgEntity entity=(MsgEntity) intent.getSerializableExtra(KEY_ENTITY);
		// Without an entity, the three strings stay null and are passed to the text views as they
		// are.
		if(entity!=null)
		{
			this.mTitle= entity.getTitle();
			this.mContent=entity.getContent();
			this.mTime= entity.getTime();
		}
		// initView must run after the fields are set and before addOnclick, which needs the
		// buttons that initView finds.
		this.initView();
		this.addOnclick();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}
}
