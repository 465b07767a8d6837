/*
 * Hosts the app's five tabs in one activity by embedding each tab's activity window in the
 * containerBody layout through the local activity manager. A tap on a tab starts MoveThread, which
 * hands the tapped view, the handler and the tab name to MoveLayout.doWork. A CHANGE_IMAGE message
 * carrying that name in vName then updates the tab icons and swaps the content. The extras from
 * IndexActivity are kept in bundle and given to the News tab each time it is shown, and back asks
 * for confirmation before exiting the process.
 */
package com.jalsatix.app.android.activitys;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalsatix.app.android.customview.MoveLayout;

/**
 * 应用系统主界面
 */
public class MainActivity extends ActivityGroup {

	/**
	 * 全局常量
	 */
	public static final int CHANGE_IMAGE = 0x00001;

	/**
	 * 全局变量
	 */
	private Bundle bundle;
	/**
	 * 布局
	 */
	private MoveLayout moveLayout;
	/**
	 * Holds the embedded window of the current tab; it is cleared before each new one is added.
	 */
	private LinearLayout container;

	private LinearLayout zixunLayout;
	private LinearLayout chanpinLayout;
	private LinearLayout cuxiaoLayout;
	private LinearLayout evaluateLayout;
	private LinearLayout gengduoLayout;

	/**
	 * 按钮
	 */
	private ImageView zixun;
	private ImageView cuxiao;
	private ImageView evaluate;
	private ImageView chanpin;
	private ImageView gengduo;

	/**
	 * The last slide thread started, kept so the next tap can stop it and wait for it.
	 */
	private MoveThread moveThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main);
		moveLayout = (MoveLayout) findViewById(R.id.mainButtonLayout);
		container = (LinearLayout) findViewById(R.id.containerBody);
		bundle = getIntent().getExtras();
		// With extras present the News tab is shown at once. Without them the container keeps what
		// the layout defines until a tab is tapped.
		if (bundle != null) {
			container.removeAllViews();
			Intent intent = new Intent(this, NewsActivity.class);
			intent.putExtras(bundle);
			// The id News is the same one the zixun tab uses later in changeContent.
			Window subActivity = getLocalActivityManager().startActivity(
					"News", intent);
			container.addView(subActivity.getDecorView());
		}

		zixunLayout = (LinearLayout) findViewById(R.id.zixunLayout);
		chanpinLayout = (LinearLayout) findViewById(R.id.chanpinLayout);
		cuxiaoLayout = (LinearLayout) findViewById(R.id.cuxiaoLayout);
		evaluateLayout = (LinearLayout) findViewById(R.id.evaluateLayout);
		gengduoLayout = (LinearLayout) findViewById(R.id.gengduoLayout);

		zixun = (ImageView) findViewById(R.id.zixun);
		zixunLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startMove(v, "zixun");
			}
		});

		chanpin = (ImageView) findViewById(R.id.chanpin);
		chanpinLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startMove(v, "chanpin");
			}
		});

		cuxiao = (ImageView) findViewById(R.id.cuxiao);
		cuxiaoLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startMove(v, "cuxiao");
			}
		});

		evaluate = (ImageView) findViewById(R.id.evaluate);
		evaluateLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startMove(v, "evaluate");
			}
		});

		gengduo = (ImageView) findViewById(R.id.gengduo);
		gengduoLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startMove(v, "gengduo");
			}
		});
	}

	/**
	 * Public and built on the main thread, so messages sent during MoveThread's work are handled,
	 * and views changed, on the main thread.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_IMAGE:
				// vName is one of the five tab names given to startMove. An unknown name resets
				// every icon and leaves the container empty.
				String vName = msg.getData().getString("vName");
				changeImage(vName);
				changeContent(vName);
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 切换内容区域
	private void changeContent(String vName) {
		container.removeAllViews();
		if (vName.equals("zixun")) {
			Intent intent = new Intent(this, NewsActivity.class);
			// The bundle is reused for the News tab. Without IndexActivity's extras NewsActivity
			// starts with none.
			if (bundle != null)
				intent.putExtras(bundle);
			Window subActivity = getLocalActivityManager().startActivity(
					"News", intent);
			container.addView(subActivity.getDecorView());
		}
		// The checks are separate ifs, but the five names differ, so at most one branch adds a
		// window.
		if (vName.equals("chanpin")) {
			Intent intent = new Intent(this, ProductActivity.class);
			Window subActivity = getLocalActivityManager().startActivity(
					"Product", intent);
			container.addView(subActivity.getDecorView());
		}
		if (vName.equals("cuxiao")) {
			Intent intent = new Intent(this, SaleActivity.class);
			Window subActivity = getLocalActivityManager().startActivity(
					"Sale", intent);
			container.addView(subActivity.getDecorView());
		}
		if (vName.equals("evaluate")) {
			Intent intent = new Intent(this, EvaluateActivity.class);
			Window subActivity = getLocalActivityManager().startActivity(
					"Evaluate", intent);
			container.addView(subActivity.getDecorView());
		}
		if (vName.equals("gengduo")) {
			Intent intent = new Intent(this, MoreActivity.class);
			Window subActivity = getLocalActivityManager().startActivity(
					"More", intent);
			container.addView(subActivity.getDecorView());
		}
	}

	// 切换按钮图片
	private void changeImage(String vName) {
		// Only the icon matching vName gets its clicked image; the other four are reset to their
		// normal image.
		if (vName.equals("zixun")) {
			zixun.setImageResource(R.drawable.click_zixun);
		} else {
			zixun.setImageResource(R.drawable.zixun);
		}
		if (vName.equals("chanpin")) {
			chanpin.setImageResource(R.drawable.click_chanpin);
		} else {
			chanpin.setImageResource(R.drawable.chanpin);
		}
		if (vName.equals("cuxiao")) {
			cuxiao.setImageResource(R.drawable.click_cuxiao);
		} else {
			cuxiao.setImageResource(R.drawable.cuxiao);
		}
		if (vName.equals("evaluate")) {
			evaluate.setImageResource(R.drawable.click_evaluate);
		} else {
			evaluate.setImageResource(R.drawable.evaluate);
		}
		if (vName.equals("gengduo")) {
			gengduo.setImageResource(R.drawable.click_gengduo);
		} else {
			gengduo.setImageResource(R.drawable.gengduo);
		}
	}

	// 开始滑动
	private void startMove(View v, String vName) {
		// Any earlier slide is stopped and awaited first, so at most one MoveThread runs against
		// moveLayout at a time.
		stopThread();
		moveThread = new MoveThread(v, vName);
		moveThread.start();
	}

	// 停止滑动线程。
	private void stopThread() {
		if (moveThread != null) {
			try {
				// mIsStop is set before join so the running doWork is told to stop; join blocks
				// the main thread until that thread returns.
				moveLayout.mIsStop = true;
				moveThread.join();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 滑动线程
	class MoveThread extends Thread {

		private View mView;
		private String vName;

		public MoveThread(View v, String vName) {
			this.mView = v;
			this.vName = vName;
		}

		@Override
		public void run() {
			// doWork runs on this background thread and receives handler so the tab change can be
			// reported back to the main thread.
			moveLayout.doWork(mView, handler, vName);
		}
	}

	/**
	 * 按返回键弹出退出确认对话框
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Only a first back press, with repeat count 0, opens the dialog; repeats and other keys
		// go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Dialog dialog = new AlertDialog.Builder(MainActivity.this)
					.setTitle("退出应用？").setMessage("您确定退出示例网客户端？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Ends the whole process, including the embedded tab activities.
							System.exit(0);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						// Does nothing, so the dialog closes and the app stays open.
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			dialog.show();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
