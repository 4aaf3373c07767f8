/*
 * Listener with a start hook and a completion hook that receives the Response.
 */
package re.notifica.api;

/**
 * Told when a Request starts and what it got back.
 */
public interface Callback {
    void onStart();

    void onCompleted(Response response);
}
