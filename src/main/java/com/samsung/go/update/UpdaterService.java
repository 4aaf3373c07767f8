package com.samsung.go.update;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class UpdaterService extends IntentService {
    public UpdaterService() {
        // The class name is used as the worker thread name.
        super(UpdaterService.class.getName());
    }

    public static final String ACTION_RETRIEVE = "action.RETRIEVE";

    /**
     * In case when we call action.RETRIEVE via intents of our service then we
     * have to define url that has to be retrieve
     */
    private static final String EXTRAS_URI = "extras.URI";

    public static PendingIntent createBroadcastIntent(Context context) {
        return PendingIntent.getService(
                context,
                0,
                new Intent(context, UpdaterService.class),
                0);
    }

    /**
     * Creates pending intent that will execute ACTION_RETRIEVE with uri 
     * 
     * @param context
     * @param uri
     *            - url that need for retrieve
     * @return PendingIntent that indicates ACTION_RETRIEVE with url 
     */
    public static PendingIntent createRetrieveIntent(Context context,
            String uri) {
        Intent intent = new Intent(context, UpdaterService.class);
        intent.setAction(ACTION_RETRIEVE);
        intent.putExtra(EXTRAS_URI, uri);
        // Request code 0; an existing pending intent takes this uri.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Starts current update process for uri
     * 
     * @param uri
     *            - url that need for retrieve  
     */
    private void retrieveUri(String uri) {
        // Retrieval runs on its own thread, so onHandleIntent returns before the retrieval ends.
        RetrieveThread thread = new RetrieveThread(this, uri);
        thread.start();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents carrying any other action, or none, are ignored.
        if (ACTION_RETRIEVE.equals(intent.getAction()))
            retrieveUri(intent.getStringExtra(EXTRAS_URI));
    }
}
