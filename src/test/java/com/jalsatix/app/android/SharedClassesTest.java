package com.jalsatix.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Looper;

import com.jalsatix.app.android.util.AsyncImageLoader;
import com.jalsatix.app.android.util.HttpUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
				answers.add(new Object[] { imageBitmap, imageUrl, Looper.myLooper() == Looper.getMainLooper() });
			}
		};
		AsyncImageLoader loader = new AsyncImageLoader();
		String picture = "http://www.news-portal.example/pic/a.jpg";
		loader.loadBitmap(picture, 40.0F, callback);
		assertTrue(AppTestSupport.waitFor(() -> answers.size() == 1));
		loader.loadBitmap(MISSING, 40.0F, callback);
		assertTrue(AppTestSupport.waitFor(() -> answers.size() == 2));
		loader.loadBitmap(null, 40.0F, callback);
		assertTrue(AppTestSupport.waitFor(() -> answers.size() == 3));

		Bitmap bitmap = (Bitmap) answers.get(0)[0];
		assertNotNull(bitmap);
		assertEquals(40, Math.max(bitmap.getWidth(), bitmap.getHeight()));
		assertEquals(picture, answers.get(0)[1]);
		assertNull(answers.get(1)[0]);
		assertEquals(MISSING, answers.get(1)[1]);
		assertNull(answers.get(2)[0]);
		for (Object[] answer : answers) {
			assertEquals(Boolean.TRUE, answer[2]);
		}
	}
}
