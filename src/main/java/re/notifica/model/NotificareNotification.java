/*
 * Parses a notification's JSON: the content and actions arrays become NotificareContent and
 * NotificareAction lists once, at construction, while id, type and message are read from the JSON
 * on each call. Parcelling writes the whole JSON as one string, and CREATOR rebuilds through the
 * same constructor, so both lists are parsed again.
 */
package re.notifica.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A notification as the server sends it: id, type (a class name under re.notifica.notification,
 * or an alert), message, content items and actions. Parcelled as its JSON.
 */
public class NotificareNotification implements Parcelable {
    public static final String TYPE_ALERT = "re.notifica.notification.Alert";

    private final JSONObject json;
    private final ArrayList<NotificareContent> content = new ArrayList<>();
    private final ArrayList<NotificareAction> actions = new ArrayList<>();

    public NotificareNotification(JSONObject json) throws JSONException {
        this.json = json;
        JSONArray items = json.optJSONArray("content");
        // A missing array leaves its list empty; an entry that is not an object makes the
        // constructor throw JSONException.
        for (int i = 0; items != null && i < items.length(); i++) {
            content.add(new NotificareContent(items.getJSONObject(i)));
        }
        items = json.optJSONArray("actions");
        for (int i = 0; items != null && i < items.length(); i++) {
            actions.add(new NotificareAction(items.getJSONObject(i)));
        }
    }

    public String getNotificationId() {
        // Returns null, not an empty string, when _id is absent.
        return json.optString("_id", null);
    }

    public String getType() {
        // A notification without a type counts as an alert.
        return json.optString("type", TYPE_ALERT);
    }

    public String getMessage() {
        return json.optString("message");
    }

    public List<NotificareContent> getContent() {
        return content;
    }

    /**
     * Keeps items whose type matches exactly, e.g. CONTENT_TYPE_HTML, in a new list; type must not
     * be null, since equals is called on it.
     */
    public List<NotificareContent> getContent(String type) {
        List<NotificareContent> list = new ArrayList<>();
        for (NotificareContent item : content) {
            if (type.equals(item.getType())) list.add(item);
        }
        return list;
    }

    /**
     * Returns the held list itself, so changes made by the caller show in this object.
     */
    public ArrayList<NotificareAction> getActions() {
        return actions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(json.toString());
    }

    public static final Parcelable.Creator<NotificareNotification> CREATOR = new Parcelable.Creator<NotificareNotification>() {
        @Override
        public NotificareNotification createFromParcel(Parcel in) {
            try {
                return new NotificareNotification(new JSONObject(in.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public NotificareNotification[] newArray(int size) {
            return new NotificareNotification[size];
        }
    };
}
