/*
 * Tests paying one order on OrderPayingActivity. openPayment logs the seeded customer in, creates
 * an unpaid order for product 1 at address 201 two days ahead, launches the payment screen with
 * its orderId and waits for the total to appear; it fills the orderId, paying and pay fields that
 * every test then uses. PayTask.answerForTest sets Alipay's outcome, WXAPIFactory.lastSent shows
 * what WeChat was sent, and the server's recorded requests and queued failures decide the rest.
 */
package com.belravel.meiliaoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belravel.meiliaoshi.domain.CreatOrderData;
import com.belravel.meiliaoshi.domain.OrderDetailData;
import com.belravel.standin.ApiServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.LocalDate;

public class PayTest extends AppTest {
	private String orderId;
	private OrderPayingActivity paying;
	private Button pay;

	/** A booked, unpaid order of the seeded customer on its payment screen. */
	private void openPayment() throws Exception {
		loginSeeded();
		orderId = ask(CreatOrderData.class, "order/create-order", "customerId", ApiServer.SEEDED_CUSTOMER_ID, "productId", "1",
				"cityId", "1", "customerAddressId", "201", "appointTime", LocalDate.now().plusDays(2) + " 15:00",
				"mobile", ApiServer.SEEDED_MOBILE).data.orderId;
		paying = launch(OrderPayingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderPayingActivity.class).putExtra("orderId", orderId));
		TextView total = (TextView) paying.findViewById(R.id.total_price);
		// A non-empty total means the order detail has arrived and the screen is ready to pay.
		waitFor(() -> total.getText().length() > 0);
		pay = (Button) paying.findViewById(R.id.bt_pay);
	}

	@Test
	public void theOrderIsShownAndAlipayPaysItWhenTheTestSaysPaid() throws Exception {
		openPayment();
		OrderDetailData.OrderDetailMainData detail = ask(OrderDetailData.class, "order/get-order-detail", "orderId", orderId).data;
		assertEquals(detail.orderNum, ((TextView) paying.findViewById(R.id.orderNum)).getText().toString());
		// Product 1's price appears with two decimals.
		assertEquals("99.00", ((TextView) paying.findViewById(R.id.total_price)).getText().toString());
		PayTask.answerForTest("9000");
		pay.performClick();
		assertEquals(PayOk.class.getName(), nextStarted(paying).getComponent().getClassName());
		assertEquals("1", server.lastRequest("pay/get-pay-config").get("payType"));
		// The success report is sent after PayOk has started, so it is waited for.
		waitFor(() -> server.lastRequest("pay/client-pay-success") != null);
		assertEquals(orderId, server.lastRequest("pay/client-pay-success").get("orderId"));
		launch(PayOk.class);
		// Every request of this flow must have come over TLS; the action name is the failure
		// message.
		for (String action : new String[] { "order/get-order-detail", "pay/get-pay-config", "pay/client-pay-success" }) {
			assertTrue(action, server.cameOverTls(action));
		}
	}

	@Test
	public void alipayAnswersUnpaidWithADialogAndTheButtonComesBack() throws Exception {
		openPayment();
		pay.performClick();
		// The button reads '支付界面打开中...' while paying and must be clickable again after the
		// failure, with no success reported.
		assertEquals("支付界面打开中...", pay.getText().toString());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("支付失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("确认付款", pay.getText().toString());
		assertTrue(pay.isClickable());
		assertNull(server.lastRequest("pay/client-pay-success"));
	}

	@Test
	public void weChatSendsTheRequestAndTheButtonComesBack() throws Exception {
		openPayment();
		paying.findViewById(R.id.weixinzhifukuang).performClick();
		pay.performClick();
		waitFor(() -> WXAPIFactory.lastSent != null);
		assertEquals("支付界面打开中...", pay.getText().toString());
		// Five seconds of main-looper time bring the button back to '确认支付' without any WeChat
		// result; isExt '0' marks a normal order, not an extra fee.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("确认支付", pay.getText().toString());
		assertEquals("2", server.lastRequest("pay/get-pay-config").get("payType"));
		assertEquals("0", server.lastRequest("pay/get-pay-config").get("isExt"));
		assertTrue(WXAPIFactory.lastSent.prepayId.length() > 0);
		assertNull(server.lastRequest("pay/client-pay-success"));
	}

	@Test
	public void aWeChatConfigRefusedOrUnansweredBringsTheButtonBack() throws Exception {
		openPayment();
		paying.findViewById(R.id.weixinzhifukuang).performClick();
		// A refused and an unanswered config request must both restore the button and never reach
		// WeChat.
		for (String failure : new String[] { "777", null }) {
			server.failNext("pay/get-pay-config", failure);
			pay.performClick();
			waitFor(() -> "确认付款".equals(pay.getText().toString()));
			assertEquals("支付失败,请稍候再试", toast());
			assertTrue(pay.isClickable());
		}
		assertNull(WXAPIFactory.lastSent);
	}

	@Test
	public void anOrderDetailErrorAnswerClosesTheOrderScreens() throws Exception {
		openPayment();
		// The same error answer closes OrderPayingActivity with one toast and OrderPaidActivity
		// with another, so a failure is queued before each launch.
		Intent order = new Intent(RuntimeEnvironment.getApplication(), OrderPaidActivity.class).putExtra("orderId", orderId)
				.putExtra("orderStatus", "un_pay");
		server.failNext("order/get-order-detail", "777");
		OrderPayingActivity refused = launch(OrderPayingActivity.class, order);
		waitFor(() -> refused.isFinishing());
		assertEquals("解析订单详情错误", toast());
		server.failNext("order/get-order-detail", "777");
		OrderPaidActivity paid = launch(OrderPaidActivity.class, order);
		waitFor(() -> paid.isFinishing());
		assertEquals("服务器无数据", toast());
	}

	@Test
	public void withNoWayChosenItAsksForOne() throws Exception {
		openPayment();
		((CheckBox) paying.findViewById(R.id.rb_alipay)).setChecked(false);
		pay.performClick();
		assertEquals("请选择支付方式", toast());
		assertNull(server.lastRequest("pay/get-pay-config"));
	}
}
