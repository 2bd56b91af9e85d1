/*
 * Builds a command through JsonCommandBuilder: action sets the name, put adds parameters, and
 * build wraps both together. toJson then returns that object.
 */
package json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

/**
 * A message to the page: {"action": name, "params": {...}}.
 */
public final class JsonCommand {

    private final JSONObject json;

    private JsonCommand(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }

    public static final class JsonCommandBuilder {
        /**
         * Without an action call, the command is sent with an empty action name.
         */
        private String action = "";
        private final JSONObject params = new JSONObject();

        public JsonCommandBuilder action(String action) {
            this.action = action;
            return this;
        }

        /** A collection is sent as a JSON array. */
        public JsonCommandBuilder put(String key, Object value) {
            try {
                // JSONObject.put rejects non-finite numbers such as NaN; that JSONException
                // becomes an unchecked IllegalArgumentException.
                params.put(key, value instanceof Collection ? new JSONArray((Collection<?>) value) : value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        public JsonCommand build() {
            try {
                // The builder's params object itself goes into the command, so finish every put
                // before build.
                return new JsonCommand(new JSONObject().put("action", action).put("params", params));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
