/*
 * First step of sharing. The user edits the text under a live count against MAX_LENGTH. When the
 * share button is pressed, RequestTokenThread asks the chosen host for a request token with
 * CALLBACK as the callback and saves the target in SHARE_FILE. handler then opens ShareWebActivity
 * with the authorize URL and the text and finishes this screen; on failure it shows a toast and
 * re-enables the button. weiboHost and getOAuthToken are static so that ShareActivity can reuse
 * them in the next step.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsatix.app.android.util.DataStoreUtil;
import com.jalsatix.app.android.util.HttpUtil;

import java.net.URLEncoder;

/**
 * 编辑分享到微博的内容，取得所选微博的request token后打开授权页面（ShareWebActivity）
 */
public class ShareContentActivity extends Activity {
	private final String TAG = "ShareContentActivity";
	// 授权后微博跳转的地址，ShareWebActivity 从中取出 oauth_token 和 oauth_verifier
	private static final String CALLBACK = "jalsatixshare://share";
	// ShareActivity 从这里读取分享到哪个微博
	static final String SHARE_FILE = "fileShare";
	/**
	 * One limit drives both the live counter and the check on the share button.
	 */
	private static final int MAX_LENGTH = 140;
	private final int AUTHORIZE = 1;
	private final int FAIL = 2;
	private TextView shareTitle;
	private EditText shareContent;
	private TextView wordNumber;
	private Button shareButton;
	private String shareTo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_content);
		shareTo = getIntent().getStringExtra("shareTo");
		shareTitle = (TextView) findViewById(R.id.shareTitle);
		shareTitle.setText("分享到" + ("tencent".equals(shareTo) ? "腾讯微博" : "新浪微博"));
		wordNumber = (TextView) findViewById(R.id.wordNumber);
		shareContent = (EditText) findViewById(R.id.shareContent);
		shareContent.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// For example, 150 characters gives -10 and shows "超出 10 字", while an empty box
				// shows 140 characters left.
				int number = MAX_LENGTH - s.length();
				if (number >= 0) {
					wordNumber.setText("还可以输入 " + number + " 字");
				} else {
					wordNumber.setText("超出 " + (-number) + " 字");
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		// The text is set after the watcher is added, so the counter already reflects the
		// passed-in content when the screen first appears.
		shareContent.setText(getIntent().getStringExtra("content"));
		shareButton = (Button) findViewById(R.id.shareButton);
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String content = shareContent.getText().toString();
				// Text made only of spaces is rejected, but the length check below counts the
				// untrimmed text.
				if ("".equals(content.trim())) {
					Toast.makeText(ShareContentActivity.this, "请输入分享内容！", Toast.LENGTH_LONG).show();
				} else if (content.length() > MAX_LENGTH) {
					Toast.makeText(ShareContentActivity.this, "内容超过140字，请删除一部分再分享！", Toast.LENGTH_LONG).show();
				} else {
					// The button stays disabled while the thread runs so a second tap cannot start
					// another request; handler re-enables it only on FAIL.
					shareButton.setEnabled(false);
					new RequestTokenThread(content).start();
				}
			}
		});
	}

	/** 微博授权服务的主机 */
	static String weiboHost(String shareTo) {
		// Any value other than that one literal, including null, selects the second host.
		return "tencent".equals(shareTo) ? "open.weibo-tencent.example" : "api.weibo-sina.example";
	}

	/** 从 oauth_token=...&oauth_token_secret=... 形式的应答中取出 oauth_token，没有则返回null */
	static String getOAuthToken(String result) {
		if (result != null) {
			// For "oauth_token=abc&oauth_token_secret=xyz" the first part gives "abc"; the second
			// part does not match because an underscore follows "oauth_token". The first match
			// wins, and a null reply or no match returns null.
			for (String param : result.split("&")) {
				if (param.startsWith("oauth_token=")) {
					return param.substring("oauth_token=".length());
				}
			}
		}
		return null;
	}

	/**
	 * 子线程中向微博取得request token，保存分享目标后通知主线程打开授权页面
	 */
	class RequestTokenThread extends Thread {
		private String content;

		RequestTokenThread(String content) {
			this.content = content;
		}

		@Override
		public void run() {
			// The message starts as FAIL and becomes AUTHORIZE only once a token is found, so any
			// exception leaves it as FAIL.
			Message msg = handler.obtainMessage(FAIL);
			try {
				String host = weiboHost(shareTo);
				String token = getOAuthToken(HttpUtil.getStringFromUrl("http://" + host
						+ "/oauth/request_token?oauth_callback=" + URLEncoder.encode(CALLBACK, "UTF-8"), null));
				if (token != null) {
					DataStoreUtil dsu = new DataStoreUtil();
					// The target is saved before authorization because ShareActivity starts later
					// as a separate instance and reads it only from this file.
					dsu.save(ShareContentActivity.this, SHARE_FILE, "shareTo", shareTo);
					msg.what = AUTHORIZE;
					// The message's data bundle becomes the Intent extras at putExtras, so "url"
					// and "content" reach ShareWebActivity under those names.
					msg.getData().putString("url", "http://" + host + "/oauth/authorize?oauth_token=" + token);
					msg.getData().putString("content", content);
				}
			} catch (Exception e) {
				Log.e(TAG, "request token: " + e);
			}
			handler.sendMessage(msg);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AUTHORIZE:
				Intent intent = new Intent(ShareContentActivity.this, ShareWebActivity.class);
				intent.putExtras(msg.getData());
				startActivity(intent);
				// This screen finishes once the authorize page opens, so it is not left in the
				// back stack.
				ShareContentActivity.this.finish();
				break;
			case FAIL:
				Toast.makeText(ShareContentActivity.this, "获取授权失败，请稍后再试！", Toast.LENGTH_LONG).show();
				shareButton.setEnabled(true);
				break;
			}
			super.handleMessage(msg);
		}
	};
}
