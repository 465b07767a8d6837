/*
 * Drives MainActivity's product tab under Robolectric: the cover flow and category grid, keyword
 * and advanced search, a category's sort tabs and paging, and the product info screen's parameter,
 * quote, picture and review tabs. Each test reaches the tab through productTab(). It then follows
 * the app by taking the next started intent with next() and building that screen with open().
 * Lists fill on background threads, so checks wait on counts, toasts or visibility through
 * waitFor. Paging is triggered by scrollToEnd, and andItsThreads lets a request finish while its
 * reply is still queued, so tests can check that a late answer is ignored.
 */
package com.jalsatix.app.android;

import static com.jalsatix.app.android.AppTestSupport.child;
import static com.jalsatix.app.android.AppTestSupport.tapDrawing;
import static com.jalsatix.app.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalsatix.app.android.activitys.MainActivity;
import com.jalsatix.app.android.activitys.ProductActivity;
import com.jalsatix.app.android.activitys.ProductAdvancedSearchActivity;
import com.jalsatix.app.android.activitys.ProductAdvancedSearchList;
import com.jalsatix.app.android.activitys.ProductAdvancedSearchOptionChooseActivity;
import com.jalsatix.app.android.activitys.ProductCategoryActivity;
import com.jalsatix.app.android.activitys.ProductInfoActivity;
import com.jalsatix.app.android.activitys.ProductInfoBigPicActivity;
import com.jalsatix.app.android.activitys.ProductSubActivity;
import com.jalsatix.app.android.activitys.R;
import com.jalsatix.app.android.customview.TopBackGroundMove;
import com.jalsatix.app.android.model.Option;
import com.jalsatix.app.android.model.Product;
import com.jalsatix.app.android.model.ProductEvaluate;
import com.jalsatix.app.android.model.ProductInfoPara;
import com.jalsatix.app.android.model.ProductPrice;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/** The 产品 tab, shown in MainActivity as its tab bar shows it, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ProductTest.RealTabHost.class, ProductTest.RealTabSpec.class, ProductTest.RealTabActivity.class })
public class ProductTest {
	/*
	 * Host quirks: Robolectric's own TabHost, TabSpec and TabActivity shadows keep tabs in lists of their own
	 * and start no tab activity, so these shadows let the real classes run; and Robolectric's Activity.getParent()
	 * is null for a LocalActivityManager child, so the tests give the 产品 tab's children their parent.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// An empty shadow with no @Implementation methods, so every TabSpec call reaches the real
	// framework class instead of Robolectric's own TabSpec shadow.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// Extending ShadowActivity keeps the ordinary activity shadow for TabActivity while adding
	// nothing TabActivity-specific, so the real tab code runs.
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	// Rebuilt before each test; the tab's child activities are looked up through its
	// LocalActivityManager.
	private MainActivity main;

	@Before
	public void startMain() throws Exception {
		// Called before MainActivity is built, so whatever it starts is already running when the
		// activity begins loading.
		AppTestSupport.startStandIn();
		main = AppTestSupport.startMain();
	}

	/** Taps the 产品 tab until its slide ends and the tab's activity shows. */
	private ProductActivity productTab() throws Exception {
		// The condition is that the LocalActivityManager holds an activity under the id "Product";
		// assertTrue fails the test if tapDrawing returns false.
		assertTrue(tapDrawing(main.findViewById(R.id.chanpinLayout), main.findViewById(R.id.mainButtonLayout),
				() -> main.getLocalActivityManager().getActivity("Product") != null));
		// Returns that child under the same id the condition above waited for.
		return child(main, "Product");
	}

	private static Intent next() {
		// Removes the intent it returns, so each call consumes one started activity; it yields
		// null when nothing was started, which the empty-search check relies on.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Comparing class names first means a wrong screen fails here with both names shown, not
		// later at a cast or view lookup.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume, so findViewById works on the returned activity
		// straight away.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Scrolls to the last row and lets the list come to rest there. */
	private static void scrollToEnd(ListView list) {
		// Targets the last data row, skipping footers; for example 12 rows with one footer gives
		// selection 10.
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		// Idles so the layout caused by setSelection runs before the scroll callback below.
		shadowOf(Looper.getMainLooper()).idle();
		// setSelection alone does not report a scroll-state change here, so the listener is called
		// with IDLE by hand; the tests then expect the next page to arrive.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Runs action and waits for the threads it started, leaving their messages unhandled in the main looper. */
	private static void andItsThreads(Runnable action) throws InterruptedException {
		// Snapshot of live threads, so the loop below joins only threads that appeared during
		// action.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		action.run();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread)) {
				// Waits up to ten seconds per new thread; the main looper is not idled, so
				// messages these threads posted stay queued until the test's next step.
				thread.join(10000);
			}
		}
	}

	private static void search(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.productSearchText)).setText(text);
		// The search fires on the button click, so the text must be set first.
		screen.findViewById(R.id.productSearchButton).performClick();
	}

	private static String name(Adapter adapter, int position) {
		// Assumes the adapter holds Product items; any other row type fails with a
		// ClassCastException.
		return ((Product) adapter.getItem(position)).getName();
	}

	private static void tap(AdapterView<?> view, int position) {
		// Passes a null view and id 0, so the position is the only real argument the item listener
		// receives.
		view.performItemClick(null, position, 0);
	}

	private ProductCategoryActivity category(ProductActivity product, int position) {
		tap((AdapterView<?>) product.findViewById(R.id.productCategoryGridView), position);
		// Opens whatever screen the tap started, after open() checks it is
		// ProductCategoryActivity.
		return open(ProductCategoryActivity.class, next());
	}

	/** Opens a product as the product screens do: a Product under "product". */
	private static ProductInfoActivity info(int id, String name) {
		// The image URL is built from the id, so id 1001 yields a path containing /img/1001/.
		Product product = new Product(id, name, "http://ipad.product.example/img/" + id + "/top.jpg");
		// A fixed price is set because the product screens read one from the passed Product.
		product.setPrice("0");
		Bundle data = new Bundle();
		// Stored as Serializable under "product", the same key under which the cover flow tap
		// hands its Product to the next screen.
		data.putSerializable("product", product);
		return open(ProductInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProductInfoActivity.class).putExtras(data));
	}

	private static Activity tab(ProductInfoActivity info, int index, String tag) {
		// Tabs are chosen by index in the tab widget, while the started activity is found by tag,
		// so index and tag must match the screen's tab order.
		info.getTabHost().getTabWidget().getChildTabViewAt(index).performClick();
		// Idling lets the LocalActivityManager start the tab's activity; getActivity returns null
		// if it did not.
		shadowOf(Looper.getMainLooper()).idle();
		return info.getLocalActivityManager().getActivity(tag);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void featuredProductsShowInTheCoverFlowAndATapOpensTheProduct() throws Exception {
		ProductActivity product = productTab();
		AdapterView<?> gallery = (AdapterView<?>) product.findViewById(R.id.coverFlowGallery);
		TextView name = (TextView) product.findViewById(R.id.coverFlowText);
		// The gallery fills and its caption is set asynchronously, so both are awaited before any
		// reading.
		assertTrue(waitFor(() -> gallery.getCount() == 5 && name.getText().length() > 0));
		assertEquals("星河 S1", name.getText().toString());
		assertEquals(View.GONE, product.findViewById(R.id.productLoading).getVisibility());
		// The first item's bitmap has already been loaded by the time the caption shows.
		assertNotNull(((Product) gallery.getItemAtPosition(0)).getImageBitMap());

		// Changing the selection is what updates the caption, so the caption follows the selected
		// item rather than the first one.
		gallery.setSelection(2);
		assertTrue(waitFor(() -> "远航 T5".equals(name.getText().toString())));
		tap(gallery, 2);
		// The tapped item's Product arrives under "product"; position 2 holds id 1004.
		Product opened = (Product) next().getSerializableExtra("product");
		assertEquals(1004, opened.getId());
		assertEquals("远航 T5", opened.getName());
	}

	@Test
	public void keywordSearchPagesThroughResultsAndTellsWhenNothingMatches() throws Exception {
		ProductActivity product = productTab();
		// An empty query shows a toast, and the null from next() proves no search screen was
		// started.
		search(product, "");
		assertEquals("请输入产品名称进行搜索", ShadowToast.getTextOfLatestToast());
		assertNull(next());

		search(product, "手机");
		ProductAdvancedSearchList result = open(ProductAdvancedSearchList.class, next());
		ListView list = (ListView) result.findViewById(R.id.productSerchList);
		// The first page is 11 adapter rows; waitFor is needed because results arrive from a
		// background thread.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 11));
		assertEquals(View.GONE, result.findViewById(R.id.productAdvanceSearchListLoading).getVisibility());
		assertEquals("星河 S1", name(list.getAdapter(), 0));
		assertEquals("1999", ((Product) list.getAdapter().getItem(0)).getPrice());
		// Row images load after the text, so the first row's drawable is awaited separately.
		assertTrue(waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.productCategoryListItemImage)).getDrawable() != null));
		scrollToEnd(list);
		// The second page adds two rows after the scroll reaches the end.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 13));
		assertEquals("青禾 Q2 mini", name(list.getAdapter(), 11));
		assertEquals("5.3英寸大屏 手写笔", ((Product) list.getAdapter().getItem(5)).getSummary1());

		tap(list, 0);
		// Row 0 opens the same product that heads the list, id 1001.
		assertEquals(1001, ((Product) next().getSerializableExtra("product")).getId());

		search(product, "没有这种产品");
		open(ProductAdvancedSearchList.class, next());
		// A query with no results still opens the list screen, and then reports the empty result
		// by toast.
		assertTrue(waitFor(() -> "没有搜索到产品,换个条件试试".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void aCategoryListsItsProductsByEachSortAndPage() throws Exception {
		ProductActivity product = productTab();
		ProductCategoryActivity phones = category(product, 0);
		ListView list = (ListView) phones.findViewById(R.id.productList);
		Adapter rows = list.getAdapter();
		// The first page is 11 rows; row 10 is asserted disabled below, so the last row is not a
		// product.
		assertTrue(waitFor(() -> rows.getCount() == 11));
		assertEquals("星河 S1", name(rows, 0));
		scrollToEnd(list);
		assertTrue(waitFor(() -> rows.getCount() == 13));
		// A further scroll after the final page does not grow the list and is answered by toast
		// instead.
		scrollToEnd(list);
		assertTrue(waitFor(() -> "已加载全部数据".equals(ShadowToast.getTextOfLatestToast())));

		// Expected first product for each sort tab, in the same order as the tab ids below.
		String[] firsts = { "海岸 H1", "青禾 Q2 mini", "朗峰 M9 Pro" };
		int[] tabs = { R.id.productCategoryNewView, R.id.productCategoryCheapView, R.id.productCategoryExpensiveView };
		for (int i = 0; i < tabs.length; i++) {
			TextView sort = (TextView) phones.findViewById(tabs[i]);
			TopBackGroundMove bar = (TopBackGroundMove) sort.getParent();
			// Each sort waits both for the list to reload to a first page and for the sliding bar
			// to stop (mIsStop), so the tap's animation has ended.
			assertTrue(tapDrawing(sort, bar, () -> list.getAdapter().getCount() == 11 && bar.mIsStop));
			assertEquals(firsts[i], name(list.getAdapter(), 0));
			// The selected sort turns opaque ARGB 0xFFFF4F27.
			assertEquals(0xFFFF4F27, sort.getCurrentTextColor());
			assertFalse(list.getAdapter().isEnabled(10));
		}
		// A sort tapped while the last page of the previous one is on its way: that answer does not end the new list.
		scrollToEnd(list);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 13));
		// The final-page request finishes, but its reply is left queued while the hot sort is
		// tapped.
		andItsThreads(() -> scrollToEnd(list));
		TextView hot = (TextView) phones.findViewById(R.id.productCategoryHotView);
		TopBackGroundMove bar = (TopBackGroundMove) hot.getParent();
		assertTrue(tapDrawing(hot, bar, () -> list.getAdapter().getCount() == 11 && bar.mIsStop));
		// The hot sort's fresh first page shows, and the queued reply from the previous sort has
		// not ended or replaced it.
		assertEquals("星河 S1", name(list.getAdapter(), 0));

		// Grid position 5 opens a category whose empty result is reported by toast.
		category(product, 5);
		assertTrue(waitFor(() -> "暂时没有产品".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void subCategoriesShowInTheMainScreenAndBackReturnsToTheGrid() throws Exception {
		ProductActivity product = productTab();
		// Cell 17, the last of 18, opens sub-categories inside MainActivity rather than as a
		// separate started activity.
		tap((AdapterView<?>) product.findViewById(R.id.productCategoryGridView), 17);
		ProductSubActivity sub = child(main, "ProductSub");
		AdapterView<?> grid = (AdapterView<?>) sub.findViewById(R.id.productSubCategoryGridView);
		assertEquals(5, grid.getCount());
		ViewGroup container = (ViewGroup) main.findViewById(R.id.containerBody);
		// The sub-screen's decor view replaces the product tab's view as the container's first
		// child.
		assertEquals(sub.getWindow().getDecorView(), container.getChildAt(0));

		tap(grid, 3);
		ProductCategoryActivity speakers = open(ProductCategoryActivity.class, next());
		ListView list = (ListView) speakers.findViewById(R.id.productList);
		// This sub-category lists four rows, and row 2 shows the text used for a missing price.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 4));
		assertEquals("声谷 SP2", name(list.getAdapter(), 0));
		assertEquals("暂无报价", ((Product) list.getAdapter().getItem(2)).getPrice());

		// dispatchKeyEvent returning true shows the sub-screen consumed Back itself.
		assertTrue(sub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Activity back = main.getLocalActivityManager().getActivity("Product");
		// Back restores the product tab's decor view in the same container, with its full grid of
		// 18 cells.
		assertEquals(back.getWindow().getDecorView(), container.getChildAt(0));
		assertEquals(18, ((AdapterView<?>) back.findViewById(R.id.productCategoryGridView)).getCount());
	}

	@Test
	public void advancedSearchFiltersACategoryByTheChosenValues() throws Exception {
		ProductCategoryActivity phones = category(productTab(), 0);
		phones.findViewById(R.id.productAdvancedSearchView).performClick();
		ProductAdvancedSearchActivity advanced = open(ProductAdvancedSearchActivity.class, next());
		ListView options = (ListView) advanced.findViewById(R.id.productAdvancedOptionListView);
		// Option names load asynchronously; three options are listed for this category.
		assertTrue(waitFor(() -> options.getCount() == 3));
		assertEquals("品牌", ((Option) options.getItemAtPosition(0)).getName());

		tap(options, 0);
		// The option screen is started for a result, so its intent is taken from the for-result
		// queue, not through next().
		ShadowActivity.IntentForResult request = shadowOf(advanced).getNextStartedActivityForResult();
		ProductAdvancedSearchOptionChooseActivity choose = open(ProductAdvancedSearchOptionChooseActivity.class, request.intent);
		ListView values = (ListView) choose.findViewById(R.id.productAdvancedOptionChooseListView);
		assertEquals("星河", ((Option) values.getItemAtPosition(0)).getName());
		tap(values, 0);
		// Picking a value finishes the chooser at once.
		assertTrue(choose.isFinishing());
		// Robolectric does not return the result by itself, so the chooser's result code and
		// intent are handed back to the advanced screen by hand.
		shadowOf(advanced).receiveResult(request.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		// A fresh row view is built so the value reflects the returned choice.
		View row = options.getAdapter().getView(0, null, options);
		assertEquals("星河", text(row, R.id.productAdvancedOptionListItemValue));

		advanced.findViewById(R.id.product_advance_search).performClick();
		Intent intent = next();
		// The chosen pairs are packed as name:value; for each option, and the category's cid
		// travels with them.
		assertEquals("品牌:星河;", intent.getStringExtra("param"));
		assertEquals(57, intent.getIntExtra("cid", 0));
		ProductAdvancedSearchList result = open(ProductAdvancedSearchList.class, intent);
		ListView list = (ListView) result.findViewById(R.id.productSerchList);
		// The filtered list has three rows, the second holding 星河 S2 at 2599.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 3));
		assertEquals("星河 S2", name(list.getAdapter(), 1));
		assertEquals("2599", ((Product) list.getAdapter().getItem(1)).getPrice());
	}

	@Test
	public void advancedSearchWithNothingChosenListsTheWholeCategory() throws Exception {
		ProductCategoryActivity phones = category(productTab(), 0);
		phones.findViewById(R.id.productAdvancedSearchView).performClick();
		ProductAdvancedSearchActivity advanced = open(ProductAdvancedSearchActivity.class, next());
		assertTrue(waitFor(() -> ((ListView) advanced.findViewById(R.id.productAdvancedOptionListView)).getCount() == 3));
		advanced.findViewById(R.id.product_advance_search).performClick();
		ListView list = (ListView) open(ProductAdvancedSearchList.class, next()).findViewById(R.id.productSerchList);
		// With nothing chosen, the first page matches the plain category list: 11 rows headed by
		// 星河 S1.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 11));
		assertEquals("星河 S1", name(list.getAdapter(), 0));
	}

	@Test
	public void aPriceWithoutDecimalsStillFillsTheParameterHeader() throws Exception {
		// The parameter tab is the default tab, so it exists as soon as the info screen is built,
		// without a call to tab().
		Activity para = info(1002, "星河 S2").getLocalActivityManager().getActivity("para");
		assertTrue(waitFor(() -> para.findViewById(R.id.productInfoParaLoading).getVisibility() == View.GONE));
		View header = ((ListView) para.findViewById(R.id.productParaList)).getChildAt(0);
		// The price 2599 has no decimals and still shows as given in the header.
		assertEquals("2599", text(header, R.id.product_price_value));
		assertEquals("4.3英寸 960x540像素", text(header, R.id.product_sm1));
	}

	@Test
	public void theParameterTabShowsTheSummaryAndTheParameterGroups() throws Exception {
		Activity para = info(1001, "星河 S1").getLocalActivityManager().getActivity("para");
		ListView list = (ListView) para.findViewById(R.id.productParaList);
		assertTrue(waitFor(() -> para.findViewById(R.id.productInfoParaLoading).getVisibility() == View.GONE));
		// The list's first child is the summary header row.
		View header = list.getChildAt(0);
		assertEquals("1999", text(header, R.id.product_price_value));
		assertEquals("4.0英寸 800x480像素", text(header, R.id.product_sm1));
		assertEquals("500万像素 WCDMA", text(header, R.id.product_sm2));
		// Three entries: the header plus two parameter groups.
		assertEquals(3, list.getCount());
		// This local hides the main field within this test.
		ProductInfoPara main = (ProductInfoPara) list.getItemAtPosition(1);
		assertEquals("基本参数", main.getName());
		assertEquals("品牌", main.getAttrName().get(0));
		assertEquals("星河", main.getAttrValue().get(0));
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("主要参数", text(row, R.id.product_param_list_item_title));
		// The second group's row lays out one child view for each of its four values.
		assertEquals(4, ((ViewGroup) row.findViewById(R.id.product_param_value)).getChildCount());
	}

	@Test
	public void theQuoteTabListsRegionsPagesFiltersByCityAndDials() throws Exception {
		// Quotes are the second tab, index 1, under the tag "price".
		Activity price = tab(info(1001, "星河 S1"), 1, "price");
		ListView list = (ListView) price.findViewById(R.id.productprice);
		assertTrue(waitFor(() -> price.findViewById(R.id.productInfoPriceLoading).getVisibility() == View.GONE));
		View header = list.getChildAt(0);
		assertEquals("1999", text(header, R.id.product_price_value));
		// The first page gives 12 entries, counting the header at position 0.
		assertEquals(12, list.getCount());
		ProductPrice beijing = (ProductPrice) list.getItemAtPosition(1);
		assertEquals("北京", beijing.getCity());
		assertEquals("中关村星光", beijing.getCompanyName());
		assertEquals("1950", beijing.getPrice());
		scrollToEnd(list);
		assertTrue(waitFor(() -> list.getCount() == 13));
		assertEquals("沈阳", ((ProductPrice) list.getItemAtPosition(11)).getCity());
		// A quote without a phone number shows 暂无.
		assertEquals("暂无", ((ProductPrice) list.getItemAtPosition(11)).getPhone());

		// The region buttons sit in the header; city0 reloads the list with only its quotes.
		header.findViewById(R.id.product_price_city0).performClick();
		assertTrue(waitFor(() -> list.getCount() == 3));
		assertEquals("010-82671234", ((ProductPrice) list.getItemAtPosition(1)).getPhone());
		assertEquals("13601012345", ((ProductPrice) list.getItemAtPosition(1)).getMoblie());
		// The phone button on a quote row starts ACTION_DIAL with a tel: URI built from that
		// quote's phone field.
		list.getAdapter().getView(1, null, list).findViewById(R.id.product_info_price_phone).performClick();
		Intent dial = next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-82671234", dial.getData().toString());

		header.findViewById(R.id.product_price_city3).performClick();
		// An empty region shows a toast and leaves only the header, so the count is 1.
		assertTrue(waitFor(() -> "暂无报价".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, list.getCount());

		// A region chosen while the previous region's answer is on its way: that answer does not reach the new one.
		int toasts = ShadowToast.shownToastCount();
		// The city3 request finishes here, but its empty reply stays queued until after city0 is
		// chosen.
		andItsThreads(() -> header.findViewById(R.id.product_price_city3).performClick());
		header.findViewById(R.id.product_price_city0).performClick();
		assertTrue(waitFor(() -> list.getCount() == 3));
		// An unchanged toast count means the stale city3 reply showed nothing.
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void thePictureTabShowsThumbnailsAndOpensTheBigPictureGallery() throws Exception {
		Activity pic = tab(info(1001, "星河 S1"), 2, "pic");
		ListView list = (ListView) pic.findViewById(R.id.productPic);
		// Three rows of up to three thumbnails each; the wait ends once the last row's first image
		// has a drawable.
		assertTrue(waitFor(() -> list.getCount() == 3 && list.getChildCount() == 3
				&& ((ImageView) list.getChildAt(2).findViewById(R.id.product_pic_item0)).getDrawable() != null));
		View last = list.getChildAt(2);
		// The last row uses only its first slot, giving 3 + 3 + 1 = 7 pictures, which matches the
		// /7 shown below.
		assertEquals(View.GONE, last.findViewById(R.id.product_pic_item1).getVisibility());
		assertEquals(View.GONE, last.findViewById(R.id.product_pic_item2).getVisibility());

		// Slot 1 of row 0 is the second picture, so the gallery opens at 2/7 (the caption is
		// 1-based).
		list.getChildAt(0).findViewById(R.id.product_pic_item1).performClick();
		ProductInfoBigPicActivity big = open(ProductInfoBigPicActivity.class, next());
		TextView position = (TextView) big.findViewById(R.id.positionTextView);
		assertTrue(waitFor(() -> "2/7".equals(position.getText().toString())));
		AdapterView<?> gallery = (AdapterView<?>) big.findViewById(R.id.focusGallery);
		assertNotNull(gallery.getItemAtPosition(1));
		// Only pictures near the current one are loaded, so position 4 holds no bitmap yet.
		assertNull(gallery.getItemAtPosition(4));
		gallery.setSelection(4);
		// Selecting index 4 shows 5/7 and loads that picture.
		assertTrue(waitFor(() -> "5/7".equals(position.getText().toString()) && gallery.getItemAtPosition(4) != null));
		gallery.setSelection(2);
		assertTrue(waitFor(() -> "3/7".equals(position.getText().toString()) && gallery.getItemAtPosition(2) != null));
		Bitmap freed = (Bitmap) gallery.getItemAtPosition(4);
		// After moving back to index 2, picture 4 may have been released to null, but if it is
		// still held it must not be recycled.
		assertTrue(freed == null || !freed.isRecycled());

		// Product 1019 has no pictures, which is reported by toast.
		tab(info(1019, "回音 R1"), 2, "pic");
		assertTrue(waitFor(() -> "暂无图片,敬请关注".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void theReviewTabPagesThroughRelatedArticlesAndOpensOne() throws Exception {
		// Reviews are the fourth tab, index 3, under the tag "evaluate".
		Activity evaluate = tab(info(1001, "星河 S1"), 3, "evaluate");
		ListView list = (ListView) evaluate.findViewById(R.id.productEvaluate);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 11));
		assertEquals("星河S1评测：四英寸屏的均衡之选", ((ProductEvaluate) list.getItemAtPosition(0)).getTitle());
		scrollToEnd(list);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 13));
		scrollToEnd(list);
		// This screen's end-of-data toast ends with a full stop, unlike the category list's.
		assertTrue(waitFor(() -> "已加载全部数据.".equals(ShadowToast.getTextOfLatestToast())));

		tap(list, 1);
		Intent view = next();
		// Tapping a review opens its article URL with ACTION_VIEW rather than an in-app screen.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.news-portal.example/evaluate/3002.html", view.getData().toString());
	}
}
