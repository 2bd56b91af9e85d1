// Stand-in for the push vendor SDK (not available here): the in-app campaign popup's listener.
package com.belnovex.android.interfaces;

import org.json.JSONObject;

public interface OnCampaignClickListener {
    void onClick(JSONObject message);

    void onNotToday(JSONObject message);

    void onClose(JSONObject message);

    void onFailed(String code, String message);
}
