package com.jalsatix.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jalsatix.app.android.customview.TopBackGroundMove;
import com.jalsatix.app.android.util.AsyncImageLoader;
import com.jalsatix.app.android.util.HttpUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Rules of the shared utilities that the screens rely on but no job's path reaches. */
@RunWith(RobolectricTestRunner.class)
public class SharedClassesTest {
	private static final String MISSING = "http://catalog.portal.example/no-such-path";

	@BeforeClass
	public static void standIn() throws Exception {
		AppTestSupport.startStandIn();
	}

	@Test
	public void getStringFromUrlGivesNullWhenTheServerDoesNotAnswer200() throws Exception {
		assertNull(HttpUtil.getStringFromUrl(MISSING, "GBK"));
	}

	/** Callbacks come on the main thread with the requested URL: scaled on success, null on failure. */
	@Test
	public void loadBitmapCallsBackOnTheMainThreadScaledOrWithNull() throws Exception {
		final List<Object[]> answers = new ArrayList<Object[]>();
		AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
				// Records the bitmap, the URL and whether the callback ran on the main looper, so
				// the thread can be checked for every answer at the end.
				answers.add(new Object[] { imageBitmap, imageUrl, Looper.myLooper() == Looper.getMainLooper() });
			}
		};
		AsyncImageLoader loader = new AsyncImageLoader();
		String picture = "http://www.news-portal.example/pic/a.jpg";
		loader.loadBitmap(picture, 40.0F, callback);
		// Each load waits for its own callback, so answers 0, 1 and 2 are the success, the missing
		// page and the null URL.
		assertTrue(AppTestSupport.waitFor(() -> answers.size() == 1));
		loader.loadBitmap(MISSING, 40.0F, callback);
		assertTrue(AppTestSupport.waitFor(() -> answers.size() == 2));
		loader.loadBitmap(null, 40.0F, callback);
		assertTrue(AppTestSupport.waitFor(() -> answers.size() == 3));

		Bitmap bitmap = (Bitmap) answers.get(0)[0];
		assertNotNull(bitmap);
		// Asking for 40 means the longer side comes out at exactly 40, whatever the picture's
		// proportions.
		assertEquals(40, Math.max(bitmap.getWidth(), bitmap.getHeight()));
		assertEquals(picture, answers.get(0)[1]);
		assertNull(answers.get(1)[0]);
		assertEquals(MISSING, answers.get(1)[1]);
		// For a null URL only the null bitmap is checked, not the URL passed back.
		assertNull(answers.get(2)[0]);
		for (Object[] answer : answers) {
			assertEquals(Boolean.TRUE, answer[2]);
		}
	}

	/** The sort bars' highlight moves a step per onDraw, which has to run even when the bar has no background. */
	@Test
	public void slidingBarWithoutBackgroundReachesTheTappedTab() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		final TopBackGroundMove bar = new TopBackGroundMove(context);
		final View[] tabs = { new View(context), new View(context) };
		for (int i = 0; i < 2; i++) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 40);
			// One 100-pixel tab at each edge of the 200-pixel bar, so tab 1 starts at x 100.
			params.addRule(i == 0 ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
			bar.addView(tabs[i], params);
		}
		FrameLayout screen = new FrameLayout(context);
		screen.addView(bar, new FrameLayout.LayoutParams(200, 40));
		// Measuring and laying out give the tabs real positions before any sliding starts.
		screen.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 200, 40);
		// The test expects doWork to return only once the highlight reaches tab 1, so it runs off
		// the drawing thread.
		Thread slide = new Thread(() -> bar.doWork(tabs[1]));
		slide.start();
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888));
		// At most 200 draws about 5 ms apart, roughly a second, before giving up.
		for (int i = 0; i < 200 && slide.isAlive(); i++) {
			screen.draw(canvas);
			Thread.sleep(5);
		}
		boolean reached = !slide.isAlive();
		// The stop flag ends a slide that never arrived, so join cannot hang.
		bar.mIsStop = true;
		slide.join();
		assertTrue(reached);
	}
}
