package re.notifica.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

import re.notifica.NotificareError;

/**
 * A Response represents a server response when calling an API endpoint.
 * This is an abstract representation of a API response
 */
public class Response {
    /**
     * error is null when the call succeeded.
     */
    protected NotificareError error;
    /**
     * responseData is parsed lazily from responseString and then cached.
     */
    protected JSONObject responseData;
    protected String responseString;

    private int responseCode;

    /**
     * Converts the given input stream into a String and returns it.
     * I/O errors are rethrown without being declared.
     *
     * @param is Input stream of a JSON response
     * @return String JSON response
     */
    protected static String convertStreamToString(InputStream is) {
        try {
            // Without an explicit charset, InputStreamReader uses the platform default, which is
            // UTF-8 on Android.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    // Every line, including the last, gets "\n", so "\r\n" endings become "\n" and
                    // "{}" becomes "{}\n". JSON parsing ignores the trailing newline.
                    sb.append(line + "\n");
                }
            } catch (IOException e) {
                throw e;
            } finally {
                try {
                    // This also closes the caller's stream, so it cannot be read again.
                    reader.close();
                } catch (IOException e) {
                    throw e;
                }
            }
            return sb.toString();
        } catch (IOException e) {
            // The IOException leaves as an unchecked throw. Callers that catch IOException still
            // catch it at runtime. sneakyThrow always throws, so this throw never runs.
            throw Response.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Returns a NotificareError object defining any error that might have occurred during the request executing. Will be null if there's no error.
     *
     * @return NotificareError error if any.
     */
    public NotificareError getError() {
        return error;
    }

    /**
     * Returns the response code.
     *
     * @return int response code.
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Returns a JSON representation of the response data.
     *
     * @return JSONObject a JSON object with server response data.
     * @throws NotificareError
     */
    public JSONObject getResponseData() throws NotificareError {
        // A null body yields an empty object. Invalid JSON is not cached and throws
        // NotificareError on every call.
        if (responseData == null) {
            if (responseString != null) {
                try {
                    responseData = new JSONObject(responseString);
                } catch (JSONException e) {
                    throw new NotificareError(e.getMessage());
                }
            } else {
                responseData = new JSONObject();
            }
        }
        return responseData;
    }

    /**
     * Returns the JSON string from the response.
     *
     * @return String JSON string from the response
     */
    public String getResponseString() {
        return responseString;
    }

    /**
     * Internal method that manages a JSON response.
     *
     * @param is Input stream of the response
     */
    public void parseInputStream(InputStream is) {
        responseString = convertStreamToString(is);
    }

    /**
     * Internal method to set an error object.
     *
     * @param error NotificareError
     */
    public void setError(NotificareError error) {
        this.error = error;
    }

    /**
     * Internal method that sets the response code of the API call.
     *
     * @param responseCode
     */
    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast is erased and never fails, so the original Throwable is thrown unchanged.
        throw (T) throwable;
    }

}
