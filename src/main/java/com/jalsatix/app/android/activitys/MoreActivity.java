/*
 * Shows the "more" menu, where each of three rows opens its own screen: the logo opens the
 * big-picture view, then favorites, then feedback. The back key is handed to the parent activity,
 * and other keys get the default handling.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 更多页面：我的收藏、意见反馈，点击标志查看大图
 */
public class MoreActivity extends Activity {
	private LinearLayout jalsatixLogoLayout;
	private LinearLayout myfavorite;
	private LinearLayout feedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_main);
		// Each row is looked up and wired once in onCreate; the listeners only start activities
		// and keep no state.
		jalsatixLogoLayout = (LinearLayout) findViewById(R.id.jalsatixLogoLayout);
		jalsatixLogoLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MoreActivity.this, ShowImageActivity.class));
			}
		});
		myfavorite = (LinearLayout) findViewById(R.id.myfavorite);
		myfavorite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MoreActivity.this, FavoriteActivity.class));
			}
		});
		feedback = (LinearLayout) findViewById(R.id.feedback);
		feedback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MoreActivity.this, FeedbackActivity.class));
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// back is handled by the hosting parent activity
			return getParent().onKeyDown(keyCode, event);
		}
		// Keys other than back fall through to the normal Activity handling.
		return super.onKeyDown(keyCode, event);
	}
}
