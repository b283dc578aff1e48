package com.belravel.meiliaoshi;

import android.os.Bundle;
import android.widget.ListView;

/**
 * 我的优惠券：与可用优惠券列表相同，不限项目，只查看不选择
 */
public class AllCouponActivity extends MyCanUseCouponActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("proId", "");
		super.onCreate(savedInstanceState);
		((ListView) findViewById(R.id.lv_coupon_list)).setOnItemClickListener(null);
	}
}
