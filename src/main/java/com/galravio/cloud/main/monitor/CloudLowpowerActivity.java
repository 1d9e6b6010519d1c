/*
 * Low-battery list screen: onCreate sets up the status bar and title, then calls getLowpower once,
 * which asks the server for vehicles' remaining power with percent set to 30. A successful reply
 * with a non-empty obj array becomes the list's adapter; an empty one shows a prompt text instead,
 * and a failed flag shows a toast.
 */
package com.galravio.cloud.main.monitor;

import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.cloud.adapter.CloudLowpowerAdapter;
import com.galravio.cloud.api.CloudRequest;
import com.galravio.personal.api.TrackingRequest;
import com.galravio.personal.main.BaseActivity;
import com.galravio.util.ToastUtil;
import com.galravio.vm_new.R;
import com.galravio.widget.ImmersedStatusbarUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 云平台 低电量界面
 */
@ContentView(R.layout.activity_lowpower)
public class CloudLowpowerActivity extends BaseActivity {
    @ViewInject(R.id.activity_lowpower_linear)
    LinearLayout linear;
    @ViewInject(R.id.activity_lowpower_listview)
    ListView listview;
    @ViewInject(R.id.activity_lowpower_tvprompt)
    TextView tvprompt;

    /**
     * Stays null until a successful, non-empty reply creates it.
     */
    public CloudLowpowerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
        super.init(true, "低电量列表", "");
        getLowpower();

    }

    //获取低电量列表
    private void getLowpower() {
        Map<String, String> map = new HashMap<>();
        // The threshold is sent as the string "30".
        map.put("percent", "30");
        String method = "app/App/GetVehicleRemainingPower.json";
        CloudRequest.sendRecordRequest(CloudLowpowerActivity.this, method, map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String result) {
                System.out.println(result);
                try {
                    JSONObject object = new JSONObject(result);
                    // flag is read as a string, so a numeric 1 in the JSON also matches, since
                    // optString turns it into "1".
                    if (object.optString("flag").equals("1")) {
                        JSONArray arr = object.optJSONArray("obj");
                        // A missing or empty array sets the prompt "no low-battery vehicles" and
                        // leaves the list without an adapter.
                        if (arr != null && arr.length() > 0) {
                            adapter = new CloudLowpowerAdapter(CloudLowpowerActivity.this, arr);
                            listview.setAdapter(adapter);
                        } else tvprompt.setText("无低电量车辆");
                    } else ToastUtil.showShort("查询失败");
                } catch (Exception e) {
                    // Parse errors are only printed; the screen stays as it was.
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String reason) {
                // Request errors are only printed to standard output; the user sees no message.
                System.out.println(reason);

            }
        });

    }
}
