package com.belravel.meiliaoshi.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放在ListView条目中的ViewPager：横向滑动留给自己，纵向滑动交给外层列表
 */
public class MainHeaderViewPager extends ViewPager {
	private float downX;
	private float downY;

	public MainHeaderViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			getParent().requestDisallowInterceptTouchEvent(
					Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY));
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
