package re.notifica.api;

import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

import re.notifica.Notificare;
import re.notifica.NotificareError;

/**
 * One API call: URL, method, optional JSON body and optional basic auth. call() runs it through
 * RequestAsyncTask. execute() does the work synchronously and reports network, HTTP and JSON
 * failures through Response.setError instead of throwing.
 */
public class Request {
    private static final String TAG = "Notificare API Request";
    protected JSONObject content;
    protected Callback callback;
    protected RequestAsyncTask requestAsyncTask;
    protected Boolean secure;
    protected URL url;
    protected String method;

    /**
     * Creates a new Request instance.
     * @param u URL a URL object.
     * @param m String a method string.
     * @param s Boolean defines if the request is sent using HTTP basic authentication.
     * @param c JSONObject contains a content object.
     */
    public Request(URL u, String m, Boolean s, JSONObject c, Callback callback) {
        // secure must not be null, because execute() unboxes it in an if.
        url = u;
        method = m;
        secure = s;
        content = c;
        this.callback = callback;

        // Set system properties before connection is initialized
        disableConnectionReuseIfNecessary();
    }

    /**
     * Internal method that disables connection reuse for early Android versions.
     * Called in constructor before connection is initialized
     */
    private void disableConnectionReuseIfNecessary() {
        // Disable HTTP connection reuse before Froyo
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            // This system property is process-wide. It must be set before any HttpURLConnection is
            // opened to take effect.
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * Builds a header for request authorization.
     * @return String Returns a string containing the authentication header based on the current setting for the applicationKey & applicationSecret.
     */
    protected String buildAuthorizationHeader() {
        Notificare notificare = Notificare.shared();
        Properties properties = notificare.getProperties();
        String authorizationString;
        // Only the exact string "true" selects the production key pair; any other value or none
        // selects development.
        if ("true".equals(properties.getProperty("production"))) { // The application is in production mode
            // NO_WRAP keeps the Base64 on one line, since a line break would split the header. For
            // example, key "k" and secret "s" give "k:s", which encodes to "Basic azpz".
            authorizationString = Base64.encodeToString((properties.getProperty("productionApplicationKey") + ":" + properties.getProperty("productionApplicationSecret")).getBytes(), Base64.NO_WRAP);
        } else { // The application is in development mode
            authorizationString = Base64.encodeToString((properties.getProperty("developmentApplicationKey") + ":" + properties.getProperty("developmentApplicationSecret")).getBytes(), Base64.NO_WRAP);
        }
        return "Basic " + authorizationString;
    }

    protected String buildContentTypeHeader() {
        return "application/json";
    }

    /**
     * Processes the content JSON object and returns it ready to use in the payload.
     * @return byte[] Returns a byte array with bytes for the JSON object.
     */
    protected byte[] buildPayload() {
        byte[] payload = null;
        if (content != null) { // Check if there's any param to send over POST
            String payloadString = content.toString();
            // Logs the full request body at debug level.
            Log.d(TAG, payloadString);
            payload = payloadString.getBytes();
        }
        return payload;
    }

    /**
     * Executes the request asynchronously.
     */
    public void call() {
        // The callback may be null; then onStart is skipped and the Response is dropped. The task
        // reference is cleared only after the callback has run.
        requestAsyncTask = new RequestAsyncTask() {
            @Override
            public void onPostExecute(Response response) {
                if (callback != null) {
                    callback.onCompleted(response);
                }
                requestAsyncTask = null;
            }

            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        };
        requestAsyncTask.execute(this);
    }

    /**
     * Executes the request synchronously.
     * @return Response Returns a response object with the response data.
     */
    protected Response execute() {
        Response response = new Response();
        HttpURLConnection httpURLConnection = null;
        try {
            // Open the connection
            httpURLConnection = openConnection();

            // Set the timeout in milliseconds until a connection is established
            httpURLConnection.setConnectTimeout(10000);

            // Don't use HTTP keep-alive behavior
            httpURLConnection.setRequestProperty("Connection", "close");

            // Set user agent
            httpURLConnection.setRequestProperty("User-Agent", getUserAgent());

            // Set content type
            httpURLConnection.setRequestProperty("Content-Type", buildContentTypeHeader());

            // Set locale
            httpURLConnection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());

            // Set request method
            httpURLConnection.setRequestMethod(method);

            // Set basic authentication header
            if (secure) {
                httpURLConnection.setRequestProperty("Authorization", buildAuthorizationHeader());
            }

            // Send the JSON payload
            if ("POST".equals(method) || "PUT".equals(method)) {
                byte[] bytes = buildPayload();
                if (bytes != null && bytes.length > 0) {
                    // set the Content-Length header and send the payload
                    httpURLConnection.setDoOutput(true);
                    // This must come before getOutputStream(). It sets Content-Length to
                    // bytes.length, so exactly that many bytes must be written.
                    httpURLConnection.setFixedLengthStreamingMode(bytes.length);
                    OutputStream os = httpURLConnection.getOutputStream();
                    os.write(bytes);
                }
            }

            try { // Try to get a JSON response
                // getResponseCode() sends the request. For 4xx/5xx statuses getInputStream()
                // throws IOException, which routes to the error-stream branch below.
                response.setResponseCode(httpURLConnection.getResponseCode());
                InputStream is = httpURLConnection.getInputStream();
                if (is != null) {
                    response.parseInputStream(is);
                }
            } catch (IOException e) { // Manage errors (400,401,etc)
                try {
                    InputStream is = httpURLConnection.getErrorStream();
                    if (is != null) {
                        response.parseInputStream(is);
                        // The error body must be a JSON object with a string "error". A missing
                        // key throws JSONException, which escapes this inner catch and becomes
                        // "Invalid JSON response". A body that fails to parse arrives here as
                        // NotificareError from getResponseData.
                        NotificareError error = new NotificareError(response.getResponseData().getString("error"), response.getResponseCode());
                        response.setError(error);
                    } else {
                        response.setError(new NotificareError("Network error"));
                    }
                } catch (NotificareError e2) {
                    response.setError(e2);
                }
            }
        } catch (IOException e) { // IOException
            // This catches failures to connect or send, and IOExceptions rethrown unchecked by
            // Response.convertStreamToString.
            response.setError(new NotificareError("Network error"));
            e.printStackTrace();
        } catch (JSONException e) {
            response.setError(new NotificareError("Invalid JSON response"));
        } catch (NoSuchAlgorithmException e) {
            response.setError(new NotificareError("Something wrong with SSL algorithm"));
        } catch (KeyManagementException e) {
            response.setError(new NotificareError("Something wrong with SSL keys"));
        } finally {
            if (httpURLConnection != null) {
                // Runs on every outcome, including errors, so the connection is released before
                // returning.
                httpURLConnection.disconnect();
            }
        }
        return response;
    }

    /**
     * Creates a User-Agent string to be used in a request.
     * @return String Returns the string containing the UA string.
     */
    protected String getUserAgent() {
        Notificare notificare = Notificare.shared();

        // Format is "<app name>/<app version> Notificare/<SDK version> Android/<OS release>".
        return notificare.getApplicationName() + "/" + notificare.getAppVersionName() + " Notificare/" + notificare.getSDKVersionName() + " Android/" + android.os.Build.VERSION.RELEASE;
    }

    /**
     * Opens a connection to a new URL.
     * @return HTTPUrlConnection Returns a new HttpUrlConnection object.
     * @throws IOException
     * @throws KeyManagementException
     * @throws NoSuchAlgorithmException
     */
    protected HttpURLConnection openConnection() throws IOException, KeyManagementException, NoSuchAlgorithmException {
        // NoSuchAlgorithmException and KeyManagementException can only arise from the SSLContext
        // setup on https URLs.
        HttpURLConnection httpURLConnection = null;
        if (url.getProtocol().equals("https")) { // Check if it should use TLS
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, null);
            httpURLConnection = (HttpsURLConnection) url.openConnection();
        } else {
            httpURLConnection = (HttpURLConnection) url.openConnection();
        }

        return httpURLConnection;
    }
}
