/*
 * Builds and sends a single-recipient email through JavaMail, either as plain text or as an HTML
 * body inside a multipart. Both send methods follow the same path. They take the SMTP properties
 * from the MailBean and force STARTTLS on them. They attach a VerifyAccount when the bean asks for
 * authentication. They then build the message from the bean's addresses, subject and content and
 * hand it to Transport.send. The outcome is reported only as a boolean, and constructing the
 * sender also installs StrictMode policies.
 */
package com.galravio.personal.mail;

import android.os.Build;
import android.os.StrictMode;

import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailSender {

	public MailSender() {
		// StrictMode exists only from API 9, so the policies are set only above FROYO. The VM
		// policy applies to the whole process and ends it when a leaked SQLite object is detected.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.build();
			StrictMode.setThreadPolicy(policy);
			StrictMode.VmPolicy vmpolicy = new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().penaltyDeath().build();
			StrictMode.setVmPolicy(vmpolicy);
		}
	}

	/**
	 * 要求SMTP连接使用STARTTLS加密并校验服务器证书主机名
	 */
	private static void requireTls(Properties pro) {
		// These keys are written into the Properties object passed in. The session built from it
		// then refuses to send unless the server upgrades the connection with STARTTLS and
		// presents a certificate matching its host name.
		pro.put("mail.smtp.starttls.enable", "true");
		pro.put("mail.smtp.starttls.required", "true");
		pro.put("mail.smtp.ssl.checkserveridentity", "true");
	}

	/**
	 * 以文本格式发送邮件
	 * 
	 * @param mailBean
	 *            待发送的邮件的信息
	 */
	public boolean sendTextMail(MailBean mailBean) {
		// flag becomes true only after Transport.send returns. Any MessagingException from address
		// parsing, message setup or sending leaves it false.
		boolean flag = false;
		// 判断是否需要身份认证
		VerifyAccount authenticator = null;
		Properties pro = mailBean.getProperties();
		requireTls(pro);
		// Without validation, authenticator stays null and the session carries no credentials.
		if (mailBean.isValidate()) {
			// 如果需要身份认证，则创建一个密码验证器
			authenticator = new VerifyAccount(mailBean.getUserName(),
					mailBean.getUserPwd());
		}
		// 根据邮件会话属性和密码验证器构造一个发送邮件的session
		Session sendMailSession = Session.getDefaultInstance(pro, authenticator);
		try {
			// 根据session创建一个邮件消息
			Message mailMessage = new MimeMessage(sendMailSession);
			// 创建邮件发送者地址

			Address from = new InternetAddress(mailBean.getFromAddress());
			// 设置邮件消息的发送者
			mailMessage.setFrom(from);
			// 创建邮件的接收者地址，并设置到邮件消息中
			Address to = new InternetAddress(mailBean.getToAddress());
			// Message.RecipientType.TO属性表示接收者的类型为TO
			mailMessage.setRecipient(Message.RecipientType.TO, to);
			// 设置邮件消息的主题
			mailMessage.setSubject(mailBean.getMailTheme());
			// 设置邮件消息发送的时间
			mailMessage.setSentDate(new Date());
			// 设置邮件消息的主要内容
			String mailContent = mailBean.getMailContent();
			// setText sends the content as a single plain-text body.
			mailMessage.setText(mailContent);
			// 发送邮件
			Transport.send(mailMessage);
			flag = true;
		} catch (MessagingException ex) {
		}
		return flag;
	}

	/**
	 * 以HTML格式发送邮件
	 * 
	 * @param mailBean
	 *            待发送的邮件信息
	 */
	public boolean sendHtmlMail(MailBean mailBean) {
		boolean flag = false;
		// 判断是否需要身份认证
		VerifyAccount authenticator = null;
		Properties pro = mailBean.getProperties();
		requireTls(pro);
		// 如果需要身份认证，则创建一个密码验证器
		if (mailBean.isValidate()) {
			authenticator = new VerifyAccount(mailBean.getUserName(),
					mailBean.getUserPwd());
		}
		// 根据邮件会话属性和密码验证器构造一个发送邮件的session
		Session sendMailSession = Session.getDefaultInstance(pro, authenticator);
		try {
			// 根据session创建一个邮件消息
			Message mailMessage = new MimeMessage(sendMailSession);
			// 创建邮件发送者地址

			Address from = new InternetAddress(mailBean.getFromAddress());
			// 设置邮件消息的发送者
			mailMessage.setFrom(from);
			// 创建邮件的接收者地址，并设置到邮件消息中
			Address to = new InternetAddress(mailBean.getToAddress());
			// Message.RecipientType.TO属性表示接收者的类型为TO
			mailMessage.setRecipient(Message.RecipientType.TO, to);
			// 设置邮件消息的主题
			mailMessage.setSubject(mailBean.getMailTheme());
			// 设置邮件消息发送的时间
			mailMessage.setSentDate(new Date());
			// MimeMultipart类是一个容器类，包含MimeBodyPart类型的对象
			Multipart mainPart = new MimeMultipart();
			// 创建一个包含HTML内容的MimeBodyPart
			BodyPart html = new MimeBodyPart();
			// 设置HTML内容
			String mailContent = mailBean.getMailContent();
			// Declaring UTF-8 lets non-ASCII HTML render correctly. This part is the multipart's
			// only part.
			html.setContent(mailContent, "text/html; charset=utf-8");
			mainPart.addBodyPart(html);
			// 将MimeMultipart对象设置为邮件内容
			mailMessage.setContent(mainPart);
			// 发送邮件
			Transport.send(mailMessage);
			flag = true;
		} catch (MessagingException ex) {
		}
		return flag;
	}
}
