/*
 * Tests the app's login screens and start-up work against the stub server and a local SMTP server.
 * users() is the account fixture each test writes first; the login tests type into the fields,
 * click the login control, wait for the screen to finish, then check which activity was started
 * and what was saved. The mail server starts once for the class and is shared by the crash-report
 * and feedback tests, which read its received messages. One test points the app at a failing
 * server and restores the stub server's address afterwards.
 */
package com.galravio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.cloud.main.CloudLoginActivity;
import com.galravio.cloud.main.CloudMonitorActivity;
import com.galravio.company.main.EVMonitorActivity;
import com.galravio.main.LoginActivity;
import com.galravio.personal.application.Resource;
import com.galravio.personal.application.TrackingConfig;
import com.galravio.personal.main.MainActivity;
import com.galravio.util.CommonUtil;
import com.galravio.vm_new.R;

import android.os.Environment;

import com.galravio.personal.mail.SendMail;

import com.galravio.personal.api.TrackingRequest;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.subethamail.smtp.auth.EasyAuthenticationHandlerFactory;
import org.subethamail.smtp.auth.LoginFailedException;
import org.subethamail.smtp.server.SMTPServer;
import org.subethamail.wiser.Wiser;
import org.robolectric.shadows.ShadowEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/** Conscrypt off: the JDK's TLS, which the SMTP stand-in and the mail client use, can't start with Robolectric's Conscrypt provider first. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {
	/**
	 * Kept running across the class's tests, so its message list grows; tests read the newest
	 * index rather than the first.
	 */
	private static Wiser mail;

	/** The SMTP stand-in on the setting's port + 1: STARTTLS with a certificate for 127.0.0.1, which the test trusts, and a checked login. */
	@BeforeClass
	public static void startMail() throws Exception {
		// One PKCS12 store serves both sides: its key entry backs the server's STARTTLS, and its
		// certificate is what the client trusts.
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(new File(LoginTest.class.getResource("/smtp.p12").toURI()))) {
			store.load(in, "stubpass".toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, "stubpass".toCharArray());
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(store);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		SSLContext client = SSLContext.getInstance("TLS");
		client.init(null, trust.getTrustManagers(), null);
		// The client context becomes the JVM's default, so mail clients using the default context
		// accept the server's certificate; this holds for the rest of the run.
		SSLContext.setDefault(client);
		// One port above the stub server's keeps the two apart; mail is accepted only after both
		// TLS and a login.
		mail = Wiser.create(new SMTPServer.Builder().port(server.getPort() + 1)
				.startTlsSocketFactory(tls).requireTLS().requireAuth()
				.authenticationHandlerFactory(new EasyAuthenticationHandlerFactory((user, password, context) -> {
					// Any other user or password fails the login.
					if (!"mail_user".equals(user) || !"YOUR_MAIL_PASSWORD".equals(password)) {
						throw new LoginFailedException();
					}
				})));
		mail.start();
	}

	@AfterClass
	public static void stopMail() {
		mail.stop();
	}

	/**
	 * One user for each login kind, plus an invite code whose entry gives the company login its
	 * server settings.
	 */
	private static JSONObject users() throws Exception {
		return new JSONObject()
				.put("invites", new JSONObject().put("by01", new JSONObject().put("web", "http://api.example/api/")
						.put("center", "c").put("login", "l").put("load", "d").put("VideoPort", "v")))
				.put("companyUsers", new JSONObject().put("boss", new JSONObject().put("psw", "pw").put("Uid", "7").put("Token", "tk")))
				.put("personalUsers", new JSONObject().put("me", new JSONObject().put("psw", "pp").put("Token", "t1")))
				.put("cloudUsers", new JSONObject().put("fleet", new JSONObject().put("psw", "pw1")));
	}

	private static void type(LoginActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void cloudLoginOpensMonitorAndRefusesWrongPassword() throws Exception {
		writeData(users());
		final CloudLoginActivity activity = Robolectric.buildActivity(CloudLoginActivity.class).setup().get();
		EditText account = activity.findViewById(R.id.login_company_acount_et);
		EditText password = activity.findViewById(R.id.login_company_password_et);

		// An empty account is refused on the spot, so the toast is checked without waiting.
		click(activity.findViewById(R.id.login_company_rl));
		assertEquals("请输入账户名", ShadowToast.getTextOfLatestToast());

		account.setText("fleet");
		password.setText("wrong");
		click(activity.findViewById(R.id.login_company_rl));
		// A wrong password is refused by the server, so the toast arrives later and is waited for.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

		password.setText("pw1");
		click(activity.findViewById(R.id.login_company_rl));
		waitFor(activity::isFinishing);
		assertEquals(CloudMonitorActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void companyLoginUsesInviteThenValidateAndKeepsHistory() throws Exception {
		writeData(users());
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(activity, R.id.login_company_acount_et, "boss");
		type(activity, R.id.login_company_password_et, "bad");
		type(activity, R.id.login_company_invite_et, "by01");
		click(activity.findViewById(R.id.login_company_rl));
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

		type(activity, R.id.login_company_password_et, "pw");
		click(activity.findViewById(R.id.login_company_rl));
		waitFor(activity::isFinishing);
		assertEquals(EVMonitorActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Uid 7 from the fixture lands in a static field, and the password and invite code in
		// preferences for the next start.
		assertEquals("7", Resource.EVUid);
		assertEquals("pw", CommonUtil.getPreference("cloudPassword", String.class));
		assertEquals("by01", CommonUtil.getPreference("cInvite", String.class));

		// the history dropdown of the next start fills the fields
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The account is emptied so that the filled value must come from the history row.
		type(next, R.id.login_company_acount_et, "");
		click(next.findViewById(R.id.activity_login_drop_down));
		PopupWindow popup = latestPopup();
		ListView list = (ListView) popup.getContentView();
		// The popup's list is measured and laid out by hand so its first row can be built and
		// clicked.
		list.measure(0, 0);
		list.layout(0, 0, 400, 400);
		click(list.getAdapter().getView(0, null, list));
		assertEquals("boss", ((TextView) next.findViewById(R.id.login_company_acount_et)).getText().toString());
		assertEquals("pw", ((TextView) next.findViewById(R.id.login_company_password_et)).getText().toString());

		// an invite server that keeps failing is asked once and again five times, no more
		AtomicInteger asked = new AtomicInteger();
		// Port 0 lets the system pick a free port.
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every request gets a 500 with no body, but only paths ending in /Invite are counted.
		failing.createContext("/", exchange -> {
			if (exchange.getRequestURI().getPath().endsWith("/Invite")) {
				asked.incrementAndGet();
			}
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		// Points the app's request layer at the failing server and makes it re-read the setting.
		System.setProperty(TrackingRequest.SERVER_PROPERTY, "http://127.0.0.1:" + failing.getAddress().getPort());
		TrackingRequest.readServerSetting();
		try {
			LoginActivity down = Robolectric.buildActivity(LoginActivity.class).setup().get();
			type(down, R.id.login_company_acount_et, "boss");
			type(down, R.id.login_company_password_et, "pw");
			type(down, R.id.login_company_invite_et, "by01");
			click(down.findViewById(R.id.login_company_rl));
			// The login control stays disabled while the attempt runs; up to 30 seconds is allowed
			// for the retries. Six asks means the first try plus five retries.
			waitFor(30, () -> down.findViewById(R.id.login_company_rl).isEnabled());
			assertEquals(6, asked.get());
		} finally {
			failing.stop(0);
			System.setProperty(TrackingRequest.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
			TrackingRequest.readServerSetting();
		}
	}

	@Test
	public void personalLoginOpensMainScreen() throws Exception {
		writeData(users());
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(activity.findViewById(R.id.login_person_login_tv));
		assertEquals("请输入账户名", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.login_person_account_et, "me");
		type(activity, R.id.login_person_password_et, "pp");
		click(activity.findViewById(R.id.login_person_login_tv));
		waitFor(activity::isFinishing);
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The personal login records its kind for the next start.
		assertTrue((Boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class));
	}

	@Test
	public void newerVersionPromptsAndDownloadsTheApk() throws Exception {
		// Version 9.9.9 is newer than the app's, so the prompt appears; the top-level apk value
		// gives the bytes the download receives.
		writeData(users().put("update", new JSONObject().put("name", "app").put("version", "9.9.9")
				.put("apk", "http://update.example/files/app.apk")).put("apk", "APK-BYTES"));
		Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(() -> latestPopup() != null);
		PopupWindow popup = latestPopup();
		final TextView sure = popup.getContentView().findViewById(R.id.dialog_common_certain_tv);
		click(sure);
		// The confirm button's text turns to the install label once the download has finished and
		// the file is in place.
		waitFor(() -> "安装".equals(sure.getText().toString()));
		assertTrue(new File(TrackingConfig.DOCUMENT_FILE_PATH + "/app.apk").isFile());
		// Package installs are allowed before the second click, which must start an install intent
		// for the APK served through the app's file provider.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
		click(sure);
		android.content.Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("com.galravio.vmparty.fileProvider", install.getData().getAuthority());
	}

	@Test
	public void sameVersionShowsNoPrompt() throws Exception {
		writeData(users().put("update", new JSONObject().put("name", "app").put("version", "1.0.0")
				.put("apk", "http://update.example/files/app.apk")));
		Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The real sleep gives the version check time to answer before the absence of a popup is
		// asserted.
		Thread.sleep(1500);
		waitFor(() -> true);
		assertEquals(null, latestPopup());
	}

	@Test
	public void crashFilesAreMailedAtStartThenRemoved() throws Exception {
		// The crash folder sits on external storage, which is marked mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File crash = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getPackageName() + "/crash");
		crash.mkdirs();
		Files.write(new File(crash, "crash-1.log").toPath(), "NullPointerException at Monitor".getBytes(StandardCharsets.UTF_8));
		writeData(users());
		Robolectric.buildActivity(LoginActivity.class).setup();
		// The folder's removal marks that the report was sent; the newest message must then carry
		// the file's text.
		waitFor(() -> !crash.exists());
		assertTrue(mail.getMessages().get(mail.getMessages().size() - 1).getMimeMessage().getContent().toString().contains("NullPointerException at Monitor"));
	}

	@Test
	public void feedbackIsMailed() throws Exception {
		// The count before sending is the index the feedback message gets.
		int sent = mail.getMessages().size();
		// The message is read right after sendFeed returns true, so the send must be done by then.
		assertTrue(new SendMail(RuntimeEnvironment.getApplication()).sendFeed("map is slow", "13800000000"));
		String body = mail.getMessages().get(sent).getMimeMessage().getContent().toString();
		// The body must carry labelled lines for the contact and the text.
		assertTrue(body.contains("联系人:13800000000") && body.contains("正文:map is slow"));
	}
}
