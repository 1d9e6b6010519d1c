/*
 * Base activity that binds a shared header (back button, title, right-hand text), drives a loading
 * spinner, applies slide transitions and fetches server settings by invite code. Subclasses call
 * init after onCreate injects the layout to wire up the header. The spinner view lives in one
 * static field shared by all activities, so each init or onResume rebinds it to the screen in
 * front. requestInvite writes server addresses into preferences and TrackingApiConfig, and retries
 * failures while the network is up.
 */
package com.galravio.personal.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.personal.api.TrackingApiConfig;
import com.galravio.personal.api.TrackingRequest;
import com.galravio.personal.application.TrackingApplication;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.vm_new.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

/**
 * 
 * 公共基类：标题栏、加载动画、页面切换动画及邀请码请求
 * 
 */
@ContentView(R.layout.part_header_layout)
public class BaseActivity extends FragmentActivity {
	private ImageView mIvBack;// 返回,确定

	private TextView mTvTitle;// 标题

	private TextView mTvRight;// 标题右边的确定
	/**
	 * Belongs to this activity instance and is never reset, so at most five retries happen across
	 * all requestInvite calls on it.
	 */
	private int inviteTimes = 0;// 邀请码请求失败后的重试次数
	// 加载中公共布局
	public static ImageView mIvProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The static spinner calls drive this screen's spinner again once it is in front.
		if (mIvBack != null) {
			// Only screens whose header init found rebind the spinner, since mIvBack is non-null
			// only after that.
			mIvProgress = (ImageView) findViewById(R.id.activity_base_loading1_iv);
		}
	}

	/**
	 * 
	 * 方法描述：初始化公共View
	 * 
	 * @param canBack
	 *            是否显示返回按钮
	 * @param titleName
	 *            标题
	 * @param rightBtnName
	 *            右边按钮 为null或为""时，表示不显示 注意：rightBtnName字数没有字数限制，视觉效果请客户端控制
	 */
	public void init(boolean canBack, String titleName, String rightBtnName) {

		mIvBack = (ImageView) findViewById(R.id.activity_base_back1_iv);
		mIvProgress =(ImageView) findViewById(R.id.activity_base_loading1_iv);

		mTvTitle = (TextView) findViewById(R.id.activity_base_title1_tv);
		mTvRight = (TextView) findViewById(R.id.activity_base_right1_tv);
		// A null back button means the layout has no header, and setup is skipped. When it is
		// present, the title and right views are used without null checks.
		if (mIvBack != null) {
			mIvBack.setVisibility(canBack ? View.VISIBLE : View.GONE);
			mTvTitle.setText(titleName);

			// A null or empty rightBtnName hides the right-hand text.
			mTvRight.setVisibility(TextUtils.isEmpty(rightBtnName) ? View.GONE
					: View.VISIBLE);
			mTvRight.setText(rightBtnName);

			mIvBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
					// overridePendingTransition follows finish() so it replaces the closing
					// animation.
					showBackwardAnim();
				}
			});
		}

	}

	// 显示加载动画
	public static void showProgressBar() {

		// Precondition: mIvProgress must already be bound by init or onResume, otherwise these
		// calls throw NullPointerException.
		Animation loadingAnim = AnimationUtils.loadAnimation(TrackingApplication.getApplication(),
				R.anim.sw_rotate);
		LinearInterpolator interpolator = new LinearInterpolator();
		loadingAnim.setInterpolator(interpolator);
		mIvProgress.setVisibility(View.VISIBLE);
		mIvProgress.setAnimation(loadingAnim);
		mIvProgress.animate();
	}

	public static void disMissProgressBar() {
		mIvProgress.clearAnimation();
		mIvProgress.setVisibility(View.GONE);

	}

	/** 通用错误回调接口 **/
	public TrackingRequest.ErrorResponseListener commonErrorListener = new TrackingRequest.ErrorResponseListener() {
		@Override
		public void onErrorResponse(String reason) {
			ToastUtil.showShort(reason);
			// Shows the reason as a short toast and hides the shared spinner.
			disMissProgressBar();
		}
	};

	/** 向左做跳转的动画 */
	public void showForwardAnim() {
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	/** 向右返回的动画 */
	public void showBackwardAnim() {
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/**
	 * 请求邀请码信息
	 * @param invite
	 */
	public void requestInvite(final String invite) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("Invite", invite);
		TrackingRequest.sendInviteRequest(this, map,
				new TrackingRequest.SuccessResponseListener() {
					@Override
					public void onResponse(String result) {
						try {
							// Keys are read in the order web, center, login, load. A missing key
							// throws part way, leaving earlier preferences written and both static
							// addresses unchanged.
							JSONObject json = new JSONObject(result);
							CommonUtil.setPreferences("CommonUrl",
									json.getString("web"));
							CommonUtil.setPreferences("CenterAdress",
									json.getString("center"));
							CommonUtil.setPreferences("AdUrl",
									"http://api.vehicle-service.example/"+json.getString("login"));
							CommonUtil.setPreferences("StartUrl",
									"http://api.vehicle-service.example/"+json.getString("load"));
							TrackingApiConfig.TRACKING_COMMON_URL = json
									.getString("web");
							TrackingApiConfig.TRACKING_COMMON_CENTER = json
									.getString("center");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new TrackingRequest.ErrorResponseListener() {
					@Override
					public void onErrorResponse(String reason) {
						// 网络已连接时重新请求，最多5次
						if (CommonUtil.isNetworkConnected(BaseActivity.this) && ++inviteTimes <= 5) {
							requestInvite(invite);
							return;
						}
					}
				});
	}

}
