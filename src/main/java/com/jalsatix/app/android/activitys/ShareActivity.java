/*
 * Last step of sharing, with no layout of its own. onCreate reads the OAuth token, the verifier
 * and the text from the Intent, and the chosen service from the preferences file that
 * ShareContentActivity wrote. It then starts ShareThread, which trades the token and verifier for
 * an access token and POSTs the text as form data to the status update endpoint. handler shows
 * success or failure and then always finishes the activity.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.jalsatix.app.android.util.HttpUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 用授权页面返回的 oauth_token 和 oauth_verifier 换取access token，再把内容发到微博
 */
public class ShareActivity extends Activity {
	private final String TAG = "ShareActivity";
	private final int SUCCESS = 1;
	private final int FAIL = 2;
	private String oauthToken;
	private String oauthVerifier;
	private String content;
	private String shareTo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		oauthToken = getIntent().getStringExtra("oauth_token");
		oauthVerifier = getIntent().getStringExtra("oauth_verifier");
		content = getIntent().getStringExtra("content");
		// 分享到哪个微博由 ShareContentActivity 保存
		shareTo = getSharedPreferences(ShareContentActivity.SHARE_FILE, Context.MODE_PRIVATE).getString("shareTo", null);
		// The two requests are network I/O, so they run on ShareThread and not on the main thread.
		new ShareThread().start();
	}

	/**
	 * 子线程中换取access token并发表内容，结果交给主线程提示
	 */
	class ShareThread extends Thread {
		@Override
		public void run() {
			// The result starts as FAIL, so an exception, a missing access token or a non-200
			// reply all report failure.
			int what = FAIL;
			try {
				String host = ShareContentActivity.weiboHost(shareTo);
				// getOAuthToken also takes the oauth_token value out of the access-token reply, in
				// the same key=value&... format.
				String accessToken = ShareContentActivity.getOAuthToken(HttpUtil.getStringFromUrl("http://" + host
						+ "/oauth/access_token?oauth_token=" + oauthToken + "&oauth_verifier=" + oauthVerifier, null));
				if (accessToken != null) {
					HttpURLConnection urlConn = (HttpURLConnection) new URL("http://" + host + "/statuses/update").openConnection();
					urlConn.setDoOutput(true);
					urlConn.setRequestMethod("POST");
					urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = urlConn.getOutputStream();
					// Both values are URL-encoded as UTF-8 so that an & or = in the shared text
					// cannot split the form body.
					out.write(("oauth_token=" + URLEncoder.encode(accessToken, "UTF-8") + "&status="
							+ URLEncoder.encode(content, "UTF-8")).getBytes("UTF-8"));
					out.close();
					if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						what = SUCCESS;
					}
					urlConn.disconnect();
				}
			} catch (Exception e) {
				Log.e(TAG, "share: " + e);
			}
			handler.sendEmptyMessage(what);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				Toast.makeText(ShareActivity.this, "分享成功", Toast.LENGTH_LONG).show();
				break;
			case FAIL:
				Toast.makeText(ShareActivity.this, "分享失败", Toast.LENGTH_LONG).show();
				break;
			}
			// The activity finishes after either toast, leaving nothing on screen for this step.
			ShareActivity.this.finish();
			super.handleMessage(msg);
		}
	};
}
