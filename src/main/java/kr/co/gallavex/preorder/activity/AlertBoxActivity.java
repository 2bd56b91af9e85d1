/*
 * On creation it shows an empty list and asks BelnoVexManager for this device's push list; each
 * returned message becomes a DataForm in the adapter. A tap reports the message as checked, puts
 * its link in the result and closes the screen. The caller then gets the link in its activity
 * result.
 */
package kr.co.gallavex.preorder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnovex.android.BelnoVexManager;
import com.belnovex.android.NetworkUtility;
import com.belnovex.android.dataset.PushList;

import org.json.JSONArray;
import org.json.JSONObject;

import kr.co.gallavex.preorder.R;
import kr.co.gallavex.preorder.common.model.DataForm;

/**
 * Lists the push messages this device received. Tapping one marks it opened and returns its link
 * as "pushLink".
 */
public class AlertBoxActivity extends BaseActivity {

    private ArrayAdapter<DataForm> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_box);
        // simple_list_item_2 has text1 and text2. getView lets ArrayAdapter fill text1 first, then
        // overwrites it with the title and sets the content in text2.
        adapter = new ArrayAdapter<DataForm>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                DataForm form = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(form.getTitle());
                ((TextView) view.findViewById(android.R.id.text2)).setText(form.getContent());
                return view;
            }
        };
        ListView list = findViewById(R.id.push_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> open(adapter.getItem(position)));
        BelnoVexManager.getInstance(this).getPushList(new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String message, JSONObject data) {
                // A reply without the list array, or an error reply, adds nothing and leaves the
                // list empty.
                JSONArray messages = data.optJSONArray(PushList.PUSHLIST);
                for (int i = 0; messages != null && i < messages.length(); i++) {
                    JSONObject m = messages.optJSONObject(i);
                    // optString gives "" for a missing field, so a message without an image gets
                    // the flag "N" and one with an image URL gets "Y".
                    String imgUrl = m.optString(PushList.IMG_URL);
                    adapter.add(new DataForm("push", m.optString(PushList.TITLE), m.optString(PushList.CONTENT),
                            m.optString(PushList.MODE), m.optString(PushList.MSG_TAG), m.optString(PushList.DATE), imgUrl,
                            imgUrl.isEmpty() ? "N" : "Y", m.optString(PushList.LABEL_CODE), m.optString(PushList.OPENED),
                            m.optString(PushList.LINK), ""));
                }
            }

            @Override
            public void onError(String code, String message) {
            }
        });
    }

    private void open(DataForm form) {
        // The null argument passes no listener, so the result is set without waiting for the
        // check's outcome.
        BelnoVexManager.getInstance(this).checkPush(form.getMsgTag(), form.getMode(), form.getLabelCode(), null);
        setResult(RESULT_OK, new Intent().putExtra("pushLink", form.getLink()));
        finish();
    }
}
