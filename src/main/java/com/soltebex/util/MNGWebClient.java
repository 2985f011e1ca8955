package com.soltebex.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Web client to handle request to the server.
 */
public class MNGWebClient {

    private static final String TAG = MNGWebClient.class.getSimpleName();

    private static final String HEADER_EXPIRES = "Expires";

    /**
     * Custom class that contains response server values.
     */
    public static class ResponseObject {
        private int responseCode;
        private String responseBody;
        private String expires;

        /**
         * Empty constructor.
         */
        public ResponseObject() {
        }

        /**
         * Constructor.
         *
         * @param responseCode code returned by the server
         * @param responseBody a string that contains json data
         * @param expires value of the date header read from the response
         */
        public ResponseObject(int responseCode, String responseBody, String expires) {
            super();
            this.responseCode = responseCode;
            this.responseBody = responseBody;
            this.expires = expires;
        }

        /**
         * Get the response code defined in the rfc.
         * @return int the main server response
         */
        public int getResponseCode() {
            return responseCode;
        }

        /**
         * Get the content send by the server.
         * @return the string response
         */
        public String getResponseBody() {
            return responseBody;
        }

        /**
         * Get the expiration date.
         * @return string the expiration date
         */
        public String getExpires() {
            return expires;
        }

        @Override
        public String toString() {
            return "ResponseObject [responseCode=" + responseCode
                    + ", responseBody=" + responseBody + ", expires=" + expires
                    + "]";
        }

    }

    /**
     * Allow to send get http request to the server.
     * @param url the http url
     * @param mngHeader http header values
     * @return ResponseObject object that contain all server response values
     * @throws IOException
     * @throws Exception
     */
    static public ResponseObject executeHttpGet(String url, HashMap<String, String> mngHeader) throws IOException,
            Exception {
        // The connection stays null until openConnection succeeds, so the finally block only
        // disconnects a connection that exists.
        HttpURLConnection con = null;
        String responseBody = "";
        // Placeholder code; on an exception nothing is returned at all, so this value is only seen
        // if the body is read without throwing.
        int responseCode = HttpURLConnection.HTTP_BAD_REQUEST;
        String expiresDate = "";
        try {
            URL requestUrl = new URL(url);

            con = (HttpURLConnection) requestUrl.openConnection();

            // A null header map throws here, before any request is sent; an empty map sends no
            // custom headers.
            for (Map.Entry<String, String> entry : mngHeader.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                // add http header
                con.setRequestProperty(key, value);
            }

            // The body is read before the status code; getInputStream throws IOException for error
            // statuses such as 404, so those never reach the ResponseObject.
            responseBody = readStream(con.getInputStream());
            responseCode = con.getResponseCode();
            // getHeaderField returns null when the header is absent, so getExpires can be null
            // even though the default is an empty string.
            expiresDate = con.getHeaderField(HEADER_EXPIRES);

            // Any body that is not valid JSON is replaced by an empty string, so callers never see
            // raw non-JSON text from a GET.
            if (!MNGUtils.isJSONValid(responseBody)) {
                responseBody = "";
            }

            MNGDebugLog.d(TAG, "Expires date :" + expiresDate);
            MNGDebugLog.d(TAG, "Response code :" + responseCode);
            MNGDebugLog.d(TAG, "Response body :" + responseBody);

        } finally {
            if (con != null) {
                // Runs on success and on exception, releasing the connection before the response
                // is built or the exception propagates.
                con.disconnect();
            }
        }
        return new ResponseObject(responseCode, responseBody, expiresDate);
    }

    /**
     * Allow to send post http request to the server. It frequently sends json data.
     * @param url the http url receives request
     * @param mngHeader http header values
     * @param mngPost string data
     * @param dateKey the time key
     * @return ResponseObject object that contain all server response values
     * @throws IOException
     * @throws Exception
     */
    static public ResponseObject executeHttpPost(
            String url, HashMap<String, String> mngHeader, String mngPost, String dateKey)
            throws IOException, Exception {
        HttpURLConnection con = null;
        String responseBody = "";
        int responseCode = HttpURLConnection.HTTP_BAD_REQUEST;
        String sendTime = "";

        try {
            URL requestUrl = new URL(url);
            con = (HttpURLConnection) requestUrl.openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            // Only the connect phase is bounded; reading the response has no timeout set here.
            con.setConnectTimeout(15000); // 15 seconds

            // These headers are applied before Content-Type, so a caller-supplied Content-Type is
            // overwritten with application/json.
            for (Map.Entry<String, String> entry : mngHeader.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                // add http header
                con.setRequestProperty(key, value);
            }

            // Send post request
            con.setRequestProperty("Content-Type", "application/json");
            // Encoded with the platform default charset; a null mngPost throws
            // NullPointerException here.
            byte[] postDataBytes = mngPost.getBytes();
            // Writing the body sends the request; the output stream is not closed explicitly
            // before the response is read.
            con.getOutputStream().write(postDataBytes);

            responseBody = readStream(con.getInputStream());
            responseCode = con.getResponseCode();
            // The header named by dateKey is stored in the ResponseObject's expires slot, so for
            // POST getExpires returns this value instead.
            sendTime = con.getHeaderField(dateKey);

            MNGDebugLog.d(TAG, "Send delay :" + sendTime);
            MNGDebugLog.d(TAG, "Response code :" + responseCode);
            MNGDebugLog.d(TAG, "Response body :" + responseBody);

        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return new ResponseObject(responseCode, responseBody, sendTime);
    }

    /**
     * Allow to read the response stream and transform it to a string.
     * @param in input stream
     * @return string data
     */
    private static String readStream(InputStream in) throws IOException {
        BufferedReader reader = null;
        String responseBody = "";
        try {
            // Uses the platform default charset for decoding.
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so a multi-line body comes back joined with no
                // separators.
                responseBody += line;
            }

        } catch (IOException e) {
            // A read failure is passed on, so a body cut short is never taken for the whole one.
            e.printStackTrace();
            throw e;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return responseBody;
    }

}
