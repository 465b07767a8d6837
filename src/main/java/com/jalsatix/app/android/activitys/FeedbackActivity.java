/*
 * Collects feedback text of at most 200 characters and posts it to a fixed server address. A text
 * watcher keeps a remaining-or-excess counter current. The submit click checks the text, swaps the
 * button for a progress bar and starts PostThread, which does the network call off the main
 * thread. PostThread reports SUCCESS or FAIL through handler, which shows a toast and closes the
 * activity.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class FeedbackActivity extends Activity {
	private final String TAG = "FeedbackActivity";
	private EditText feedbackEditText;
	private TextView feedbackText;
	private TextView feedbackWordNumber;
	private ProgressBar feedbackLoading;
	private Button feedbackButton;
	/**
	 * Values for Message.what, sent from PostThread to handler and matched by the two cases in
	 * handleMessage.
	 */
	private final int SUCCESS=1;
	private final int FAIL=2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView (R.layout.feedback);
		
		feedbackEditText=(EditText) this.findViewById(R.id.feedbackEditText);
		feedbackText=(TextView) this.findViewById(R.id.feedbackText);
		feedbackWordNumber=(TextView) this.findViewById(R.id.feedbackWordNumber);
		feedbackLoading=(ProgressBar) this.findViewById(R.id.feedbackLoading);
		// The progress bar starts hidden and the button shown; a valid submit swaps them.
		feedbackLoading.setVisibility(View.GONE);
		feedbackButton=(Button) this.findViewById(R.id.feedbackButton);
		feedbackButton.setVisibility(View.VISIBLE);
		feedbackEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Recomputed from the whole text on every change: 185 characters gives 15 left,
				// and 210 gives -10, shown as 10 over.
				int number=200-feedbackEditText.getText().toString().length();
				if(number>=0){
					feedbackText.setText("还可以输入 ");
					feedbackWordNumber.setText(String.valueOf(number));
				}else{
					feedbackText.setText("超出 ");
					feedbackWordNumber.setText(String.valueOf(Math.abs(number)));					
				}
			}
		});
		feedbackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String feedback=feedbackEditText.getText().toString();
				Log.i("FeedbackActivity","feedback="+feedback);
				// Whitespace-only text counts as empty. Text over 200 characters is refused here,
				// so the counter's limit also holds on submit.
				if(feedback==null||"".equals(feedback.trim())){
					Toast.makeText(FeedbackActivity.this, "请输入内容！", Toast.LENGTH_LONG).show();
				}else if(feedback.length()>200){
					Toast.makeText(FeedbackActivity.this, "内容过多，请删除一部分再提交!", Toast.LENGTH_LONG).show();
				}else{
					// Hiding the button keeps a second tap from starting another upload while this
					// one runs.
					feedbackButton.setVisibility(View.GONE);
					feedbackLoading.setVisibility(View.VISIBLE);
					Thread t=new PostThread();
					t.start();
				}
			}
		});
	}
	
	class PostThread extends Thread{
		/**
		 * Filled in by run and sent once at its end, whether the upload succeeded or threw.
		 */
		Message msg=new Message();
		@Override
		public void run() {
			try {
				// The text is read here rather than passed in, so it is whatever the field holds
				// when the thread runs.
				String feedback=feedbackEditText.getText().toString();
				String httpUrl = "http://app.news-portal.example/newsapp/feedback/insert.htm";
				URL url = new URL(httpUrl);
				HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
				urlConn.setDoOutput(true);
				urlConn.setDoInput(true);
				urlConn.setRequestMethod("POST");
				urlConn.setUseCaches(false);
				urlConn.setInstanceFollowRedirects(true);
				urlConn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
				urlConn.connect();
				DataOutputStream out = new DataOutputStream(urlConn.getOutputStream());
				// The form body has a single field, par, with the text percent-encoded as GBK
				// bytes. That result is ASCII, so writeBytes sends it unchanged.
				String content = "par=" + URLEncoder.encode(feedback, "gbk");
				out.writeBytes(content);
				out.flush();
				out.close();
				// The response body is opened and closed without being read. Getting this far
				// without an exception is what counts as success.
				BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
				reader.close();
				urlConn.disconnect();
				msg.what=SUCCESS;		
			}catch(Exception e){
				// e.getMessage() can be null, which Log.e refuses, so it is logged as text.
				Log.e(TAG, "" + e.getMessage());
				msg.what=FAIL;
			}
			// Sending through the handler moves the result to the main thread, where the views may
			// be touched.
			handler.sendMessage(msg);	
		}
	}
	
	/**
	 * Created while the activity is built on the main thread, so its messages are handled there;
	 * both outcomes finish the activity.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				case SUCCESS:
					feedbackLoading.setVisibility(View.GONE);
					Toast.makeText(FeedbackActivity.this, "提交成功，感谢您的宝贵意见！", Toast.LENGTH_LONG).show();
					FeedbackActivity.this.finish();
					break;
				case FAIL:
					Toast.makeText(FeedbackActivity.this, "提交失败，请稍后再试！", Toast.LENGTH_LONG).show();				
					FeedbackActivity.this.finish();
					break;
			}
			super.handleMessage(msg);
		};
	};
}
