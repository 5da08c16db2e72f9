/*
 * Robolectric tests for buying books: the buy button on the details screen, the buying page, the
 * cart, delivery info with the address screen, the e-book and paper order screens, and my orders.
 * The tests set up carts and orders straight through readInterface (addToCart, order) and check
 * results on the server (serverCart, serverOrders) or, for addresses, in the local db.
 * Pay.setPaidForTests decides the payment outcome; tests that set it to paid put it back in a
 * finally, so every other test gets the refusal. laidOut and click let the tests reach list rows
 * and buttons by position or by shown text.
 */
package com.pelmevo.yiqidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.lib.Main;
import com.alipay.android.app.lib.Pay;
import com.pelmevo.yiqidu.BookReader.ReaderCommentActivity;
import com.pelmevo.yiqidu.DBEntity.DeliveryAddressInfo;
import com.pelmevo.yiqidu.FrameGroup.HomeActivity;
import com.pelmevo.yiqidu.MyShop.MyShopActivity;
import com.pelmevo.yiqidu.MyShop.MyShopDialog;
import com.pelmevo.yiqidu.Pay.AddressActivity;
import com.pelmevo.yiqidu.Pay.BuyBookActivity;
import com.pelmevo.yiqidu.Pay.BuyingBooksActivity;
import com.pelmevo.yiqidu.Pay.DistributionInfoActivity;
import com.pelmevo.yiqidu.Pay.OrderFormActivity;
import com.pelmevo.yiqidu.Pay.RemittanceActivity;
import com.pelmevo.yiqidu.Pay.ShoppingCartActivity;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.OrdersFormBookInfo;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.OrdersFormResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.ShoppingCartResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** J30-J35: buying page, cart, delivery and addresses, e-book and paper orders, my orders, the Alipay sample. */
public class BuyingTest extends AppTest {
	// on the home list's first page; prices at level 2
	private static final String BOTH = "b7a2d4e8_5c1f_4e39_9d60_3f8a1b7e2c95"; // paper 36, e-book 13
	private static final String PAPER = "8f4c1b76_d3e9_4a12_85b7_0e6a2d9c3f48"; // paper 33 only
	private static final String EBOOK = "2d9e6a53_4f8c_4b71_a2d6_7b1e0c5f9a86"; // e-book 15 only
	/**
	 * The toast every test expects when payment is not set to paid.
	 */
	private static final String REFUSED = "支付服务不可用，订单未支付";

	/** J30: prices by level, both editions; two books go into the cart. */
	@Test
	public void buyingPageShowsPricesAndAddsToCart() {
		newReader();
		BuyingBooksActivity page = buyingPage(BOTH);
		TextView discount = (TextView) page.findViewById(R.id.TV_BuyingBookDiscountPrice);
		// The paper discount price at level 2 in orange; the e-book price is shown beside it.
		assertEquals("￥36.0", discount.getText().toString());
		assertEquals(page.getResources().getColor(R.color.orange), discount.getCurrentTextColor());
		assertEquals("￥13.0", text(page, R.id.TV_BuyingEBookDiscountPrice));
		assertEquals("购买纸质版", text(page, R.id.Btn_BuyingBookPay));
		click(page, "加入购物车");
		assertEquals("已成功加入到购物车", toast());
		// Adding to the cart goes on to the cart screen.
		next(ShoppingCartActivity.class);
		ShadowToast.reset();
		page = buyingPage(PAPER);
		assertEquals("(纸质版)", text(page, R.id.Tv_BuyingBookInfo));
		click(page, "加入购物车");
		assertEquals("已成功加入到购物车", toast());
		ShoppingCartActivity cart = next(ShoppingCartActivity.class);
		rows((ListView) cart.findViewById(R.id.List_ShoppingCart), 2);
		// Two lines on the server, one per book.
		assertEquals(2, serverCart().size());
	}

	/** J31: +/- and the count dialog change a quantity, the trash deletes a line, checkout opens delivery. */
	@Test
	public void cartChangesQuantityDeletesAndChecksOut() {
		newReader();
		addToCart(BOTH, PAPER);
		ShoppingCartActivity cart = fromCentre(R.id.mycenter_myshopcart_ll, ShoppingCartActivity.class);
		final ListView list = (ListView) cart.findViewById(R.id.List_ShoppingCart);
		rows(list, 2);
		// Book prices 36 + 33 = 69; the total also carries 10 more, which stays in every later
		// total.
		assertEquals("￥79.00", text(cart, R.id.TV_ShoppingCartTotalPrice));
		laidOut(list, 0).findViewById(R.id.Img_ShoppingCartListItemMinus).performClick();
		// Minus at quantity 1 is refused.
		assertEquals("单笔交易最小数量1", toast());
		laidOut(list, 0).findViewById(R.id.Img_ShoppingCartListItemAdd).performClick();
		// Plus on row 0 (the 36 book) gives 2 × 36 + 33 + 10 = 115.
		waitForText(cart, R.id.TV_ShoppingCartTotalPrice, "￥115.00");
		laidOut(list, 1).findViewById(R.id.TV_ShoppingCartListItemNumber).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) dialog.findViewById(R.id.Edit_DialogAmount)).setText("3");
		dialog.findViewById(R.id.Btn_DialogConfirm).performClick();
		waitForText(cart, R.id.TV_ShoppingCartTotalPrice, "￥181.00");
		assertEquals(Arrays.asList(2, 3), counts(serverCart()));
		laidOut(list, 0).findViewById(R.id.Img_ShoppingCartListItemTrash).performClick();
		waitUntil(dialogShown());
		// The delete dialog's first item confirms; the 2 × 36 line is removed and the 3 × 33 line
		// stays.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		rows(list, 1);
		assertEquals(Arrays.asList(3), counts(serverCart()));
		click(cart, "去结算");
		next(DistributionInfoActivity.class);
	}

	/** J32: delivery info with a new address (none refused), an order paid by remittance, then my orders. */
	@Test
	public void checkoutWithNewAddressPaysByRemittance() {
		// newReader returns the reader's mobile, which delivery info fills into the phone field.
		String mobile = newReader();
		addToCart(PAPER);
		ShoppingCartActivity cart = fromCentre(R.id.mycenter_myshopcart_ll, ShoppingCartActivity.class);
		rows((ListView) cart.findViewById(R.id.List_ShoppingCart), 1);
		String total = text(cart, R.id.TV_ShoppingCartTotalPrice);
		click(cart, "去结算");
		DistributionInfoActivity info = next(DistributionInfoActivity.class);
		assertEquals(mobile, text(info, R.id.Edit_DistributionInfoPhone));
		type(info, R.id.Edit_DistributionInfoName, "王五");
		// Remittance without an address is refused before any order is made.
		click(info, "汇款支付");
		assertEquals("请选择收货地址", toast());
		newAddress(info, R.id.TV_DistributionInfoAddress, "杭州市西湖区文三路1号");
		assertEquals("杭州市西湖区文三路1号", text(info, R.id.TV_DistributionInfoAddress));
		click(info, "汇款支付");
		waitForStart();
		RemittanceActivity remittance = next(RemittanceActivity.class);
		OrdersFormResult.OrdersFrom order = serverOrders().get(0);
		// The order is recorded with payment 2 for remittance and status 4, the status the
		// refused-payment tests also expect of unpaid orders.
		assertEquals(2, order.getPayment());
		assertEquals("杭州市西湖区文三路1号", order.getConsignee_address());
		// The total includes the 10 above the book price: 33 + 10 shown as ￥43.00.
		assertEquals(total, String.format("￥%.2f", order.getOr_total())); // the postage the cart showed
		assertEquals(4, order.getOr_status());
		// Placing the order empties the server cart.
		assertEquals(0, serverCart().size());
		// Back from the remittance screen returns to delivery info and then goes on to my orders.
		remittance.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		returnTo(info, remittance);
		MyShopActivity shop = next(MyShopActivity.class);
		ListView orders = waitForOrders(shop, 1);
		assertEquals(View.VISIBLE, laidOut(orders, 0).findViewById(R.id.myshop_nopay_tv).getVisibility());
	}

	/** J33: one paper book (quantity 2) and an e-book ordered; the stand-in refuses both payments; both stay unpaid. */
	@Test
	public void paperAndEbookOrdersStayUnpaidWhenPaymentIsRefused() {
		newReader();
		BuyingBooksActivity page = buyingPage(BOTH);
		click(page, "购买纸质版");
		BuyBookActivity paper = next(BuyBookActivity.class);
		// Quantity 2: 2 × 36 + 10 = 82.
		click(paper, "＋");
		assertEquals("￥82.00", text(paper, R.id.TV_BuyBookAggregate));
		type(paper, R.id.Edit_BuyBookName, "王五");
		newAddress(paper, R.id.TV_BuyBookAddress, "上海市徐汇区1号");
		click(paper, "支付宝支付");
		assertEquals(REFUSED, toast());
		ShadowToast.reset();
		click(page, "购买电子版");
		OrderFormActivity ebook = next(OrderFormActivity.class);
		assertEquals("￥13.0", text(ebook, R.id.TV_OrderFormPricel));
		click(ebook, "支付宝支付");
		assertEquals(REFUSED, toast());
		List<OrdersFormResult.OrdersFrom> orders = serverOrders();
		// Orders come newest first, so get(0) is the e-book (or_type 1) and get(1) the paper
		// order.
		assertEquals(1, orders.get(0).getOrderform_info().get(0).getOr_type());
		assertEquals(2, orders.get(1).getOrderform_info().get(0).getOr_count());
		assertEquals(82f, orders.get(1).getOr_total(), 0); // with the postage the buying page showed
		assertEquals(4, orders.get(0).getOr_status());
		assertEquals(4, orders.get(1).getOr_status());
		// Row 0 is the e-book, with a pay button; row 1 the paper order, with the unpaid label.
		ListView list = waitForOrders(fromCentre(R.id.mycenter_myshop_ll, MyShopActivity.class), 2);
		assertEquals(View.VISIBLE, laidOut(list, 0).findViewById(R.id.myshop_gopay).getVisibility());
		assertEquals(View.VISIBLE, laidOut(list, 1).findViewById(R.id.myshop_nopay_tv).getVisibility());
	}

	/** The test sets the billing stand-in to paid: the e-book order shows paid, and the bought book can be commented. */
	@Test
	public void paidEbookOrderShowsPaid() {
		newReader();
		BuyingBooksActivity page = buyingPage(EBOOK);
		assertEquals("￥15.0", text(page, R.id.TV_BuyingEBookTotalPrice));
		click(page, "去支付");
		OrderFormActivity ebook = next(OrderFormActivity.class);
		// Set to paid only for this click; the finally puts the refusal back even if an assert
		// fails.
		Pay.setPaidForTests(true);
		try {
			click(ebook, "支付宝支付");
			assertEquals("支付成功", toast());
			waitForStart();
		} finally {
			Pay.setPaidForTests(false);
		}
		ListView list = waitForOrders(next(MyShopActivity.class), 1);
		View row = laidOut(list, 0);
		assertEquals("已支付", text(row, R.id.myshop_payed_tv));
		// Status 1 on the server for the paid order.
		assertEquals(1, serverOrders().get(0).getOr_status());
		// Each order row holds its own list of books; the first book's comment link opens the
		// comment screen with the book id.
		laidOut(((ListView) row.findViewById(R.id.myshop_one_listview)), 0).findViewById(R.id.myshop_writecomments_tv).performClick();
		Intent comment = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ReaderCommentActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals(EBOOK, comment.getStringExtra("bookId"));
	}

	/** J34: my orders: edit a paper order's invoice, payment refused, delete an order. */
	@Test
	public void myOrdersEditInvoicePayAndDelete() {
		newReader();
		// Type 2 is a paper order and type 1 an e-book, as the other tests read or_type; newest
		// first, so row 0 is the e-book and row 1 the paper order.
		order("王五", "南京市1号", BOTH, 2);
		order("", "", EBOOK, 1);
		MyShopActivity shop = fromCentre(R.id.mycenter_myshop_ll, MyShopActivity.class);
		ListView list = waitForOrders(shop, 2);
		laidOut(list, 1).findViewById(R.id.myshop_modll).performClick();
		MyShopDialog invoice = next(MyShopDialog.class);
		// Clicking the image before typing the title, then done, saves it.
		invoice.findViewById(R.id.myshop_dialog_image).performClick();
		type(invoice, R.id.myshop_dialog_invoice_et, "星河图书公司");
		invoice.findViewById(R.id.myshop_dialog_done_rl).performClick();
		assertEquals("修改成功", toast());
		assertEquals("星河图书公司", serverOrders().get(1).getInvoice_title());
		assertEquals("星河图书公司", text(laidOut(list, 1), R.id.myshop_invoice_tv));
		ShadowToast.reset();
		laidOut(list, 1).findViewById(R.id.myshop_gopay).performClick();
		assertEquals(REFUSED, toast());
		ShadowToast.reset();
		// Deletes row 0, the e-book order, through the confirm dialog's positive button.
		laidOut(list, 0).findViewById(R.id.myshop_delete_tv).performClick();
		waitUntil(dialogShown());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("订单已删除", toast());
		waitForOrders(shop, 1);
		assertEquals(1, serverOrders().size());
	}

	/** J35: the Alipay sample screen shows the stand-in's answer. */
	@Test
	public void alipaySampleShowsTheAnswer() {
		// The sample screen is started directly, after the app is launched.
		launch();
		start(new Intent(CustomApp.app, Main.class));
		assertEquals(REFUSED, toast());
	}

	/** Saved addresses: an empty one refused, the newest chosen first, another chosen, one deleted. */
	@Test
	public void addressesRefuseEmptyChooseAndDelete() {
		newReader();
		launch();
		AddressActivity screen = addresses();
		// The right title button confirms; with nothing typed it is refused and nothing is saved.
		screen.getright().performClick();
		assertEquals("地址不能为空", toast());
		assertEquals(0, CustomApp.app.db_manager.queryAllDeliveryAddressInfo(CustomApp.app.getLoginMemcard()).size());
		screen = addresses();
		type(screen, R.id.Edit_Address, "甲地一号");
		screen.getright().performClick();
		// A confirmed address is handed back in the result's "address" extra.
		assertEquals("甲地一号", shadowOf(screen).getResultIntent().getStringExtra("address"));
		screen = addresses();
		ListView list = (ListView) screen.findViewById(R.id.List_Address);
		EditText edit = (EditText) screen.findViewById(R.id.Edit_Address);
		// With a saved address the box cannot take focus; choosing a row enables it, and its text
		// can then be replaced.
		assertTrue(!edit.isFocusable());
		list.performItemClick(laidOut(list, 0), 0, 0);
		edit.setText("乙地二号");
		screen.getright().performClick();
		assertEquals("乙地二号", shadowOf(screen).getResultIntent().getStringExtra("address"));
		screen = addresses();
		list = (ListView) screen.findViewById(R.id.List_Address);
		// The newest address is listed first.
		assertEquals("乙地二号", text(laidOut(list, 0), R.id.TV_AddressItem));
		list.performItemClick(laidOut(list, 1), 1, 0);
		laidOut(list, 1); // the screen redraws the choice
		screen.getright().performClick();
		assertEquals("甲地一号", shadowOf(screen).getResultIntent().getStringExtra("address"));
		screen = addresses();
		list = (ListView) screen.findViewById(R.id.List_Address);
		// The address chosen last now heads the list, so the address deleted below is 乙地二号.
		assertEquals("甲地一号", text(laidOut(list, 0), R.id.TV_AddressItem));
		laidOut(list, 1).findViewById(R.id.Img_AddressItemTrash).performClick();
		waitUntil(dialogShown());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		List<DeliveryAddressInfo> saved = CustomApp.app.db_manager.queryAllDeliveryAddressInfo(CustomApp.app.getLoginMemcard());
		assertEquals(1, saved.size());
		assertEquals("甲地一号", saved.get(0).getInv_value());
	}

	/** A paper order asks for name, a 7- or 11-digit phone, an address and, when ticked, an invoice title. */
	@Test
	public void paperOrderRefusesMissingDeliveryFields() {
		newReader();
		click(buyingPage(PAPER), "立即购买");
		BuyBookActivity paper = next(BuyBookActivity.class);
		click(paper, "－");
		assertEquals("单笔交易最小数量1", toast());
		EditText name = (EditText) paper.findViewById(R.id.Edit_BuyBookName);
		EditText phone = (EditText) paper.findViewById(R.id.Edit_BuyBookPhone);
		// Each step fills name and phone and expects the first refusal: no name, no phone, a
		// 6-digit phone, then a 7-digit phone that passes and stops at the address.
		String[][] steps = { { "", "", "请输入姓名" }, { "王五", "", "请输入联系方式" }, { "王五", "123456", "请输入正确的联系方式" },
				{ "王五", "1234567", "请选择收货地址" } };
		for (String[] step : steps) {
			name.setText(step[0]);
			phone.setText(step[1]);
			ShadowToast.reset();
			click(paper, "支付宝支付");
			assertEquals(step[2], toast());
		}
		newAddress(paper, R.id.TV_BuyBookAddress, "广州市天河区1号");
		((View) paper.findViewById(R.id.Edit_BuyBookInvoice).getParent()).findViewWithTag("0").performClick();
		ShadowToast.reset();
		click(paper, "汇款支付");
		assertEquals("请输入邮寄发票", toast());
		// No refused step created an order.
		assertEquals(0, serverOrders().size());
	}

	/** A quantity change refused because the cart was emptied elsewhere: the reload shows the empty cart, no old line. */
	@Test
	public void cartEmptiedElsewhereShowsEmpty() {
		newReader();
		addToCart(PAPER);
		ShoppingCartActivity cart = fromCentre(R.id.mycenter_myshopcart_ll, ShoppingCartActivity.class);
		ListView list = (ListView) cart.findViewById(R.id.List_ShoppingCart);
		rows(list, 1);
		// The line is removed on the server while the screen still shows it.
		CustomApp.app.readInterface.delShoppingCartByID(CustomApp.app.getLoginMemcard(), CustomApp.app.getLoginToken(),
				serverCart().get(0).getScid());
		laidOut(list, 0).findViewById(R.id.Img_ShoppingCartListItemAdd).performClick();
		waitForProgress();
		// After the refused change the reload shows the empty layout and hides the cart.
		assertEquals(View.GONE, cart.findViewById(R.id.Layout_ShoppingCart).getVisibility());
		assertEquals(View.VISIBLE, cart.findViewById(R.id.Include_ShoppingCart).getVisibility());
	}

	/** Paid, but the order was deleted elsewhere before it was marked paid: the refusal shows, then my orders. */
	@Test
	public void paidOrderNotMarkedPaidSaysSo() throws InterruptedException {
		newReader();
		addToCart(PAPER);
		ShoppingCartActivity cart = fromCentre(R.id.mycenter_myshopcart_ll, ShoppingCartActivity.class);
		rows((ListView) cart.findViewById(R.id.List_ShoppingCart), 1);
		click(cart, "去结算");
		DistributionInfoActivity info = next(DistributionInfoActivity.class);
		type(info, R.id.Edit_DistributionInfoName, "王五");
		newAddress(info, R.id.TV_DistributionInfoAddress, "杭州市西湖区1号");
		Pay.setPaidForTests(true);
		try {
			click(info, "支付宝支付");
			// Polls up to 500 × 20 ms, 10 s, for the order to reach the server, then deletes it
			// before the screen marks it paid.
			for (int i = 0; i < 500 && serverOrders().isEmpty(); i++) {
				Thread.sleep(20); // the order is made; the screen has not yet had its answer
			}
			CustomApp.app.readInterface.delOrdersFormByID(CustomApp.app.getLoginMemcard(), CustomApp.app.getLoginToken(),
					serverOrders().get(0).getOfid());
			waitForStart();
		} finally {
			Pay.setPaidForTests(false);
		}
		// Marking the paid order fails with the not-found message, and the flow still goes on to
		// my orders.
		assertEquals("订单不存在", toast());
		next(MyShopActivity.class);
	}

	/** An e-book order's row shows no invoice panel, also when it takes over a paid paper order's row. */
	@Test
	public void ebookOrderRowHasNoInvoicePanel() {
		newReader();
		order("", "", EBOOK, 1);
		order("王五", "南京市1号", PAPER, 2);
		// Updates the newest order, the paper one, which the test treats as paid.
		CustomApp.app.readInterface.updateOrdersFormByID(CustomApp.app.getLoginMemcard(), CustomApp.app.getLoginToken(),
				serverOrders().get(0).getOfid());
		MyShopActivity shop = fromCentre(R.id.mycenter_myshop_ll, MyShopActivity.class);
		ListView list = waitForOrders(shop, 2);
		assertEquals(View.VISIBLE, laidOut(list, 0).findViewById(R.id.myshop_adapter_show).getVisibility());
		assertEquals(View.GONE, laidOut(list, 1).findViewById(R.id.myshop_adapter_show).getVisibility());
		laidOut(list, 0).findViewById(R.id.myshop_delete_tv).performClick();
		waitUntil(dialogShown());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("订单已删除", toast());
		waitForOrders(shop, 1);
		// After the delete the e-book moves into row 0, which had shown the panel; the panel must
		// be hidden again.
		assertEquals(View.GONE, laidOut(list, 0).findViewById(R.id.myshop_adapter_show).getVisibility());
	}

	/** The buying page: the book from the launcher's home list, then the details' buy button. */
	private BuyingBooksActivity buyingPage(String bid) {
		// Goes through the launcher, the home tab and the book's details, then the buy button.
		details(tab(launch(), HomeActivity.class), bid).findViewById(R.id.book_detail_buy_btn).performClick();
		return next(BuyingBooksActivity.class);
	}

	/** A shortcut of My centre, reached from the home tab's top-left button. */
	private <T extends Activity> T fromCentre(int row, Class<T> screen) {
		openCenter(launch()).findViewById(row).performClick();
		return next(screen);
	}

	private AddressActivity addresses() {
		// Started directly with an empty address, not from an order screen.
		final AddressActivity screen = (AddressActivity) start(
				new Intent(CustomApp.app, AddressActivity.class).putExtra("address", ""));
		// The list's adapter is set only after the saved addresses load, so the test waits for it.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) screen.findViewById(R.id.List_Address)).getAdapter() != null;
			}
		});
		// Clears earlier toasts so each step reads only its own.
		ShadowToast.reset();
		return screen;
	}

	/** Opens the address screen from the caller's address row, types a new address and hands it back. */
	private void newAddress(Activity caller, int addressView, String text) {
		((View) caller.findViewById(addressView).getParent()).performClick();
		// The click on the address row's parent opens this screen; it is ready once its list has
		// an adapter.
		final AddressActivity screen = next(AddressActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) screen.findViewById(R.id.List_Address)).getAdapter() != null;
			}
		});
		type(screen, R.id.Edit_Address, text);
		screen.getright().performClick();
		// Confirming hands the text back to the caller, whose address row shows it.
		returnTo(caller, screen);
		ShadowToast.reset();
	}

	private static void addToCart(String... bids) {
		for (String bid : bids) {
			// Quantity "1" per book; a book given twice gets two adds.
			CustomApp.app.readInterface.addShoppingCart(CustomApp.app.getLoginMemcard(), CustomApp.app.getLoginToken(), bid, "1");
		}
	}

	private static void order(String name, String address, String bid, int type) {
		// One line of quantity 1; the phone is fixed and the remaining fields carry constants.
		OrdersFormBookInfo line = new OrdersFormBookInfo();
		line.setBid(bid);
		line.setOr_type(type);
		line.setOr_count(1);
		// Fails the test at setup if the server does not answer success.
		assertEquals("success", CustomApp.app.readInterface.reportOrdersForm(CustomApp.app.getLoginMemcard(),
				CustomApp.app.getLoginToken(), "1", name, "13900000000", address, "0", "",
				Arrays.asList(line)).getStatus());
	}

	private static List<ShoppingCartResult.ShoppingCart> serverCart() {
		return CustomApp.app.readInterface.getShoppingCart(CustomApp.app.getLoginMemcard(), CustomApp.app.getLoginToken())
				.getResults();
	}

	private static List<Integer> counts(List<ShoppingCartResult.ShoppingCart> lines) {
		List<Integer> counts = new ArrayList<Integer>();
		for (ShoppingCartResult.ShoppingCart line : lines) {
			counts.add(line.getOr_count());
		}
		return counts;
	}

	/** The reader's orders, newest first. */
	private static List<OrdersFormResult.OrdersFrom> serverOrders() {
		// Page 1 of 10, enough for these tests.
		return CustomApp.app.readInterface.getOrdersForm(CustomApp.app.getLoginMemcard(), 1, 10,
				CustomApp.app.getLoginToken()).getResults();
	}

	private static ListView waitForOrders(MyShopActivity shop, int rows) {
		ListView list = (ListView) shop.findViewById(R.id.myshop_listview).findViewById(android.R.id.list);
		// The expected count includes the list's header rows.
		rows(list, rows + list.getHeaderViewsCount());
		return list;
	}

	/** Row i of a list (after any header), laid out as the screen shows it. */
	private static View laidOut(ListView list, int i) {
		// A fixed 480 × 4000 size forces the list to create its child views; 4000 px tall keeps
		// these short lists fully on screen.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		// getChildAt counts laid-out children, so i matches the row number only while the list is
		// scrolled to the top.
		return list.getChildAt(i + list.getHeaderViewsCount());
	}

	/** Clicks the shown view that carries this word. */
	private static void click(Activity activity, String word) {
		View view = find(activity.getWindow().getDecorView(), word);
		assertTrue("no " + word, view != null);
		view.performClick();
	}

	private static View find(View view, String word) {
		// A view that is not VISIBLE is skipped with all its children, so hidden buttons with the
		// same word are never found.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Depth-first from the window's root; the first view whose text equals the word exactly
		// wins.
		if (view instanceof TextView && word.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), word);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
