/*
 * Hosts the main screen: a FrameLayout whose single child is swapped for the root view of one of
 * four pagers as the bottom RadioGroup selection changes. checkNumber records which tab is shown,
 * so a blocked tab switch can re-check the previous button and onResume can rebuild the set-meal
 * or personal-center page on return from another screen. The set-meal tab is gated on the
 * isLogging flag in the "config" preferences; without it the login screen is started instead. Two
 * Back presses within two seconds end the process.
 */
package com.belravel.meiliaoshi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.belravel.meiliaoshi.homecontentpager.MainPager;
import com.belravel.meiliaoshi.homecontentpager.PersonalCenterPager;
import com.belravel.meiliaoshi.homecontentpager.SetMealPager;
import com.belravel.meiliaoshi.homecontentpager.TicketPager;
import com.umeng.analytics.MobclickAgent;

/**
 * 主界面，显示下方的按钮
 */
public class HomeActivity extends Activity {
	private RadioGroup rg;
	private RadioButton rdHome, rbTicket, rbSetMeal, rbPersonalCenter;
	private FrameLayout content;
	private MainPager mainPager;
	private TicketPager ticketPager;
	private PersonalCenterPager personalCenterPager;
	private SetMealPager setMealPager;
	private TranslateAnimation am;
	private SharedPreferences sp;
	/**
	 * Values 1 to 4 match the cases in setChecked (1 home, 2 ticket, 3 set meal, 4 personal
	 * center); onCreate starts it at 1.
	 */
	private int checkNumber;//用于记录登陆之后返回当前被选中的那一页

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);
		//配置文件
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// 内容区域，可以被替换的
		content = (FrameLayout) findViewById(R.id.fl_content);

		rdHome = (RadioButton) findViewById(R.id.rb_main);
		// This runs before the group listener is registered below, so it fires no callback; that
		// is why the home pager is attached by hand a few lines further down.
		rdHome.setChecked(true);
		rbTicket = (RadioButton) findViewById(R.id.rb_ticket);
		rbSetMeal = (RadioButton) findViewById(R.id.rb_setmeal);
		rbPersonalCenter = (RadioButton) findViewById(R.id.rb_personalcerter);
		checkNumber = 1;

		// 初始化首页，并且添加到内容区域
		mainPager = new MainPager(this);
		// Clearing first keeps exactly one pager view in the content area; every tab switch below
		// follows the same remove-then-add order.
		content.removeAllViews();
		content.addView(mainPager.mRootView);

		rg = (RadioGroup) findViewById(R.id.rg_group);

		// Keeps x fixed and moves y from one full own height below (1f of self) to the resting
		// place (0f), over 1500 ms, holding the end position after it finishes.
		am = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
		am.setDuration(1500);
		am.setFillAfter(true);


		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the home pager is built once and reused, refreshed through flush(); the
				// ticket, set-meal and personal-center pagers are constructed anew on every
				// selection.
				switch (checkedId) {
					case R.id.rb_main:
						content.removeAllViews();
						content.addView(mainPager.mRootView);
						mainPager.flush();
						checkNumber = 1;
						break;

					case R.id.rb_ticket:
						boolean isLogging2 = true;
						if (isLogging2) {
							ticketPager = new TicketPager(HomeActivity.this);
							// 添加到内容区域
							content.removeAllViews();
							content.addView(ticketPager.mRootView);
							checkNumber = 2;
						} else {
							Intent intent = new Intent(HomeActivity.this, LoggingActivity.class);
							setChecked(checkNumber);
							startActivity(intent);
						}
						break;
					case R.id.rb_setmeal:
						// When the flag is false, setChecked re-checks the previous tab, which
						// fires this listener again for that tab and re-attaches its pager before
						// the login screen opens. For example, on home (1) tapping set meal
						// restores and flushes the home view, then starts LoggingActivity.
						boolean isLogging3 = sp.getBoolean("isLogging", false);
						if (isLogging3) {
							setMealPager = new SetMealPager(HomeActivity.this);
							// 添加到内容区域
							content.removeAllViews();
							content.addView(setMealPager.mRootView);
							checkNumber = 3;
						} else {
							Intent intent = new Intent(HomeActivity.this, LoggingActivity.class);
							setChecked(checkNumber);
							startActivity(intent);
						}
						break;
					case R.id.rb_personalcerter:
						personalCenterPager = new PersonalCenterPager(HomeActivity.this);
						content.removeAllViews();
						content.addView(personalCenterPager.mRootView);
						checkNumber = 4;
						break;

				}

			}
		});

	}

	/**
	 * Maps a stored tab number back to its radio button; any value outside 1 to 4 leaves the
	 * selection unchanged.
	 */
	protected void setChecked(int checkNumber) {
		switch (checkNumber) {
			case 1:
				rdHome.setChecked(true);
				break;
			case 2:
				rbTicket.setChecked(true);
				break;
			case 3:
				rbSetMeal.setChecked(true);
				break;
			case 4:
				rbPersonalCenter.setChecked(true);
				break;
		}

	}

	/*
	 * 监听返回键，两秒内连按两次退出程序
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {//是否触发按键为back键
			// exitTime starts at 0, so the first press always shows the toast. Presses at t and
			// t+1500 ms exit; presses at t and t+2500 ms show the toast again and restart the
			// window.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast toast = Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT);
				toast.show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Time of the last Back press that showed the exit toast.
	 */
	private long exitTime = 0;



	protected void onResume() {
		MobclickAgent.onResume(this);//友盟统计

		//主页面刷新时由于pager已经实例化不会执行构造方法
		if (checkNumber == 4) {
			personalCenterPager = new PersonalCenterPager(HomeActivity.this);
			// 添加到内容区域
			content.removeAllViews();
			content.addView(personalCenterPager.mRootView);
			checkNumber = 4;
		}
		if (checkNumber == 3) {
			setMealPager = new SetMealPager(this);
			content.removeAllViews();
			content.addView(setMealPager.mRootView);
		}
		super.onResume();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The flag is re-read from preferences at this point, so a login that finished in the
		// meantime is seen. Request code 1 opens AllCouponActivity and 2 opens
		// MySetMealPagerActivity, each only when the flag is true; other codes are ignored.
		if (requestCode == 1) {
			boolean isLogging2 = getSharedPreferences("config", MODE_PRIVATE).getBoolean("isLogging", false);
			if (isLogging2) {
				Intent intent=new Intent(HomeActivity.this ,AllCouponActivity.class);
				startActivity(intent);
			}
		}
		if (requestCode == 2) {
			boolean isLogging2 = getSharedPreferences("config", MODE_PRIVATE).getBoolean("isLogging", false);
			if (isLogging2) {
				Intent intent=new Intent(HomeActivity.this ,MySetMealPagerActivity.class);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);//友盟统计
	}

}
