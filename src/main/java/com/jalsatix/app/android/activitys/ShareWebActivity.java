/*
 * Shows a sharing web page and catches the OAuth callback it redirects to. onCreate reads the
 * "content" and "url" extras and loads the url with JavaScript on. It then installs a client that
 * keeps http links inside the view and forwards a callback's token and verifier, with the content,
 * to ShareActivity, which replaces this screen.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ShareWebActivity extends Activity {
	private WebView shareWebView;
	private String content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_web);
		// getExtras() must be non-null, so the launching intent has to carry extras; content is
		// kept until the callback forwards it.
		content = this.getIntent().getExtras().getString("content");
		shareWebView = (WebView)findViewById(R.id.shareWeb);
		shareWebView.getSettings().setJavaScriptEnabled(true);
		shareWebView.getSettings().setAllowFileAccess(false);
		shareWebView.getSettings().setDefaultFontSize(20);
		String url = this.getIntent().getStringExtra("url");
		shareWebView.loadUrl(url);
		shareWebView.setWebViewClient(new WebViewClient(){
			// Returning true for every URL stops the view from navigating on its own: http URLs
			// are reloaded here, the callback is consumed, and other schemes are dropped.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.startsWith("http")){
					view.loadUrl(url);
				} else if(url.contains("oauth_verifier")
						&&url.contains("oauth_token")){
					// Expects the token as the first query parameter and the verifier as the
					// second, each as name=value; e.g. "oauth_token=a&oauth_verifier=b" gives
					// token "a" and verifier "b".
					String result = url.substring(url.indexOf("?") + 1);
					String[] resultArray = result.split("&");
					String param1 = resultArray[0];
					String param2 = resultArray[1];
					String[] param1Array = param1.split("=");
					String[] param2Array = param2.split("=");
					String oauthToken = param1Array[1];
					String oauthVerifer = param2Array[1];
					Intent shareIntent = new Intent(ShareWebActivity.this, ShareActivity.class);
					shareIntent.putExtra("oauth_verifier", oauthVerifer);
					shareIntent.putExtra("oauth_token", oauthToken);	
					shareIntent.putExtra("content", content);
					startActivity(shareIntent);
					ShareWebActivity.this.finish();
				}
				return true;
			}
			
		   
	    });
	}

}
