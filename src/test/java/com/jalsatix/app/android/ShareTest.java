/*
 * Follows sharing an article through the edit screen, the sign-in web page and ShareActivity, then
 * checks the toast and the posts file. One test starts from NewsInfoActivity, picks the sina
 * choice and expects a post to be recorded. The other starts the edit screen directly for the
 * tencent target, signs in with a wrong verifier and expects failure with no post. signIn() drives
 * the web page step for both. The posts file can hold earlier posts, so the first test reads only
 * the bytes written after its share and the second uses content made unique by nanoTime.
 */
package com.jalsatix.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsatix.app.android.activitys.NewsInfoActivity;
import com.jalsatix.app.android.activitys.R;
import com.jalsatix.app.android.activitys.ShareActivity;
import com.jalsatix.app.android.activitys.ShareContentActivity;
import com.jalsatix.app.android.activitys.ShareWebActivity;
import com.jalsatix.app.android.model.News;
import com.jalsatix.app.android.util.HttpUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing an article: 分享 → weibo → text → sign-in page → callback → the post. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * A relative path, resolved from the test's working directory.
	 */
	private static final File POSTS = new File("target/stand-in/weibo-posts.txt");

	@Test
	public void articleIsSharedToSinaWeibo() throws Exception {
		// There is no @Before in this class, so each test calls startStandIn itself.
		AppTestSupport.startStandIn();
		News news = new News();
		news.setTitle("国产固态硬盘价格再创新低，一TB版本跌破三百元");
		news.setUrl("http://www.news-portal.example/article/20261201/a1024_1.html");
		news.setAuthor("张明");
		news.setTime("2026-12-01 09:30");
		news.setArticlePage(3);
		Intent newsIntent = new Intent(RuntimeEnvironment.getApplication(), NewsInfoActivity.class);
		Bundle data = new Bundle();
		data.putSerializable("news", news);
		newsIntent.putExtras(data);
		NewsInfoActivity info = Robolectric.buildActivity(NewsInfoActivity.class, newsIntent).setup().get();

		info.findViewById(R.id.share).performClick();
		Dialog choose = ShadowDialog.getLatestDialog();
		assertTrue(choose.isShowing());
		choose.findViewById(R.id.sina).performClick();
		// Choosing sina closes the dialog before the edit screen is started.
		assertFalse(choose.isShowing());
		Intent contentIntent = shadowOf(info).getNextStartedActivity();
		assertEquals(ShareContentActivity.class.getName(), contentIntent.getComponent().getClassName());
		// The edit screen is prefilled with the title, one space and the URL.
		String content = news.getTitle() + " " + news.getUrl();

		ShareContentActivity edit = Robolectric.buildActivity(ShareContentActivity.class, contentIntent).setup().get();
		assertEquals("分享到新浪微博", ((TextView) edit.findViewById(R.id.shareTitle)).getText().toString());
		EditText text = (EditText) edit.findViewById(R.id.shareContent);
		assertEquals(content, text.getText().toString());
		TextView left = (TextView) edit.findViewById(R.id.wordNumber);
		// The counter shows 140 minus the text length.
		assertEquals("还可以输入 " + (140 - content.length()) + " 字", left.getText().toString());
		// Whitespace-only text counts as empty and is refused by toast.
		text.setText("  ");
		edit.findViewById(R.id.shareButton).performClick();
		assertEquals("请输入分享内容！", ShadowToast.getTextOfLatestToast());
		// 141 characters is one over the limit, so the counter shows 超出 1 字 and sharing is
		// refused.
		text.setText(new String(new char[141]).replace('\0', '长'));
		assertEquals("超出 1 字", left.getText().toString());
		edit.findViewById(R.id.shareButton).performClick();
		assertEquals("内容超过140字，请删除一部分再分享！", ShadowToast.getTextOfLatestToast());
		// peek leaves the queue untouched, proving no screen started after the refusals.
		assertNull(shadowOf(edit).peekNextStartedActivity());
		text.setText(content);
		edit.findViewById(R.id.shareButton).performClick();
		// With valid text the request runs in the background, so the test waits until the web
		// screen is started and the edit screen finishes.
		assertTrue(AppTestSupport.waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null));
		Intent webIntent = shadowOf(edit).getNextStartedActivity();
		assertEquals(ShareWebActivity.class.getName(), webIntent.getComponent().getClassName());
		assertTrue(edit.isFinishing());

		// The file length is taken before signing in, so only bytes written after that point are
		// checked.
		long kept = POSTS.length();
		Activity share = signIn(webIntent, null);
		assertTrue(AppTestSupport.waitFor(share::isFinishing));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		byte[] posts = Files.readAllBytes(POSTS.toPath());
		// Reads from the saved byte offset to the end as UTF-8; the cast to int assumes the file
		// stays under 2 GB.
		String newPosts = new String(posts, (int) kept, posts.length - (int) kept, StandardCharsets.UTF_8);
		assertTrue(newPosts.contains("\"host\": \"api.weibo-sina.example\", \"status\": \"" + content + "\""));
	}

	@Test
	public void refusedSignInToTencentWeiboSaysSharingFailed() throws Exception {
		AppTestSupport.startStandIn();
		// nanoTime makes the text unique, so the check below cannot match an earlier run's post.
		String content = "腾讯分享测试 " + System.nanoTime();
		Intent contentIntent = new Intent(RuntimeEnvironment.getApplication(), ShareContentActivity.class)
				.putExtra("shareTo", "tencent").putExtra("content", content);
		ShareContentActivity edit = Robolectric.buildActivity(ShareContentActivity.class, contentIntent).setup().get();
		assertEquals("分享到腾讯微博", ((TextView) edit.findViewById(R.id.shareTitle)).getText().toString());
		edit.findViewById(R.id.shareButton).performClick();
		assertTrue(AppTestSupport.waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null));
		Intent webIntent = shadowOf(edit).getNextStartedActivity();
		// The sign-in page URL travels in the "url" extra.
		assertTrue(webIntent.getStringExtra("url").startsWith("http://open.weibo-tencent.example/"));

		// The verifier is replaced with "wrong", so the sign-in is refused.
		Activity share = signIn(webIntent, "wrong");
		assertTrue(AppTestSupport.waitFor(share::isFinishing));
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		// Passes when the file does not exist or does not contain this content.
		assertFalse(POSTS.exists() && new String(Files.readAllBytes(POSTS.toPath()), StandardCharsets.UTF_8).contains(content));
	}

	/** Shows the sign-in page, follows its callback link (with another verifier, if given) and starts ShareActivity. */
	private Activity signIn(Intent webIntent, String verifier) throws Exception {
		ShareWebActivity web = Robolectric.buildActivity(ShareWebActivity.class, webIntent).setup().get();
		WebView webView = (WebView) web.findViewById(R.id.shareWeb);
		String url = webIntent.getStringExtra("url");
		// The web screen must load exactly the URL it was given.
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		// The same page is fetched directly, and its first href is taken as the callback link.
		Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(HttpUtil.getStringFromUrl(url, "UTF-8"));
		assertTrue(link.find());
		// The link is read from HTML, so &amp; is unescaped before use.
		String callback = link.group(1).replace("&amp;", "&");
		if (verifier != null) {
			// Only the oauth_verifier value is replaced; other query parameters stay as given.
			callback = callback.replaceAll("oauth_verifier=[^&]*", "oauth_verifier=" + verifier);
		}
		// The WebViewClient must take over the callback URL by returning true, finishing the web
		// screen and starting ShareActivity.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback));
		assertTrue(web.isFinishing());
		Intent shareIntent = shadowOf(web).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), shareIntent.getComponent().getClassName());
		assertNotNull(shareIntent.getStringExtra("oauth_verifier"));
		// The caller waits for this activity to finish before checking the toast.
		return Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().get();
	}
}
