/*
 * Opens HTTP connections for GET, POST and HEAD requests, and returns either the whole response
 * body as bytes or the live input stream. Each fetch passes its URL through resolve, builds and
 * configures the connection in getConnection, and lets checkNetworkStatus read the status code
 * before any body is read. The last connection opened by a fetch is kept in a field so disconnect
 * can close it later, so an instance tracks only one connection at a time and each new request
 * replaces the previous reference. getContentType opens its own connection and leaves that field
 * alone.
 */
package com.bellemex.internal.managers;

import android.os.Build;

import com.bellemex.exception.NetworkException;
import com.bellemex.internal.util.IOUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * Http Manager which gets connections to url, it can be either POST or GET type
 * 
 *
 */
public class HttpManager {
    /**
     * Statuses from this value up are inspected by checkNetworkStatus, but only some of them raise
     * NetworkException.
     */
    private static final int ERROR_STATUS_CODE = 400;
    private static final String REQUEST_METHOD_POST = "POST";
    private static final String REQUEST_METHOD_GET = "GET";
    /**
     * Used as both the connect and the read timeout, in milliseconds, so each limit is 10 seconds.
     */
    private static final int SOCKET_TIMEOUT = 10000;
    /**
     * Holds the most recent connection so disconnect can reach it, and is overwritten by every
     * fetch.
     */
    private HttpURLConnection urlConnection = null;
    private static final String ENGINE = "https://engine.bellemex.com";

    /**
     * The system property "bellemex.engine" (for example "http://127.0.0.1:8080") points the
     * engine's calls at another server; unset, every URL stays as it is.
     */
    static String resolve(String requestUrl) {
        String engine = System.getProperty("bellemex.engine");
        return engine != null && requestUrl.startsWith(ENGINE) ? engine + requestUrl.substring(ENGINE.length()) : requestUrl;
    }

    public byte[] getResponseFromHttpRequest(String requestUrl, String userAgent) throws IOException, NetworkException {
        URL serverUrl = new URL(resolve(requestUrl));
        urlConnection = getConnection(serverUrl, userAgent, REQUEST_METHOD_GET);
        // The status is checked before the body is read. For a status of 400 or more that
        // checkNetworkStatus lets through, HttpURLConnection's getInputStream throws an
        // IOException instead of returning the body.
        checkNetworkStatus(urlConnection);
        return IOUtils.convertInputStreamToByteArray(urlConnection.getInputStream());
    }

    /**
     * Sends the URL's query string as the request body rather than in the URL, as built in
     * getConnection's POST branch.
     */
    public byte[] getResponseFromHttpRequestWithPOST(String requestUrl, String userAgent) throws IOException,
    NetworkException {
        URL serverUrl = new URL(resolve(requestUrl));
        urlConnection = getConnection(serverUrl, userAgent, REQUEST_METHOD_POST);
        checkNetworkStatus(urlConnection);
        return IOUtils.convertInputStreamToByteArray(urlConnection.getInputStream());
    }

    /**
     * Returns the stream without reading it. The caller must consume and close it, and calling
     * disconnect before that ends the connection under it.
     */
    public InputStream getResponseStream(String requestUrl, String userAgent) throws IOException, NetworkException {
        URL serverUrl = new URL(resolve(requestUrl));
        urlConnection = getConnection(serverUrl, userAgent, REQUEST_METHOD_GET);
        checkNetworkStatus(urlConnection);
        return urlConnection.getInputStream();
    }

    public void disconnect() {
        // Does nothing when no fetch has run yet on this instance.
        if (urlConnection != null && urlConnection.getURL() != null) {
            urlConnection.disconnect();
        }
    }

    private HttpURLConnection getConnection(URL requestUrl, String userAgent, String requestMethod) throws IOException {
        HttpURLConnection httpUrlConnection = null;

        if (requestMethod == null) {
            httpUrlConnection = null;
        } else if (requestMethod == REQUEST_METHOD_GET) {
            httpUrlConnection = (HttpURLConnection) requestUrl.openConnection();
            httpUrlConnection.setRequestProperty("User-Agent", userAgent);
            httpUrlConnection.setConnectTimeout(SOCKET_TIMEOUT);
            httpUrlConnection.setReadTimeout(SOCKET_TIMEOUT);
           
            // On API levels above Honeycomb MR2, the Connection: close header asks the server not
            // to keep the socket open for reuse.
            if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                httpUrlConnection.setRequestProperty("Connection", "close");
            }
        } else {
            // The query is sent as the POST body instead of in the url
            String urlWithoutQuery = requestUrl.getQuery() == null ? requestUrl.toString() : requestUrl.toString().replace(requestUrl.getQuery(), "");
            URL url = new URL(urlWithoutQuery);
            httpUrlConnection =  (HttpURLConnection) url.openConnection();
            httpUrlConnection.setRequestProperty("User-Agent", userAgent);
            if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                httpUrlConnection.setRequestProperty("Connection", "close");
            }
            httpUrlConnection.setConnectTimeout(SOCKET_TIMEOUT);
            httpUrlConnection.setReadTimeout(SOCKET_TIMEOUT);
            httpUrlConnection.setRequestMethod(REQUEST_METHOD_POST);
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(true);
            // Getting the output stream starts the request, so the body must be written and closed
            // here, before checkNetworkStatus reads the response.
            OutputStream outputStream = httpUrlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream,"UTF-8"));
            // When the URL has no query, an empty body is sent.
            String query = requestUrl.getQuery() == null ? "" : requestUrl.getQuery();
            writer.write(query);  
            writer.flush();  
            writer.close();  
            outputStream.close(); 
            httpUrlConnection.connect();
        }
        return httpUrlConnection;
    }

    private void checkNetworkStatus(HttpURLConnection urlConnection) throws NetworkException, IOException {
        int statusCode = urlConnection.getResponseCode();
        // Only 403, 501, 502 and 504 throw here. Others, such as 404 or 500, return normally and
        // then fail in the caller's getInputStream call.
        if (statusCode >= ERROR_STATUS_CODE) {
            if (statusCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
                throw new NetworkException("HTTP Bad Gateway", statusCode);
            }
            if (statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                throw new NetworkException("HTTP Gateway Timeout.", statusCode);
            }
            if (statusCode == HttpURLConnection.HTTP_NOT_IMPLEMENTED) {
                throw new NetworkException("HTTP Not Implemented.", statusCode);
            }
            if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                throw new NetworkException("HTTP Forbidden.", statusCode);
            }
        }
    }

    /**
     * Issues a HEAD request on a separate connection, without resolve or the timeouts. It returns
     * the Content-Type header, or null when the server sends none.
     */
    public String getContentType(final String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) (new URL(url).openConnection());
        connection.setRequestMethod("HEAD");
        connection.connect();
        return connection.getContentType();
    }
}
