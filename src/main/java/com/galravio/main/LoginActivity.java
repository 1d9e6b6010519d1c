/*
 * Login entry screen: it shows a pager of person and company login fragments, sends mail on a
 * background thread, and checks a remote version file. When the server version is higher, a custom
 * popup offers the update. Confirming downloads the package, the popup shows progress, and the
 * same confirm button is then rewired to install the file. The popup's text views are fields
 * shared by showPopupWindow and the download callbacks, so the popup must be built before a
 * download starts.
 */
package com.galravio.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.personal.api.TrackingRequest;
import com.galravio.personal.application.Resource;
import com.galravio.personal.api.TrackingApiConfig;
import com.galravio.personal.application.TrackingConfig;
import com.galravio.personal.mail.SendMail;
import com.galravio.personal.main.fragment.CompanyFragment;
import com.galravio.personal.main.fragment.PersonFragment;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.vm_new.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
	private FragmentManager fragmentManager;
	/**
	 * Static so other classes can reach the pager; it holds the pager of the most recently created
	 * login screen.
	 */
	public static ViewPager mVpLogin;
	private List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
	private PopupWindow mPwAddRecord;
	private TextView mTvTitle;
	private TextView mTvContent;
	private TextView mTvCancle;
	private TextView mTvSure;
	private View views;
	/**
	 * Taken from the download URL's last segment including its leading slash, then reused to find
	 * the downloaded file for install.
	 */
	private String apkName;// 安装包名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Mail sending runs off the main thread; it starts before init and is not tied to this
		// activity's lifecycle.
		new Thread(new Runnable() {
			@Override
			public void run() {
				new SendMail(LoginActivity.this).send();
			}
		}).start();
		init();
		checkUpdate();
	}
	
	private void init() {
		fragmentManager = getSupportFragmentManager();
		Resource.ScreenWidth = CommonUtil.getScreenWidth(this);
		// The fragment for the last login type goes first so the pager opens on it. The person
		// fragment is left out when the app name equals the fixed name checked here, which leaves
		// a single page.
		if((Boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class)) {
			if(!getResources().getString(R.string.app_name).trim().equals("示例助手")) {
				fragmentList.add(new PersonFragment());
			}
			fragmentList.add(new CompanyFragment());
		} else {
			fragmentList.add(new CompanyFragment());
			if(!getResources().getString(R.string.app_name).trim().equals("示例助手")) {
				fragmentList.add(new PersonFragment());
			}
		}
		mVpLogin = (ViewPager) findViewById(R.id.activity_login_vp);
		mVpLogin.setAdapter(new LoginAdapter(fragmentManager));
	}

	class LoginAdapter extends FragmentPagerAdapter {
		public LoginAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public Fragment getItem(int i) {
			return fragmentList.get(i);
		}
	}

	/**
	 * 更新检测
	 */
	private void checkUpdate() {
		TrackingRequest.sendRecordRequest(this, TrackingApiConfig.CHEYIAN_UPDATE_URL, "",
				null,new TrackingRequest.SuccessResponseListener() {
			@Override
			public void onResponse(String responseInfo) {
				// The response is cut at the first closing address tag, its first eight characters
				// are dropped, and the rest is split on commas: index 1 is the version and index 2
				// the download URL.
				String version = responseInfo.split("</address>")[0];
				String values = version.substring(8);
				String[] array = values.split(",");
				final String downloadUrl = array[2];
				// Versions are compared as numbers after removing dots: server 1.3.0 gives 130 and
				// local 1.2.5 gives 125, and since 125 < 130 the prompt is shown.
				long netVersion = Long.valueOf(array[1].replace(".", "").trim()).longValue();
				long currentVersion = Long.valueOf(CommonUtil.getCurrentVersionName(LoginActivity.this).replace(".", "").trim()).longValue();
				if(currentVersion < netVersion) {
					showPopupWindow("温馨提示", "检测到新版本，是否更新？", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Disabled so repeated taps do not start parallel downloads; the
							// success, finish, error and cancel callbacks re-enable it.
							mTvSure.setEnabled(false);
							// For a URL ending in dir/app.apk this gives /app.apk, slash included,
							// which is appended to the document folder path.
							apkName = downloadUrl.substring(downloadUrl.lastIndexOf("/"));
							downloadApk(downloadUrl);
						}
					});
				}
			}
		}, new TrackingRequest.ErrorResponseListener() {
			@Override
			public void onErrorResponse(String errorMsg) {
				System.out.println(errorMsg);
			}
		});
	}
	
	/**
	 * 自定义PopupWindow
	 * 
	 * @param content
	 *            对话框标题
	 * @param des
	 *            对话框要显示的文字
	 * @param listener
	 *            确定按钮的点击事件
	 */
	@SuppressWarnings("deprecation")
	private void showPopupWindow(String content, String des,View.OnClickListener listener) {
		views = LinearLayout.inflate(this, R.layout.dialog_common, null);
		mPwAddRecord = new PopupWindow(views, (int)(CommonUtil.getScreenWidth(this) * 0.9),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mTvTitle = (TextView) views.findViewById(R.id.dialog_common_title_tv);
		mTvContent = (TextView) views.findViewById(R.id.dialog_common_content_tv);
		mTvCancle = (TextView) views.findViewById(R.id.dialog_common_cancel_tv);
		mTvSure = (TextView) views.findViewById(R.id.dialog_common_certain_tv);
		mPwAddRecord.setOutsideTouchable(false);
		mPwAddRecord.setFocusable(false);
		mPwAddRecord.setContentView(views);
		WindowManager.LayoutParams params = this.getWindow()
				.getAttributes();
		// Dims the whole activity window behind the popup; cancel restores alpha to 1.0.
		params.alpha = 0.2f;
		this.getWindow().setAttributes(params);
		mPwAddRecord.showAtLocation(views, Gravity.CENTER, 0, 0);
		mTvTitle.setText(content);
		mTvContent.setText(des);
		mTvSure.setOnClickListener(listener);
		mTvCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPwAddRecord.dismiss();
				WindowManager.LayoutParams params = LoginActivity.this.
						getWindow().getAttributes();
				params.alpha = 1.0f;
				LoginActivity.this.getWindow().setAttributes(params);
				// Declining the update also closes the login screen.
				finish();
			}
		});
	}
	
	/**
	 * 下载安装包
	 * @param downloadUrl 下载地址
	 */
	private void downloadApk(String downloadUrl) {
		CommonUtil.DownLoadFile(downloadUrl, apkName,
				new Callback.ProgressCallback<File>() {
			@Override
			public void onWaiting() {}
			
			@Override
			public void onStarted() {}
			
			@Override
			public void onSuccess(File result) {
				mTvSure.setEnabled(true);
				mTvSure.setText("安装");
				mTvSure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 安装app
						Intent intent = new Intent(Intent.ACTION_VIEW);
						File file = new File(TrackingConfig.DOCUMENT_FILE_PATH + apkName);
						if (!file.exists())
							return;

						// From Android N a file URI cannot be handed to the installer, so a
						// FileProvider content URI with a temporary read grant is used; its
						// authority is the process name plus .fileProvider.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
							intent.setDataAndType(FileProvider.getUriForFile(LoginActivity.this,
									CommonUtil.getAppProcessName(LoginActivity.this)+".fileProvider",file),
									"application/vnd.android.package-archive");
							// From Android O the app needs permission to install unknown apps;
							// without it the user is sent to settings and must tap install again.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
								boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
								if(!haveInstallPermission) {
									ToastUtil.showShort("请允许安装未知应用！");
									startInstallPermissionSettingActivity();
									return;
								}
							}

						} else {
							intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}

						startActivity(intent);
						// The app's own process is killed right after the package is handed to the
						// installer.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
			}
			
			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				// The ratio is scaled by 100 000 and then integer-divided by 1000, giving a whole
				// percent: 1 of 3 bytes gives 33333, shown as 33%.
				int i = Math.round((float)current / (float)total * 100.0F * 1000.0F);
				mTvContent.setText("已下载" + i/1000 + "%");
			}
			
			@Override
			public void onFinished() {
				mTvSure.setEnabled(true);
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				mTvSure.setEnabled(true);
				mTvContent.setText("下载失败，请重试");
				// The click listener is left unchanged, so tapping retry runs the download
				// listener again.
				mTvSure.setText("重试");
			}
			
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				mTvSure.setEnabled(true);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a popup that is still showing so it does not outlive the window it is attached
		// to.
		if(mPwAddRecord != null && mPwAddRecord.isShowing()) {
			mPwAddRecord.dismiss();
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	private void startInstallPermissionSettingActivity() {
		Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
