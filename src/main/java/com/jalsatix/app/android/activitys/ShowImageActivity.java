/*
 * Shows one remote image full screen, with a spinner until it arrives, and closes when the layout
 * is tapped. onCreate starts ShowImageThread, which waits a second, decodes the image into the
 * shared imageDrawable field and then posts SHOW_IMAGE. The handler, running on the main thread,
 * hides the spinner and shows the drawable.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.net.URL;

public class ShowImageActivity extends Activity {
	public static final int SHOW_IMAGE = 1;
	private ImageView showImageView;
	private RelativeLayout showImageLayout;
	private ProgressBar imageLoading;
	private Drawable imageDrawable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image);
		showImageView = (ImageView)findViewById(R.id.showImage);
		imageLoading = (ProgressBar)findViewById(R.id.imageLoading);
		String imageUrl = "http://www.newsportal.example/TLimages2009/portal/images/other/logo_0914.gif";
		new Thread(new ShowImageThread(imageUrl)).start();
		showImageLayout  = (RelativeLayout)findViewById(R.id.showImageLayout);
		showImageLayout.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				ShowImageActivity.this.finish();
			}
			
		});
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views, which the worker thread must not.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case SHOW_IMAGE:
				imageLoading.setVisibility(View.GONE);
				showImageView.setImageDrawable(imageDrawable);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	class ShowImageThread implements Runnable{
		private String imageUrl;
		
		public ShowImageThread(String imageUrl){
			this.imageUrl = imageUrl;
		}
		
		public void run() {	
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				// An interrupt during the delay only restores the flag; loading still goes on.
				Thread.currentThread().interrupt();
			}
			try(InputStream in = new URL(imageUrl).openStream()){
				imageDrawable = Drawable.createFromStream(in, "src");
			}catch(Exception e){
				// On any failure imageDrawable stays null, and the message below is still sent, so
				// the spinner hides and an empty image shows.
				Log.e(this.getClass().getSimpleName(),"Load Image Failure...");
			}
			// Sent only after the field is written, so the handler reads the finished drawable.
			Message message = new Message();
			message.what = SHOW_IMAGE;
			handler.sendMessage(message);
		}
		
	}
}
