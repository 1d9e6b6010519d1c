package com.galravio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.galravio.cloud.main.CloudLoginActivity;
import com.galravio.cloud.main.CloudMonitorActivity;
import com.galravio.vm_new.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

	@Test
	public void cloudLoginOpensMonitorAndRefusesWrongPassword() throws Exception {
		writeData(new JSONObject().put("cloudUsers", new JSONObject().put("fleet", new JSONObject().put("psw", "pw1"))));
		final CloudLoginActivity activity = Robolectric.buildActivity(CloudLoginActivity.class).setup().get();
		EditText account = activity.findViewById(R.id.login_company_acount_et);
		EditText password = activity.findViewById(R.id.login_company_password_et);

		account.setText("fleet");
		password.setText("wrong");
		activity.findViewById(R.id.login_company_rl).performClick();
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

		password.setText("pw1");
		activity.findViewById(R.id.login_company_rl).performClick();
		waitFor(activity::isFinishing);
		assertEquals(CloudMonitorActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
