/*
 * Base screen for activities that share one header layout. onCreate injects the view through
 * xUtils. init binds the back button, title, right label and loading spinner, and static helpers
 * show or hide that spinner from anywhere. The spinner and right label live in static fields, so
 * the last screen to run init or onResume owns them, and the spinner helpers need an earlier init.
 * requestInvite fetches server addresses, saves them to preferences and TrackingApiConfig, and
 * retries on network errors.
 */
package com.galravio.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.personal.api.TrackingRequest;
import com.galravio.personal.api.TrackingApiConfig;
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

@ContentView(value = R.layout.part_header_layout)
public abstract class BaseActivity extends FragmentActivity {
	private TextView mTvTitle;
	/**
	 * Static so static helpers and other classes can reach it; each init call overwrites it with
	 * the newest screen's label.
	 */
	public static TextView mTvRight;
	public ImageView mIvBack;
	public static ImageView mIvProgress;
	/**
	 * Counts invite retries for this activity instance and is never reset, so the retry limit
	 * covers all requestInvite calls on one screen together.
	 */
	private int inviteTimes = 0;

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
			mIvProgress = (ImageView) findViewById(R.id.activity_base_loading1_iv);
		}
	}

	/**
	 * Must run after the content view exists; if the layout has no back image, all header setup is
	 * skipped. The right label is hidden when rightContent is null or empty.
	 */
	public void init(boolean isShow, String title, String rightContent) {
		mIvBack = (ImageView) findViewById(R.id.activity_base_back1_iv);
		mIvProgress = (ImageView) findViewById(R.id.activity_base_loading1_iv);
		mTvTitle = (TextView) findViewById(R.id.activity_base_title1_tv);
		mTvRight = (TextView) findViewById(R.id.activity_base_right1_tv);
		if (mIvBack != null) {
			mIvBack.setVisibility(isShow ? View.VISIBLE : View.GONE);
			mTvTitle.setText(title);
			
			mTvRight.setVisibility(TextUtils.isEmpty(rightContent)?View.GONE:View.VISIBLE);
			mTvRight.setText(rightContent);
			mIvBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					showBackwardAnim();
				}
			});
		}
	}

	/**
	 * 显示ProgressBar
	 */
	public static void showProgressBar() {
		// Loaded from the application context so it needs no activity; the linear interpolator
		// keeps the rotation at a constant speed.
		Animation circle_anim = AnimationUtils.loadAnimation(
				TrackingApplication.getApplication(), R.anim.sw_rotate);
		circle_anim.setInterpolator(new LinearInterpolator());
		mIvProgress.setVisibility(View.VISIBLE);
		mIvProgress.setAnimation(circle_anim);
		mIvProgress.animate();
	}

	/**
	 * 消失ProgressBar
	 */
	public static void disMissProgressBar() {
		mIvProgress.clearAnimation();
		mIvProgress.setVisibility(View.GONE);
	}
	
	public void showForwardAnim() {
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	public void showBackwardAnim() {
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	/**
	 * Shared handler: shows the server's message as a toast and hides the spinner that a request
	 * may have started.
	 */
	public TrackingRequest.ErrorResponseListener commonErrorListener = new TrackingRequest.ErrorResponseListener() {
		@Override
		public void onErrorResponse(String errorMsg) {
			ToastUtil.showShort(errorMsg);
			BaseActivity.disMissProgressBar();
		}
	};

	/**
	 * 获取动态地址
	 */
	public void requestInvite(final String invite) {
		Map<String, String> map = new HashMap<>();
		map.put("Invite", invite);
		TrackingRequest.sendInviteRequest(this, map, new TrackingRequest.SuccessResponseListener() {

			@Override
			public void onResponse(String response) {
				JSONObject object;
				try {
					// A missing key throws JSONException, which is only printed; values saved
					// before the missing key stay saved, and later ones are not written.
					object = new JSONObject(response);
					CommonUtil.setPreferences("CommonUrl", object.getString("web"));
					CommonUtil.setPreferences("CenterAdress", object.getString("center"));
					CommonUtil.setPreferences("AdUrl", "http://app.tracking.example/"+object.getString("login"));
					CommonUtil.setPreferences("StartUrl",  "http://app.tracking.example/"+object.getString("load"));
					TrackingApiConfig.TRACKING_COMMON_URL = object.getString("web");
					TrackingApiConfig.TRACKING_COMMON_CENTER = object.getString("center");
					TrackingApiConfig.TRACKING_COMMON_VIDEO = object.getString("VideoPort");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new TrackingRequest.ErrorResponseListener() {
			
			@Override
			public void onErrorResponse(String errorMsg) {
				// The counter only increments while the network is up, so offline failures stop
				// without using a retry. Example: after the first failure inviteTimes becomes 1
				// and a retry is sent; the sixth failure makes it 6, so at most five retries
				// follow the first request.
				if(CommonUtil.isNetworkConnected(BaseActivity.this) && ++inviteTimes <= 5) {
					requestInvite(invite);
				}
			}
		});
	}
}
