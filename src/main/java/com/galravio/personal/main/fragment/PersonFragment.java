/*
 * Personal-user login screen. After checking that account and password are filled in, it disables
 * the login button and sends them as a GET to the login method of the portal URL. On flag 1, the
 * reply's Token, VehID and plate go into Resource for later screens such as RecordListActivity.
 * The account and login type go to preferences, and MainActivity replaces this screen. Any other
 * flag shows the server message.
 */
package com.galravio.personal.main.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galravio.main.BaseFragment;
import com.galravio.personal.api.TrackingApiConfig;
import com.galravio.personal.api.TrackingRequest;
import com.galravio.personal.application.Resource;
import com.galravio.personal.main.MainActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.vm_new.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 个人用户登录
 */
@ContentView(R.layout.fragment_login_person)
public class PersonFragment extends BaseFragment {
	@ViewInject(R.id.login_person_account_et)
	EditText mEtAccount;

	@ViewInject(R.id.login_person_password_et)
	EditText mEtPassword;

	@ViewInject(R.id.login_person_login_tv)
	View mTvLogin;

	@Event(R.id.login_person_login_tv)
	private void login(View view) {
		// final so that the success callback can save it.
		final String account = mEtAccount.getText().toString().trim();
		String password = mEtPassword.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			ToastUtil.showShort("请输入账户名");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			ToastUtil.showShort("请输入密码");
			return;
		}
		// Disabled until one of the listeners runs, which stops duplicate requests.
		mTvLogin.setEnabled(false);
		Map<String, String> map = new HashMap<String, String>();
		map.put("user", account);
		map.put("psw", password);
		// Sent through the GET path, so user and psw become query parameters.
		TrackingRequest.sendRecordRequest(getActivity(), TrackingApiConfig.TRACKING_HTML_URL, "login", map,
				new TrackingRequest.SuccessResponseListener() {
					@Override
					public void onResponse(String response) {
						// Enabled again first, so a failed parse or a bad flag still allows a
						// retry.
						mTvLogin.setEnabled(true);
						try {
							JSONObject object = new JSONObject(response);
							// A missing flag reads as 0 and counts as failure.
							if (object.optInt("flag") != 1) {
								ToastUtil.showShort(object.optString("msg"));
								return;
							}
							// These Resource fields feed later requests, such as the Token and
							// plate used by RecordListActivity.
							Resource.Token = object.optString("Token");
							// VehID falls back to -1 when the reply has none.
							Resource.VehID = object.optInt("VehID", -1);
							Resource.Cph = object.optString("Cph");
							// Only the account is saved, not the password. lastLoginTypeIsPersonal
							// records which kind of login succeeded last.
							CommonUtil.setPreferences("pAccount", account);
							CommonUtil.setPreferences("lastLoginTypeIsPersonal", true);
							// Login moment in the same shared static field the company login sets.
							TrackingApiConfig.LOGIN_SYSTEM_TIME = System.currentTimeMillis();
							startActivity(new Intent(getActivity(), MainActivity.class));
							showForwardAnim();
							// Finishes the login activity, so Back from the home screen does not
							// return to it.
							getActivity().finish();
						} catch (JSONException e) {
							ToastUtil.showShort(TrackingApiConfig.ERROR_JSON_ANALYSIS_TIP);
						}
					}
				}, new TrackingRequest.ErrorResponseListener() {
					@Override
					public void onErrorResponse(String errorMsg) {
						// Enabled again so the user can retry after a network failure.
						mTvLogin.setEnabled(true);
						ToastUtil.showShort(errorMsg);
					}
				});
	}
}
