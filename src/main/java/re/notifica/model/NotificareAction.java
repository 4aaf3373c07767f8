/*
 * Wraps a notification action's JSON and reads fields on every call through opt getters, so a
 * missing label or type is an empty string and a missing flag is false. Parcelling writes the JSON
 * as one string and CREATOR parses it back, so the round trip keeps every field, including ones
 * without getters.
 */
package re.notifica.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An action of a notification as the server sends it: label, type (a NotificationAction class
 * name, or a callback) and whether a reply takes typed text and/or a camera image. Parcelled as its
 * JSON.
 */
public class NotificareAction implements Parcelable {
    private final JSONObject json;

    public NotificareAction(JSONObject json) {
        this.json = json;
    }

    public String getLabel() {
        return json.optString("label");
    }

    public String getType() {
        return json.optString("type");
    }

    public boolean getKeyboard() {
        return json.optBoolean("keyboard");
    }

    public boolean getCamera() {
        return json.optBoolean("camera");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(json.toString());
    }

    public static final Parcelable.Creator<NotificareAction> CREATOR = new Parcelable.Creator<NotificareAction>() {
        @Override
        public NotificareAction createFromParcel(Parcel in) {
            try {
                // createFromParcel cannot throw JSONException, so a string that is not valid JSON
                // fails unchecked.
                return new NotificareAction(new JSONObject(in.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public NotificareAction[] newArray(int size) {
            return new NotificareAction[size];
        }
    };
}
