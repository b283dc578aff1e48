/*
 * Shows a splash screen that fades in over three seconds and then decides where the user goes.
 * With no connected network it opens NoNetActivity. Otherwise it fetches version data from the
 * server, and if the server's version differs from the installed versionName it offers an update.
 * Accepting downloads an APK to external storage, shows the download percentage, and launches the
 * system installer only when the archive's package name and signatures match this app. Other
 * outcomes (same version, request failure, dismissal, download or verification failure) go through
 * GoHomeOrNot, which opens the guide screen on first launch and the home screen afterwards.
 */
package com.belravel.meiliaoshi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.belravel.meiliaoshi.domain.UpdateData;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;

public class SpalashActivity extends Activity {
	private RelativeLayout rlRoot;
	/**
	 * Holds the last parsed version response and is assigned only in parseData.
	 */
	private UpdateData updateData;
	/**
	 * Container for the download percentage, made visible on every progress callback.
	 */
	private LinearLayout lvShowUpdate;
	private TextView tvUpdateProgress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spalash);
		lvShowUpdate = (LinearLayout) findViewById(R.id.lv_show_update);
		tvUpdateProgress = (TextView) findViewById(R.id.tv_update_progress);
		rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
		startAnim();
	}
	/** 
	* @Title: startAnim 
	* @Description: 开始启动动画
	* @return void 
	*/
	private void startAnim() {
		AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
		alpha.setDuration(3000);
		// Keeps the root view at full opacity once the fade ends, instead of reverting to its
		// pre-animation state.
		alpha.setFillAfter(true);
		alpha.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The network check runs only after the fade ends, so the full 3000 ms splash
				// always plays before any request or navigation.
				if(isNetworkAvailable(SpalashActivity.this)){
					checkUpdate();
				}else{
					Intent intent=new Intent(SpalashActivity.this, NoNetActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
		rlRoot.startAnimation(alpha);
	}
	
	/**
	* @Title: checkUpdate 
	* @Description: 检查更新
	* @return void 
	*/
	protected void checkUpdate() {
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,"http://api.beauty-app.example/ml-api/customer/account/get-version",
				new RequestCallBack<String>(){

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if(responseInfo!=null){
							parseData(responseInfo.result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						GoHomeOrNot();
					}
		});
	}
	protected void parseData(String result) {
		Gson gson=new Gson();
		// Gson maps the JSON body into UpdateData; an empty body yields null, which the check
		// below treats as "no update".
		updateData = gson.fromJson(result, UpdateData.class);
		// 获取服务端版本号；没有版本数据时同样直接进入
		if (updateData == null || updateData.data == null || updateData.data.version == null
				|| getVersionName().equals(updateData.data.version.version)) {// 服务器和本地版本一致，没有新版本
			GoHomeOrNot();
		} else {
			// 有新版本，提示升级
			showUpdateDialog();
		}
	}
	
	private void showUpdateDialog() {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("升级提醒");
		builder.setMessage("发现新版本，赶快点击升级吧！！！");
		// Covers back-press and touches outside the dialog, so closing it without choosing a
		// button still continues navigation.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				GoHomeOrNot();//进入主页面
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String status=Environment.getExternalStorageState();
				// The APK is written to external storage, so without mounted storage the update is
				// skipped with a toast.
				if(status.equals(Environment.MEDIA_MOUNTED)){//sd卡是挂载状态
					HttpUtils downHttp=new HttpUtils();
					downHttp.download("http://203.0.113.117:8080/update.apk",Environment.getExternalStorageDirectory().getAbsolutePath()+"/meiliaoshi.apk",new RequestCallBack<File>(){
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							lvShowUpdate.setVisibility(View.VISIBLE);
							// Integer arithmetic multiplies before dividing to keep precision:
							// 2,500,000 of 10,000,000 bytes gives 2,500,000*100/10,000,000 = 25,
							// shown as "25%".
							long progress=(current*100/total);
							tvUpdateProgress.setText(progress+"%");
							super.onLoading(total, current, isUploading);
						}
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							//安装app
							File updateApk=responseInfo.result;
							// A download that is missing or fails verification is deleted, so the
							// unverified archive does not remain on storage, and the flow
							// continues as a failure.
							if(updateApk==null||!isSignedAsThisApp(updateApk)){
								if(updateApk!=null){
									updateApk.delete();
								}
								Toast.makeText(SpalashActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
								GoHomeOrNot();
								return;
							}
							Intent intent=new Intent();
							// VIEW with the package-archive MIME type hands the file to the system
							// installer; the splash then finishes.
							intent.setAction("android.intent.action.VIEW");
							intent.addCategory("android.intent.category.DEFAULT");
							intent.setDataAndType(Uri.fromFile(updateApk), "application/vnd.android.package-archive");
							startActivity(intent);
							finish();
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(SpalashActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
							GoHomeOrNot();
						}
					});
				}else{
					Toast.makeText(SpalashActivity.this, "没有发现sd卡,安装过后再试", Toast.LENGTH_SHORT).show();
					GoHomeOrNot();//进入主页面
				}
			}
		});
		builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				GoHomeOrNot();//进入主页面
			}
		});
		builder.show();
	}
	protected void jumpToHome() {
		// Waits 500 ms, then finishes before starting HomeActivity; the zoom transition is applied
		// to that switch.
		SystemClock.sleep(500);
		Intent intent=new Intent(this, HomeActivity.class);
		finish();
		startActivity(intent);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	/**
	* @Title: isNetworkAvailable 
	* @Description: 判断是否有已连接的网络
	* @return boolean 
	*/
	public boolean isNetworkAvailable(Activity activity) {  
	    Context context = activity.getApplicationContext();  
	    // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）  
	    ConnectivityManager connectivityManager = (ConnectivityManager) context  
	            .getSystemService(Context.CONNECTIVITY_SERVICE);  
	    // A missing connectivity service is treated as offline.
	    if (connectivityManager == null) {  
	        return false;  
	    } else {  
	        // 获取网络连接管理的对象  
	        NetworkInfo[] info = connectivityManager.getAllNetworkInfo();  
	        if (info != null) {  
	            for (int i = 0; i < info.length; i++) {  
	                // One network in the CONNECTED state is enough; networks that are connecting
	                // or disconnected do not count.
	                if (info[i].getState() == NetworkInfo.State.CONNECTED) {  
	                    return true;  
	                }  
	            }  
	        }  
	    }  
	    return false;  
	}  
	
	
	/**
	* @Title: getVersionName 
	* @Description: 获取本地版本号
	* @return String 
	*/
	private String getVersionName() {
		//用来管理手机的APK
		PackageManager pm=getPackageManager();
		try {
			PackageInfo info=pm.getPackageInfo(getPackageName(), 0);
			String version=info.versionName;
			return version;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Falls back to an empty string when the app's own package lookup fails.
		return "";
	}
	/**
	* @Title: isSignedAsThisApp 
	* @Description: 判断安装包是否与本应用包名和签名一致
	* @return boolean 
	*/
	private boolean isSignedAsThisApp(File apk) {
		PackageManager pm=getPackageManager();
		try {
			// Reads the package name and signatures from the downloaded archive without installing
			// it; this returns null if the file cannot be parsed as an APK.
			PackageInfo archive=pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed=pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Rejects archives that cannot be parsed, carry no signatures, or declare a different
			// package than this app.
			if(archive==null||archive.signatures==null||archive.signatures.length==0
					||!getPackageName().equals(archive.packageName)){
				return false;
			}
			// Arrays.equals compares each Signature in order, so a different count or order also
			// fails.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	* @Title: GoHomeOrNot 
	* @Description: 判断是否进入主页面
	* @return void 
	*/
	private void GoHomeOrNot() {
		//判断是否是第一次进入，如果是，就引导页面，如果不是，就进入主页面
				SharedPreferences sp=getSharedPreferences("config", MODE_PRIVATE);
				// "firstlook" defaults to true, so a config with no saved key routes to
				// LocationActivity; this class never writes the key.
				boolean isFirstLook=sp.getBoolean("firstlook", true);
				if(isFirstLook){//进入引导页面
					// Pauses 1000 ms before the guide screen, then finishes before starting it.
					SystemClock.sleep(1000);
					Intent intent=new Intent(SpalashActivity.this, LocationActivity.class);
					finish();
					startActivity(intent);
					overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
					return;
				}else{
					//进入主页面
					jumpToHome();
					return;
				}
	}
	
	/**********************************友盟分析**********************************************/
	@Override
	public void onResume() {
		super.onResume();
		// The MobclickAgent onResume/onPause pair brackets this screen's session for Umeng
		// analytics, so both calls must stay paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
