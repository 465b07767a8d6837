/*
 * Slides a background bitmap across this layout in 5-pixel steps toward the hit rect of a given
 * child view, starting from the first child's bounds. onDraw and work hand off through mSyn, as in
 * the highlight slider, so doWork blocks until the target is reached and has to run off the
 * drawing thread. No one is notified when the slide ends; doWork simply returns.
 */
package com.jalsatix.app.android.customview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalsatix.app.android.activitys.R;

public class TopBackGroundMove extends RelativeLayout {
	private static final short SPEED = 5;
	private Rect mNowRect,mEndRect;
	/**
	 * Set by onDraw and cleared after each step, so each move is drawn before the next.
	 */
	private volatile boolean mSyn = false;
	private BitmapDrawable mSelecter;
	private Context mContext;
	public volatile boolean mIsStop = false;
	public TopBackGroundMove(Context context) {
		super(context);
		init(context);
	}


	public TopBackGroundMove(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context c){
		mContext = c;
		// onDraw steps the slide, so it must run even without a background
		setWillNotDraw(false);
		mSelecter = new BitmapDrawable(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.move_back));
		mNowRect = new Rect();
		mEndRect = new Rect();
	}
		
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			// Only the first layout sets the start position; the layout needs at least one child.
			if(mNowRect.left == 0 && mNowRect.right ==0){
				this.getChildAt(0).getHitRect(mNowRect);
			}
		}
		
		public void doWork(View v){
			// getHitRect gives the child's bounds in this layout's coordinates.
			v.getHitRect(mEndRect);
			// Example: right 50 and target 62 steps to 55, 60, 65, then snaps to 62; equal right
			// edges do nothing.
			if(mNowRect.right < mEndRect.right){
				work(new RunForword() {
					
					@Override
					public void run() {
						mNowRect.left+=SPEED;
						mNowRect.right+=SPEED;
						if(mNowRect.right >= mEndRect.right)
							ReachRect();
					}

				});
			}
			else if(mNowRect.right > mEndRect.right){
				work(new RunForword() {
					
					@Override
					public void run() {
						mNowRect.left-=SPEED;
						mNowRect.right-=SPEED;
						if(mNowRect.right <= mEndRect.right)
							ReachRect();
					}

				});
			}
		}
		
		// 每次重绘后移动一步，直到到达目标位置
		private void work(RunForword run){
			mIsStop = false;
			// Spins until ReachRect or an outside write to mIsStop ends it; each pass only
			// advances after a frame has been drawn.
			while(!mIsStop){
				if(mSyn){
					run.run();
					mSyn = false;
					postInvalidate();
				}
			}

		}
		
		private void ReachRect(){
			// Top and bottom stay as taken at the first layout; only the horizontal edges follow
			// the target.
			mNowRect.left = mEndRect.left;
			mNowRect.right = mEndRect.right;
			mIsStop = true;
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			mSelecter.setBounds(mNowRect);
			mSelecter.draw(canvas);
			mSyn = true;
		}
	public interface RunForword{
		void run();
	}
}
