/*
 * Push SDK listener that appends each entry of the returned push list to the given items and then
 * passes the list to the handler, on error as well as on success.
 */
package push;

import com.belnovex.android.NetworkUtility;
import com.belnovex.android.dataset.PushList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import model.PushItem;

/**
 * Reads the push SDK's push list into the items and hands them to the handler.
 */
public class PushListCallback implements NetworkUtility.ObjectListener {

    private final PushResultHandler handler;
    private final ArrayList<PushItem> items;

    public PushListCallback(PushResultHandler handler, ArrayList<PushItem> items) {
        this.handler = handler;
        this.items = items;
    }

    @Override
    public void onComplete(String code, String message, JSONObject data) {
        // A missing list array leaves items unchanged, so the handler still runs with whatever the
        // list already held.
        JSONArray list = data.optJSONArray(PushList.PUSHLIST);
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            // opened is true only for the exact string "Y"; "N", "y" or a missing field all count
            // as unopened.
            items.add(new PushItem(item.optString(PushList.MSG_TAG), "Y".equals(item.optString(PushList.OPENED))));
        }
        handler.handle(items);
    }

    @Override
    public void onError(String code, String message) {
        // On error the items are handed on as given, so an empty starting list reports no unread
        // message.
        handler.handle(items);
    }
}
