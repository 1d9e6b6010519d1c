/*
 * Packages crash logs or user feedback as plain-text emails and sends them with MailSender, using
 * fixed server, account and recipient settings. send() gathers every file in the app's crash
 * folder on external storage into one message. It deletes that folder only after the mail goes
 * out, so unsent logs are tried again on the next call. sendFeed() builds a report from app name,
 * package, version, date, contact, the readable Build fields and the user's text. Both do their
 * network work on the calling thread.
 */
package com.galravio.personal.mail;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.galravio.util.UtilDate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;

import org.apache.http.util.EncodingUtils;

public class SendMail {
	private final String destinationAddress = "receiver@mail.example";
	private final String userName = "mail_user";
	private final String userPwd = "YOUR_MAIL_PASSWORD";
	private Context context;

	public SendMail(Context context) {
		this.context = context;
	}

	public void send() {
		MailBean mailBean = makeMail();
		if (mailBean != null) {
			MailSender sms = new MailSender();
			boolean result = sms.sendTextMail(mailBean);
			if (result == true) {
				deleteFiles(new File(Environment.getExternalStorageDirectory()
						.getPath() + "/" + context.getPackageName() + "/crash/"));
			}
		}
	}

	public boolean sendFeed(String content, String contact) {
		MailBean mailBean = makeFeedMail(content, contact);
		MailSender sms = new MailSender();
		boolean result = sms.sendTextMail(mailBean);
		return result;
	}

	private MailBean makeFeedMail(String content, String contact) {
		MailBean mailBean = new MailBean();
		// MailSender adds STARTTLS-required settings, so this port 25 connection must be upgraded
		// before the message is sent.
		mailBean.setMailServerHost("smtp.163.com");
		mailBean.setMailServerPort("25");
		mailBean.setValidate(true);
		mailBean.setUserName(userName);
		mailBean.setUserPwd(userPwd);
		mailBean.setFromAddress("sender@mail.example");
		mailBean.setToAddress(destinationAddress);
		Tools tools = new Tools(context);
		String mailTitle = "FeedBack_Android";
		mailBean.setMailTheme(mailTitle);
		String mailContent = "";
		mailContent = mailContent + "软件名称:" + tools.getSoftName() + "\n";
		mailContent = mailContent + "软件包名:" + tools.getSoftPackage() + "\n";
		mailContent = mailContent + "软件版本:" + tools.getSoftVersion() + "\n";
		mailContent = mailContent + "发送日期:" + UtilDate.getDateFormatter() + "\n";
		mailContent = mailContent + "联系人:" + contact + "\n";
		// Reflection walks every declared field of Build and reads it with get(null). Any field
		// whose read or toString throws is skipped by the empty catch, so the report lists only
		// readable values.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				mailContent = mailContent + field.getName() + "="
						+ field.get(null).toString() + "\n";
			} catch (Exception e) {
			}
		}
		mailContent = mailContent + "正文:" + content + "\n";
		mailBean.setMailContent(mailContent);
		return mailBean;
	}

	private MailBean makeMail() {
		MailBean mailBean = new MailBean();
		mailBean.setMailServerHost("smtp.163.com");
		mailBean.setMailServerPort("25");
		mailBean.setValidate(true);
		mailBean.setUserName(userName);
		mailBean.setUserPwd(userPwd);
		mailBean.setFromAddress("sender@mail.example");
		mailBean.setToAddress(destinationAddress);
		Tools tools = new Tools(context);
		String mailTitle = "Android_";
		mailTitle = mailTitle + tools.getSoftName() + "_"
				+ tools.getSoftPackage() + "_" + tools.getSoftVersion() + "_";
		mailTitle = mailTitle + UtilDate.getDateFormatter();
		mailBean.setMailTheme(mailTitle);
		// A null result means no crash files, unmounted storage or a read error. makeMail then
		// returns null, so send() sends nothing.
		String mailContent = getCrashFile();
		if (mailContent == null)
			return null;
		else
			mailBean.setMailContent(mailContent);
		return mailBean;
	}

	private String getCrashFile() {
		String mailContent = null;
		// If storage is not mounted, mailContent stays null and null is returned.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory().getPath()
					+ "/" + context.getPackageName() + "/crash/";
			if (!new File(path).exists())
				return null;
			File[] tempList = new File(path).listFiles();
			if (tempList.length == 0)
				return null;
			mailContent = "";
			for (int i = 0; i < tempList.length; i++) {
				String temp = tempList[i].toString();
				// Each file is headed by its name with the leading slash kept, e.g.
				// ".../crash/a.txt" gives "/a.txt". Its text follows, then blank lines.
				mailContent = mailContent
						+ temp.substring(temp.lastIndexOf("/"), temp.length())
						+ "\n";
				try (FileInputStream fin = new FileInputStream(temp)) {
					// available() is taken as the whole file length; the file is read in one call
					// into a buffer of that size and decoded as UTF-8.
					int length = fin.available();
					byte[] buffer = new byte[length];
					fin.read(buffer);
					mailContent = mailContent
							+ EncodingUtils.getString(buffer, "UTF-8") + "\n"
							+ "\n" + "\n";
				} catch (FileNotFoundException e) {
					// One unreadable file abandons the whole report instead of sending part of it.
					return null;
				} catch (IOException e) {
					return null;
				}
			}
		}

		return mailContent;
	}

	private void deleteFiles(File root) {
		// Deletes depth first. Children go before their directory because File.delete fails on a
		// non-empty directory.
		if (root.isFile())
			root.delete();
		else if (root.isDirectory()) {
			File files[] = root.listFiles();
			if (files == null || files.length == 0)
				root.delete();
			else {
				for (int i = 0; i < files.length; i++)
					deleteFiles(files[i]);
				root.delete();
			}
		}
	}
}
