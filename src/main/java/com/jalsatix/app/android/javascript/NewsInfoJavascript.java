/*
 * Bridges the article page's script to the app. showContent wraps the given HTML in a Message with
 * what 1 and the key "content", and sends it to the supplied handler, which then runs it on that
 * handler's thread instead of the script's thread.
 */
package com.jalsatix.app.android.javascript;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

/**
 * 文章页面脚本通过 newsInfoJavascript 调用，把要显示的HTML交给文章页面的handler
 */
public class NewsInfoJavascript {
	private Handler handler;

	public NewsInfoJavascript(Context context, Handler handler) {
		this.handler = handler;
	}

	@JavascriptInterface
	public void showContent(String content) {
		Message message = new Message();
		message.what = 1;
		Bundle bundle = new Bundle();
		bundle.putString("content", content);
		message.setData(bundle);
		handler.sendMessage(message);
	}
}
