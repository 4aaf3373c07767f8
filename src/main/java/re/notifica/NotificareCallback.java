/*
 * Callback with separate success and error paths; T is onSuccess's result type.
 */
package re.notifica;

/**
 * Receives the outcome of an asynchronous SDK call: a result or an error.
 */
public interface NotificareCallback<T> {
    void onSuccess(T result);

    void onError(NotificareError error);
}
