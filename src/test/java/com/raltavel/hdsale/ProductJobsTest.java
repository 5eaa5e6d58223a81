/*
 * Tests the product screens against the stubbed service. They cover the index pager of types and
 * product detail by type or by serial. They also cover image saving, search and its result list,
 * product-check entry and scan results. Posters with their marquee, the apply-note rules, the
 * image viewer and the version prompt are tested as well. Each test opens an activity through
 * AppTestBase and waits on the main looper until worker results reach the views. It then checks
 * both the screen and what the stub recorded in its store, chiefly the checks array of reported
 * product checks. Some steps run while holding the lock on HDSaleServiceStub.class, and they check
 * a screen whose loading has not completed.
 */
package com.raltavel.hdsale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltavel.hdsale.Tool.RepairPicFile;
import com.raltavel.hdsale.activity.ApplyNoteActivity3;
import com.raltavel.hdsale.activity.ImagePagerActivity;
import com.raltavel.hdsale.activity.IndexActivity;
import com.raltavel.hdsale.activity.MainTabActivity;
import com.raltavel.hdsale.activity.PosterActivity;
import com.raltavel.hdsale.activity.ProductCheckActivity;
import com.raltavel.hdsale.activity.ProductDetailActivity;
import com.raltavel.hdsale.activity.ProductSearchActivity;
import com.raltavel.hdsale.activity.R;
import com.raltavel.hdsale.activity.ScanResultActivity;
import com.raltavel.hdsale.activity.SearchResultActivity;
import com.raltavel.hdsale.constant.ServiceConstants;
import com.raltavel.hdsale.entity.View_ProductType;
import com.raltavel.hdsale.service.HttpClientService;
import com.raltavel.hdsale.util.BulletinView;
import com.zxing.view.MyViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import stubs.HDSaleServiceStub;

public class ProductJobsTest extends AppTestBase {
	private static JSONArray checks() {
		// The stub's live checks array; each product check the app reports adds one entry, so
		// tests count entries to see a report arrive.
		return HDSaleServiceStub.store.getJSONArray("checks");
	}

	private static Intent detail(String key, String value) {
		// With productCheck set, opening the detail records a check; without it, none is recorded.
		return new Intent().putExtra(key, value).putExtra("productCheck", true);
	}

	private static ProductDetailActivity openDetail(Intent intent) {
		ProductDetailActivity detail = open(ProductDetailActivity.class, intent);
		// Waits until the brand text is filled or the activity is finishing, the latter being how
		// an unknown serial ends.
		waitFor(() -> text(detail, R.id.tvBrand).length() > 0 || detail.isFinishing());
		return detail;
	}

	private static int visibility(android.app.Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	private static void sellDrive(String code, String drive) throws Exception {
		// Posts a sale directly to the stub, pairing a code with a drive serial for seller S0001,
		// so later lookups of that drive find it sold.
		HttpClientService.executeHttpPost("http://www.service.example:9090/HDSaleService/productSell",
				Map.of("serialNumber", code, "productSerialNumber", drive, "salesId", "S0001"));
	}

	@Test
	public void indexShowsTypesInPagesOfFourAndOpensTheirDetail() {
		IndexActivity index = open(IndexActivity.class);
		ViewPager pager = index.findViewById(R.id.pager);
		LinearLayout dots = index.findViewById(R.id.dotGroup);
		// The types fill two pager pages, and one dot is added per page.
		waitFor(() -> pager.getAdapter().getCount() == 2);
		assertEquals(2, dots.getChildCount());
		assertEquals("西部数据 蓝盘 1TB", text(index, R.id.txtBrief1));
		index.findViewById(R.id.imgProduct1).performClick();
		// Clicking the first tile starts the detail screen with that type's id as productId.
		Intent next = shadowOf(index).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("T-WD-1", next.getStringExtra("productId"));

		synchronized (HDSaleServiceStub.class) {
			// A second index is built and torn down while the stub's lock is held; its loading
			// dialog must be closed once it is destroyed.
			ActivityController<IndexActivity> left = Robolectric.buildActivity(IndexActivity.class).setup();
			Dialog loading = ShadowDialog.getLatestDialog();
			left.pause().stop().destroy();
			assertFalse(loading.isShowing());
		}
	}

	@Test
	public void indexReusesThePreloadedTypesAndRefreshReloads() {
		View_ProductType type = new View_ProductType();
		type.setTypeId("T-KS-1");
		type.setTypeBrief("预加载的类型");
		// A type already in typeList is shown without loading, giving one page; refresh then
		// replaces it with the service's list of two pages.
		ServiceConstants.typeList.add(type);
		IndexActivity index = open(IndexActivity.class);
		ViewPager pager = index.findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter().getCount() == 1);
		assertEquals("预加载的类型", text(index, R.id.txtBrief1));
		index.findViewById(R.id.imgRefresh).performClick();
		waitFor(() -> pager.getAdapter().getCount() == 2);
		assertEquals(2, ((LinearLayout) index.findViewById(R.id.dotGroup)).getChildCount());
		// Two pager children match the two new pages, so refresh removed the old page rather than
		// adding beside it.
		assertEquals(2, pager.getChildCount());
		assertEquals("西部数据 蓝盘 1TB", text(index, R.id.txtBrief1));
	}

	@Test
	public void detailByTypeShowsTheRowsForItsBrand() {
		ProductDetailActivity wd = openDetail(new Intent().putExtra("productId", "T-WD-1"));
		assertEquals("西部数据", text(wd, R.id.tvBrand));
		// For this brand the capacity and speed rows are hidden and the model label shows the
		// series text.
		assertEquals(View.GONE, visibility(wd, R.id.ll_capacity));
		assertEquals(View.GONE, visibility(wd, R.id.ll_speed));
		assertEquals("系列:", text(wd, R.id.tv_model_or_set));
		assertEquals("WD10EZEX", text(wd, R.id.tvModel));

		// The other brand's type, looked up by a GUID id, hides speed and also uses the series
		// label.
		ProductDetailActivity series = openDetail(new Intent().putExtra("productId", "0D93A49F-D521-40F9-9D0D-6DB74DE63996"));
		assertEquals("希捷", text(series, R.id.tvBrand));
		assertEquals(View.GONE, visibility(series, R.id.ll_speed));
		assertEquals("系列:", text(series, R.id.tv_model_or_set));

		ProductDetailActivity other = openDetail(new Intent().putExtra("productId", "T-KS-2"));
		// A type of neither brand shows capacity and speed and uses the model label.
		assertEquals(View.VISIBLE, visibility(other, R.id.ll_capacity));
		assertEquals("2TB", text(other, R.id.tvCapacity));
		assertEquals("5400转", text(other, R.id.tvSpeed));
		assertEquals("型号:", text(other, R.id.tv_model_or_set));
		// Opened by type without productCheck: no serial row, and no check is recorded.
		assertEquals(View.GONE, visibility(other, R.id.llSerialNumber));
		assertTrue(checks().isEmpty());
	}

	@Test
	public void detailBySerialNumberShowsItAndReportsTheCheck() {
		ProductDetailActivity detail = openDetail(detail("serialNumber", "WD0000002"));
		assertEquals(View.VISIBLE, visibility(detail, R.id.llSerialNumber));
		assertEquals("WD0000002", text(detail, R.id.tvSerialNumber));
		assertEquals("1TB", text(detail, R.id.tvCapacity));
		waitFor(() -> checks().size() == 1);
		// A found serial records a check with result 1; no one is logged in, so salesId is null.
		assertEquals("1", checks().getJSONObject(0).getString("checkResult"));
		assertNull(checks().getJSONObject(0).getString("salesId"));
	}

	@Test
	public void detailOfAnUnknownSerialEndsAndReportsAFailedCheck() {
		login();
		ProductDetailActivity detail = openDetail(detail("serialNumber", "NOSUCH"));
		// An unknown serial finishes the screen with a toast, and the check records result 0 with
		// the logged-in seller's id.
		assertTrue(detail.isFinishing());
		assertEquals("未查询到相关的产品信息", ShadowToast.getTextOfLatestToast());
		waitFor(() -> checks().size() == 1);
		assertEquals("0", checks().getJSONObject(0).getString("checkResult"));
		assertEquals("S0001", checks().getJSONObject(0).getString("salesId"));
	}

	@Test
	public void detailsSavedDescriptionImageOpensTheImageViewer() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ProductDetailActivity detail = openDetail(new Intent().putExtra("productId", "T-KS-1"));
		View desc = detail.findViewById(R.id.imgDesc);
		// The tag holds the saved image's path and is null right after opening; it is set only
		// once a worker has saved the image.
		assertNull(desc.getTag()); // saved by a worker, after the screen shows
		waitFor(() -> desc.getTag() != null);
		desc.performClick();
		Intent viewer = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer is given the saved file's path, and that file must exist on disk.
		assertTrue(new java.io.File(viewer.getStringArrayListExtra("image_urls").get(0)).isFile());
	}

	@Test
	public void savingAnImageWhereItsFolderCannotBeMadeGivesNoPath() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		File folder = new File("/sdcard/HDSale/" + app.getPackageName() + ".Pic"), aside = new File(folder + ".aside");
		folder.getParentFile().mkdirs();
		// Moves any existing picture folder aside and puts an empty file at its path, so the
		// folder cannot be created and savePicFile returns null.
		folder.renameTo(aside);
		try {
			Files.write(folder.toPath(), new byte[0]);
			assertNull(new RepairPicFile(app, "0", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)).savePicFile());
		} finally {
			// Restores the folder afterwards so later tests still find their saved images.
			folder.delete();
			aside.renameTo(folder);
		}
	}

	@Test
	public void searchListsFiltersFindsMatchingTypesAndOpensTheirDetail() {
		ProductSearchActivity search = open(ProductSearchActivity.class);
		Spinner brand = search.findViewById(R.id.spBrand);
		// Four brand entries: the all-entry at position 0 plus the brands from the service.
		waitFor(() -> brand.getCount() == 4);
		assertEquals("全部", brand.getItemAtPosition(0));
		assertEquals("希捷", brand.getItemAtPosition(2));
		assertEquals("1TB", ((Spinner) search.findViewById(R.id.spCapacity)).getItemAtPosition(1));
		assertEquals("7200转", ((Spinner) search.findViewById(R.id.spSpeed)).getItemAtPosition(2));
		assertEquals("当前版本号：\tversion3.3.8", text(search, R.id.tvVersion));

		// Choosing the third brand and the second type; the search intent carries that type's text
		// in the type extra.
		brand.setSelection(2);
		((Spinner) search.findViewById(R.id.spType)).setSelection(1);
		search.findViewById(R.id.btnSearch).performClick();
		Intent found = shadowOf(search).getNextStartedActivity();
		assertEquals("推荐", found.getStringExtra("type"));
		SearchResultActivity result = open(SearchResultActivity.class, found);
		waitFor(() -> text(result, R.id.txtResult).equals("共找到1个产品"));

		ListView list = result.findViewById(R.id.resultListView);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("希捷 1TB 7200转", ((TextView) row.findViewById(R.id.txtTypeBrief)).getText().toString());
		// Clicking the row starts the detail screen with the row's type id.
		list.performItemClick(row, 0, 0);
		assertEquals("T-SG-1", shadowOf(result).getNextStartedActivity().getStringExtra("productId"));

		// Same brand id as the earlier search, with capacity and speed left empty and the
		// promotion type, finds two products.
		Intent promotions = new Intent().putExtra("brandId", "B0000002").putExtra("capacityId", "").putExtra("speedId", "").putExtra("type", "促销");
		SearchResultActivity promoted = open(SearchResultActivity.class, promotions);
		waitFor(() -> text(promoted, R.id.txtResult).equals("共找到2个产品"));

		synchronized (HDSaleServiceStub.class) {
			// While the lock is held, the search screen's loading dialog closes, and a search then
			// sends an empty brandId.
			ProductSearchActivity slow = open(ProductSearchActivity.class);
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			slow.findViewById(R.id.btnSearch).performClick();
			assertEquals("", shadowOf(slow).getNextStartedActivity().getStringExtra("brandId"));
		}
	}

	@Test
	public void productCheckShowsTheGuideRefusesAnEmptySerialAndLooksUpATypedOne() throws Exception {
		login();
		ActivityController<ProductCheckActivity> controller;
		synchronized (HDSaleServiceStub.class) {
			// Pausing and resuming under the lock makes the resume happen before the first load is
			// answered.
			controller = Robolectric.buildActivity(ProductCheckActivity.class).setup().pause().resume();
		}
		ProductCheckActivity check = controller.get();
		LinearLayout guide = check.findViewById(R.id.imgSC_LL);
		waitFor(() -> guide.getChildCount() == 2);
		// Joining the workers and idling lets any second load land; the count staying at two shows
		// the guide images were not added twice.
		letWorkersEnd();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, guide.getChildCount());
		EditText serial = check.findViewById(R.id.edtSerialNumber);
		// Pressing done with no text gives the toast and starts nothing.
		serial.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("请输入序列号", ShadowToast.getTextOfLatestToast());
		serial.setText("WD0000001");
		// With a serial typed, done starts ScanResultActivity, and opening it records a check for
		// that serial.
		serial.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Intent next = shadowOf(check).getNextStartedActivity();
		ScanResultActivity result = open(ScanResultActivity.class, next);
		waitFor(() -> result.findViewById(R.id.ll_infos).getVisibility() == View.VISIBLE);
		assertEquals("WD0000001", text(result, R.id.tvSerialNumber));
		waitFor(() -> checks().size() == 1);
		assertEquals("WD0000001", checks().getJSONObject(0).getString("serialNumber"));
	}

	@Test
	public void productCheckGoesToThePostersWhenTheGuideCannotLoad() {
		// Putting a plain string where the guide list is stored makes its load fail; the check tab
		// then moves to the poster tab, checks the fifth radio button and shows the network toast.
		HDSaleServiceStub.store.put("productCheckMedia", "a list the service cannot read");
		MainTabActivity main = open(MainTabActivity.class);
		((RadioButton) main.findViewById(R.id.radio_button4)).setChecked(true);
		assertEquals(ProductCheckActivity.class, main.getCurrentActivity().getClass());
		waitFor(() -> "POSTER_TAB".equals(main.getTabHost().getCurrentTabTag()));
		assertTrue(((RadioButton) main.findViewById(R.id.radio_button5)).isChecked());
		assertEquals("网络异常,请稍后再试!", ShadowToast.getTextOfLatestToast());
	}

	private static ScanResultActivity scanResult(String serial) {
		ScanResultActivity result = open(ScanResultActivity.class, new Intent().putExtra("serialNumber", serial).putExtra("productCheck", true));
		// Waits for either the info block or the no-result text, so both a found and an unknown
		// serial end the wait.
		waitFor(() -> result.findViewById(R.id.ll_infos).getVisibility() == View.VISIBLE
				|| result.findViewById(R.id.tvNoResult).getVisibility() == View.VISIBLE);
		return result;
	}

	@Test
	public void scanResultShowsServiceAndSellAddressOfASoldSerial() throws Exception {
		login();
		// Selling the drive first makes the scan show it as sold, with the seller's store address.
		sellDrive("SC20001", "WD0000001");
		ScanResultActivity sold = scanResult("WD0000001");
		assertEquals("此产品享受两年维修换新服务", text(sold, R.id.tvService));
		assertEquals(View.VISIBLE, visibility(sold, R.id.llSellAddress));
		assertEquals("北京市海淀区中关村大街1号", text(sold, R.id.tvSellAddress));

		// Blanking the seller's storeAddress makes the address row show its fallback text; the
		// unsold drive hides the row.
		HDSaleServiceStub.store.getJSONArray("sales").getJSONObject(0).put("storeAddress", "");
		assertEquals("暂未获取到销售地址", text(scanResult("WD0000001"), R.id.tvSellAddress));
		assertEquals(View.GONE, visibility(scanResult("WD0000002"), R.id.llSellAddress));
		// Three scans recorded three checks; the last, for a known but unsold drive, still has
		// result 1.
		waitFor(() -> checks().size() == 3);
		assertEquals("1", checks().getJSONObject(2).getString("checkResult"));
	}

	@Test
	public void scanResultOfAnUnknownSerialShowsNoResultAndReportsIt() {
		login();
		ScanResultActivity none = scanResult("NOSUCH");
		assertEquals(View.GONE, visibility(none, R.id.ll_infos));
		waitFor(() -> checks().size() == 1);
		assertEquals("0", checks().getJSONObject(0).getString("checkResult"));
	}

	@Test
	public void postersShowPagesDotsTaggedHeightsAndTheMarquee() {
		PosterActivity poster = open(PosterActivity.class);
		MyViewPager pager = poster.findViewById(R.id.pager);
		LinearLayout dots = poster.findViewById(R.id.dotGroup);
		waitFor(() -> pager.getAdapter().getCount() == 2 && dots.getChildCount() == 2);
		View second = pager.getChildAt(1);
		// Each page's tag is its height, set once its image is loaded; after moving to page two
		// the pager's height must equal that tag.
		waitFor(() -> second.getTag() != null);
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(((Integer) second.getTag()).intValue(), pager.getLayoutParams().height);

		BulletinView marquee = poster.findViewById(R.id.roll_text);
		waitFor(() -> "西部数据蓝盘限时促销".equals(marquee.getText().toString()));
		// Advancing three seconds of looper time moves the marquee on to the next bulletin.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("希捷酷鱼买一送一", marquee.getText().toString());

		// A copy of the first poster is added to the store, so refresh yields three pages and
		// three dots; three pager children show the old pages were removed.
		JSONObject third = (JSONObject) HDSaleServiceStub.store.getJSONArray("posters").getJSONObject(0).clone();
		HDSaleServiceStub.store.getJSONArray("posters").add(third);
		poster.findViewById(R.id.imgRefresh).performClick();
		waitFor(() -> pager.getAdapter().getCount() == 3 && dots.getChildCount() == 3);
		assertEquals(3, pager.getChildCount());
	}

	@Test
	public void applyNotesListRulesByNumberAndOpenTheirImage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ApplyNoteActivity3 notes = open(ApplyNoteActivity3.class);
		ListView list = notes.findViewById(R.id.lv_rules);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Rules are sorted by number, so 10 follows 2; a text sort would place "10" before "2".
		String[] order = {"1、", "2、", "10、"};
		View withImage = null;
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(order[i], ((TextView) row.findViewById(R.id.applynote3_listitem_tv_no)).getText().toString());
			// Keeps the row for rule 2, the one with an image.
			withImage = i == 1 ? row : withImage;
		}
		ImageView image = withImage.findViewById(R.id.applynote3_listitem_iv_pic);
		waitFor(image::hasOnClickListeners);
		image.performClick();
		assertEquals(ImagePagerActivity.class.getName(), shadowOf(notes).getNextStartedActivity().getComponent().getClassName());
		// Reusing that row's view for rule 1, which has no image, must clear the listener and
		// drawable, so a reused row keeps no old picture.
		list.getAdapter().getView(0, withImage, list);
		assertFalse(image.hasOnClickListeners());
		assertNull(image.getDrawable());
	}

	@Test
	public void imageViewerShowsOnePagePerImageWithTheIndicator() throws Exception {
		ArrayList<String> files = new ArrayList<>();
		for (String name : new String[] {"poster1.png", "poster2.png"}) {
			// Paths are made absolute from the working directory, where the stub's images are
			// stored.
			files.add(new java.io.File("stubs/images/" + name).getAbsolutePath());
		}
		ImagePagerActivity viewer = open(ImagePagerActivity.class, new Intent().putStringArrayListExtra("image_urls", files));
		ViewPager pager = viewer.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		// The indicator shows the current page, counted from 1, over the total.
		assertEquals("1/2", text(viewer, R.id.indicator));
		pager.setCurrentItem(1);
		assertEquals("2/2", text(viewer, R.id.indicator));
	}

	@Test
	public void versionCheckOffersOnlyANewerVersion() {
		open(MainTabActivity.class);
		long asked = System.currentTimeMillis();
		// Nothing marks the end of the version check, so the test waits 1.5 s of real time, then
		// expects no new-version dialog for the current version.
		waitFor(() -> System.currentTimeMillis() > asked + 1500);
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(none == null || !shadowOf(none).getMessage().toString().startsWith("发现新版本"));

		// 3.3.10 must count as newer than the shown 3.3.8, although comparing them as text would
		// put 3.3.10 first, since '1' sorts before '8'.
		HDSaleServiceStub.store.put("version", "3.3.10");
		open(MainTabActivity.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "发现新版本3.3.10，是否更新？".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}
}
