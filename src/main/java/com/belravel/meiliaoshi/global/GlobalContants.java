/*
 * Gathers the endpoint addresses of the customer HTTP API as static string constants that request
 * code reads directly, all built on one shared host and path prefix, and adds one static helper
 * that runs a shell command through su. The constants hold no state and need no call order. The
 * helper starts a su process, writes the command to its standard input, closes that input, waits
 * for the exit status and destroys the process on every path.
 */
package com.belravel.meiliaoshi.global;

import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * Each address is a static final String set from a literal, so it is a compile-time constant that
 * Java copies into every class that reads it; after editing one, those classes must be recompiled.
 * No base constant is shared, so moving to another server means editing every full address.
 */
public class GlobalContants {
	// 登录
	public static final String LOGING = "https://api.salon-app.example/ml-api/customer/account/login";
	// 获取验证码
	public static final String GETCODE = "https://api.salon-app.example/ml-api/customer/account/get-verify-code";
	// 老用户获取地址接口
	public static final String GET_OLD_ADDRESS = "https://api.salon-app.example/ml-api/customer/account/get-address-list";
	// 首页
	public static final String MIAN_LIST = "https://api.salon-app.example/ml-api/customer/product/get-main-list";
	// 添加地址
	public static final String ADD_ADDRESS = "https://api.salon-app.example/ml-api/customer/account/add-address";
	// 更新地址接口
	public static final String UPDATE_ADDRESS = "https://api.salon-app.example/ml-api/customer/account/update-address";
	// 入户
	public static final String SHOW_LIST = "https://api.salon-app.example/ml-api/customer/product/get-type-list";
	// 获取详情
	public static final String DETAILS = "https://api.salon-app.example/ml-api/customer/product/get-product-detail";
	// 获取服务流程数据
	public static final String GET_SERVICE_FLOW = "https://api.salon-app.example/ml-api/customer/product/get-product-process";
	// 获取支付页面信息
	public static final String GET_PAY_CONFIG = "https://api.salon-app.example/ml-api/customer/pay/get-pay-config";
	// 创建订单
	public static final String CREATE_ORDER = "https://api.salon-app.example/ml-api/customer/order/create-order";
	// 获取订单列表
	public static final String GET_ORDER_LIST = "https://api.salon-app.example/ml-api/customer/order/get-order-list";
	// 取消订单
	public static final String CANCEL_ORDER = "https://api.salon-app.example/ml-api/customer/order/cancel-order";
	// 获取订单详情
	public static final String GET_ORDER_DETAIL = "https://api.salon-app.example/ml-api/customer/order/get-order-detail";
	// 获取套餐服务列表
	public static final String GET_SET_MEAL_DEATAIL = "https://api.salon-app.example/ml-api/customer/pack/get-pack-detail";
	// 获取我的套餐
	public static final String GET_MY_SET_MEAL = "https://api.salon-app.example/ml-api/customer/pack/get-customer-pack-list";
	// 套餐列表
	public static final String GET_SET_MEAL_LIST = "https://api.salon-app.example/ml-api/customer/pack/get-pack-list";
	// 分享成功
	public static final String SHARE_OK = "https://api.salon-app.example/ml-api/customer/operate/notify-share-success";
	// 支付成功
	public static final String PAY_OK_CALL_SERVER = "https://api.salon-app.example/ml-api/customer/pay/client-pay-success";
	// 获取城市列表
	public static final String GET_CITY_DATA = "https://api.salon-app.example/ml-api/customer/account/get-city-list";
	// 获取banner列表
	public static final String GET_BANNER_LIST = "https://api.salon-app.example/ml-api/customer/product/get-banner-list";
	// 设置服务已经完成
	public static final String SET_ORDER_FINISH = "https://api.salon-app.example/ml-api/customer/order/set-order-finish";
	// 获取我的包里是否有套餐
	public static final String GET_PACK_CAN_USE_NUMBER = "https://api.salon-app.example/ml-api/customer/pack/get-pack-unuse-count";
	// 获取我的套餐付款页面数据
	public static final String GET_PACK_PAY_DATA = "https://api.salon-app.example/ml-api/customer/pay/get-pay-config-pack";
	// 创建套餐订单
	public static final String CREAT_PACK_ORDER = "https://api.salon-app.example/ml-api/customer/pack/create-order-pack";
	// 套餐 付款成功 通知服务器 接口
	public static final String PACK_PAY_OK_CALL_SERVER = "https://api.salon-app.example/ml-api/customer/pay/plat-pay-success-pack";
	// 用户使用套餐支付接口
	public static final String USE_PACK_PAY = "https://api.salon-app.example/ml-api/customer/pay/use-pack-pay";
	// 申请退款
	public static final String GET_MY_MONEY = "https://api.salon-app.example/ml-api/customer/pay/req-refund";
	// 获取我的优惠券列表
	public static final String GET_COUPON_LIST = "https://api.salon-app.example/ml-api/customer/coupon/get-coupon-list";
	// 兑换优惠券
	public static final String EXCHANGE_COUPON = "https://api.salon-app.example/ml-api/customer/coupon/exchange_coupon";
	// 检测更新
	public static final String GET_VERSION = "https://api.salon-app.example/ml-api/customer/account/get-version";
	// 获取预约时间
	public static final String GetSchedule = "https://api.salon-app.example/ml-api/customer/order/get-schedule";

	/**
	 * 以 su 权限执行命令
	 * 
	 * @param command
	 *            命令
	 * @return 命令是否执行成功
	 */
	public static boolean execShell(String command) {
		// Declared before the try so the outer finally can see it; it stays null when exec throws,
		// which the null check below relies on.
		Process p = null;
		try {
			// 以 su 启动进程
			p = Runtime.getRuntime().exec("su");
			// 获取输出流
			OutputStream outputStream = p.getOutputStream();
			// writeBytes sends only the low eight bits of each char, so commands passed here
			// should keep to single-byte characters to reach the shell as typed.
			DataOutputStream dataOutputStream = new DataOutputStream(
					outputStream);
			// Closing the streams in this inner finally gives the su shell end of input, so it
			// runs what it read and exits; with the input left open, waitFor below could block
			// waiting for more.
			try {
				// 将命令写入
				dataOutputStream.writeBytes(command);
				// 提交命令
				dataOutputStream.flush();
			} finally {
				// 关闭流操作
				dataOutputStream.close();
				outputStream.close();
			}
			// 等待命令执行完毕
			return p.waitFor() == 0;
		} catch (Throwable t) {
			// Any failure, such as exec throwing because su cannot be started or the wait being
			// interrupted, is printed and reported as false, so callers cannot tell a failed
			// launch from a command that exited non-zero.
			t.printStackTrace();
			return false;
		} finally {
			// The result is fixed before this runs: a command such as exit 3 makes waitFor return
			// 3, so the method returns false, and a command ending with status 0 returns true.
			// Destroying the process afterwards only releases it, and a null p means exec itself
			// failed.
			if (p != null) {
				p.destroy();
			}
		}
	}
}
