package com.belravel.meiliaoshi.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 订单列表：与RefreshListView相同的下拉刷新和加载更多
 */
public class OrderRefreshListView extends RefreshListView {

	public OrderRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnRefreshListener extends RefreshListView.OnRefreshListener {
	}
}
