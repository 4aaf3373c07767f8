/*
 * Tracks an app usage session by counting started and ended activities and sends analytics events
 * through the Notificare instance. The first start with no session creates a random session id and
 * sends an Open event. Each end decrements the count, and when it reaches zero the end time is
 * stamped and a delayed check is posted. If that check still finds no active activity and a full
 * timeout since the latest end, it sends a Close event with the session length and clears the
 * session. The other log methods send install and notification events tagged with the current
 * session id, which is null outside a session. The Handler is built in the constructor, so it
 * posts to the Looper of the constructing thread.
 */
package re.notifica;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.util.Log;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NotificareLogger {
    protected static final String TAG = NotificareLogger.class.getSimpleName();
    /**
     * Ten seconds, in milliseconds.
     */
    private static final long DEFAULT_SESSION_TIMEOUT = 10 * 1000l;
    private static final String EVENT_TYPE_APPLICATION_CLOSE = "re.notifica.event.application.Close";
    private static final String EVENT_TYPE_APPLICATION_INSTALL = "re.notifica.event.application.Install";
    private static final String EVENT_TYPE_APPLICATION_OPEN = "re.notifica.event.application.Open";
    private static final String EVENT_TYPE_NOTIFICATION_INFLUENCED = "re.notifica.event.notification.Influenced";
    private static final String EVENT_TYPE_NOTIFICATION_OPEN = "re.notifica.event.notification.Open";
    private static final String EVENT_TYPE_NOTIFICATION_RECEIVE = "re.notifica.event.notification.Receive";
    Notificare notificareInstance;
    int sessionCounter = 0;
    long sessionTimeout = DEFAULT_SESSION_TIMEOUT;
    String sessionId = null;
    Date sessionDate = null;
    Date sessionEnd = null;
    @SuppressLint("TrulyRandom")
    private SecureRandom random = new SecureRandom();
    private Handler handler;

    // the block that actually performs the logging in the logger's thread
    private Runnable logSession;

    public NotificareLogger(Notificare notificare) {
        Log.d(TAG, "creating a new logger");
        this.notificareInstance = notificare;
        handler = new Handler();

        logSession = new Runnable() {
            @Override
            public void run() {
                // Conditions are re-checked when the delayed task runs. If an activity started
                // during the wait, the counter is above zero and the session goes on. If end was
                // logged again later, this earlier task sees too little elapsed time and leaves
                // logging to the later task. Example: end at 0 s, start at 3 s, end at 5 s; the
                // first task runs at 10 s and sees 5 s elapsed, so it skips, and the second task
                // logs at 15 s.
                if (hasSession() && sessionCounter <= 0
                        && new Date().getTime() - sessionEnd.getTime() >= sessionTimeout) {
                    // session is finished, if inactive timeout is honored, log end of session

                    Log.d(TAG, "logging session");

                    Map<String, Object> data = new HashMap<String, Object>();
                    // Length in seconds, from session creation to the latest end, e.g. 95000 ms
                    // gives 95.0.
                    data.put("length", (sessionEnd.getTime() - sessionDate.getTime()) / 1000.0);

                    notificareInstance.createEvent(sessionId, EVENT_TYPE_APPLICATION_CLOSE, data,
                            new NotificareCallback<Boolean>() {
                                @Override
                                public void onError(NotificareError error) {
                                    Log.e(TAG, "error logging event", error);
                                }

                                @Override
                                public void onSuccess(Boolean result) {
                                    Log.d(TAG, "logged end session event");
                                }
                            });

                    // Clearing the id makes the next logStartSession open a fresh session.
                    resetSession();
                } else {
                    Log.d(TAG, "not logging session");
                }
            }
        };
    }

    private void generateSession() {
        // 80 random bits written in base 32 give an id of at most 16 digits.
        sessionId = new BigInteger(80, random).toString(32);
        sessionDate = new Date();
    }

    /**
     * Only the id and timestamps are cleared; sessionCounter keeps its value.
     */
    final void resetSession() {
        sessionId = null;
        sessionDate = null;
        sessionEnd = null;
    }

    /**
     * The timeout used to wait before sending an END_SESSION message after an activity has been destroyed. This is
     * measured in miliseconds.
     *
     * @return the timeout
     */
    public long getSessionTimeout() {
        return sessionTimeout;
    }

    protected Boolean hasSession() {
        return sessionId != null;
    }

    // lifecycle callbacks //

    public void logCreateActivity() {
        logStartSession();

    }

    public void logDestroyActivity() {
        logEndSession();
    }

    public void logEndSession() {
        // The counter is decremented even when there is no session.
        sessionCounter--;
        if (hasSession() && sessionCounter <= 0) {
            Log.d(TAG, "logging end of session, waiting for timeout before doing the actual logging");
            // The end is stamped on every end that brings the counter to zero, so the delayed
            // check measures from the most recent one.
            sessionEnd = new Date();
            handler.postDelayed(logSession, sessionTimeout);
        }
    }

    // event logging //

    public void logInstallApplication() {
        // Sent with the current sessionId, which is null when no session is open.
        notificareInstance.createEvent(sessionId, EVENT_TYPE_APPLICATION_INSTALL, null,
                new NotificareCallback<Boolean>() {
                    @Override
                    public void onError(NotificareError error) {
                        Log.e(TAG, "error logging event", error);
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        Log.d(TAG, "logged install application event");
                    }
                });
    }

    public void logOpenNotification(String notificationId) {
        notificareInstance.createEvent(sessionId, EVENT_TYPE_NOTIFICATION_OPEN, notificationId, null,
                new NotificareCallback<Boolean>() {
                    @Override
                    public void onError(NotificareError error) {
                        Log.e(TAG, "error logging event", error);
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        Log.d(TAG, "logged open notification event");
                    }
                });
    }

    public void logOpenNotificationInfluenced(String notificationId) {
        notificareInstance.createEvent(sessionId, EVENT_TYPE_NOTIFICATION_INFLUENCED, notificationId, null,
                new NotificareCallback<Boolean>() {
                    @Override
                    public void onError(NotificareError error) {
                        Log.e(TAG, "error logging event", error);
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        Log.d(TAG, "logged influenced open notification event");
                    }
                });
    }

    public void logReceiveNotification(String notificationId) {
        notificareInstance.createEvent(sessionId, EVENT_TYPE_NOTIFICATION_RECEIVE,
                notificationId, null, new NotificareCallback<Boolean>() {
                    @Override
                    public void onError(NotificareError error) {
                        Log.e(TAG, "error logging event", error);
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        Log.d(TAG, "logged receive notification event");
                    }
                });
    }

    public void logStartSession() {
        // Incrementing before the check lets overlapping activities share one session.
        sessionCounter++;

        // A session that is waiting out its timeout is also continued here; its pending Close is
        // skipped because the counter is now above zero.
        if (!hasSession()) {
            Log.d(TAG, "starting a new session");
            generateSession();
            notificareInstance.createEvent(sessionId, EVENT_TYPE_APPLICATION_OPEN, null,
                    new NotificareCallback<Boolean>() {
                        @Override
                        public void onError(NotificareError error) {
                            Log.e(TAG, "error logging event", error);
                        }

                        @Override
                        public void onSuccess(Boolean result) {
                            Log.d(TAG, "logged start session event");
                        }
                    });
        } else {
            Log.d(TAG, "continuing existing session");
        }
    }

    // configuration //
    public void setSessionTimeout(long timeout) {
        // Tasks that are already posted compare against the new value when they run, although
        // their post delay stays as it was.
        this.sessionTimeout = timeout;
    }
}
