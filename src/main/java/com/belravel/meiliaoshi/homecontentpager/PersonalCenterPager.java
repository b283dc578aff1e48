/*
 * Builds the personal-centre screen and connects each button to its destination. Login state is
 * the "isLogging" flag in the "config" preferences. The set-meal and coupon buttons check that
 * flag at click time and open the login screen for a result when it is false. The account label is
 * worked out once in initViews from the stored flag and phone number, and afterwards only the
 * log-off confirmation changes it, by clearing the flag and resetting the text.
 */
package com.belravel.meiliaoshi.homecontentpager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belravel.meiliaoshi.AllCouponActivity;
import com.belravel.meiliaoshi.FeedbackActivity;
import com.belravel.meiliaoshi.FuwufanweiActivity;
import com.belravel.meiliaoshi.LoggingActivity;
import com.belravel.meiliaoshi.MySetMealPagerActivity;
import com.belravel.meiliaoshi.NewAboutActivity;
import com.belravel.meiliaoshi.R;
import com.belravel.meiliaoshi.ServiceAgreementActivity;

/**
 *个人中心
 */
public class PersonalCenterPager {
	public Button couponButton;
	private Button logoffButton;
	private Button showLoginOrNot;
	/**
	 * Read in initViews for the account label and reused by the log-off dialog to clear the login
	 * flag.
	 */
	private SharedPreferences sp;
	public Activity mActivity;
	public View mRootView;
	public TextView tvTitle;
	public FrameLayout rlContent;
	private Button call;
	private Button about;
	private Button feedback;

	public PersonalCenterPager(Activity activity) {
		mActivity=activity;
		initViews();
	}

	public void initViews() {
		mRootView =View.inflate(mActivity, R.layout.personal_center_pager, null);
		//服务范围按钮
		Button fuwufanwei = (Button)mRootView.findViewById(R.id.fuwufanwei);
		fuwufanwei.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,FuwufanweiActivity.class);
				mActivity.startActivity(intent);
				
			}
		});
		//服务协议
		Button fuwuxieyi = (Button)mRootView.findViewById(R.id.fuwuxieyi);
		fuwuxieyi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,ServiceAgreementActivity.class);
				mActivity.startActivity(intent);
				
			}
		});
		
		
		//我的套餐按钮
		Button mySetMeal = (Button)mRootView.findViewById(R.id.my_setmeal);
		mySetMeal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Read again at click time, so a login that happened after the page was built is
				// seen.
				SharedPreferences	sp =mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
				boolean isLogging =sp.getBoolean("isLogging", false);
				if (isLogging) {
					Intent intent = new Intent(mActivity,MySetMealPagerActivity.class);
					mActivity.startActivity(intent);
				}else {
					// Request code 2 returns to the host activity's onActivityResult and tells
					// this login apart from the coupon button's code 1.
					Intent intent = new Intent(mActivity,LoggingActivity.class);
					
					//开启登陆页面，有返回结果的页面
					mActivity.startActivityForResult(intent, 2);
				}

				
			}
			
		});
		
		//优惠券按钮
		couponButton = (Button)mRootView.findViewById(R.id.bt_coupon);
		couponButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
SharedPreferences	sp=mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
				
				boolean isLogging =sp.getBoolean("isLogging", false);
				
				if (isLogging) {
					Intent intent = new Intent(mActivity,AllCouponActivity.class);
					mActivity.startActivity(intent);
				}else {
					// Request code 1 marks a login started from the coupon button.
					Intent intent = new Intent(mActivity,LoggingActivity.class);
					
					//开启登陆页面，有返回结果的页面
					mActivity.startActivityForResult(intent, 1);
				}

				
			}
			
		});
		
		//显示登陆账号
		showLoginOrNot = (Button)mRootView.findViewById(R.id.show_login_or_not);
		
		sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
		
		boolean isLogging =sp.getBoolean("isLogging", false);
		// The phone number saved at login, shown masked below.
		String phoneNumber = sp.getString("inputPhoneNumber", "00000000000");//保存的登录手机号
		if (isLogging) {
			// The first part is substring(0, length - (length - 3)), which is the first 3
			// characters. For an 11-character number that gives 3 characters, then "****", then
			// the 4 from index 7, again 11 in total.
			String str =phoneNumber.substring(0,phoneNumber.length()-phoneNumber.substring(3).length())
						+"****"+phoneNumber.substring(7);//号码中间四位用****遮挡
			showLoginOrNot.setText(str);

		}else {
			showLoginOrNot.setText("未登录");
		}

		showLoginOrNot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The label's text stands in for the login state. Only the "未登录" text opens the
				// login screen, with a plain startActivity.
				if (showLoginOrNot.getText().toString().equals("未登录")) {
					Intent intent = new Intent(mActivity,LoggingActivity.class);
					mActivity.startActivity(intent);
				}
				
			}
		});
		//退出登录按钮
		logoffButton = (Button)mRootView.findViewById(R.id.logoff_button);
		logoffButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	
				 //退出登录
				 
				 AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				 builder.setTitle("确认");
				 builder.setMessage("确认退出吗？");
				 builder.setPositiveButton("是", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						//重置登陆按钮
						showLoginOrNot.setText("未登录");
						
						// Only isLogging is cleared and the stored phone number stays. commit
						// writes synchronously before the login screen opens.
						SharedPreferences.Editor edit = sp.edit();
						edit.putBoolean("isLogging", false);
						//提交数据
						edit.commit();
						//点击"是"后跳转到登陆页面
						Intent intent = new Intent(mActivity,LoggingActivity.class);
						mActivity.startActivity(intent);

						
					}
					 
				 });
				 builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();//不退出，只是消除对话框
						
					}
				});
				 builder.show();
				
				
			}
		});
		
		
		tvTitle = (TextView)mRootView.findViewById(R.id.tv_title);
		
		rlContent = (FrameLayout)mRootView.findViewById(R.id.fl_content);
		//拨打电话按钮
		call = (Button)mRootView.findViewById(R.id.bt_call);
		call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent();//新建意图
				intent.setAction(Intent.ACTION_CALL);//设置打电话方法
				// ACTION_CALL places the call directly instead of opening the dialer.
				intent.setData(Uri.parse("tel:"+"4001234567"));
			
				mActivity.startActivity(intent);//开启活动
				
			}
		});
		
		//关于我们按钮
		about = (Button)mRootView.findViewById(R.id.bt_about);
		about.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(mActivity,NewAboutActivity.class);
				mActivity.startActivity(intent);
				
			}
		});
		//意见反馈按钮
		feedback = (Button)mRootView.findViewById(R.id.bt_feedback);
		feedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(mActivity,FeedbackActivity.class);
				mActivity.startActivity(intent);
				
			}
		});
		
	}

	/**
	 * Has no body; all setup happens in initViews, which the constructor calls.
	 */
	public void initData() {
		
		
	}

}
