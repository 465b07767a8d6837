/*
 * Drives the merchant screens of the 促销 tab under Robolectric against the local HTTP server,
 * building each screen from the intent the previous one started, as the app would. Network timing
 * is controlled by replacing the JVM's default ProxySelector: route() either holds the first
 * matching request on a latch or sends every request to a proxy it cannot reach. release() lets
 * the held request finish and delivers its results, and direct() restores the original selector
 * after every test. Other helpers tap sort tabs until their slide thread ends and scroll lists to
 * the end to start paging. Results are checked through list rows, toasts, started intents and
 * fields read by reflection.
 */
package com.jalsatix.app.android;

import static com.jalsatix.app.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsatix.app.android.activitys.MainActivity;
import com.jalsatix.app.android.activitys.MerchantActivity;
import com.jalsatix.app.android.activitys.MerchantCityChooseActivity;
import com.jalsatix.app.android.activitys.MerchantInfoActivity;
import com.jalsatix.app.android.activitys.MerchantOrderListActivity;
import com.jalsatix.app.android.activitys.MerchantOrderSerchActivity;
import com.jalsatix.app.android.activitys.MerchantOrderSubCategoryActivity;
import com.jalsatix.app.android.activitys.MerchantProductCategoryChooseActivity;
import com.jalsatix.app.android.activitys.MerchantProductSubCategoryChooseActivity;
import com.jalsatix.app.android.activitys.MerchantSearchBrandChooseActivity;
import com.jalsatix.app.android.activitys.MerchantSearchCategoryChooseActivity;
import com.jalsatix.app.android.activitys.MerchantSearchSubCategoryChooseActivity;
import com.jalsatix.app.android.activitys.MerchantSerchActivity;
import com.jalsatix.app.android.activitys.MerchantSerchListActivity;
import com.jalsatix.app.android.activitys.MerchantSerchListByBrandIdActivity;
import com.jalsatix.app.android.activitys.ProductInfoActivity;
import com.jalsatix.app.android.activitys.R;
import com.jalsatix.app.android.activitys.SaleActivity;
import com.jalsatix.app.android.adapter.MerchantListAdapter;
import com.jalsatix.app.android.adapter.MerchantSortListAdapter;
import com.jalsatix.app.android.model.Merchant;
import com.jalsatix.app.android.model.Product;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The 促销 tab: merchant directory, city change, merchant detail, rankings, keyword and brand search. */
@RunWith(RobolectricTestRunner.class)
public class MerchantTest {
	/** The intent of the last screen opened by open(). */
	private Intent opened;

	/**
	 * The selector in place when the class loads; direct() puts it back so routing set by one test
	 * does not reach the next.
	 */
	private static final ProxySelector DIRECT = ProxySelector.getDefault();

	@Before
	public void standIn() throws Exception {
		// Makes sure the local server answers before each test; a server that is already running
		// is reused.
		AppTestSupport.startStandIn();
	}

	@After
	public void direct() {
		// Runs after every test, even a failed one, since a selector that holds or fails requests
		// would stall or break the tests that follow.
		ProxySelector.setDefault(DIRECT);
	}

	/**
	 * From now on the threads of requests whose URL holds key are kept in the returned list, and the first
	 * waits until gate opens; with no gate every request fails as if the servers were out of reach.
	 */
	private static List<Thread> route(String key, CountDownLatch gate) {
		// Copy-on-write because request threads add to it inside select() while the test thread
		// reads its size and iterates it in release().
		final List<Thread> requests = new CopyOnWriteArrayList<Thread>();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// List.add returns true, so the size check alone picks out the first matching
				// request; later matches pass without waiting. An empty key matches every URL.
				// With no gate the threads are still recorded but none waits.
				if (uri.toString().contains(key) && requests.add(Thread.currentThread()) && requests.size() == 1 && gate != null) {
					try {
						// Blocks the request's own thread inside the proxy lookup, before any
						// connection, for up to ten seconds, so its response can only arrive after
						// the test opens the gate.
						gate.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						// Keeps the interrupt visible to the request thread, which then goes on to
						// connect directly.
						Thread.currentThread().interrupt();
					}
				}
				// With no gate every request is sent through an HTTP proxy on local port 1, so the
				// connection is expected to fail the way an unreachable server would; with a gate
				// the request connects directly.
				return Arrays.asList(gate == null ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)) : Proxy.NO_PROXY);
			}

			// Nothing to record here; the failed connection still reaches the app as an
			// IOException from its request.
			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		// The selector stays installed until direct() or another route() replaces it, so later
		// requests in the same test are routed too.
		return requests;
	}

	/** Opens gate, waits for the held requests and every query thread to end, and runs the main looper. */
	private static void release(CountDownLatch gate, List<Thread> requests) throws InterruptedException {
		// Wakes the first held request; matching requests that came later never waited.
		gate.countDown();
		// Joining the recorded threads waits for their whole request and parsing, since select()
		// ran on the very thread that loads the page.
		for (Thread t : requests) {
			t.join(10000);
		}
		// Also joins every live thread whose class name contains Query, which covers load threads
		// the route did not record, each for up to ten seconds.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().contains("Query")) {
				t.join(10000);
			}
		}
		// What the finished threads posted to the main thread runs only now, so the lists are
		// checked after this idle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls list to its end with the servers out of reach; the failure toast shows, and the servers come back. */
	private static void scrollOffline(ListView list) throws Exception {
		// An empty key and no gate make every request fail, so the page load started by the scroll
		// hits the network error.
		route("", null);
		scrollToEnd(list);
		assertTrue(toast("网络连接失败,请重试."));
		// Back to direct connections, so the next scroll can load the page that just failed.
		ProxySelector.setDefault(DIRECT);
	}

	/** Scrolls list to its end and returns the size of screen's list field once the worker has handed over its page. */
	private static int sizeWhilePending(Activity screen, ListView list, String field) throws Exception {
		scrollToEnd(list);
		// The screen's handler is read by reflection; a pending message 1 on it means the load
		// thread has parsed its page and is waiting for the main thread.
		Handler handler = ReflectionHelpers.getField(screen, "handler");
		// Polls for up to ten seconds without idling the main looper, so the message stays queued
		// while the list field is read.
		for (int i = 0; i < 200 && !handler.hasMessages(1); i++) {
			Thread.sleep(50);
		}
		// Callers expect the previous page's size here, e.g. 10 while page two's message waits,
		// which shows the worker has not yet added its rows to the screen's list.
		return ReflectionHelpers.<List<?>> getField(screen, field).size();
	}

	private static Intent next() {
		// Takes the next intent started through the application off Robolectric's queue, so each
		// intent is seen once; null when none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Builds the screen the app has just started, with the intent it sent. */
	private <T extends Activity> T open(Class<T> screen) {
		// Kept in opened so a test can hand a picker's result back against the same request
		// intent.
		opened = next();
		assertEquals(screen.getName(), opened.getComponent().getClassName());
		// setup() takes the screen through create, start and resume, so its first load starts
		// right away.
		return Robolectric.buildActivity(screen, opened).setup().get();
	}

	/** Opens the merchant detail the app has just started and waits for its first products. */
	private MerchantInfoActivity detail() throws Exception {
		MerchantInfoActivity info = open(MerchantInfoActivity.class);
		final ListView products = (ListView) info.findViewById(R.id.merchant_info_listview);
		// Ends once products are shown or the list has no footer left, so a list that finishes
		// loading with no rows does not hold up the wait.
		assertTrue(waitFor(() -> rows(products) > 0 || products.getFooterViewsCount() == 0));
		return info;
	}

	private static void click(AdapterView<?> list, int position) {
		// Idling 100 ms lets pending layout run so the row views exist; the child index is the
		// adapter position minus the first visible position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
	}

	private static View child(ListView list, int position) {
		// Same idle and index rule as click(): position 0 with the list scrolled to the top is
		// child 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Rows the list shows (its own count, which changes only when the adapter notifies it). */
	private static int rows(ListView list) {
		// The list's own count includes header and footer views; for example, 10 merchants plus a
		// loading footer give 11 and 10 rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static boolean shows(ListView list, int count, String first) {
		// Position 0 is read as a Merchant, so shows() is meant for lists with no header view.
		return rows(list) == count && first.equals(((Merchant) list.getItemAtPosition(0)).getName());
	}

	private static String name(ListView list, int position) {
		return ((Merchant) list.getItemAtPosition(position)).getName();
	}

	private static void scrollToEnd(ListView list) {
		// Selects the last row above the footer, e.g. position 9 in a list of 10 merchants plus a
		// footer (11 - 1 - 1), then idles so the list lays out there.
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The list's scroll listener is fetched by reflection and told the scroll is idle, which
		// runs the screen's end-of-scroll handling without a real fling.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static boolean toast(String text) throws Exception {
		// Waits up to ten seconds for the latest toast to carry exactly this text.
		return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps a sort tab until the screen's slide thread has ended. */
	private static void tab(Activity screen, int barId, int tabId) throws Exception {
		TextView tab = (TextView) screen.findViewById(tabId);
		// Each poll draws the tab bar so its slide thread advances one step; done once the
		// screen's mThread field holds a thread that has ended.
		assertTrue(AppTestSupport.tapDrawing(tab, screen.findViewById(barId),
				() -> !ReflectionHelpers.<Thread> getField(screen, "mThread").isAlive()));
		// The chosen tab's text turns this orange; the tab left behind is expected back in black,
		// as a later check shows.
		assertEquals(0xFFFF4F27, tab.getCurrentTextColor());
	}

	/** 商家大全 → city (group 0 hot cities, then 1 other cities) → category grid position. */
	private MerchantActivity directory(int city, int category) {
		// A new SaleActivity each call, so one test can run through the directory several times.
		SaleActivity sale = Robolectric.buildActivity(SaleActivity.class).setup().get();
		sale.findViewById(R.id.shangjiadaquan).performClick();
		MerchantCityChooseActivity cities = open(MerchantCityChooseActivity.class);
		// city + 1 skips the first group row: position 1 is the first hot city, 北京, and position 2
		// is 上海.
		click((ListView) cities.findViewById(R.id.cityExList), city + 1);
		// The city picker finishes itself after the choice, and the category grid is the next
		// started screen.
		assertTrue(cities.isFinishing());
		MerchantProductCategoryChooseActivity categories = open(MerchantProductCategoryChooseActivity.class);
		click((AdapterView<?>) categories.findViewById(R.id.merchantProductCategoryGridView), category);
		return open(MerchantActivity.class);
	}

	@Test
	public void merchantDirectoryByCityAndCategory() throws Exception {
		// City 0 is 北京 and grid position 1 is 笔记本 in the top category list.
		MerchantActivity merchants = directory(0, 1);
		assertEquals("城市：北京", text(merchants, R.id.merchantCityChooseView));
		final ListView list = (ListView) merchants.findViewById(R.id.merchantList);
		// The first page in the default order is ten merchants headed by 京城数码港, and the loading
		// view has been hidden.
		assertTrue(waitFor(() -> shows(list, 10, "京城数码港")));
		assertEquals(View.GONE, merchants.findViewById(R.id.merchantMaitLoading).getVisibility());
		View row = child(list, 0);
		assertEquals("推荐商家", ((TextView) row.findViewById(R.id.merchant_reputation)).getText().toString());
		assertEquals("010-62631234", ((TextView) row.findViewById(R.id.merchant_phone)).getText().toString());
		assertEquals("1款产品", ((TextView) row.findViewById(R.id.merchant_productsum)).getText().toString());
		// The page-two request fails once while offline; the next scroll loads it, bringing the
		// list from 10 to 12 rows.
		scrollOffline(list);
		assertEquals(10, sizeWhilePending(merchants, list, "merchantList"));
		assertTrue(waitFor(() -> rows(list) == 12));
		assertEquals("新锐笔记本", name(list, 11));
		scrollToEnd(list);
		// With all pages loaded, a further scroll only toasts, and the loading footer has been
		// removed.
		assertTrue(toast("已加载全部商家"));
		assertEquals(0, list.getFooterViewsCount());

		// Each sort tab reloads page one in its own order and brings the loading footer back.
		tab(merchants, R.id.merchantNavigationLayout, R.id.merchantReputationView);
		assertTrue(waitFor(() -> shows(list, 10, "中关村远航电脑城")));
		assertEquals(1, list.getFooterViewsCount());
		tab(merchants, R.id.merchantNavigationLayout, R.id.merchantJoinTimeView);
		assertTrue(waitFor(() -> shows(list, 10, "新锐笔记本")));
		assertEquals(0xFF000000, ((TextView) merchants.findViewById(R.id.merchantReputationView)).getCurrentTextColor());
		tab(merchants, R.id.merchantNavigationLayout, R.id.merchantHotView);
		assertTrue(waitFor(() -> shows(list, 10, "京城数码港")));

		// 117 网购 and 211 配件 go through their sub-categories; 13 显示器 has no merchant in 北京
		MerchantActivity none = directory(0, 4);
		assertTrue(toast("暂无商家."));
		assertEquals(0, rows((ListView) none.findViewById(R.id.merchantList)));
		SaleActivity sale = Robolectric.buildActivity(SaleActivity.class).setup().get();
		sale.findViewById(R.id.shangjiadaquan).performClick();
		// Position 1 of the city list is 北京 again.
		click((ListView) open(MerchantCityChooseActivity.class).findViewById(R.id.cityExList), 1);
		// Position 16 is 网购, which opens its sub-category grid instead of the merchant list;
		// position 0 there is 数码产品.
		click((AdapterView<?>) open(MerchantProductCategoryChooseActivity.class).findViewById(R.id.merchantProductCategoryGridView), 16);
		MerchantProductSubCategoryChooseActivity sub = open(MerchantProductSubCategoryChooseActivity.class);
		click((AdapterView<?>) sub.findViewById(R.id.merchantProductSubCategoryGridView), 0);
		final ListView offers = (ListView) open(MerchantActivity.class).findViewById(R.id.merchantList);
		assertTrue(waitFor(() -> shows(offers, 1, "京华数码专营")));
	}

	@Test
	public void loadsStartedForAnEarlierListAddNothingToTheNewOne() throws Exception {
		// a scroll while the first page loads starts no second load of it
		CountDownLatch first = new CountDownLatch(1);
		// Holds the first request for page 1 in order policy 3, so the scroll below happens while
		// that page is still on its way.
		List<Thread> hot = route("pageIndex=1&orderPolicy=3", first);
		MerchantActivity merchants = directory(0, 1);
		final ListView list = (ListView) merchants.findViewById(R.id.merchantList);
		assertTrue(waitFor(() -> hot.size() == 1));
		scrollToEnd(list);
		// After the release the list holds a single page of ten rows, so the scroll during loading
		// added no duplicate page.
		release(first, hot);
		assertTrue(shows(list, 10, "京城数码港"));
		// the second page, still on its way when the sort tab changes, stays out of the new list
		CountDownLatch second = new CountDownLatch(1);
		// Holds the page-two request of the first order while the sort tab switches to reputation
		// order.
		List<Thread> more = route("pageIndex=2&orderPolicy=3", second);
		scrollToEnd(list);
		assertTrue(waitFor(() -> more.size() == 1));
		tab(merchants, R.id.merchantNavigationLayout, R.id.merchantReputationView);
		assertTrue(waitFor(() -> shows(list, 10, "中关村远航电脑城")));
		// Page two arrives after the switch; the reputation list must keep its ten rows.
		release(second, more);
		assertEquals(10, rows(list));
		scrollToEnd(list);
		// Paging in the new order still works and brings that list to 12 rows.
		assertTrue(waitFor(() -> rows(list) == 12));
	}

	@Test
	public void changingTheCityReloadsTheMerchants() throws Exception {
		MerchantActivity merchants = directory(0, 1);
		final ListView list = (ListView) merchants.findViewById(R.id.merchantList);
		assertTrue(waitFor(() -> shows(list, 10, "京城数码港")));
		merchants.findViewById(R.id.merchantCityChooseView).performClick();
		MerchantCityChooseActivity cities = open(MerchantCityChooseActivity.class);
		// Position 2 is 上海, the second hot city.
		click((ListView) cities.findViewById(R.id.cityExList), 2);
		// The picker answers with result code 12; that code and its intent are handed back to the
		// merchant screen against the intent that opened the picker.
		assertEquals(12, shadowOf(cities).getResultCode());
		shadowOf(merchants).receiveResult(opened, 12, shadowOf(cities).getResultIntent());
		assertEquals("城市：上海", text(merchants, R.id.merchantCityChooseView));
		// 上海 has two merchants, and the city label changes before they arrive.
		assertTrue(waitFor(() -> shows(list, 2, "徐家汇远航电脑广场")));
		assertEquals("浦东数码城", name(list, 1));
		// The chosen city's id is stored as the string "4" under paramMerchantCity in the
		// preferences file fileMerchantCity.
		assertEquals("4", RuntimeEnvironment.getApplication().getSharedPreferences("fileMerchantCity", 0)
				.getString("paramMerchantCity", null));
	}

	@Test
	public void merchantDetailShowsReputationAndPagesOfProducts() throws Exception {
		MerchantActivity merchants = directory(0, 1);
		final ListView list = (ListView) merchants.findViewById(R.id.merchantList);
		assertTrue(waitFor(() -> shows(list, 10, "京城数码港")));
		CountDownLatch gate = new CountDownLatch(1);
		// Product requests of the merchant detail are held from before the tap, so the scroll
		// below happens while the first page loads.
		List<Thread> held = route("getHotProductBycompanyId", gate);
		// Row 1 of the default order is 中关村远航电脑城, whose detail fields are checked next.
		click(list, 1);
		MerchantInfoActivity info = open(MerchantInfoActivity.class);
		assertEquals("中关村远航电脑城", text(info, R.id.merchant_info_name));
		assertEquals("合作年份: 8年", text(info, R.id.merchant_info_year));
		assertEquals("联 系 人：王先生", text(info, R.id.merchant_info_person));
		assertEquals("010-62511234", text(info, R.id.merchant_info_phone));
		assertEquals("13901012345", text(info, R.id.merchant_info_mobile));
		assertEquals("北京市海淀区中关村大街1号", text(info, R.id.merchant_info_address));
		// level 1000: one sun (750), one moon (150), three stars (30 each)
		LinearLayout stars = (LinearLayout) info.findViewById(R.id.merchant_star);
		// Each star icon's drawable resource id is read in order, so both the kinds and their
		// order are compared.
		int[] icons = new int[stars.getChildCount()];
		for (int i = 0; i < icons.length; i++) {
			icons[i] = shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId();
		}
		assertEquals(Arrays.toString(new int[] { R.drawable.sun, R.drawable.moon, R.drawable.star, R.drawable.star,
				R.drawable.star }), Arrays.toString(icons));

		final ListView products = (ListView) info.findViewById(R.id.merchant_info_listview);
		// a scroll while the first page loads starts no second load of it
		assertTrue(waitFor(() -> held.size() == 1));
		scrollToEnd(products);
		release(gate, held);
		// Ten products after the release: the scroll during loading loaded nothing extra.
		assertEquals(10, rows(products));
		View first = child(products, 1);
		assertEquals("远航 U13", ((TextView) first.findViewById(R.id.merchant_product_name)).getText().toString());
		assertEquals("5999", ((TextView) first.findViewById(R.id.merchant_product_price)).getText().toString());
		assertEquals("13.3英寸 1366x768", ((TextView) first.findViewById(R.id.merchant_product_des1)).getText().toString());
		// Page two fails once while offline and then loads, bringing the products to 12.
		scrollOffline(products);
		assertEquals(10, sizeWhilePending(info, products, "merchantProductList"));
		assertTrue(waitFor(() -> rows(products) == 12));
		assertEquals("青禾 Q2 mini", ((Product) products.getItemAtPosition(11)).getName());
		scrollToEnd(products);
		// Nothing remains after two pages; this screen's toast text differs from the directory's
		// 已加载全部商家.
		assertTrue(toast("已加载全部数据"));
		assertEquals(12, rows(products));

		click(products, 1);
		Intent product = next();
		assertEquals(ProductInfoActivity.class.getName(), product.getComponent().getClassName());
		// The tapped product travels to the product screen as the Serializable extra product, here
		// id 1013.
		assertEquals(1013, ((Product) product.getSerializableExtra("product")).getId());
		info.findViewById(R.id.merchant_info_phone).performClick();
		Intent dial = next();
		// The phone and mobile fields start ACTION_DIAL with a tel: URI built from their text.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-62511234", dial.getDataString());
		info.findViewById(R.id.merchant_info_mobile).performClick();
		assertEquals("tel:13901012345", next().getDataString());
		info.findViewById(R.id.merchant_info_name).performClick();
		Intent home = next();
		// Tapping the merchant name opens its shop page with ACTION_VIEW.
		assertEquals(Intent.ACTION_VIEW, home.getAction());
		assertEquals("http://merchant.portal.example/shop/501.html", home.getDataString());
	}

	@Test
	public void rankingsByCategoryWithOrderTabsAndPaging() throws Exception {
		SaleActivity sale = Robolectric.buildActivity(SaleActivity.class).setup().get();
		sale.findViewById(R.id.paihangbang).performClick();
		MerchantOrderSerchActivity ranking = open(MerchantOrderSerchActivity.class);
		// Position 1 of the ranking grid is 笔记本; the grid screen finishes itself after the choice.
		click((AdapterView<?>) ranking.findViewById(R.id.merchantOrderSearchGridView), 1);
		assertTrue(ranking.isFinishing());
		MerchantOrderListActivity order = open(MerchantOrderListActivity.class);
		final ListView list = (ListView) order.findViewById(R.id.shopOrderList);
		assertTrue(waitFor(() -> shows(list, 10, "京城数码港")));
		// level 60: two stars
		assertEquals(2, ((ViewGroup) child(list, 0).findViewById(R.id.merchant_star)).getChildCount());
		scrollOffline(list);
		assertEquals(10, sizeWhilePending(order, list, "merchantList"));
		// After one offline failure the ranking pages on to 14 rows, the last being 新锐笔记本.
		assertTrue(waitFor(() -> rows(list) == 14));
		assertEquals("新锐笔记本", name(list, 13));
		scrollToEnd(list);
		assertTrue(toast("已加载全部数据."));

		// Each order tab replaces the list with page one in that order, each headed by a different
		// merchant.
		tab(order, R.id.merchantOrderTopLayout, R.id.productView);
		assertTrue(waitFor(() -> shows(list, 10, "中关村远航电脑城")));
		tab(order, R.id.merchantOrderTopLayout, R.id.buyView);
		assertTrue(waitFor(() -> shows(list, 10, "鼎新电脑商行")));
		tab(order, R.id.merchantOrderTopLayout, R.id.merchantValuateView);
		assertTrue(waitFor(() -> shows(list, 10, "中关村远航电脑城")));
		click(list, 1);
		// Row 1 of the valuation order opens the detail of 海淀朗峰笔记本专卖.
		assertEquals("海淀朗峰笔记本专卖", text(detail(), R.id.merchant_info_name));

		// 211 配件 → 机箱
		sale.findViewById(R.id.paihangbang).performClick();
		// Position 17 is 配件, which opens its sub-category grid titled 配件; position 0 there is 机箱.
		click((AdapterView<?>) open(MerchantOrderSerchActivity.class).findViewById(R.id.merchantOrderSearchGridView), 17);
		MerchantOrderSubCategoryActivity sub = open(MerchantOrderSubCategoryActivity.class);
		assertEquals("配件", text(sub, R.id.merchantOrderSubCategoryTop));
		click((AdapterView<?>) sub.findViewById(R.id.merchantProductSubCategoryGridView), 0);
		final ListView cases = (ListView) open(MerchantOrderListActivity.class).findViewById(R.id.shopOrderList);
		assertTrue(waitFor(() -> shows(cases, 1, "百汇机箱配件")));
	}

	@Test
	public void anOrderTabShowsOnlyItsOwnRanking() throws Exception {
		CountDownLatch gate = new CountDownLatch(1);
		// Holds the first ranking request, order policy 4, so the tab switch below happens while
		// it is still on its way.
		List<Thread> first = route("orderPolicy=4", gate);
		Robolectric.buildActivity(SaleActivity.class).setup().get().findViewById(R.id.paihangbang).performClick();
		click((AdapterView<?>) open(MerchantOrderSerchActivity.class).findViewById(R.id.merchantOrderSearchGridView), 1);
		MerchantOrderListActivity order = open(MerchantOrderListActivity.class);
		final ListView list = (ListView) order.findViewById(R.id.shopOrderList);
		assertTrue(waitFor(() -> first.size() == 1));
		tab(order, R.id.merchantOrderTopLayout, R.id.productView);
		assertTrue(waitFor(() -> shows(list, 10, "中关村远航电脑城")));
		// The held ranking arrives after the switch and must neither replace nor extend the
		// product-order list.
		release(gate, first);
		assertEquals(10, rows(list));
		scrollToEnd(list);
		// Paging in the product order still reaches 14 rows.
		assertTrue(waitFor(() -> rows(list) == 14));
	}

	@Test
	public void keywordSearchFromTheSaleTabAndTheRankingScreen() throws Exception {
		final MainActivity main = AppTestSupport.startMain();
		// Taps the 促销 button of the main bar, drawing the bar until the Sale tab's activity
		// exists.
		assertTrue(AppTestSupport.tapDrawing(main.findViewById(R.id.cuxiaoLayout), main.findViewById(R.id.mainButtonLayout),
				() -> main.getLocalActivityManager().getActivity("Sale") != null));
		SaleActivity sale = AppTestSupport.child(main, "Sale");

		sale.findViewById(R.id.saleSearchButton).performClick();
		// With an empty keyword the search only toasts and starts no screen.
		assertEquals("请输入商家或产品名称进行搜索", ShadowToast.getTextOfLatestToast());
		assertNull(next());
		((EditText) sale.findViewById(R.id.saleSearchText)).setText("笔记本");
		sale.findViewById(R.id.saleSearchButton).performClick();
		MerchantSerchListActivity found = open(MerchantSerchListActivity.class);
		final ListView list = (ListView) found.findViewById(R.id.merchantSerchList);
		assertTrue(waitFor(() -> shows(list, 10, "中关村远航电脑城")));
		scrollToEnd(list);
		// One more page brings the keyword results from 10 to 14 rows.
		assertTrue(waitFor(() -> rows(list) == 14));
		assertEquals("浦东数码城", name(list, 13));
		scrollToEnd(list);
		assertTrue(toast("已加载全部数据"));
		click(list, 3);
		// Row 3 of the results opens the detail of 远航北京直营店.
		assertEquals("远航北京直营店", text(detail(), R.id.merchant_info_name));

		sale.findViewById(R.id.paihangbang).performClick();
		MerchantOrderSerchActivity ranking = open(MerchantOrderSerchActivity.class);
		((EditText) ranking.findViewById(R.id.merchantOrderSearchText)).setText("冰箱");
		ranking.findViewById(R.id.merchantOrderSearchButton).performClick();
		// The ranking screen's own search box opens the same result list with its keyword as the
		// extra keyword; 冰箱 finds nothing, which is toasted.
		assertEquals("冰箱", open(MerchantSerchListActivity.class).getIntent().getStringExtra("keyword"));
		assertTrue(toast("无搜索结果,改变搜索条件试试"));

		// Back on the tab goes to MainActivity, which asks before leaving (取消 keeps the app)
		sale.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出应用？", shadowOf(exit).getTitle().toString());
		// The negative button of the exit dialog is clicked, leaving the app open.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	/** Picks row position of the picker the search screen has just opened and hands its result back. */
	private void pick(MerchantSerchActivity search, Class<? extends Activity> picker, int position) throws Exception {
		Activity chooser = open(picker);
		final ListView list = (ListView) chooser.findViewById(R.id.merchantSerchChooseListView);
		// Waits until the picker's list has more entries than position, which also waits out its
		// load.
		assertTrue(waitFor(() -> list.getCount() > position));
		assertEquals(View.GONE, chooser.findViewById(R.id.merchantSerchLoading).getVisibility());
		click(list, position);
		// Hands the picker's result code and intent to the search screen against the intent that
		// opened the picker.
		shadowOf(search).receiveResult(opened, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	@Test
	public void searchByCategorySubCategoryAndBrand() throws Exception {
		SaleActivity sale = Robolectric.buildActivity(SaleActivity.class).setup().get();
		sale.findViewById(R.id.shangjiasousuo).performClick();
		MerchantSerchActivity search = open(MerchantSerchActivity.class);
		search.findViewById(R.id.category_textview).performClick();
		// Category position 1 is 笔记本, sub-category 0 is 轻薄笔记本 and brand 0 is 远航.
		pick(search, MerchantSearchCategoryChooseActivity.class, 1);
		assertEquals("笔记本", text(search, R.id.category_textview));
		search.findViewById(R.id.sub_category_textview).performClick();
		pick(search, MerchantSearchSubCategoryChooseActivity.class, 0);
		assertEquals("轻薄笔记本", text(search, R.id.sub_category_textview));
		search.findViewById(R.id.brand_textview).performClick();
		pick(search, MerchantSearchBrandChooseActivity.class, 0);
		assertEquals("远航", text(search, R.id.brand_textview));

		search.findViewById(R.id.merchantSerchSubmit).performClick();
		// With category, sub-category and brand chosen, submit opens the brand result list.
		MerchantSerchListByBrandIdActivity found = open(MerchantSerchListByBrandIdActivity.class);
		final ListView list = (ListView) found.findViewById(R.id.merchantSerchList);
		assertTrue(waitFor(() -> shows(list, 10, "中关村远航电脑城")));
		scrollToEnd(list);
		// One more page brings 13 rows; position 10, 信达数码, is the first of page two.
		assertTrue(waitFor(() -> rows(list) == 13));
		assertEquals("信达数码", name(list, 10));
		scrollToEnd(list);
		assertTrue(toast("已加载全部数据"));
		click(list, 12);
		assertEquals("徐家汇远航电脑广场", text(detail(), R.id.merchant_info_name));

		((EditText) search.findViewById(R.id.serch_keyword)).setText("维修");
		// Adding a keyword narrows the same search to a single merchant.
		search.findViewById(R.id.merchantSerchSubmit).performClick();
		final ListView repair = (ListView) open(MerchantSerchListByBrandIdActivity.class).findViewById(R.id.merchantSerchList);
		assertTrue(waitFor(() -> shows(repair, 1, "华城笔记本维修中心")));

		// another sub category drops the brand; another category drops sub category and brand
		((EditText) search.findViewById(R.id.serch_keyword)).setText("");
		search.findViewById(R.id.sub_category_textview).performClick();
		pick(search, MerchantSearchSubCategoryChooseActivity.class, 1);
		search.findViewById(R.id.merchantSerchSubmit).performClick();
		// After the sub-category change the brand is cleared, so submit only asks for a brand.
		assertEquals("请选择品牌", ShadowToast.getTextOfLatestToast());
		search.findViewById(R.id.brand_textview).performClick();
		pick(search, MerchantSearchBrandChooseActivity.class, 1);
		search.findViewById(R.id.category_textview).performClick();
		pick(search, MerchantSearchCategoryChooseActivity.class, 0);
		search.findViewById(R.id.merchantSerchSubmit).performClick();
		// A new category clears sub-category and brand, so submit asks for the sub-category and
		// starts nothing.
		assertEquals("请选择产品小类", ShadowToast.getTextOfLatestToast());
		assertNull(next());
	}

	@Test
	public void subCategoriesReachTheListOnlyOnTheMainThread() throws Exception {
		// Only create() runs, and the sub-category URL asks for the children of catalogue 16.
		Intent intent = new Intent().putExtra("subCategoryUrl", "http://catalog.portal.example/common/catalog/small.json?fid=16");
		MerchantSearchSubCategoryChooseActivity chooser = Robolectric.buildActivity(MerchantSearchSubCategoryChooseActivity.class,
				intent).create().get();
		ListView list = (ListView) chooser.findViewById(R.id.merchantSerchChooseListView);
		Handler handler = ReflectionHelpers.getField(chooser, "handler");
		// Polls until the load thread has posted message 1, without idling the looper, so the page
		// is parsed but not yet handed over.
		for (int i = 0; i < 200 && !handler.hasMessages(1); i++) {
			Thread.sleep(50);
		}
		// the page waits for the main thread: the adapter must not show it to the list before then
		assertEquals(list.getCount(), list.getAdapter().getCount());
		// Idling delivers the message, and the list then shows the two sub-categories.
		assertTrue(waitFor(() -> list.getCount() == 2));
	}

	/**
	 * A Merchant with a fixed phone and main product; recommended "1" makes the adapter show 推荐商家,
	 * and level is the reputation string.
	 */
	private static Merchant merchant(String name, String recommended, String level) {
		Merchant m = new Merchant();
		m.setName(name);
		m.setIsRecommed(recommended);
		m.setReputation(level);
		m.setPhone("010-1234");
		m.setMainProduct("笔记本电脑");
		return m;
	}

	@Test
	public void reusedMerchantRowDropsTheRecommendedLabel() {
		Activity screen = Robolectric.buildActivity(SaleActivity.class).setup().get();
		MerchantListAdapter adapter = new MerchantListAdapter(screen,
				Arrays.asList(merchant("甲", "1", "0"), merchant("乙", "0", "0")));
		// A null convertView makes the adapter inflate a new row; that row is then reused for the
		// second merchant.
		View row = adapter.getView(0, null, null);
		assertEquals("推荐商家", ((TextView) row.findViewById(R.id.merchant_reputation)).getText().toString());
		adapter.getView(1, row, null);
		// The reused row must clear the label set for the recommended merchant, since the second
		// one is not recommended.
		assertEquals("", ((TextView) row.findViewById(R.id.merchant_reputation)).getText().toString());
	}

	@Test
	public void rowsFromTheWorkerShowOnceTheListIsNotified() {
		Activity screen = Robolectric.buildActivity(SaleActivity.class).setup().get();
		ArrayList<Merchant> merchants = new ArrayList<Merchant>();
		ListView list = new ListView(screen);
		// Adds a footer like the screens' loading footers, so rows() subtracts one view as it does
		// there.
		list.addFooterView(new View(screen), null, false);
		MerchantListAdapter adapter = new MerchantListAdapter(screen, merchants);
		list.setAdapter(adapter);
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		// a page parsed on the worker thread between the measure and the layout of a pass
		merchants.add(merchant("甲", "1", "0"));
		list.layout(0, 0, 320, 480);
		// The list still uses the item count from the adapter's last notification, so the added
		// merchant is not shown yet.
		assertEquals(0, rows(list));
		adapter.notifyDataSetChanged();
		list.layout(0, 0, 320, 480);
		// After notifyDataSetChanged the next layout picks up the new count, and the row appears.
		assertEquals(1, rows(list));
	}

	@Test
	public void reusedRankingRowShowsOnlyItsOwnIcons() {
		Activity screen = Robolectric.buildActivity(SaleActivity.class).setup().get();
		// Level 60 should give two star icons, and a null main product should show 暂无.
		Merchant noMainProduct = merchant("乙", "0", "60");
		noMainProduct.setMainProduct(null);
		MerchantSortListAdapter adapter = new MerchantSortListAdapter(screen,
				Arrays.asList(merchant("甲", "0", "1000"), noMainProduct));
		View row = adapter.getView(0, null, null);
		// Level 1000 gives five icons (a sun, a moon and three stars); the reused row for level 60
		// must drop to two.
		assertEquals(5, ((ViewGroup) row.findViewById(R.id.merchant_star)).getChildCount());
		adapter.getView(1, row, null);
		assertEquals(2, ((ViewGroup) row.findViewById(R.id.merchant_star)).getChildCount());
		assertEquals("主营产品:暂无", ((TextView) row.findViewById(R.id.merchant_product)).getText().toString());
	}
}
