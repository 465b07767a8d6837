/*
 * Robolectric tests for the news tab and the screens it leads to: tab switching, list browsing and
 * paging, reading an article, and keeping favourites. setUp starts the app with the positive
 * dialog button, then stores main, its "News" child and that child's list, which most tests share.
 * Helpers wrap the steps the tests repeat. switchTo taps a tab and checks the bar highlight.
 * scrollTo and scrollToEnd end a scroll so paging starts, openFirstArticle taps the first row,
 * waitForPage polls the WebView's loaded HTML, and tap sends a short touch. Expected titles, page
 * counts and row counts depend on the fixed content the app receives.
 */
package com.jalsatix.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalsatix.app.android.activitys.FavoriteActivity;
import com.jalsatix.app.android.activitys.MainActivity;
import com.jalsatix.app.android.activitys.NewsActivity;
import com.jalsatix.app.android.activitys.NewsInfoActivity;
import com.jalsatix.app.android.activitys.R;
import com.jalsatix.app.android.customview.MoveLayout;
import com.jalsatix.app.android.db.FavoriteDBService;
import com.jalsatix.app.android.model.News;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The 资讯 jobs: switching tabs, browsing the news, reading an article, keeping favourites. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/**
	 * newsTabWithoutThePassedLists replaces main without updating news or list, which still refer
	 * to the activity from setUp.
	 */
	private MainActivity main;
	private NewsActivity news;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startStandIn();
		main = AppStartTest.startApp(DialogInterface.BUTTON_POSITIVE);
		news = AppTestSupport.child(main, "News");
		list = (ListView) news.findViewById(R.id.newsMainListView);
	}

	private static int resId(ImageView view) {
		// The shadow records the resource id a drawable was created from; the view must already
		// hold a drawable.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** Taps a tab; MoveLayout's thread moves one step per onDraw, so the wait loop draws the bar. */
	private void switchTo(int layoutId, int imageId, int clicked, String child) throws Exception {
		final MoveLayout bar = (MoveLayout) main.findViewById(R.id.mainButtonLayout);
		final ViewGroup container = (ViewGroup) main.findViewById(R.id.containerBody);
		View tab = main.findViewById(layoutId);
		assertTrue(AppTestSupport.tapDrawing(tab, bar, () -> {
			Activity shown = main.getLocalActivityManager().getActivity(child);
			return shown != null && container.getChildAt(0) == shown.getWindow().getDecorView();
		}));
		// The private highlight rectangle is read by reflection and must span exactly the tapped
		// tab's left and right edges.
		Rect highlight = ReflectionHelpers.getField(bar, "mNowRect");
		assertEquals(tab.getLeft(), highlight.left);
		assertEquals(tab.getRight(), highlight.right);
		assertEquals(clicked, resId((ImageView) main.findViewById(imageId)));
		// Only the selected child's decor view stays in the container.
		assertEquals(1, container.getChildCount());
	}

	@Test
	public void tabsSwitchScreens() throws Exception {
		switchTo(R.id.chanpinLayout, R.id.chanpin, R.drawable.click_chanpin, "Product");
		// Each switch turns the previous tab's icon back to its plain drawable.
		assertEquals(R.drawable.zixun, resId((ImageView) main.findViewById(R.id.zixun)));
		switchTo(R.id.gengduoLayout, R.id.gengduo, R.drawable.click_gengduo, "More");
		assertEquals(R.drawable.chanpin, resId((ImageView) main.findViewById(R.id.chanpin)));
		switchTo(R.id.cuxiaoLayout, R.id.cuxiao, R.drawable.click_cuxiao, "Sale");
		switchTo(R.id.evaluateLayout, R.id.evaluate, R.drawable.click_evaluate, "Evaluate");
		switchTo(R.id.zixunLayout, R.id.zixun, R.drawable.click_zixun, "News");
		assertEquals(R.drawable.evaluate, resId((ImageView) main.findViewById(R.id.evaluate)));

		news.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出应用？", shadowOf(exit).getTitle().toString());
		// The negative button closes the dialog without leaving the app.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	/** Brings the last article and the footer into view and ends the scroll as a fling does. */
	private void scrollToEnd() throws Exception {
		// Position 0 is the gallery header and the last position the footer, so count − 2 is the
		// last article.
		scrollTo(list.getCount() - 2);
	}

	private void scrollTo(int position) throws Exception {
		list.setSelection(position);
		// Lets the list lay out at the new selection before the listener reads its visible range.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// setSelection reports no scroll-state change, so the list's own listener is called with
		// IDLE directly.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void browseNews() throws Exception {
		TableRow dots = (TableRow) news.findViewById(R.id.focus_cirlce_collection);
		// The first dot starts as the current one; selecting gallery item 2 moves the mark to dot
		// 2.
		assertEquals(R.drawable.focus_cirlce_current, resId((ImageView) dots.getChildAt(0)));
		Gallery gallery = (Gallery) news.findViewById(R.id.focusGallery);
		gallery.setSelection(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(R.drawable.focus_cirlce, resId((ImageView) dots.getChildAt(0)));
		assertEquals(R.drawable.focus_cirlce_current, resId((ImageView) dots.getChildAt(2)));
		// The gallery opens its article with the short title, not the full one the list shows.
		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		News headline = (News) shadowOf(news).getNextStartedActivity().getSerializableExtra("news");
		assertEquals("国产固态硬盘价格再创新低，一TB", headline.getTitle());

		// Child 0 is the header, so child 1 is the first article row.
		final View row = list.getChildAt(1);
		assertEquals("国产固态硬盘价格再创新低，一TB版本跌破三百元", ((TextView) row.findViewById(R.id.newsMainListItemTitle)).getText());
		assertEquals("[ 2026-12-01 09:30 ]", ((TextView) row.findViewById(R.id.newsMainListItemTime)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.newsMainListItemSummary)).getText().toString().startsWith("        本周多家厂商"));
		// Thumbnails load in the background.
		assertTrue(AppTestSupport.waitFor(() -> ((ImageView) row.findViewById(R.id.newsMainListItemImage)).getDrawable() != null));

		// page 3 starts with an article that has no author
		for (final int count : new int[] { 20, 25 }) {
			// With two extra rows for header and footer, the count goes 22 to 27 as pages of 20
			// and 25 articles total arrive.
			int shown = list.getAdapter().getCount();
			scrollToEnd();
			// the fetched page joins the list only on the main thread
			Thread.sleep(500);
			// Without idling the main looper the count must not have changed yet.
			assertEquals(shown, list.getAdapter().getCount());
			assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getCount() == count + 2));
		}
		scrollToEnd();
		assertTrue(AppTestSupport.waitFor(() -> "已经获取所有资讯内容".equals(ShadowToast.getTextOfLatestToast())));
		// 25 articles plus header and footer; the final scroll only produced the end-of-news
		// toast.
		assertEquals(27, list.getAdapter().getCount());
		// scrolling up and back down after the end asks for no more pages
		int toasts = ShadowToast.shownToastCount();
		scrollTo(0);
		scrollToEnd();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// No new toast means no further page was requested after the end.
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	/** Without IndexActivity's lists the news tab still opens, and loads its first page itself when only the list is missing. */
	@Test
	public void newsTabWithoutThePassedLists() throws Exception {
		// Built with no extras, the app must still be able to switch away from the news tab and
		// back.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		switchTo(R.id.chanpinLayout, R.id.chanpin, R.drawable.click_chanpin, "Product");
		switchTo(R.id.zixunLayout, R.id.zixun, R.drawable.click_zixun, "News");

		Bundle data = new Bundle();
		data.putSerializable("focusNewsList", new ArrayList<News>());
		// Only the focus list is passed, so the tab loads its own first page: 12 rows, i.e. ten
		// articles plus header and footer.
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtras(data)).setup().get();
		final ListView rows = (ListView) AppTestSupport.child(main, "News").findViewById(R.id.newsMainListView);
		assertTrue(AppTestSupport.waitFor(() -> rows.getAdapter().getCount() == 12));
	}

	/** Opens the first article of the list as a tap on its row does. */
	private NewsInfoActivity openFirstArticle() throws Exception {
		// Position 1 is the first article; its id comes from the adapter as a real tap would give.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Intent intent = shadowOf(news).getNextStartedActivity();
		assertEquals(NewsInfoActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(NewsInfoActivity.class, intent).setup().get();
	}

	private void waitForPage(NewsInfoActivity info, final String text) throws Exception {
		final WebView web = (WebView) info.findViewById(R.id.newsInfo);
		// The shadow keeps only the last loadDataWithBaseURL call, so the test polls until its
		// HTML contains the page text.
		assertTrue(AppTestSupport.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null
				&& shadowOf(web).getLastLoadDataWithBaseURL().data.contains(text)));
	}

	private void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// Down and up 50 ms apart at the same point make a single short tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void readArticle() throws Exception {
		NewsInfoActivity info = openFirstArticle();
		TextView page = (TextView) info.findViewById(R.id.newsPage);
		waitForPage(info, "第1页，共3页");
		assertEquals("1/3", page.getText().toString());
		WebView web = (WebView) info.findViewById(R.id.newsInfo);
		// Both settings must be off for the article WebView.
		assertFalse(web.getSettings().getJavaScriptEnabled());
		assertFalse(web.getSettings().getAllowFileAccess());
		String shown = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(shown.startsWith("<p align='center'><b>国产固态硬盘价格再创新低，一TB版本跌破三百元</b>"));
		assertTrue(shown.contains("作者：张明  2026-12-01 09:30"));

		// On page 1 prev only shows a toast.
		info.findViewById(R.id.prev).performClick();
		assertEquals("已经是第一页", ShadowToast.getTextOfLatestToast());
		info.findViewById(R.id.next).performClick();
		// The counter updates at once, before the new page's HTML arrives.
		assertEquals("2/3", page.getText().toString());
		waitForPage(info, "第2页，共3页");
		info.findViewById(R.id.next).performClick();
		waitForPage(info, "第3页，共3页");
		info.findViewById(R.id.next).performClick();
		// On the last page next only shows a toast and the counter stays 3/3.
		assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
		assertEquals("3/3", page.getText().toString());
		info.findViewById(R.id.prev).performClick();
		assertEquals("2/3", page.getText().toString());
		waitForPage(info, "第2页，共3页");

		View title = info.findViewById(R.id.newsInfoMainTitle);
		View buttons = info.findViewById(R.id.newsInfoMainButtonLayout);
		// Each tap on the page toggles both the title and the button bar between GONE and VISIBLE.
		tap(web);
		assertEquals(View.GONE, title.getVisibility());
		assertEquals(View.GONE, buttons.getVisibility());
		tap(web);
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals(View.VISIBLE, buttons.getVisibility());

		info.findViewById(R.id.cancel).performClick();
		assertTrue(info.isFinishing());
	}

	/** Saved on page 2, a favourite is kept under the article's first page; on page 2 the lit star removes it. */
	@Test
	public void keepFavourites() throws Exception {
		NewsInfoActivity info = openFirstArticle();
		ImageView star = (ImageView) info.findViewById(R.id.favorite);
		// The star starts unlit for an article not yet saved.
		assertEquals(R.drawable.shoucangjia, resId(star));
		info.findViewById(R.id.next).performClick();
		waitForPage(info, "第2页，共3页");
		info.findViewById(R.id.favoriteLayout).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.click_shoucangjia, resId(star));

		// Built without an intent, the favourites list reads the store directly; its first row is
		// child 0, since this list has no header.
		FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		ListView rows = (ListView) favorites.findViewById(R.id.favoriteMainView);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		info = Robolectric.buildActivity(NewsInfoActivity.class, shadowOf(favorites).getNextStartedActivity()).setup().get();
		TextView page = (TextView) info.findViewById(R.id.newsPage);
		// The favourite reopens at 1/3 even though it was saved on page 2.
		assertEquals("1/3", page.getText().toString());
		waitForPage(info, "第1页，共3页");
		info.findViewById(R.id.next).performClick();
		assertEquals("2/3", page.getText().toString());
		waitForPage(info, "第2页，共3页");
		star = (ImageView) info.findViewById(R.id.favorite);
		// Page 2 of the saved article must show the lit star as well.
		assertEquals(R.drawable.click_shoucangjia, resId(star));
		info.findViewById(R.id.favoriteLayout).performClick();
		assertEquals("删除收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.shoucangjia, resId(star));
		// Removing from page 2 must leave the store empty.
		assertTrue(new FavoriteDBService(info).findAllNews().isEmpty());
	}

	/** Slip S1: a thumbnail that fails (here an empty URL) left a null in the cache map and killed the app. */
	@Test
	public void failedThumbnailLeavesTheRowEmpty() throws Exception {
		final View good = list.getChildAt(1);
		View failed = list.getChildAt(2);
		// Row 2 is the article whose thumbnail cannot be loaded.
		assertEquals("轻薄本市场年末大战打响", ((TextView) failed.findViewById(R.id.newsMainListItemTitle)).getText());
		// Waiting for the good thumbnail and idling a second gives the failed one time to finish;
		// its row must stay without an image and the test must keep running.
		assertTrue(AppTestSupport.waitFor(() -> ((ImageView) good.findViewById(R.id.newsMainListItemImage)).getDrawable() != null));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(((ImageView) failed.findViewById(R.id.newsMainListItemImage)).getDrawable());
	}

	/**
	 * Slip S2: the list header was a selectable item, so the click on it read newsList.get(-1) (a tap on
	 * old Android). Here the header, which holds the focusable gallery, took the trackball selection at the
	 * top of the list and its click was lost; now the top item is the first article.
	 */
	@Test
	public void trackballClickAtTopOpensFirstArticle() throws Exception {
		// Key events go to the focused view, so the list takes focus first.
		list.requestFocus();
		for (int key : new int[] { KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER }) {
			// Each key is sent as a down and up pair, so UP moves the selection and CENTER clicks
			// it.
			list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		Intent intent = shadowOf(news).getNextStartedActivity();
		// A started intent proves the click reached an article, and its title matches the first
		// article.
		assertNotNull(intent);
		assertEquals("国产固态硬盘价格再创新低，一TB版本跌破三百元", ((News) intent.getSerializableExtra("news")).getTitle());
	}
}
