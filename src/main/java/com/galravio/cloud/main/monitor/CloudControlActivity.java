/*
 * Remote control screen for one vehicle: onCreate reads the title, terminal type, vehicle id and
 * SIM from the launching intent, and hides the push and video entries according to stored
 * login-type preferences. Clicks go through onTouch, which either opens another screen or, for
 * cutting or restoring fuel and power, shows a password popup. Only when the typed password equals
 * the stored cloudPassword preference does getOilElectricity send an ONOIL or OFFOIL command for
 * vehid and toast the server's reply. carType and vehid must be set in onCreate before any click,
 * because onTouch and the command both read them.
 */
package com.galravio.cloud.main.monitor;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.cloud.api.CloudRequest;
import com.galravio.personal.api.TrackingRequest;
import com.galravio.personal.application.Resource;
import com.galravio.personal.main.BaseActivity;
import com.galravio.personal.monitor.ReviewVideosActivity;
import com.galravio.personal.setting.PushSettingActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.vm_new.R;
import com.galravio.widget.ImmersedStatusbarUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 云平台 远程控制页面
 */
@ContentView(R.layout.activity_control)
public class CloudControlActivity extends BaseActivity {
    /**
     * Root layout handed to the status bar helper on KitKat and later.
     */
    @ViewInject(R.id.activity_control_linear)
    LinearLayout linear;
    /**
     * The popup and the four view fields below are created again on every showPopupWindow call,
     * replacing the previous instances.
     */
    private PopupWindow VerifyPwd;
    private EditText etPwd;
    private TextView tvCancle, tvConfirm;
    private View views;
    /**
     * Terminal type from the "type" extra; onTouch looks for the substrings "A5" and "A5E" in it
     * to decide which actions are offered.
     */
    private String carType;
    private String vehid;
    @ViewInject(R.id.activity_control_linear_push)
    LinearLayout push;
    @ViewInject(R.id.activity_control_bottom_border_line_v)
    View mVBorder;

    @ViewInject(R.id.activity_control_play_video_ll)
    LinearLayout mLlVideo;//视频监控ll

    /**
     * Taken from the "SIM" extra and passed on unchanged to the video screen.
     */
    private String SIM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        super.init(true, title, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
        // Written to the shared static Resource.ScreenWidth so other code can read it.
        Resource.ScreenWidth = CommonUtil.getScreenWidth(this);
        // A personal login hides the push settings row together with its border line.
        if ((Boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class)) {
            push.setVisibility(View.GONE);
            mVBorder.setVisibility(View.GONE);

        }
        // getExtras() must return a bundle here, so the launching intent has to carry extras.
        carType = getIntent().getExtras().getString("type");
        vehid = getIntent().getExtras().getString("vehid");
        SIM = getIntent().getExtras().getString("SIM");
        // A company login hides the video monitoring entry.
        if ((Boolean) CommonUtil.getPreference("isCompanyLogin", Boolean.class)) {
            mLlVideo.setVisibility(View.GONE);
        }
    }


    /**
     * 弹出泡泡确认密码弹出框
     *
     * @param isOilOn 是否要恢复油电
     */
    private void showPopupWindow(final boolean isOilOn) {
        views = View.inflate(this, R.layout.dialog_common_edit, null);

        // The popup is 80% of the screen width, e.g. 1080 px gives 864 px; its height wraps the
        // content.
        VerifyPwd = new PopupWindow(views, (int) (CommonUtil.getScreenWidth(this) * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        etPwd = (EditText) views.findViewById(R.id.dialog_common_edit_pwd);
        tvCancle = (TextView) views.findViewById(R.id.dialog_common_edit_cancel_tv);
        tvConfirm = (TextView) views.findViewById(R.id.dialog_common_edit_certain_tv);

        VerifyPwd.setOutsideTouchable(true);
        VerifyPwd.setFocusable(true);
        VerifyPwd.setContentView(views);
        // Shown centred, moved 100 px up from the middle.
        VerifyPwd.showAtLocation(views, Gravity.CENTER, 0, -100);

        //取消输入框
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyPwd.dismiss();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            }
        });

        //提交输入框
        tvConfirm.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // Empty or whitespace-only input only toasts "please enter password" and leaves
                // the popup open.
                if (!TextUtils.isEmpty(etPwd.getText().toString().trim())) {

                    // Dismiss and hide the keyboard before the check, so the popup closes even
                    // when the password turns out wrong.
                    if (VerifyPwd.isShowing()) {
                        VerifyPwd.dismiss();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                    }

                    // The trimmed input is compared with the cloudPassword preference as stored,
                    // without trimming it.
                    String pwd = (String) CommonUtil.getPreference("cloudPassword", String.class);

                    if (!etPwd.getText().toString().trim().equals(pwd)) {
                        ToastUtil.showShort("密码错误！");
                    } else {
                        // On a match the command is sent with isOilOn exactly as it was passed in.
                        if (isOilOn) {
                            getOilElectricity(isOilOn);
                        } else
                            getOilElectricity(isOilOn);

                    }

                } else {

                    ToastUtil.showShort("请输入密码");

                }


            }
        });


        // Toggles the soft keyboard as the popup opens so the user can type at once.
        InputMethodManager m_imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        m_imm.toggleSoftInput(InputMethodManager.RESULT_SHOWN, 0);
    }

    /**
     * 下发断油电或恢复油电指令
     *
     * @param isJudge true 恢复油电, false 断油电
     */
    private void getOilElectricity(boolean isJudge) {
        Map<String, String> map = new HashMap<>();
        // commandMsg is always empty; only commandType and vehicleId vary.
        map.put("commandMsg", "");
        if (isJudge) {
            map.put("commandType", "ONOIL");
        } else map.put("commandType", "OFFOIL");
        map.put("vehicleId", vehid);
        String method = "app/App/commandDown.json";
        CloudRequest.sendRecordRequest(CloudControlActivity.this, method, map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // The server's msg is toasted whether flag is 1 or not; a reply that is not
                    // valid JSON is only printed.
                    if (json.optInt("flag") == 1) {
                        ToastUtil.showShort(json.optString("msg"));
                    } else ToastUtil.showShort(json.optString("msg"));


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String reason) {
                // Network or server failure text is shown to the user as a toast.
                ToastUtil.showShort(reason);
            }
        });
    }

    //视频监控、断电、恢复、终端参数设置、推送设置
    @Event(value = {
            R.id.activity_control_linear_break_off, R.id.activity_control_linear_break_recovery,
            R.id.activity_control_linear_a5reture, R.id.activity_control_linear_push, R.id.activity_control_play_video_ll})
    private void onTouch(View v) {
        switch (v.getId()) {
            case R.id.activity_control_linear_break_off://断电
                // Allowed only when the type does not contain "A5"; "A5E" also contains "A5", so
                // it is refused too.
                if (!carType.contains("A5")) {
                    showPopupWindow(false);
                } else
                    ToastUtil.showShort("该终端类型不支持此功能");
                break;
            case R.id.activity_control_linear_break_recovery://恢复供电
                if (!carType.contains("A5")) {
                    showPopupWindow(true);
                } else
                    ToastUtil.showShort("该终端类型不支持此功能");
                break;
            case R.id.activity_control_linear_a5reture://终端参数设置
                // Only types that contain "A5" but not "A5E" open terminal settings, e.g. "A5"
                // opens the screen, "A5E" gets the toast.
                if (carType.contains("A5") && !carType.contains("A5E")) {
                    Intent intent = new Intent(this, CloudA5SettingActivity.class);
                    intent.putExtra("vehid", vehid);
                    startActivity(intent);
                    showForwardAnim();
                } else
                    ToastUtil.showShort("该终端类型不支持此功能");
                break;
            case R.id.activity_control_linear_push://推送设置
                // The local Intent named push hides the push field inside this case.
                Intent push = new Intent(this, PushSettingActivity.class);
                startActivity(push);
                showForwardAnim();
                break;
            case R.id.activity_control_play_video_ll: {//视频监控
                // Opens video review for the SIM taken from the intent, even if that extra was
                // absent.
                Intent videoIntent = new Intent(this, ReviewVideosActivity.class);
                videoIntent.putExtra("SIM", SIM);
                startActivity(videoIntent);
                showForwardAnim();
                break;
            }
        }
    }
}
