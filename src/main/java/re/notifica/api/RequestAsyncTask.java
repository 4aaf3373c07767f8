/*
 * Background step of an AsyncTask that executes requests[0] and returns its Response; further
 * requests are not run, and an empty array throws ArrayIndexOutOfBoundsException.
 */
package re.notifica.api;

import android.os.AsyncTask;

/**
 * Runs a Request off the main thread and hands its Response back on it.
 */
public abstract class RequestAsyncTask extends AsyncTask<Request, Void, Response> {
    @Override
    protected Response doInBackground(Request... requests) {
        return requests[0].execute();
    }
}
