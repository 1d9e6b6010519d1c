/*
 * Sends HTTP requests through xUtils and passes either the body string or a fixed network-error
 * tip to the listeners. Every public send method builds RequestParams and ends in request. request
 * first rewrites the scheme and authority to the server read by readServerSetting. It then picks a
 * single-thread executor keyed by the address without its query string, so requests to one address
 * run one at a time in the order they were sent. The server Uri is static state, also read by
 * serverHost and serverPort, and readServerSetting must run before requests for the override to
 * apply.
 */
package com.galravio.personal.api;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 网络请求：基于xUtils http，回调在主线程
 */
public class TrackingRequest {

	/** 系统属性：服务器地址设置，如 http://127.0.0.1:18080 ；未设置时使用代码中的地址 */
	public static final String SERVER_PROPERTY = "vm.server";
	/**
	 * Null when the system property is unset or blank. Then address returns URLs unchanged,
	 * serverHost returns null and serverPort returns -1.
	 */
	private static Uri server;
	/** 每个地址一个队列：同一地址的请求按发出的顺序逐个发送（如视频流先关后开） */
	private static final Map<String, Executor> queues = new HashMap<String, Executor>();

	public interface SuccessResponseListener {
		void onResponse(String response);
	}

	public interface ErrorResponseListener {
		void onErrorResponse(String errorMsg);
	}

	/** 启动时读取一次服务器地址设置 */
	public static void readServerSetting() {
		String value = System.getProperty(SERVER_PROPERTY);
		// The value is trimmed before parsing, so a property of only spaces counts as unset.
		server = value == null || value.trim().length() == 0 ? null : Uri.parse(value.trim());
	}

	/** 设置了服务器地址时，把地址的协议、主机和端口换成设置的，路径和参数不变 */
	public static String address(String url) {
		if (server == null || url == null) {
			return url;
		}
		Uri uri = Uri.parse(url);
		// A relative URL with no host is returned as it is.
		if (uri.getAuthority() == null) {
			return url;
		}
		// 路径开头的多个斜杠合为一个：本机服务器不收以“//”开头的请求路径
		String path = uri.getEncodedPath() == null ? null : uri.getEncodedPath().replaceFirst("^/+", "/");
		return uri.buildUpon().scheme(server.getScheme()).encodedAuthority(server.getEncodedAuthority()).encodedPath(path).build().toString();
	}

	/** 设置的服务器主机，未设置时为 null */
	public static String serverHost() {
		return server == null ? null : server.getHost();
	}

	/** 设置的服务器端口，未设置时为 -1 */
	public static int serverPort() {
		return server == null ? -1 : server.getPort();
	}

	/** GET 请求 url + method，参数放在查询串 */
	public static void sendRecordRequest(Context context, String url, String method,
			Map<String, String> params, SuccessResponseListener success, ErrorResponseListener error) {
		// The method name is appended directly to url with nothing in between. Each map entry
		// becomes one query parameter.
		RequestParams requestParams = new RequestParams(url + method);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				requestParams.addQueryStringParameter(entry.getKey(), entry.getValue());
			}
		}
		// All GET entry points meet the POST path here, in request.
		request(HttpMethod.GET, requestParams, success, error);
	}

	/** POST 请求通用地址 TRACKING_COMMON_URL + method */
	public static void sendRequest(Context context, String method, Map<String, String> params,
			SuccessResponseListener success, ErrorResponseListener error) {
		// TRACKING_COMMON_URL must already be set when this runs, because it is concatenated as
		// is.
		post(TrackingApiConfig.TRACKING_COMMON_URL + method, params, success, error);
	}

	/** 邀请码请求 */
	public static void sendInviteRequest(Context context, Map<String, String> params,
			SuccessResponseListener success, ErrorResponseListener error) {
		// The method is empty, so the request goes to the invite URL itself with the params in the
		// query string.
		sendRecordRequest(context, TrackingApiConfig.TRACKING_INVITE_URL, "", params, success, error);
	}

	/** 已组好参数的 GET 请求 */
	public static void coreRequest(RequestParams params, SuccessResponseListener success,
			ErrorResponseListener error) {
		request(HttpMethod.GET, params, success, error);
	}

	protected static void post(String url, Map<String, String> params, SuccessResponseListener success,
			ErrorResponseListener error) {
		RequestParams requestParams = new RequestParams(url);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				requestParams.addBodyParameter(entry.getKey(), entry.getValue());
			}
		}
		request(HttpMethod.POST, requestParams, success, error);
	}

	private static void request(HttpMethod method, RequestParams params,
			final SuccessResponseListener success, final ErrorResponseListener error) {
		// The rewrite is done here so that every entry point, including coreRequest with
		// caller-built params, goes to the configured server.
		params.setUri(address(params.getUri()));
		// The queue key is the URL before '?', so requests that differ only in their query
		// parameters share one queue.
		String address = params.getUri().split("\\?")[0];
		// The lock guards the HashMap and keeps the check and the insert together, so one address
		// never gets two queues.
		synchronized (queues) {
			if (!queues.containsKey(address)) {
				// One thread per address gives the one-at-a-time order; the second argument asks
				// xUtils for first-in-first-out order.
				PriorityExecutor queue = new PriorityExecutor(1, true);
				// Lets the idle thread end, so a queue for an address used once holds no thread.
				// The map entry itself is kept.
				queue.getThreadPoolExecutor().allowCoreThreadTimeOut(true);
				queues.put(address, queue);
			}
			params.setExecutor(queues.get(address));
		}
		// xUtils delivers these callbacks on the main thread, so listeners may update views
		// directly.
		x.http().request(method, params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				if (success != null) {
					success.onResponse(result);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// isOnCallback is true when the exception was thrown inside onSuccess, and such
				// errors are not reported. Callers only ever receive the fixed network tip, never
				// the exception itself.
				if (error != null && !isOnCallback) {
					error.onErrorResponse(TrackingApiConfig.ERROR_NETWORK_TIP);
				}
			}

			// A cancelled request reaches neither listener.
			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
}
