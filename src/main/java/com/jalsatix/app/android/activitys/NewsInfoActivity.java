/*
 * Shows one paged article in a WebView. Each page's HTML is fetched on a background thread and
 * handed to the main thread in a Handler message that carries both the content and the URL it was
 * fetched for. The shared News object holds the URL of the page currently requested: the previous
 * and next buttons rewrite its "_N.html" suffix and start a new fetch, and the handler drops any
 * result whose URL no longer matches. Favorites are stored under the URL the activity opened with.
 * Single taps on the article slide the top title bar and the bottom button bar out of view or back
 * in.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsatix.app.android.db.FavoriteDBService;
import com.jalsatix.app.android.javascript.NewsInfoJavascript;
import com.jalsatix.app.android.model.News;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 文章详情页面，展示文章内容，并提供分享、收藏和翻页
 */
public class NewsInfoActivity extends Activity implements View.OnTouchListener,
		GestureDetector.OnGestureListener {

	/**
	 * Shows "current/total"; the total comes from the News object and the current number is
	 * rewritten on every page turn.
	 */
	private TextView articlePageTextView;
	private LinearLayout cancelView;
	private LinearLayout shareView;
	private Dialog shareDialog; // 选择分享的平台
	private View shareChooseView;
	private ImageView favoriteView, prevVIew, nextView;
	private LinearLayout favoriteLayout;
	private WebView newsInfoWebView;
	/**
	 * Article passed in the launching intent; its URL is changed on each page turn, so it names
	 * the page currently requested rather than the first page.
	 */
	private News news;
	private ProgressBar webContentLoading;
	private FavoriteDBService fDBSerivce;
	// 常量信息
	private static final int LOAD_WEBCONTENT = 1;

	private RelativeLayout newsInfoMainTitle;
	private TableLayout newsInfoMainButtonLayout;
	private Animation topShowAction, topHideAction, bottomShowAction,
			bottomHideAction;
	/**
	 * True while the title and button bars are visible; each single tap flips it and plays the
	 * matching slide animation.
	 */
	private boolean isShowed = true;
	// 手势识别
	private GestureDetector mGestureDetector;
	/* 是否收藏了这篇文章 */
	private boolean isFavorite = false;
	/* 打开时的文章网址（第一页），翻页时不变，收藏以它为键 */
	private String favoriteUrl;
	// 子线程和主线程通讯处理类
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_WEBCONTENT:
				String content = msg.getData().getString("content");
				// The URL is read when the message is delivered. For example, if next is tapped
				// twice, pages 2 and 3 are both fetched, and a page-2 result that arrives after
				// the URL became "_3.html" is discarded.
				String newsInfoHtmlurl = news.getUrl();
				// 快速翻页时只显示当前页的内容
				if (!newsInfoHtmlurl.equals(msg.getData().getString("url")))
					break;
				// Network images are blocked while the text is laid out; onPageFinished lifts the
				// block, so images load after the page is shown.
				newsInfoWebView.getSettings().setBlockNetworkImage(true);
				// The page URL is used as the base, so relative links and image paths in the
				// fetched HTML resolve against the article page.
				newsInfoWebView.loadDataWithBaseURL(newsInfoHtmlurl, content,
						"text/html", "utf-8", null);
				webContentLoading.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_info_main);
		// 获取news对象
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			try {
				news = (News) bundle.getSerializable("news");
			} catch (Exception exception) {
			}
		}
		if (news != null) {
			/* 初始化文章分页信息TextView */
			articlePageTextView = (TextView) findViewById(R.id.newsPage);
			articlePageTextView.setText("1/" + news.getArticlePage());
			// 初始化 取消 按钮
			cancelView = (LinearLayout) findViewById(R.id.cancel);
			cancelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NewsInfoActivity.this.finish();
				}
			});
			// 点击分享弹出分享平台选择
			shareView = (LinearLayout) findViewById(R.id.share);
			// The share chooser is inflated once and reused by the dialog for every share tap.
			shareChooseView = LayoutInflater.from(NewsInfoActivity.this)
					.inflate(R.layout.share_choose, null);

			ImageView tencentView = (ImageView) shareChooseView
					.findViewById(R.id.tencent);
			ImageView sinaView = (ImageView) shareChooseView
					.findViewById(R.id.sina);

			shareDialog = new AlertDialog.Builder(NewsInfoActivity.this)
					.setTitle("分享到哪里？").setView(shareChooseView).create();

			tencentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// 点击分享到腾讯微博
						String content = "我在示例资讯网android客户端看到一篇好文章，分享："
								+ news.getTitle() + " " + news.getUrl();
						Intent intent = new Intent(NewsInfoActivity.this,
								ShareContentActivity.class);
						intent.putExtra("shareTo", "tencent");
						intent.putExtra("content", content);
						NewsInfoActivity.this.startActivity(intent);
					} catch (Exception exception) {
						Log.e("TAG", NewsInfoActivity.class.getSimpleName()
								+ " error");
					}
					// Reached whether or not starting the share screen threw, so the chooser
					// closes after every tap on this target.
					shareDialog.hide();
				}
			});

			sinaView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// 点击分享到新浪微博
						String content = news.getTitle() + " " + news.getUrl();
						Intent intent = new Intent(NewsInfoActivity.this,
								ShareContentActivity.class);
						intent.putExtra("shareTo", "sina");
						intent.putExtra("content", content);
						NewsInfoActivity.this.startActivity(intent);
					} catch (Exception exception) {
						Log.e("TAG", NewsInfoActivity.class.getSimpleName()
								+ " error");
					}
					shareDialog.hide();
				}
			});

			shareView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareDialog.show();
				}
			});

			// 收藏
			favoriteLayout = (LinearLayout) findViewById(R.id.favoriteLayout);
			favoriteView = (ImageView) findViewById(R.id.favorite);
			fDBSerivce = new FavoriteDBService(NewsInfoActivity.this);
			// Captured once, before any page turn, so favorite lookups, saves and deletes all use
			// the first-page URL even after paging.
			favoriteUrl = news.getUrl();
			// The icon starts in the saved state only when the store already has an entry for that
			// URL; otherwise the layout's default icon stays.
			isFavorite = fDBSerivce.findNewsById(favoriteUrl) != null;
			if (isFavorite)
				favoriteView.setImageDrawable(getResources().getDrawable(
						R.drawable.click_shoucangjia));
			favoriteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击收藏,如果没有添加则添加新闻进数据库，否则删除
					if (isFavorite) { // 收藏了，需要先删除
						// The flag and the icon change only when the store reports success; on
						// failure isFavorite stays true and no message is shown.
						if (fDBSerivce.deleteNewsByIds(favoriteUrl)) {
							Toast.makeText(NewsInfoActivity.this, "删除收藏成功",
									Toast.LENGTH_SHORT).show();
							favoriteView.setImageDrawable(getResources()
									.getDrawable(R.drawable.shoucangjia));
							isFavorite = false;
						}
					} else {
						// 需要收藏
						String pageUrl = news.getUrl();
						news.setUrl(favoriteUrl);
						boolean saved = fDBSerivce.saveNews(news);
						news.setUrl(pageUrl);
						if (saved) {
							Toast.makeText(NewsInfoActivity.this, "收藏成功",
									Toast.LENGTH_SHORT).show();
							favoriteView.setImageDrawable(getResources()
									.getDrawable(R.drawable.click_shoucangjia));
							isFavorite = true;
						}
					}

				}
			});
			// 上一页
			prevVIew = (ImageView) findViewById(R.id.prev);
			prevVIew.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String articleUrl = news.getUrl();
					// A URL ending in "_1.html" counts as the first page, and no fetch is started.
					if (articleUrl.endsWith("_1.html")) {
						Toast.makeText(NewsInfoActivity.this, "已经是第一页",
								Toast.LENGTH_SHORT).show();
					} else {
						webContentLoading.setVisibility(View.VISIBLE);
						// The page number is the text between the first underscore and ".html".
						// For ".../a_3.html" that is 3, so the URL becomes ".../a_2.html" and the
						// label reads "2/total" before the fetch finishes.
						int currentPage = Integer.valueOf(articleUrl.substring(
								articleUrl.indexOf("_") + 1,
								articleUrl.indexOf(".html")));
						String url = articleUrl.replace("_" + currentPage
								+ ".html", "_" + (currentPage - 1) + ".html");
						articlePageTextView.setText((currentPage - 1) + "/"
								+ news.getArticlePage());
						news.setUrl(url);
						new Thread(new QueryNewsThread()).start();
					}
				}
			});

			// 下一页
			nextView = (ImageView) findViewById(R.id.next);
			nextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String articleUrl = news.getUrl();
					// The last page is recognised by the suffix "_" + articlePage + ".html". With
					// articlePage 5, "a_5.html" shows the toast, while "a_4.html" moves on to
					// "a_5.html".
					if (articleUrl.endsWith("_" + news.getArticlePage()
							+ ".html")) {
						Toast.makeText(NewsInfoActivity.this, "已经是最后一页",
								Toast.LENGTH_SHORT).show();
					} else {
						webContentLoading.setVisibility(View.VISIBLE);
						int currentPage = Integer.valueOf(articleUrl.substring(
								articleUrl.indexOf("_") + 1,
								articleUrl.indexOf(".html")));
						String url = articleUrl.replace("_" + currentPage
								+ ".html", "_" + (currentPage + 1) + ".html");
						articlePageTextView.setText((currentPage + 1) + "/"
								+ news.getArticlePage());
						news.setUrl(url);
						new Thread(new QueryNewsThread()).start();
					}
				}
			});

			// 初始化加载条
			webContentLoading = (ProgressBar) findViewById(R.id.webContentLoading);
			newsInfoWebView = (WebView) findViewById(R.id.newsInfo);
			// 网络上的文章内容不运行脚本，也不读本地文件
			newsInfoWebView.getSettings().setJavaScriptEnabled(false);
			newsInfoWebView.getSettings().setSupportZoom(false); // 不支持缩放
			newsInfoWebView.getSettings().setBuiltInZoomControls(false); // 不显示内置的缩放控件

			newsInfoWebView.getSettings().setAllowFileAccess(false);
			// A default font size of 20 and the single-column layout make the fetched HTML reflow
			// to the width of the view.
			newsInfoWebView.getSettings().setDefaultFontSize(20);
			newsInfoWebView.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			newsInfoWebView
					.addJavascriptInterface(new NewsInfoJavascript(this,
							handler), "newsInfoJavascript");
			// 初始化 手势识别
			mGestureDetector = new GestureDetector(this);
			newsInfoWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Any link tapped inside the article is handed to an outside viewer with
					// ACTION_VIEW; returning true keeps the WebView on the article.
					Uri uri = Uri.parse(url); // 调动新的Activity浏览该链接网页内容。
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					NewsInfoActivity.this.startActivity(intent);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// Unblocks images once the page is laid out, pairing with the block set in the
					// handler before loading.
					newsInfoWebView.getSettings().setBlockNetworkImage(false);
					super.onPageFinished(view, url);
					webContentLoading.setVisibility(View.GONE);
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					webContentLoading.setVisibility(View.VISIBLE);
				}
			});

			// 初始化新闻详情页面上下两个部件
			newsInfoMainTitle = (RelativeLayout) findViewById(R.id.newsInfoMainTitle);
			newsInfoMainButtonLayout = (TableLayout) findViewById(R.id.newsInfoMainButtonLayout);
			// Offsets are fractions of each bar's own height. The top bar moves between -1 (one
			// height above its place) and 0, and the bottom bar between 1 (one height below) and
			// 0; each move takes 500 ms.
			topShowAction = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, -1,
					TranslateAnimation.RELATIVE_TO_SELF, 0);
			topHideAction = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, -1);
			bottomShowAction = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 1,
					TranslateAnimation.RELATIVE_TO_SELF, 0);
			bottomHideAction = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 1);
			topShowAction.setDuration(500);
			topHideAction.setDuration(500);
			bottomShowAction.setDuration(500);
			bottomHideAction.setDuration(500);
			// onTouch returns the detector's result, which is false here because onDown and the
			// other handlers return false, so the WebView still receives every event and keeps
			// scrolling.
			newsInfoWebView.setOnTouchListener(this);
			// 开启读取网址数据线程
			new Thread(new QueryNewsThread()).start();
		}

	}

	/**
	 * Blocking HTTP GET, called from QueryNewsThread. It returns a header with title, author and
	 * time, followed by the page body decoded as GBK with its lines joined without separators. A
	 * non-200 status or any exception replaces the whole result, header included, with a short
	 * error paragraph, so the caller gets HTML to show in every case.
	 */
	private String getWebSiteContent(String url) {
		// 在内容前加入标题、作者和时间
		String result = "<p align='center'><b>" + news.getTitle()
				+ "</b><hr/></p><p align='right'><font size='1px'>作者："
				+ news.getAuthor() + "  " + news.getTime() + "</font></p>";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(request);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 请求成功
				// 解析返回的内容
				BufferedReader br = new BufferedReader(new InputStreamReader(
						httpResponse.getEntity().getContent(), "gbk"));
				StringBuffer sb = new StringBuffer("");
				String contentLine = "";
				while ((contentLine = br.readLine()) != null) {
					sb.append(contentLine);
				}
				br.close();
				result = result + sb.toString();
			} else
				result = "<p>请求的文章出错,请稍候再试</p>";
		} catch (Exception exception) {
			Log.e("Error", exception.toString());
			result = "<p>请求的文章出错,请稍候再试</p>";
		}
		return result;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * Runs on each single tap: the slide animation starts and the visibility is switched at once,
	 * and isShowed records the new state.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (isShowed) {
			newsInfoMainTitle.startAnimation(topHideAction);
			newsInfoMainButtonLayout.startAnimation(bottomHideAction);
			newsInfoMainTitle.setVisibility(View.GONE);
			newsInfoMainButtonLayout.setVisibility(View.GONE);
			isShowed = false;
		} else {
			newsInfoMainTitle.startAnimation(topShowAction);
			newsInfoMainButtonLayout.startAnimation(bottomShowAction);
			newsInfoMainTitle.setVisibility(View.VISIBLE);
			newsInfoMainButtonLayout.setVisibility(View.VISIBLE);
			isShowed = true;
		}
		return false;
	}

	/* 请求新闻线程 */
	class QueryNewsThread implements Runnable {
		/*
		 * 后台读取文章内容并通知主线程显示
		 */
		@Override
		public void run() {
			try {
				// The URL is read once and sent along with the content, so the handler can drop
				// the result if the user has paged on in the meantime.
				String newsInfoHtmlurl = news.getUrl();
				String content = getWebSiteContent(newsInfoHtmlurl);
				Message message = new Message();
				message.what = LOAD_WEBCONTENT;
				Bundle bundle = new Bundle();
				bundle.putString("content", content);
				bundle.putString("url", newsInfoHtmlurl);
				message.setData(bundle);
				handler.sendMessage(message);
			} catch (Exception exception) {
				Log.e("TAG", exception.getMessage());
			}
		}
	}
}
