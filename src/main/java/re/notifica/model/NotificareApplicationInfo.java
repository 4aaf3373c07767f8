/*
 * Keeps only the services object of the application JSON; getServices is null when that key is
 * missing or is not an object.
 */
package re.notifica.model;

import org.json.JSONObject;

/**
 * The application as the server describes it, with the services enabled for it.
 */
public class NotificareApplicationInfo {
    public static final String SERVICE_KEY_OAUTH2 = "oauth2";

    private final JSONObject services;

    public NotificareApplicationInfo(JSONObject json) {
        services = json.optJSONObject("services");
    }

    public JSONObject getServices() {
        return services;
    }
}
