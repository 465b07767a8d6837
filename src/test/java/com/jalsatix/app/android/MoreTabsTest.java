/*
 * Robolectric tests that drive the 评测 and 更多 tabs of MainActivity and the activities those tabs
 * launch. Each test first reaches a tab through tab(), which keeps tapping and drawing the button
 * bar until the local activity manager holds the child activity under the given id. Launches made
 * from a tab are read back as intents recorded on main with next(). The test then builds the
 * target activity itself, with open() or a kept controller, because Robolectric does not start it.
 * The field main is set freshly in the @Before method and shared by the helpers.
 */
package com.jalsatix.app.android;

import static com.jalsatix.app.android.AppTestSupport.child;
import static com.jalsatix.app.android.AppTestSupport.tapDrawing;
import static com.jalsatix.app.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsatix.app.android.activitys.EvaluateActivity;
import com.jalsatix.app.android.activitys.FavoriteActivity;
import com.jalsatix.app.android.activitys.FeedbackActivity;
import com.jalsatix.app.android.activitys.MainActivity;
import com.jalsatix.app.android.activitys.MoreActivity;
import com.jalsatix.app.android.activitys.NewsInfoActivity;
import com.jalsatix.app.android.activitys.R;
import com.jalsatix.app.android.activitys.ShowImageActivity;
import com.jalsatix.app.android.db.FavoriteDBService;
import com.jalsatix.app.android.model.News;
import com.jalsatix.app.android.util.HttpUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The 评测 and 更多 tabs, reached from MainActivity as IndexActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabsTest {
	/**
	 * Fetched directly with GBK in the reviews test, so the expected first title comes from the
	 * same source the Evaluate tab lists.
	 */
	private static final String REVIEWS = "http://www.news-portal.example/more/120018_26998_blockcode485_1.shtml";
	private MainActivity main;

	@Before
	public void startMain() throws Exception {
		// Runs before the main activity is built, so it is in place for the activity's first
		// loads.
		AppTestSupport.startStandIn();
		main = AppTestSupport.startMain();
	}

	/** Taps a tab until its slide ends and the tab's activity shows. */
	private Activity tab(int layoutId, final String id) throws Exception {
		// tapDrawing returns false if the child activity never appears, which fails the test here
		// rather than later with a null child.
		assertTrue(tapDrawing(main.findViewById(layoutId), main.findViewById(R.id.mainButtonLayout),
				() -> main.getLocalActivityManager().getActivity(id) != null));
		return child(main, id);
	}

	private Intent next() {
		// Intents started by the tab activities are recorded on the parent main, and each call
		// takes the next one off the shadow's queue, so two calls never return the same intent.
		return shadowOf(main).getNextStartedActivity();
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		// Checks that the intent targets the expected class before building it; setup() takes the
		// activity through create, start and resume.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void reviewsAreListedAndATapOpensTheArticle() throws Exception {
		EvaluateActivity evaluate = (EvaluateActivity) tab(R.id.evaluateLayout, "Evaluate");
		final ListView list = (ListView) evaluate.findViewById(R.id.evaluateMainListView);
		// Rows arrive asynchronously, so the test polls until the adapter has any; by then the
		// loading indicator must be gone.
		assertTrue(waitFor(() -> list.getAdapter().getCount() > 0));
		assertEquals(View.GONE, evaluate.findViewById(R.id.evaluateloading).getVisibility());
		// Expected title is articles[0].shortTitle from the JSON, compared with the first row's
		// title.
		String first = new JSONObject(HttpUtil.getStringFromUrl(REVIEWS, "GBK")).getJSONArray("articles").getJSONObject(0).getString("shortTitle");
		News row = (News) list.getAdapter().getItem(0);
		assertEquals(first, row.getTitle());

		// A null view is enough because only the position is used to pick the News passed under
		// the "news" extra.
		list.performItemClick(null, 0, 0);
		News opened = (News) next().getSerializableExtra("news");
		assertEquals(row.getUrl(), opened.getUrl());
	}

	@Test
	public void favouritesShowSavedArticlesAndDropRemovedOnes() throws Exception {
		MoreActivity more = (MoreActivity) tab(R.id.gengduoLayout, "More");
		// Writes straight to the favourites store, so FavoriteActivity has two rows to show
		// without any UI saving.
		FavoriteDBService service = new FavoriteDBService(more);
		String[] urls = { "http://www.news-portal.example/a/fav1_1.html", "http://www.news-portal.example/a/fav2_1.html" };
		for (String url : urls) {
			News news = new News();
			news.setUrl(url);
			news.setTitle("收藏 " + url);
			news.setTime("2026-12-01");
			news.setSummary("摘要");
			news.setImageUrl("http://www.news-portal.example/img/fav.jpg");
			news.setArticlePage(1);
			assertTrue(service.saveNews(news));
		}
		more.findViewById(R.id.myfavorite).performClick();
		Intent intent = next();
		// The controller is kept so the same activity can be paused and resumed after a delete.
		ActivityController<FavoriteActivity> controller = Robolectric.buildActivity(FavoriteActivity.class, intent).setup();
		assertEquals(FavoriteActivity.class.getName(), intent.getComponent().getClassName());
		ListView list = (ListView) controller.get().findViewById(R.id.favoriteMainView);
		// Exactly the two saved URLs are listed.
		assertEquals(2, list.getAdapter().getCount());

		News row = (News) list.getAdapter().getItem(1);
		// Tapping the second row (position 1) must open NewsInfoActivity with that row's article.
		list.performItemClick(null, 1, 1);
		Intent read = next();
		assertEquals(NewsInfoActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(row.getUrl(), ((News) read.getSerializableExtra("news")).getUrl());

		// Rows are deleted by URL string.
		assertTrue(service.deleteNewsByIds(urls[0]));
		// A full stop-and-restart cycle; the list must then show only the remaining article, so it
		// is reread when the activity returns.
		controller.pause().stop().restart().start().resume();
		list = (ListView) controller.get().findViewById(R.id.favoriteMainView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(urls[1], ((News) list.getAdapter().getItem(0)).getUrl());
	}

	@Test
	public void feedbackIsCheckedPostedAndKept() throws Exception {
		MoreActivity more = (MoreActivity) tab(R.id.gengduoLayout, "More");
		more.findViewById(R.id.feedback).performClick();
		final FeedbackActivity feedback = open(FeedbackActivity.class, next());
		EditText text = (EditText) feedback.findViewById(R.id.feedbackEditText);
		TextView label = (TextView) feedback.findViewById(R.id.feedbackText);
		TextView number = (TextView) feedback.findViewById(R.id.feedbackWordNumber);
		Button button = (Button) feedback.findViewById(R.id.feedbackButton);

		// An empty text is refused with a toast before any post.
		button.performClick();
		assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
		// Builds 201 copies of one character from a zero-filled array; with a 200-character limit
		// the label and number read "超出 1", since 201 − 200 = 1.
		text.setText(new String(new char[201]).replace('\0', '长'));
		assertEquals("超出 1", label.getText() + "" + number.getText());
		button.performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("内容过多"));

		// nanoTime makes the text unique, so the file check cannot match a line from an earlier
		// run.
		String words = "界面清楚 " + System.nanoTime();
		text.setText(words);
		// Remaining count is 200 minus the text length, e.g. 5 leading characters plus 15 digits
		// give 200 − 20 = 180.
		assertEquals("还可以输入 " + (200 - words.length()), label.getText() + "" + number.getText());
		button.performClick();
		// The post completes asynchronously; the activity finishing marks its end, after which the
		// success toast is shown.
		assertTrue(waitFor(feedback::isFinishing));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("提交成功"));
		File kept = new File(System.getProperty("user.dir"), "target/stand-in/feedback.txt");
		// Each posted text is kept in the file followed by a newline.
		assertTrue(new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8).contains(words + "\n"));
	}

	@Test
	public void logoShowsThePortalsImageAndATapClosesIt() throws Exception {
		MoreActivity more = (MoreActivity) tab(R.id.gengduoLayout, "More");
		more.findViewById(R.id.jalsatixLogoLayout).performClick();
		final ShowImageActivity show = open(ShowImageActivity.class, next());
		final ImageView image = (ImageView) show.findViewById(R.id.showImage);
		// The image loads in the background; once the loading view is gone a drawable must be set.
		assertTrue(waitFor(() -> show.findViewById(R.id.imageLoading).getVisibility() == View.GONE));
		assertNotNull(image.getDrawable());
		// Any tap on the image layout closes the viewer.
		show.findViewById(R.id.showImageLayout).performClick();
		assertTrue(show.isFinishing());
	}

	@Test
	public void backOnEitherTabAsksToExit() throws Exception {
		// tabs and ids are parallel arrays indexed together.
		int[] tabs = { R.id.evaluateLayout, R.id.gengduoLayout };
		String[] ids = { "Evaluate", "More" };
		for (int i = 0; i < tabs.length; i++) {
			Activity child = tab(tabs[i], ids[i]);
			// Back is sent to the child activity, not to main, and must raise the exit dialog.
			child.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals("退出应用？", shadowOf(dialog).getTitle().toString());
			dialog.dismiss();
			// Dismissing the dialog leaves both the tab and main running.
			assertTrue(!child.isFinishing() && !main.isFinishing());
		}
	}
}
