/*
 * Logs a user in to the cloud service. xUtils injects the layout and views and routes clicks to
 * the @Event methods. init restores the saved account and password when "cRemberPass" is set, and
 * mirrors "cAutoLogin" into its checkbox. The login button checks that both fields are non-empty,
 * disables itself, shows a spinner and posts the credentials; on flag "1" the returned name and
 * password are stored in preferences and in the "User" table, the login time is recorded, and
 * CloudMonitorActivity replaces this screen. The drop-down arrow lists stored users in a popup,
 * and picking one fills the fields and triggers the login button.
 */
package com.galravio.cloud.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravio.cloud.api.CloudRequest;
import com.galravio.company.adapter.LoginAdapter;
import com.galravio.company.data.QueryData;
import com.galravio.company.interfas.LoginResult;
import com.galravio.personal.api.TrackingApiConfig;
import com.galravio.personal.api.TrackingRequest;
import com.galravio.personal.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.vm_new.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 登录界面
 */
@ContentView(R.layout.cloud_login_company)
public class CloudLoginActivity extends BaseActivity {
    public static boolean isPersonCanLogin = true;
    @ViewInject(R.id.activity_login_change_personal_tv)
    TextView mTvChange;

    @ViewInject(R.id.activity_login_username_linear)
    LinearLayout username;

    @ViewInject(R.id.login_company_loading_iv)
    ImageView mIvLoading;

    @ViewInject(R.id.activity_login_imageview_icon)
    ImageView mIvLogo;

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

    @ViewInject(R.id.activity_login_invite_ll)
    LinearLayout mLlInvite;

    @ViewInject(R.id.login_company_rl)
    RelativeLayout mRlLogin;

    @ViewInject(R.id.activity_login_drop_down)
    ImageView drow_down;

    /**
     * Replaced in init by CommonUtil.getDisplayPx; index 0 sets the popup's width and horizontal
     * offset.
     */
    private int[] displayPx = new int[2];

    private PopupWindow popupWindow;
    private LoginAdapter loginAdapter;
    private List<String> users = new ArrayList<String>();

    /**
     * Called by LoginAdapter with a JSON string holding "account", "pwd" and "invite".
     * performClick goes through loginPerson, so the empty-field checks still apply. It dismisses
     * popupWindow, so it only works after showPopupWindow has run.
     */
    LoginResult result = new LoginResult() {

        @Override
        public void result(String content) {
            popupWindow.dismiss();
            try {
                JSONObject object = new JSONObject(content);
                mEtAccount.setText(object.optString("account"));
                mEtPassword.setText(object.optString("pwd"));
                mEtInvite.setText(object.optString("invite"));
                mRlLogin.performClick();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Clears the previous list and then replaces it with the stored "User" entries; the popup
     * opens only when at least one entry exists.
     */
    @Event(R.id.activity_login_drop_down)
    private void onTouch(View v) {

        if (users != null) {
            users.clear();
        }
        // The context field is declared further down but is set during construction, so it is
        // already this here.
        QueryData db = new QueryData(context);
        users = db.select("User");
        if (users != null && users.size() > 0) {
            showPopupWindow(users);
        }
    }

    /**
     * No action; its view is hidden in init.
     */
    @Event(R.id.activity_login_change_personal_tv)
    private void changeCompanal(View view) {
    }

    /**
     * Saves the checkbox state on every click; init reads it back on the next launch.
     */
    @Event(R.id.login_company_rember_pass_cb)
    private void remberPass(View view) {
        CommonUtil.setPreferences("cRemberPass", mCbRemberPass.isChecked());

    }

    /**
     * Turning auto-login on also checks and saves remember-password and sets "pAutoLogin" to
     * false. Turning it off leaves remember-password unchanged.
     */
    @Event(R.id.login_company_auto_login_cb)
    private void autoLogin(View view) {
        CommonUtil.setPreferences("cAutoLogin", mCbAutoLogin.isChecked());
        if (mCbAutoLogin.isChecked()) {
            mCbRemberPass.setChecked(true);
            CommonUtil.setPreferences("cRemberPass", mCbRemberPass.isChecked());
            CommonUtil.setPreferences("pAutoLogin", false);
        }
    }

    @Event(R.id.login_company_rl)
    private void loginPerson(View view) {
        // The check uses the untrimmed text, while login() trims. A whitespace-only entry passes
        // here and is sent as an empty string.
        if (TextUtils.isEmpty(mEtAccount.getText().toString())) {
            ToastUtil.showShort("请输入账户名");
        } else if (TextUtils.isEmpty(mEtPassword.getText().toString())) {
            ToastUtil.showShort("请输入密码");
        } else {
            // The button stays disabled until one of the request callbacks enables it again, which
            // blocks a second request while one is pending.
            mRlLogin.setEnabled(false);
            showLoginProgressBar();
            login();
        }
    }

    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        displayPx = CommonUtil.getDisplayPx(context);
        mLlInvite.setVisibility(View.GONE);
        mTvChange.setVisibility(View.GONE);
        // The stored values are unboxed as Boolean; the account and password are restored only
        // when remember-password was saved as true.
        if ((Boolean) CommonUtil.getPreference("cRemberPass", Boolean.class)) {
            mEtAccount.setText((String) CommonUtil.getPreference("cloudAccount", String.class));
            mEtPassword.setText((String) CommonUtil.getPreference("cloudPassword", String.class));
            mCbRemberPass.setChecked(true);
        } else {
            mEtAccount.setText("");
            mEtPassword.setText("");
            mCbRemberPass.setChecked(false);
        }
        if ((Boolean) CommonUtil.getPreference("cAutoLogin", Boolean.class)) {
            mCbAutoLogin.setChecked(true);
        } else {
            mCbAutoLogin.setChecked(false);
        }
    }

    /**
     * Posts the trimmed account and password as "user" and "psw". Both callbacks enable the button
     * again and stop the spinner before handling the result.
     */
    private void login() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user", mEtAccount.getText().toString().trim());
        map.put("psw", mEtPassword.getText().toString().trim());
        String method = "login/AppLogin/login.json";
        CloudRequest.sendRecordRequest(this, method, map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String result) {
                mRlLogin.setEnabled(true);
                dismissLoginProgressBar();
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optString("flag").equals("1")) {
                        JSONObject dataoObject = object.optJSONObject("obj");
                        // The saved credentials come from the reply's "name" and "password", not
                        // from the typed text, and are written whatever the remember checkbox
                        // says.
                        CommonUtil.setPreferences("cloudAccount", dataoObject.optString("name"));
                        CommonUtil.setPreferences("cloudPassword", dataoObject.optString("password"));
                        new QueryData(context).insert("User", dataoObject.optString("name"), dataoObject.optString("password"), "");
                        // Marks the time of the successful login in
                        // TrackingApiConfig.LOGIN_SYSTEM_TIME.
                        TrackingApiConfig.LOGIN_SYSTEM_TIME = System.currentTimeMillis();
                        startActivity(new Intent(context, CloudMonitorActivity.class));
                        showForwardAnim();
                        // The login screen is finished, so going back from the monitor screen does
                        // not return here.
                        CloudLoginActivity.this.finish();
                    } else {
                        ToastUtil.showShort(object.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String reason) {
                ToastUtil.showShort(reason);
                mRlLogin.setEnabled(true);
                dismissLoginProgressBar();
            }
        });
    }

    private void showLoginProgressBar() {
        // The linear interpolator keeps the rotation at constant speed.
        Animation animationRotate = AnimationUtils.loadAnimation(context, R.anim.sw_rotate);
        animationRotate.setInterpolator(new LinearInterpolator());
        mIvLoading.setVisibility(View.VISIBLE);
        mIvLoading.setAnimation(animationRotate);
        mIvLoading.animate();
    }

    private void dismissLoginProgressBar() {
        mIvLoading.clearAnimation();
        mIvLoading.setVisibility(View.GONE);
    }

    /**
     * The popup is half the screen width and focusable, and it drops below the username row,
     * shifted right by a fifth of the width; for example, a width of 1080 gives a 540-pixel popup
     * with a 216-pixel offset.
     */
    @SuppressLint("NewApi")
    private void showPopupWindow(List<String> list) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.login_popu, null);
        ListView mListview = (ListView) contentView.findViewById(R.id.list);
        loginAdapter = new LoginAdapter(context, list, result);
        mListview.setAdapter(loginAdapter);
        popupWindow = new PopupWindow(contentView, displayPx[0] / 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.prompt_bg));
        popupWindow.showAsDropDown(username, displayPx[0] / 5, 0);
    }

}
