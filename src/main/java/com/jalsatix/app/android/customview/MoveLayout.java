/*
 * Slides a highlight bitmap horizontally across the layout toward a chosen child and reports
 * arrival through a Handler. The start position is the first child's bounds, taken on the first
 * layout. doWork moves the highlight in steps of 20 pixels, and each step waits for the previous
 * frame to be drawn. onDraw sets mSyn and the stepping loop clears it and asks for a redraw, so
 * the loop advances only while drawing runs on another thread. doWork therefore has to be called
 * off the thread that draws the view.
 */
package com.jalsatix.app.android.customview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.jalsatix.app.android.activitys.R;

public class MoveLayout extends LinearLayout {
	/**
	 * Pixels moved per drawn frame.
	 */
	private static final short SPEED =20;
	private Rect mNowRect,mEndRect;
	/**
	 * mSyn is set by onDraw and cleared by the stepping loop; volatile so each thread sees the
	 * other's write.
	 */
	private volatile boolean mSyn = false, isLastRefresh = false;
	private BitmapDrawable mSelecter;
	private Context mContext;
	public volatile boolean mIsStop = false;
	public MoveLayout(Context context) {
		super(context);
		init(context);
	}


	public MoveLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void init(Context c){
		mContext = c;
		// onDraw steps the slide, so it must run even without a background
		setWillNotDraw(false);
		mNowRect = new Rect();
		mEndRect = new Rect();
		mSelecter = new BitmapDrawable(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.light));
	}
		
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			// Only the first layout, while the rect is still all zero, takes the first child's
			// bounds; later layouts keep the current position. The layout must have at least one
			// child.
			if(mNowRect.left == 0 && mNowRect.right ==0){
				this.getChildAt(0).getHitRect(mNowRect);
				Log.i("TAG", "onLayout...");
			}
		}
		
		public void doWork(View v,final Handler handler,final String vName){
			mEndRect = new Rect(v.getLeft(),v.getTop(),v.getRight(),v.getBottom());
			Log.i("TAG","l="+v.getLeft()+",t="+v.getTop()+",r="+v.getRight()+",b="+v.getBottom());
			Log.i("TAG","滑动开始");
			// Only right edges are compared; with equal right edges no loop runs and no message is
			// sent. Example: right 100 and target 250 moves 120, 140, up to 260, then snaps to 250
			// after 8 steps.
			if(mNowRect.right < mEndRect.right){
				Log.i("TAG","滑动中");
				work(new RunForword() {
					
					@Override
					public void run(Handler handler,String vName) {
						mNowRect.left+=SPEED;
						mNowRect.right+=SPEED;
						if(mNowRect.right >= mEndRect.right)
							ReachRect();
					}

				},handler,vName);
			}
			else if(mNowRect.right > mEndRect.right){
				Log.i("TAG","滑动中");
				work(new RunForword() {
					
					@Override
					public void run(Handler handler,String vName) {
						mNowRect.left-=SPEED;
						mNowRect.right-=SPEED;
						if(mNowRect.right <= mEndRect.right)
							ReachRect();
					}

				},handler,vName);
			}
			Log.i("TAG", "滑动结束");
		}
		
		// 每次重绘后移动一步，到达目标后通知handler
		private void work(RunForword run,Handler handler,String vName){
			// Setting the public mIsStop from another thread also ends the loop, and the message
			// is still sent.
			mIsStop = false;
			while(!mIsStop && !isLastRefresh){
				if(mSyn){
					if(mIsStop) isLastRefresh = true;
					run.run(handler,vName);
					mSyn = false;
					postInvalidate();
				}
			}
			if(mIsStop){
				Message message = new Message();
				message.what = 1;
				Bundle b = new Bundle();
				b.putString("vName",
						vName);
				message.setData(b);
				// what 1 carries vName under the key "vName" so the receiver can tell which target
				// was reached.
				handler.sendMessage(message);
			}

		}
		
		private void ReachRect(){
			// Only left and right snap to the target; top and bottom keep the values from the
			// first layout.
			mNowRect.left = mEndRect.left;
			mNowRect.right = mEndRect.right;
			mIsStop = true;
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			mSelecter.setBounds(mNowRect);
			mSelecter.draw(canvas);
			// Marks that the last step has been drawn, which lets the loop take the next step.
			mSyn = true;
		}
	public interface RunForword{
		void run(Handler handler,String vName);
	}
}
