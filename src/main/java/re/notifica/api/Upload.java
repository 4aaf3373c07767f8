package re.notifica.api;

import android.graphics.BitmapFactory;
import android.util.Log;

import java.net.URL;

/**
 * Just like a normal API Request but it takes a mimetype and a byte array instead a JSONObject.
 * Used to send files to the server.
 */
public class Upload extends Request {
    /**
     * 1280 * 240 = 307,200 pixels.
     */
    public static final int MAX_PIXELS = 1280 * 240;

    private static final String TAG = Upload.class.getSimpleName();

    protected String mimeType;
    protected byte[] payload;

    /**
     * Creates a new Upload instance.
     *
     * @param requestUrl  URL
     * @param requestMethod   String
     * @param authenticate Boolean defines if the request uses basic authentication.
     * @param requestMimeType   Mime type of the content to send
     * @param requestPayload Byte array that will be sent as the payload
     * @param callback An object that handles callbacks
     */
    public Upload(URL requestUrl, String requestMethod, Boolean authenticate, String requestMimeType, byte[] requestPayload, Callback callback) {
        // Content is null because the body comes from the buildPayload() override.
        super(requestUrl, requestMethod, authenticate, null, callback);
        payload = requestPayload;
        mimeType = requestMimeType;
    }

    /**
     * options must already hold outWidth and outHeight, as from a bounds-only decode.
     */
    protected static int calculateSampleSize(final BitmapFactory.Options options) {
        final int imageSize = options.outHeight * options.outWidth;
        int sampleSize = 1;

        // Doubles the sample size until the decoded pixel count fits. For 1920x1080 = 2,073,600:
        // sample size 1 is over, 2 gives 518,400 (over), 4 gives 129,600, so the result is 4.
        while (imageSize / (sampleSize * sampleSize) > MAX_PIXELS) {
            sampleSize *= 2;
        }

        Log.d(TAG, "Reading bitmap image of " + options.outWidth + "x" + options.outHeight + " pixels with sampleSize " + sampleSize);

        return sampleSize;
    }

    protected String buildContentTypeHeader() {
        return mimeType;
    }

    /**
     * Returns the payload of this request.
     *
     * @return byte[] Byte array of the payload.
     */
    protected byte[] buildPayload() {
        // Returned as stored. Null or empty means Request.execute() sends no body.
        return payload;
    }
}
