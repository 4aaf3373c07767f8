/*
 * Copies type and data out of a content JSON object at construction: a missing type becomes an
 * empty string, missing data becomes null, and data keeps its JSON form, string, object or array.
 */
package re.notifica.model;

import org.json.JSONObject;

/**
 * One content item of a notification: its type (such as re.notifica.content.HTML) and data.
 */
public class NotificareContent {
    public static final String CONTENT_TYPE_HTML = "re.notifica.content.HTML";

    private final String type;
    private final Object data;

    public NotificareContent(JSONObject json) {
        type = json.optString("type");
        data = json.opt("data");
    }

    public String getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
