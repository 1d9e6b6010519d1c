/*
 * Shows the details of one vehicle. onCreate reads the "vehicleid" and "plate" intent extras,
 * shows the plate at once, and sends one request to "app/App/getVehDetail.json" with the id. When
 * the reply's flag is "1", the success callback copies fields of the nested "obj" JSON into text
 * views and hides the rows that the reply does not fill; any other flag shows the server's "msg"
 * as a toast. initView must run before the request, because both callbacks use the loading spinner
 * and the bound views. A non-cancelable prompt dialog, sized from the screen height, can close the
 * screen.
 */
package com.galravio.cloud.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravio.cloud.api.CloudRequest;
import com.galravio.personal.api.TrackingRequest;
import com.galravio.personal.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.vm_new.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆详细信息界面
 */
public class CloudDetailInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Filled from the "plate" intent extra, not from the server reply.
     */
    private TextView detail_plate;

    private ImageView detail_textview_back;
    private TextView detail_vehicle_number;
    private TextView detail_vehicle_type;
    private TextView detail_vehicle_terminal;
    private TextView detail_vehicle_name;
    private TextView detail_termainl_number;
    private TextView detail_location_time;
    private TextView detail_location_lon;
    private TextView detail_location_lat;
    private TextView detail_location_speed;
    private TextView detail_location_direction;
    private TextView detail_location_altitude;
    private TextView detail_location_mileage;
    private TextView detail_location_drivingstate;
    private TextView detail_state_acc;
    private TextView detail_state_location;
    private TextView detail_state_function;
    private TextView detail_state_vehicle;
    private TextView detail_state_locationtype;
    private TextView detail_state_vehicleload;
    private TextView detail_state_vehicleoil;
    private TextView detail_state_vehiclecircuit;
    /**
     * Bound to R.id.detail_state_location_ele in initView and filled from reply key "u".
     */
    private TextView detail_state__ele;
    private TextView detail_alarm_info;
    /**
     * Label view that is hidden together with detail_vehicle_type once a successful reply arrives.
     */
    private TextView tvtype;
    private Context context;
    /**
     * Screen size from getDisplayPxWithoutStateBar, set in initView; promptDialog uses index 1 as
     * the base for its dialog size and text sizes.
     */
    private int[] displayPx;

    private ImageView isLoading;

    private String plate;
    private String vehicleid;
    private TextView prompt_goback;
    private TextView prompt_request;
    private TextView prompt;
    private TextView prompt_content;
    /**
     * Reused: it first holds the whole reply and is then replaced by the parsed "obj" payload.
     */
    JSONObject object;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status and navigation bar flags are only added on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//设置基于4.4，支持沉浸式状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        context = this;
        setContentView(R.layout.activity_detail);
        // Views must be bound before the plate is shown and the request is sent, because the
        // callbacks write to them.
        this.initView();
        vehicleid = getIntent().getStringExtra("vehicleid");
        plate = getIntent().getStringExtra("plate");
        detail_plate.setText(plate);
        getDetailInfo(vehicleid);
    }

    /**
     * Sends the vehicle id as the "id" parameter; the success and error listeners are the only
     * places that stop the spinner started in initView.
     */
    private void getDetailInfo(String vehid) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", vehid);
        String method = "app/App/getVehDetail.json";
        CloudRequest.sendRecordRequest(context, method, map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String result) {
                // The spinner is stopped before parsing, so it also stops when the reply is
                // malformed or has a failure flag.
                isLoading.clearAnimation();
                isLoading.setVisibility(View.GONE);
                try {
                    // A malformed reply throws JSONException, which is only printed; the fields
                    // then keep their layout defaults.
                    object = new JSONObject(result);
                    // optString returns "" for a missing flag, so a reply without "flag" takes the
                    // toast branch.
                    if (object.optString("flag").equals("1")) {
                        // "obj" is read as a string and parsed again; if it is absent, the empty
                        // string throws JSONException and is caught below.
                        object = new JSONObject(object.optString("obj"));
                        detail_vehicle_number.setText(object.optString("a"));
                        // The type row is hidden and no reply key is read for it.
                        tvtype.setVisibility(View.GONE);
                        detail_vehicle_type.setVisibility(View.GONE);
                        detail_vehicle_terminal.setText(object.optString("b"));
                        detail_vehicle_name.setText(object.optString("c"));
                        detail_termainl_number.setText(object.optString("d"));
                        detail_location_time.setText(object.optString("e"));
                        detail_location_lon.setText(object.optString("f"));
                        detail_location_lat.setText(object.optString("g"));
                        detail_location_speed.setText(object.optString("h"));
                        // Only key "i" is converted, through CommonUtil.getAngleDecribe; the other
                        // keys are shown as raw strings.
                        detail_location_direction.setText(CommonUtil.getAngleDecribe(object.optString("i")));
                        detail_location_mileage.setText(object.optString("j"));
                        // Keys "k" and "l" are not read; the altitude and driving-state rows are
                        // hidden instead.
                        detail_location_altitude.setVisibility(View.GONE);
                        detail_location_drivingstate.setVisibility(View.GONE);
                        detail_state_acc.setText(object.optString("m"));
                        detail_state_location.setText(object.optString("n"));
                        // Keys "o" to "t" are not read; these six state rows are hidden.
                        detail_state_function.setVisibility(View.GONE);
                        detail_state_vehicle.setVisibility(View.GONE);
                        detail_state_locationtype.setVisibility(View.GONE);
                        detail_state_vehicleload.setVisibility(View.GONE);
                        detail_state_vehicleoil.setVisibility(View.GONE);
                        detail_state_vehiclecircuit.setVisibility(View.GONE);
                        // A missing key and an empty value both give "" from optString, so both
                        // show the "- -" placeholder.
                        if (TextUtils.isEmpty(object.optString("u"))) {
                            detail_state__ele.setText("- -");
                        } else {
                            detail_state__ele.setText(object.optString("u"));
                        }
                        if (TextUtils.isEmpty(object.optString("v"))) {
                            detail_alarm_info.setText("- -");
                        } else {
                            detail_alarm_info.setText(object.optString("v"));
                        }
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
                // On failure the spinner stops and the reason is toasted, and no field is filled.
                isLoading.clearAnimation();
                isLoading.setVisibility(View.GONE);
                ToastUtil.showShort(reason);
            }
        });
    }

    /**
     * Computes displayPx, starts the spinner, and binds every view. Only the back image gets a
     * click listener.
     */
    private void initView() {
        CommonUtil util = new CommonUtil();
        displayPx = util.getDisplayPxWithoutStateBar(context);

        isLoading = (ImageView) findViewById(R.id.activity_detail_img_loading);
        // The rotation comes from CommonUtil.getRotateAnimation and is cleared in the request
        // callbacks.
        isLoading.setAnimation(new CommonUtil().getRotateAnimation(context));
        isLoading.animate();
        detail_textview_back = (ImageView) findViewById(R.id.detail_textview_back);
        detail_textview_back.setOnClickListener(this);
        detail_plate = (TextView) findViewById(R.id.detail_plate);
        detail_vehicle_number = (TextView) findViewById(R.id.detail_vehicle_number);
        detail_vehicle_type = (TextView) findViewById(R.id.detail_vehicle_type);
        detail_vehicle_terminal = (TextView) findViewById(R.id.detail_vehicle_terminal);
        detail_vehicle_name = (TextView) findViewById(R.id.detail_vehicle_name);
        detail_termainl_number = (TextView) findViewById(R.id.detail_termainl_number);
        detail_location_time = (TextView) findViewById(R.id.detail_location_time);
        detail_location_lon = (TextView) findViewById(R.id.detail_location_lon);
        detail_location_lat = (TextView) findViewById(R.id.detail_location_lat);
        detail_location_speed = (TextView) findViewById(R.id.detail_location_speed);
        detail_location_direction = (TextView) findViewById(R.id.detail_location_direction);
        detail_location_mileage = (TextView) findViewById(R.id.detail_location_mileage);
        detail_location_altitude = (TextView) findViewById(R.id.detail_location_altitude);
        detail_location_drivingstate = (TextView) findViewById(R.id.detail_location_drivingstate);
        detail_state_acc = (TextView) findViewById(R.id.detail_state_acc);
        detail_state_location = (TextView) findViewById(R.id.detail_state_location);
        detail_state_function = (TextView) findViewById(R.id.detail_state_function);
        detail_state_vehicle = (TextView) findViewById(R.id.detail_state_vehicle);
        detail_state_locationtype = (TextView) findViewById(R.id.detail_state_locationtype);
        detail_state_vehicleload = (TextView) findViewById(R.id.detail_state_vehicleload);
        detail_state_vehicleoil = (TextView) findViewById(R.id.detail_state_vehicleoil);
        detail_state_vehiclecircuit = (TextView) findViewById(R.id.detail_state_vehiclecircuit);
        detail_state__ele = (TextView) findViewById(R.id.detail_state_location_ele);
        detail_alarm_info = (TextView) findViewById(R.id.detail_alarm_info);
        tvtype = (TextView) findViewById(R.id.detail_vehicle_tvtype);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Only the back image is registered, so other ids fall through. finish() is followed by
        // showBackwardAnim for the exit transition.
        switch (v.getId()) {
            case R.id.detail_textview_back:
                finish();
                showBackwardAnim();
                break;

            default:
                break;
        }

    }

    /**
     * Builds a non-cancelable dialog from layout_prompt. Its size and text sizes are fractions of
     * displayPx[1], so initView must have run first.
     */
    @SuppressLint({"InflateParams", "ResourceAsColor"})
    private void promptDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = getLayoutInflater().inflate(R.layout.layout_prompt, null);
        dialog.setView(view);
        dialog.setCancelable(false);
        // The window content is replaced after show(), so the prompt views are looked up through
        // window.findViewById and not through the inflated view.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.layout_prompt);
        // Width is height/2.4 and height is height/5; for example, a height of 1920 gives an 800
        // by 384 dialog.
        window.setLayout((int) (displayPx[1] / 2.4), (displayPx[1] / 5));
        View line = (View) window.findViewById(R.id.line);
        // The divider has the same width as the dialog and is 1 pixel high.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (displayPx[1] / 2.4), 1);
        line.setLayoutParams(layoutParams);
        line.setBackgroundColor(R.color.black);
        prompt_goback = (TextView) window.findViewById(R.id.prompt_goback);
        prompt_request = (TextView) window.findViewById(R.id.prompt_request);
        prompt = (TextView) window.findViewById(R.id.prompt);
        prompt_content = (TextView) window.findViewById(R.id.prompt_content);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX. With integer division and a height of 1920, the
        // sizes are 1920/18/2 = 53, 1920/12/2 = 80 and 1920/20/2 = 48 pixels.
        prompt_goback.setTextSize(0, displayPx[1] / 18 / 2);
        prompt_request.setTextSize(0, displayPx[1] / 18 / 2);
        prompt.setTextSize(0, displayPx[1] / 12 / 2);
        prompt_content.setTextSize(0, displayPx[1] / 20 / 2);

        // The go-back button dismisses the dialog and also finishes the activity.
        prompt_goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }
}
