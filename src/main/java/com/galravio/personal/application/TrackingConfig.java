/*
 * Compile-time switches for environment, debug output, log writing, email and push, plus a
 * database name, an invite code and two external-storage directories.
 */
package com.galravio.personal.application;

import com.galravio.util.CommonUtil;

/**
 * The two path constants call CommonUtil.getSDCardPath once, when this class is initialised, so
 * they stay fixed for the life of the process.
 */
public class TrackingConfig {
	public static final String bycl_db = "boyun.db";

	// 邀请码
	 public static final String INVITE_NUMBER = "by01";

	/**
	 * 是否是博云环境
	 */
	public static final boolean ISBOYUN = false;
	/**
	 * 是否输出debug日志
	 */
	public static final boolean IS_DEBUG = false;

	/**
	 * 是否写入LOG日志
	 */
	public static final boolean IS_WRITE_LOG = true;

	/**
	 * 是否发送Email
	 */
	public static final boolean IS_EMAIL = true;

	/**
	 * 是否开启推送
	 */
	public static final boolean IS_PUSH = false;

	/**
	 * 日志文件路径
	 */
	public static final String LOG_FILE_PATH = CommonUtil.getSDCardPath()
			+ "TrackingLog/";

	/**
	 * 文档文件路径
	 */
	public static final String DOCUMENT_FILE_PATH = CommonUtil.getSDCardPath()
			+ "BoyunDocument/";
}
