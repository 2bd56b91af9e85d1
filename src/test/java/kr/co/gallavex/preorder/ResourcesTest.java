/*
 * Pins the numeric resource ids that are written out as literals, and checks how the page script
 * builder handles repeated calls.
 */
package kr.co.gallavex.preorder;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.gallavex.preorder.widget.web.Script;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void fixedIdsKeepTheValuesTheCodeWrites() {
        assertEquals(2130772013, R.anim.hold);
        assertEquals(2131165366, R.drawable.ic_icon);
        assertEquals(2131623937, R.mipmap.ic_launcher);
        assertEquals(2131034892, R.color.notification_color);
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // The literal id resolves back to the launcher mipmap, so the number still names that
        // resource.
        assertEquals("kr.co.gallavex.preorder:mipmap/ic_launcher", res.getResourceName(2131623937));
        assertEquals(0xFF00893E, res.getColor(2131034892, null));
    }

    @Test
    public void scriptBuilderPutsActionAndParams() throws Exception {
        // A second action or a repeated parameter key replaces the earlier value: "a" becomes
        // "goBack" and "u" becomes "v".
        JSONObject json = new JSONObject(new Script.Builder().action("a").action("goBack")
                .addParameter("url", "u").addParameter("url", "v").build().toString());
        assertEquals("goBack", json.getString("action"));
        assertEquals("v", json.getJSONObject("params").getString("url"));
        // An empty builder still writes a params object, with no entries.
        assertEquals(0, new JSONObject(new Script.Builder().build().toString()).getJSONObject("params").length());
    }
}
