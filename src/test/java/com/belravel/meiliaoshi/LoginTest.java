/*
 * Exercises the phone-and-code login screen under Robolectric. openLogin runs before each test and
 * looks up the fields. requestCode enters a number, asks for a code, waits for the private
 * canChecked flag and returns the code the server recorded for that number. logIn types a code and
 * presses the login button without waiting. Tests cover a successful login and what it saves to
 * config, number validation, the 60-second countdown, empty or wrong codes, and server failures
 * that must leave nobody logged in.
 */
package com.belravel.meiliaoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.belravel.meiliaoshi.domain.CustomData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class LoginTest extends AppTest {
	private LoggingActivity login;
	private EditText phone;
	private EditText code;
	private Button getCode;

	/**
	 * Runs before every test, so each test starts on a new login screen.
	 */
	@Before
	public void openLogin() {
		login = launch(LoggingActivity.class);
		phone = (EditText) login.findViewById(R.id.et_phone_number);
		code = (EditText) login.findViewById(R.id.et_code);
		getCode = (Button) login.findViewById(R.id.bt_get_code);
	}

	/** Asks for a code for the number and returns the one the stand-in texted to it. */
	private String requestCode(String number) throws Exception {
		phone.setText(number);
		getCode.performClick();
		// canChecked turns true only once a code request has succeeded, so the code can be read
		// from the server only after this wait.
		waitFor(() -> ReflectionHelpers.<Boolean>getField(login, "canChecked"));
		return server.sentCode(number);
	}

	private void logIn(String enteredCode) {
		code.setText(enteredCode);
		login.findViewById(R.id.bt_logging).performClick();
	}

	@Test
	public void theRightCodeLogsInAndSavesTheCustomer() throws Exception {
		logIn(requestCode("13900001111"));
		waitFor(() -> "登录成功".equals(toast()));
		assertTrue(config().getBoolean("isLogging", false));
		assertEquals("13900001111", config().getString("inputPhoneNumber", null));
		// The expected customer comes from repeating the login call with the same mobile number
		// and the verifyCode the app actually sent.
		CustomData customer = ask(CustomData.class, "account/login", "mobile", "13900001111", "verifyCode",
				server.lastRequest("account/login").get("verifyCode"));
		assertEquals(customer.data.customerId, config().getString("customerId", null));
		assertEquals(customer.data.token, config().getString("token", null));
		assertTrue(login.isFinishing());
		// Both the code request and the login have to have travelled over TLS.
		assertTrue(server.cameOverTls("account/get-verify-code"));
		assertTrue(server.cameOverTls("account/login"));
	}

	@Test
	public void aNumberThatIsNotElevenDigitsIsRefused() throws Exception {
		// Ten digits, one short of the eleven the screen requires.
		phone.setText("1380013800");
		getCode.performClick();
		assertEquals("请正确输入手机号码", toast());
		// The field is cleared, and lastRequest being null shows that no code request went out.
		assertEquals("", phone.getText().toString());
		assertNull(server.lastRequest("account/get-verify-code"));
	}

	@Test
	public void getCodeCountsDownSixtySeconds() throws Exception {
		requestCode("13900001111");
		assertEquals("60秒", getCode.getText().toString());
		// Sixty-one seconds carries the countdown past its 60 seconds, so the button offers a new
		// code and the number field is enabled again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新验证", getCode.getText().toString());
		assertTrue(phone.isEnabled());
	}

	@Test
	public void anEmptyOrWrongCodeIsRefused() throws Exception {
		String sent = requestCode("13900001111");
		logIn("");
		assertEquals("请输入验证码", toast());
		// Picks whichever of two fixed codes differs from the one sent, so this code is always
		// wrong.
		logIn(sent.equals("000000") ? "111111" : "000000");
		waitFor(() -> "输入码错误,请重新输入，或重新获取验证码".equals(toast()));
		assertEquals("", code.getText().toString());
		assertFalse(config().getBoolean("isLogging", false));
	}

	@Test
	public void serverErrorsLogNobodyIn() throws Exception {
		// A failed code request shows a toast and leaves canChecked false. requestCode then asks
		// again normally.
		server.failNext("account/get-verify-code", "777");
		phone.setText("13900001111");
		getCode.performClick();
		waitFor(() -> "获取失败请重新尝试".equals(toast()));
		assertFalse(ReflectionHelpers.<Boolean>getField(login, "canChecked"));
		String sent = requestCode("13900001111");
		// A failed login answer shows the same toast as a wrong code. Nothing is saved and the
		// screen stays open.
		server.failNext("account/login", "500");
		logIn(sent);
		waitFor(() -> "输入码错误,请重新输入，或重新获取验证码".equals(toast()));
		assertFalse(config().getBoolean("isLogging", false));
		assertFalse(login.isFinishing());
	}
}
