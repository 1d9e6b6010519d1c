/*
 * Company-user login screen. The fields start from stored preferences, and the drop-down can fill
 * them from saved users. Login clears the common URL and calls the host's requestInvite with the
 * invite code. It then polls every 100 ms, up to INVITE_WAIT_TIMES times, until
 * TRACKING_COMMON_URL is set again, and only then does validate POST the account to that URL. A
 * successful reply stores the session ids and the credentials, records the user and opens the
 * monitor activity. The login button stays disabled from the tap until the attempt ends.
 */
package com.galravio.personal.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galravio.company.adapter.LoginAdapter;
import com.galravio.company.data.QueryData;
import com.galravio.company.interfas.LoginResult;
import com.galravio.company.main.EVMonitorActivity;
import com.galravio.main.BaseActivity;
import com.galravio.main.BaseFragment;
import com.galravio.personal.api.TrackingApiConfig;
import com.galravio.personal.api.TrackingRequest;
import com.galravio.personal.application.Resource;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.vm_new.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 企业用户登录：邀请码取得通用地址后验证账号
 */
@ContentView(R.layout.fragment_login_company)
public class CompanyFragment extends BaseFragment {
	// 等待邀请码应答的次数上限，每次100毫秒
	private static final int INVITE_WAIT_TIMES = 100;

	@ViewInject(R.id.login_company_acount_et)
	EditText mEtAccount;

	@ViewInject(R.id.login_company_password_et)
	EditText mEtPassword;

	@ViewInject(R.id.login_company_invite_et)
	EditText mEtInvite;

	@ViewInject(R.id.login_company_rember_pass_cb)
	CheckBox mCbRemberPass;

	@ViewInject(R.id.login_company_auto_login_cb)
	CheckBox mCbAutoLogin;

	@ViewInject(R.id.login_company_rl)
	View mRlLogin;

	@ViewInject(R.id.activity_login_username_linear)
	View username;

	/**
	 * Created with the fragment, and used for the 100 ms polling steps while waiting for the
	 * invite reply.
	 */
	private final Handler handler = new Handler();
	/**
	 * Kept in a field so the item callback can dismiss the popup that holds it.
	 */
	private PopupWindow popupWindow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The invite code is always restored; account and password are restored only when
		// remember-password was on.
		mEtInvite.setText((String) CommonUtil.getPreference("cInvite", String.class));
		if ((Boolean) CommonUtil.getPreference("cRemberPass", Boolean.class)) {
			mEtAccount.setText((String) CommonUtil.getPreference("cAccount", String.class));
			mEtPassword.setText((String) CommonUtil.getPreference("cPassword", String.class));
			mCbRemberPass.setChecked(true);
		}
		// Only the box state is restored here; no login is started from this method.
		mCbAutoLogin.setChecked((Boolean) CommonUtil.getPreference("cAutoLogin", Boolean.class));
		return view;
	}

	@Event(R.id.login_company_rember_pass_cb)
	private void remberPass(View view) {
		// Saves the box state on each click.
		CommonUtil.setPreferences("cRemberPass", mCbRemberPass.isChecked());
	}

	@Event(R.id.login_company_auto_login_cb)
	private void autoLogin(View view) {
		CommonUtil.setPreferences("cAutoLogin", mCbAutoLogin.isChecked());
		// Turning auto-login on also turns remember-password on and sets the personal auto-login
		// preference to false.
		if (mCbAutoLogin.isChecked()) {
			mCbRemberPass.setChecked(true);
			CommonUtil.setPreferences("cRemberPass", true);
			CommonUtil.setPreferences("pAutoLogin", false);
		}
	}

	@Event(R.id.activity_login_drop_down)
	private void dropDown(View view) {
		// Saved company users from the local User table. With none, no popup opens.
		List<String> users = new QueryData(getActivity()).select("User");
		if (users.isEmpty()) {
			return;
		}
		ListView listView = new ListView(getActivity());
		listView.setAdapter(new LoginAdapter(getActivity(), users, new LoginResult() {
			@Override
			public void result(String content) {
				// Each saved entry is JSON text with account, pwd and invite. Picking one closes
				// the popup and fills the three fields; unparsable text only prints the stack
				// trace.
				popupWindow.dismiss();
				try {
					JSONObject object = new JSONObject(content);
					mEtAccount.setText(object.optString("account"));
					mEtPassword.setText(object.optString("pwd"));
					mEtInvite.setText(object.optString("invite"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
		// The popup is as wide as the account row, focusable and shown right below that row.
		popupWindow = new PopupWindow(listView, username.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.prompt_bg));
		popupWindow.showAsDropDown(username);
	}

	@Event(R.id.login_company_rl)
	private void login(View view) {
		// All three inputs are trimmed, so a value of only spaces counts as empty and is refused.
		String account = mEtAccount.getText().toString().trim();
		String password = mEtPassword.getText().toString().trim();
		String invite = mEtInvite.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			ToastUtil.showShort("请输入账户名");
		} else if (TextUtils.isEmpty(password)) {
			ToastUtil.showShort("请输入密码");
		} else if (TextUtils.isEmpty(invite)) {
			ToastUtil.showShort("请输入邀请码");
		} else {
			// Disabled until validateAfterInvite gives up or validate gets an answer, so a second
			// tap cannot start a parallel attempt.
			mRlLogin.setEnabled(false);
			// Cleared so that the poll waits for a URL set after this tap, not one left from an
			// earlier login.
			TrackingApiConfig.TRACKING_COMMON_URL = null;
			((BaseActivity) getActivity()).requestInvite(invite);
			// Example: 100 tries of 100 ms each means the wait gives up after about 10 seconds
			// without a URL.
			validateAfterInvite(account, password, invite, INVITE_WAIT_TIMES);
		}
	}

	/** 邀请码应答设好通用地址后再验证账号 */
	private void validateAfterInvite(final String account, final String password, final String invite,
			final int times) {
		// The common URL becoming non-null is the only sign the invite step finished; the poll
		// never checks whether that step failed.
		if (TrackingApiConfig.TRACKING_COMMON_URL != null) {
			validate(account, password, invite);
		} else if (times > 0) {
			// Each retry is one count lower, and the recursion ends at zero.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					validateAfterInvite(account, password, invite, times - 1);
				}
			}, 100);
		} else {
			// Timed out, so the button is enabled again and the network tip is shown.
			mRlLogin.setEnabled(true);
			ToastUtil.showShort(TrackingApiConfig.ERROR_NETWORK_TIP);
		}
	}

	private void validate(final String account, final String password, final String invite) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user", account);
		map.put("psw", password);
		TrackingRequest.sendRequest(getActivity(), "validate", map, new TrackingRequest.SuccessResponseListener() {
			@Override
			public void onResponse(String result) {
				mRlLogin.setEnabled(true);
				try {
					JSONObject object = new JSONObject(result);
					// Failure is marked by an ErrorCode field rather than a flag as in the
					// personal login; its ErrorMsg is shown and nothing is saved.
					if (object.has("ErrorCode")) {
						ToastUtil.showShort(object.optString("ErrorMsg"));
						return;
					}
					// Session values for the company screens, kept in Resource static fields.
					Resource.EVUid = object.optString("Uid");
					Resource.EVToken = object.optString("Token");
					CommonUtil.setPreferences("cAccount", account);
					CommonUtil.setPreferences("cPassword", password);
					// The password is saved under both keys on every success. The remember box
					// only decides whether onCreateView fills them back in.
					CommonUtil.setPreferences("cloudPassword", password);
					CommonUtil.setPreferences("cInvite", invite);
					// Marks the company login as the latest, in the same preference the personal
					// login sets to true.
					CommonUtil.setPreferences("isCompanyLogin", true);
					CommonUtil.setPreferences("lastLoginTypeIsPersonal", false);
					// Adds this user to the User table that the drop-down lists.
					new QueryData(getActivity()).insert("User", account, password, invite);
					// Login moment kept in a shared static field.
					TrackingApiConfig.LOGIN_SYSTEM_TIME = System.currentTimeMillis();
					Intent intent = new Intent(getActivity(), EVMonitorActivity.class);
					// Tells the monitor screen it was not opened from a notification.
					intent.putExtra("isNoticeClick", false);
					startActivity(intent);
					showForwardAnim();
					// Finishes the login activity, so Back from the monitor does not return to it.
					getActivity().finish();
				} catch (JSONException e) {
					ToastUtil.showShort(TrackingApiConfig.ERROR_JSON_ANALYSIS_TIP);
				}
			}
		}, new TrackingRequest.ErrorResponseListener() {
			@Override
			public void onErrorResponse(String errorMsg) {
				// A network failure also re-enables the button; the message is always the fixed
				// network tip from TrackingRequest.
				mRlLogin.setEnabled(true);
				ToastUtil.showShort(errorMsg);
			}
		});
	}
}
