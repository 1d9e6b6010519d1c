/*
 * Gives JavaMail the stored user name and password whenever a session asks for authentication. The
 * no-argument constructor leaves both null.
 */
package com.galravio.personal.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class VerifyAccount extends Authenticator {
	private String userName = null;
	private String userPwd = null;

	public VerifyAccount() {
	}

	public VerifyAccount(String username, String userPwd) {
		this.userName = username;
		this.userPwd = userPwd;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(userName, userPwd);
	}
}
