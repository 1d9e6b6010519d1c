/*
 * Sends a POST request through Apache HttpClient, cycling over the addresses chosen by HostPicker
 * until an attempt succeeds, the retry budget or overall timeout runs out, or an outcome ends the
 * loop early. buildRequest turns a URL string and body into the HttpRequest that sendRequest
 * consumes, and sendRequest stamps the start time before handing it to doRequest. Each attempt in
 * doRequest builds a URL, sets headers, follows 3xx redirects by hand, reads the body into a
 * bounded buffer, and, when an app id is set, posts a RequestReport for that attempt. A result
 * code of 0 means success, a positive code is the HTTP status of another reply, and negative codes
 * mark local failures.
 */
package net.rentarex;

import android.text.TextUtils;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;

public final class RequestExecutor {

    /**
     * Never throws: any throwable escaping doRequest becomes a fresh HttpResult with code -19.
     */
    public static HttpResult sendRequest(HttpRequest request) {
        HttpResult result;
        try {
            // Must be set before doRequest, whose elapsed, overall-timeout and total-time figures
            // are all measured from this stamp.
            request.startTime = System.currentTimeMillis();
            NetLog.verbose();
            result = doRequest(request);
            NetLog.verbose();
        } catch (Throwable th) {
            result = new HttpResult();
            result.code = -19;
        }
        return result;
    }

    /**
     * Parses the normalized URL into host, a one-element port array and path. Any
     * MalformedURLException becomes a UrlFormatException that carries the raw URL.
     */
    public static HttpRequest buildRequest(String url, byte[] postData) throws UrlFormatException {
        try {
            URL parsedUrl = new URL(UrlUtils.normalize(url));
            // java.net.URL gives port -1 when the URL has none, and doRequest leaves the port out
            // of the URL it builds when it sees -1.
            HttpRequest request = new HttpRequest(parsedUrl.getHost(), new int[]{parsedUrl.getPort()});
            if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("https://")) {
                request.https = true;
            }
            // getFile keeps the query string, so "/a/b?x=1" is stored whole as the path.
            request.path = parsedUrl.getFile();
            request.body = postData;
            return request;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new UrlFormatException("url format error:" + url);
        }
    }

    /**
     * Per-attempt time limit: more than 6000 ms on a fast network, otherwise more than 10000 ms
     * (the medium and other branches give the same figure).
     */
    private static boolean isTimedOut(long startTime) {
        if (NetConfig.isFastNetwork()) {
            return System.currentTimeMillis() - startTime > 6000;
        }
        if (NetConfig.isMediumNetwork()) {
            return System.currentTimeMillis() - startTime > 10000;
        }
        return System.currentTimeMillis() - startTime > 10000;
    }

    /**
     * Runs up to maxRetry + 1 counted attempts, and followed redirects do not use up a count. Each
     * attempt starts from a new HttpResult, so the value returned is the outcome of the last
     * attempt made.
     */
    private static HttpResult doRequest(HttpRequest request) {
        HttpResult result = new HttpResult();
        HostPicker hostPicker = new HostPicker(request);
        List<ServerAddress> hostArray = hostPicker.addresses;
        String host = hostPicker.host;
        String path = "";
        // Once any redirect has been seen, this stays true for every later attempt, including
        // retries against other addresses.
        boolean isJump = false;
        int last = hostArray.size() - 1;
        int size = hostArray.size();
        // Measured once, so every attempt reports the same delay between sendRequest stamping
        // startTime and doRequest starting.
        int elapseTime = (int) (System.currentTimeMillis() - request.startTime);
        boolean hasError = false;
        String contentType = "";
        int jumpCount = 0;
        int retryCounter = 0;
        // hasError ends the loop after the attempt in which the overall timeout moved the request
        // to the last address.
        while (retryCounter <= request.maxRetry && !hasError) {
            String url;
            long reqBeginTime = System.currentTimeMillis();
            result = new HttpResult();
            RequestReport requestReport = new RequestReport();
            requestReport.host = host;
            requestReport.elapsedBeforeRequest = elapseTime;
            requestReport.ipSource = hostPicker.ipSource;
            // Also forced to true on a 200 reply, so the report marks that attempt as the final
            // one.
            boolean isLast = retryCounter == request.maxRetry;
            // stage reached in this attempt, reported together with an exception
            int step = 2;
            DefaultHttpClient client = null;
            try {
                // Cycles the addresses: with 3 addresses and maxRetry 4, the counted attempts use
                // indexes 0, 1, 2, 0, 1.
                int index = retryCounter % size;
                // Every address but the last gets Host and x-tx-host naming request.host. The last
                // address and a redirect target get neither.
                if (index < last && TextUtils.isEmpty(path)) {
                    requestReport.backupHost = true;
                    request.setHeader("Host", request.host);
                    request.setHeader("x-tx-host", request.host);
                } else {
                    request.headers.remove("Host");
                    request.headers.remove("x-tx-host");
                }
                ServerAddress serverAddress = hostArray.get(index);
                requestReport.server = serverAddress;
                requestReport.ip = request.sendIp;
                requestReport.https = request.https;
                requestReport.maxRetry = request.maxRetry;
                // Once request.timeout is exceeded, this attempt goes to the last address without
                // the Host headers and is the final pass of the loop.
                if (System.currentTimeMillis() - request.startTime > request.timeout) {
                    serverAddress = hostArray.get(hostArray.size() - 1);
                    hasError = true;
                    requestReport.switched = true;
                    request.headers.remove("Host");
                    request.headers.remove("x-tx-host");
                }
                // A non-empty path is the Location from the previous redirect, resolved against
                // the URL that answered with it. It is used as the full URL once and then cleared.
                if (!TextUtils.isEmpty(path)) {
                    requestReport.path = path;
                    url = path;
                    path = null;
                } else {
                    StringBuilder stringBuilder;
                    if (request.https) {
                        if (serverAddress.port == -1) {
                            stringBuilder = new StringBuilder("https://");
                            stringBuilder.append(serverAddress.host);
                            url = stringBuilder.toString();
                        } else {
                            stringBuilder = new StringBuilder("https://");
                            stringBuilder.append(serverAddress.host);
                            stringBuilder.append(":");
                            stringBuilder.append(serverAddress.port);
                            url = stringBuilder.toString();
                        }
                    } else if (serverAddress.port != -1) {
                        stringBuilder = new StringBuilder("http://");
                        stringBuilder.append(serverAddress.host);
                        stringBuilder.append(":");
                        stringBuilder.append(serverAddress.port);
                        url = stringBuilder.toString();
                    } else {
                        stringBuilder = new StringBuilder("http://");
                        stringBuilder.append(serverAddress.host);
                        url = stringBuilder.toString();
                    }
                    String requestPath = request.path;
                    if (!TextUtils.isEmpty(requestPath)) {
                        if (requestPath.startsWith("/")) {
                            stringBuilder = new StringBuilder();
                            stringBuilder.append(url);
                            stringBuilder.append(requestPath);
                            url = stringBuilder.toString();
                        } else {
                            stringBuilder = new StringBuilder();
                            stringBuilder.append(url);
                            stringBuilder.append("/");
                            stringBuilder.append(requestPath);
                            url = stringBuilder.toString();
                        }
                    }
                    requestReport.url = url;
                }
                // step records how far the attempt got, so an exception report names its stage: 3
                // while building the request, 4 while configuring the client, 5 while executing,
                // and higher values while handling the reply.
                step = 3;
                NetLog.info();
                HttpPost httpPost = new HttpPost(url);
                // Copies the headers so the loops below iterate a snapshot rather than
                // request.headers itself.
                Map<String, String> copyHeader = new HashMap<>();
                copyHeader.putAll(request.headers);
                int headerNum = copyHeader.size();
                // Without a redirect, the request headers go on before Halley-sdk, so Halley-sdk
                // always wins a clash and X-Online-Host names request.host.
                if (headerNum > 0 && !isJump) {
                    for (String headKey : copyHeader.keySet()) {
                        httpPost.setHeader(headKey, copyHeader.get(headKey));
                    }
                    if (NetConfig.useOnlineHost) {
                        httpPost.setHeader("X-Online-Host", request.host);
                    }
                }
                StringBuilder sb = new StringBuilder();
                sb.append("sdk:");
                sb.append(DeviceInfo.getSdkVersion());
                sb.append(" key:");
                sb.append(request.key);
                sb.append("-");
                sb.append(retryCounter);
                httpPost.setHeader("Halley-sdk", sb.toString());
                // After a redirect, the headers go on after Halley-sdk, so a header of that name
                // in request.headers replaces it, and X-Online-Host names the host of the URL now
                // being posted.
                if (isJump) {
                    for (String headKey2 : copyHeader.keySet()) {
                        httpPost.setHeader(headKey2, copyHeader.get(headKey2));
                    }
                    if (NetConfig.useOnlineHost) {
                        httpPost.setHeader("X-Online-Host", UrlUtils.getHost(url));
                    }
                }
                // An empty or null body sends no entity at all.
                if (request.body != null && request.body.length > 0) {
                    httpPost.setEntity(new ByteArrayEntity(request.body));
                }
                step = 4;
                BasicHttpParams httpParam = new BasicHttpParams();
                // Automatic redirects are off so that 3xx replies reach the redirect branch below,
                // which counts hops and honors followRedirect.
                HttpClientParams.setRedirecting(httpParam, false);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParam);
                NetConfig.configureClient(httpClient);
                int connTimeout;
                int socketTimeout;
                // Connect and socket timeouts in seconds: fast 5/5, medium 10/10, slow 15/10, any
                // other state 10/20.
                if (NetConfig.isFastNetwork()) {
                    connTimeout = 5;
                    socketTimeout = 5;
                } else if (!NetConfig.isMediumNetwork()) {
                    if (NetConfig.isSlowNetwork()) {
                        connTimeout = 15;
                        socketTimeout = 10;
                    } else {
                        socketTimeout = 20;
                        connTimeout = 10;
                    }
                } else {
                    connTimeout = 10;
                    socketTimeout = 10;
                }
                httpClient.getParams().setParameter("http.connection.timeout", connTimeout * 1000);
                httpClient.getParams().setParameter("http.socket.timeout", socketTimeout * 1000);
                // Zero retries in the client, so every retry is driven by this loop and is
                // reported.
                httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
                client = httpClient;
                step = 5;
                // connectCost covers only the setup from attempt start to just before execute,
                // while connectTime below times execute itself.
                requestReport.connectCost = (int) (System.currentTimeMillis() - reqBeginTime);
                long reqTime = System.currentTimeMillis();
                HttpResponse httpResponse = client.execute(httpPost);
                result.connectTime = (int) (System.currentTimeMillis() - reqTime);
                step = 6;
                NetLog.info();
                int code = httpResponse.getStatusLine().getStatusCode();
                result.response = httpResponse;
                if (httpResponse != null) {
                    if (httpResponse.getFirstHeader("Content-Type") != null) {
                        contentType = httpResponse.getFirstHeader("Content-Type").getValue();
                    }
                }
                requestReport.connectTime = result.connectTime;
                step = 7;
                if (code == 200) {
                    InputStream contentStream = httpResponse.getEntity().getContent();
                    step = 8;
                    // The reply counts as final even if reading then fails, so a failed read is
                    // flagged with failFlag in the report.
                    isLast = true;
                    if (request.readBody) {
                        // The body must be strictly shorter than bufferSize. The buffer is filled
                        // until end of stream or until it is full, and a full buffer is treated as
                        // too long.
                        int dataLen = request.bufferSize;
                        byte[] dataCon;
                        try {
                            dataCon = new byte[dataLen];
                        } catch (OutOfMemoryError oom) {
                            oom.printStackTrace();
                            try {
                                contentStream.close();
                            } catch (Exception closeError) {
                                closeError.printStackTrace();
                            }
                            result.code = -8;
                            requestReport.msg = "OutOfMemory buffSize:" + dataLen;
                            requestReport.dataSize = dataLen;
                            return result;
                        }
                        long readBegin = System.currentTimeMillis();
                        int offset = 0;
                        // read may return fewer bytes than asked, so the loop advances offset
                        // until the stream returns -1 or the buffer is full.
                        while (offset < dataLen) {
                            int len = contentStream.read(dataCon, offset, dataLen - offset);
                            if (len == -1) {
                                break;
                            }
                            offset += len;
                        }
                        step = 9;
                        int dataSize = offset;
                        result.readTime = (int) (System.currentTimeMillis() - readBegin);
                        requestReport.readTime = result.readTime;
                        requestReport.dataSize = dataSize;
                        // With bufferSize 1024, a 1000-byte body ends at offset 1000 and is copied
                        // into a 1000-byte array, while a body of 1024 bytes or more fills the
                        // buffer and gives code -1.
                        if (dataSize < dataLen) {
                            try {
                                result.data = new byte[dataSize];
                            } catch (OutOfMemoryError oom) {
                                oom.printStackTrace();
                                try {
                                    contentStream.close();
                                } catch (Exception closeError) {
                                    closeError.printStackTrace();
                                }
                                result.code = -8;
                                requestReport.msg = "OutOfMemory buffSize:" + dataLen;
                                return result;
                            }
                            System.arraycopy(dataCon, 0, result.data, 0, dataSize);
                            result.code = 0;
                        } else {
                            requestReport.msg = "Response data too long,size:" + dataSize;
                            // A -1 result is not returned here, so the loop goes on to the next
                            // address or retry.
                            result.code = -1;
                        }
                        try {
                            contentStream.close();
                        } catch (Exception closeError) {
                            closeError.printStackTrace();
                        }
                    } else {
                        NetLog.verbose();
                        result.code = 0;
                    }
                    // Returning here still runs the finally block, which reports the attempt and
                    // shuts the client down when readBody is set.
                    if (result.code == 0) {
                        requestReport.failFlag = 0;
                        return result;
                    }
                } else if (code == 301 || code == 302 || code == 303 || code == 307) {
                    result.code = -21;
                    step = 10;
                    Header location = httpResponse.getFirstHeader("location");
                    if (location != null) {
                        path = new URL(new URL(url), location.getValue()).toString();
                        NetLog.verbose();
                    }
                    isJump = true;
                    requestReport.redirected = true;
                    if (!TextUtils.isEmpty(path)) {
                        // With redirects disabled, the first redirect ends the whole request with
                        // code -7.
                        if (!request.followRedirect) {
                            NetLog.verbose();
                            result.code = -7;
                            return result;
                        }
                    } else {
                        // A redirect without a Location header counts as an ordinary failed
                        // attempt and the loop moves on to the next address.
                        result.code = -6;
                        path = null;
                    }
                } else {
                    // Other statuses, such as 404 or 500, are kept as the code, and the loop tries
                    // again.
                    result.code = code;
                }
            } catch (Exception e) {
                NetLog.warn();
                requestReport.exceptionName = e.getClass().getSimpleName();
                requestReport.msg = step + " " + UrlUtils.describe(e);
                // Without network every exception gives -4, which the finally block returns at
                // once. SocketException is tested last because HttpHostConnectException is one of
                // its subclasses and must map to -15 first.
                result.code = NetConfig.isNetworkAvailable()
                        ? e instanceof ConnectTimeoutException ? -10
                        : e instanceof SocketTimeoutException ? -11
                        : e instanceof NoHttpResponseException ? -13
                        : e instanceof UnknownHostException ? -14
                        : e instanceof HttpHostConnectException ? -15
                        : e instanceof IllegalArgumentException ? -16
                        : e instanceof IllegalStateException ? -22 : e instanceof SocketException ? -12 : -3
                        : -4;
                // The message begins with the step number followed by the exception text, so any
                // mention of Permission overrides the mapped code with -18.
                if (requestReport.msg.contains("Permission")) {
                    result.code = -18;
                }
            } catch (Throwable th) {
                // other throwables leave the result code as it is; the attempt is still reported below
            } finally {
                requestReport.key = request.key + "-" + retryCounter;
                requestReport.retryIndex = retryCounter;
                // a redirect keeps the same retry index unless it is followed too often
                if (TextUtils.isEmpty(path)) {
                    retryCounter++;
                    jumpCount = 0;
                } else if (++jumpCount > 6) {
                    retryCounter++;
                    result.code = -5;
                    jumpCount = 0;
                }
                // Reports are sent only when an app id is set, and never for a redirect that is
                // still being followed.
                if (!TextUtils.isEmpty(DeviceInfo.getAppId()) && result.code != -21) {
                    result.totalTime = (int) (System.currentTimeMillis() - request.startTime);
                    requestReport.errorCode = result.code;
                    requestReport.contentType = contentType;
                    requestReport.totalCost = result.totalTime;
                    requestReport.attemptCost = (int) (System.currentTimeMillis() - reqBeginTime);
                    // Overwrites the URL recorded earlier with the pending redirect target, which
                    // is empty or null unless another hop follows.
                    requestReport.path = path;
                    requestReport.bodySize = request.body != null ? request.body.length : 0L;
                    requestReport.lastAttempt = isLast;
                    // failFlag 1 marks a failed final attempt; a success sets it to 0 in the
                    // success branch.
                    if (isLast && requestReport.errorCode != 0) {
                        requestReport.failFlag = 1;
                    }
                    requestReport.extraInfo = request.extraInfo;
                    try {
                        ReportDispatcher.getInstance().post(new ReportEvent(requestReport));
                        request.onReport(requestReport);
                        String serverHost = requestReport.server.host;
                        requestReport.toString();
                        requestReport.toString();
                        NetLog.verbose();
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
                // After a success without readBody, the client stays open so that the HttpResponse
                // stored in result.response keeps its connection.
                if (client != null && (request.readBody || result.code != 0)) {
                    client.getConnectionManager().shutdown();
                }
                // Ends the request early when there is no network (-4), on code -17, or when this
                // single attempt ran past the isTimedOut limit, even if the attempt was a redirect
                // still carrying -21.
                boolean timedOut = isTimedOut(reqBeginTime);
                if (result.code == -4 || result.code == -17 || timedOut) {
                    return result;
                }
            }
        }
        // Reached when the retries are used up or after the attempt made past the overall timeout,
        // returning that last attempt's result.
        return result;
    }
}
