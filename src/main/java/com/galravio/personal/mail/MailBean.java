/*
 * Holds the settings of one mail (server, account, addresses, subject and body) and turns the
 * server part into SMTP session properties. When TrackingRequest has a server override,
 * getProperties points SMTP at that override's host, on the port right after its own.
 */
package com.galravio.personal.mail;

import com.galravio.personal.api.TrackingRequest;

import java.util.Properties;

/**
 * 邮件信息：服务器、账号、收发地址、主题和正文
 */
public class MailBean {
	private String mailServerHost;
	/**
	 * Default SMTP port, kept as a string and used only when no server override is set.
	 */
	private String mailServerPort = "25";
	/**
	 * Default false, which makes mail.smtp.auth false.
	 */
	private boolean validate = false;
	private String userName;
	private String userPwd;
	private String fromAddress;
	private String toAddress;
	private String mailTheme;
	private String mailContent;

	/**
	 * 邮件会话属性。设置了服务器地址时，主机为设置的主机，端口为设置的端口加一
	 */
	public Properties getProperties() {
		Properties p = new Properties();
		// A non-null host means the server override is set, and then both host and port come from
		// it.
		String host = TrackingRequest.serverHost();
		p.put("mail.smtp.host", host == null ? mailServerHost : host);
		p.put("mail.smtp.port", host == null ? mailServerPort : String.valueOf(TrackingRequest.serverPort() + 1));
		// Stored as the text true or false.
		p.put("mail.smtp.auth", validate ? "true" : "false");
		return p;
	}

	public String getMailServerHost() {
		return mailServerHost;
	}

	public void setMailServerHost(String mailServerHost) {
		this.mailServerHost = mailServerHost;
	}

	public String getMailServerPort() {
		return mailServerPort;
	}

	public void setMailServerPort(String mailServerPort) {
		this.mailServerPort = mailServerPort;
	}

	public boolean isValidate() {
		return validate;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getMailTheme() {
		return mailTheme;
	}

	public void setMailTheme(String mailTheme) {
		this.mailTheme = mailTheme;
	}

	public String getMailContent() {
		return mailContent;
	}

	public void setMailContent(String mailContent) {
		this.mailContent = mailContent;
	}
}
