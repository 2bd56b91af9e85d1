/*
 * Bridges a web page to BelnoVexManager. The page calls postMessage with a JSON envelope, which is
 * moved onto the WebView's UI thread, parsed, and routed by its event name to one private handler.
 * Each handler re-parses the parameter payload and checks the exact JSON types of the fields it
 * needs, doing nothing when one is missing or mistyped. Setter events get listeners that discard
 * the outcome, while query and in-app push events take a callback name "fnc" whose window function
 * receives the result through callJavascript. With a null webView every message is dropped.
 */
package com.belnovex.android.web

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.belnovex.android.BelnoVexManager
import com.belnovex.android.NetworkUtility
import com.belnovex.android.interfaces.OnCampaignClickListener

import org.json.JSONException
import org.json.JSONObject

class BelnoVexWebInterface(val context: Context, val webView: WebView?) {

    /**
     * Expects an envelope like
     * {"FingerHandlerEventKey":"addTag","FingerHandlerParamKey":{"tags":"a"}}. The param value is
     * turned back into JSON text with toString, so a nested object arrives as {"tags":"a"} and a
     * missing one as an empty string, which the parsing handlers reject with a caught
     * JSONException. Invalid envelope JSON throws out of here to postMessage's catch.
     */
    private fun handleMessage(json: String, webInterface: BelnoVexWebInterface) {
        val jObject = JSONObject(json)
        val event = jObject.opt("FingerHandlerEventKey")
        val params = jObject.opt("FingerHandlerParamKey")
        val paramString = params?.toString() ?: ""

        // Matching compares the opt result with equals, so an unknown event name, a non-string
        // event or a missing key falls through with no effect and no reply to the page.
        when (event) {
            "setDevice" -> webInterface.setDevice()
            "checkPush" -> webInterface.checkPush(paramString)
            "setPushEnable" -> webInterface.setPushEnable(paramString)
            "setAdvertisePushEnable" -> webInterface.setAdvertisePushEnable(paramString)
            "setIdentity" -> webInterface.setIdentity(paramString)
            "setUniqueIdentity" -> webInterface.setUniqueIdentity(paramString)
            "removeIdentity" -> webInterface.removeIdentity()
            "initTag" -> webInterface.initTag(paramString)
            "addTag" -> webInterface.addTag(paramString)
            "removeTag" -> webInterface.removeTag(paramString)
            "getPushList" -> webInterface.getPushList(paramString)
            "getDeviceTag" -> webInterface.getDeviceTag(paramString)
            "getAllTag" -> webInterface.getAllTag(paramString)
            "getDeviceInfo" -> webInterface.getDeviceInfo(paramString)
            "getAppReport" -> webInterface.getAppReport(paramString)
            "showInAppPush" -> webInterface.showInAppPush(paramString)
            "showInAppPushDeft" -> webInterface.showInAppPushDeft(paramString)
            "showInAppPushTarget" -> webInterface.showInAppPushTarget(paramString)
            "sendUserSegment" -> webInterface.sendUserSegment(paramString)
        }
    }

    /**
     * Takes no parameters, so it runs even when the envelope has no param field.
     */
    private fun setDevice() {
        BelnoVexManager.getInstance(context).setDevice(SetDeviceListener())
    }

    private fun checkPush(json: String) {
        try {
            val jObject = JSONObject(json)
            val msgTag = jObject.opt("msgTag")
            val mode = jObject.opt("mode")
            val lcode = jObject.opt("lcode")

            // All three fields must be JSON strings; a number such as "lcode": 1 makes opt return
            // an Integer, and the call is skipped without notice.
            if (msgTag is String && mode is String && lcode is String) {
                BelnoVexManager.getInstance(context).checkPush(msgTag, mode, lcode, CheckPushListener())
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun setPushEnable(json: String) {
        try {
            val jObject = JSONObject(json)
            val enable = jObject.opt("enable")

            // Only a JSON boolean passes: {"enable": true} calls the manager, while {"enable":
            // "true"} yields a String from opt and is ignored.
            if (enable is Boolean) {
                BelnoVexManager.getInstance(context).setPushEnable(enable, SetPushEnableListener())
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun setAdvertisePushEnable(json: String) {
        try {
            val jObject = JSONObject(json)
            val enable = jObject.opt("enable")

            // Same type rule as setPushEnable: the value must be a JSON boolean, not a string or a
            // number.
            if (enable is Boolean) {
                BelnoVexManager.getInstance(context).setAdvertisePushEnable(enable, SetAdvertisePushEnableListener())
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun setIdentity(json: String) {
        try {
            val jObject = JSONObject(json)
            val id = jObject.opt("id")

            if (id is String) {
                BelnoVexManager.getInstance(context).setIdentity(id, SetIdentityListener())
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun setUniqueIdentity(json: String) {
        try {
            val jObject = JSONObject(json)
            val id = jObject.opt("id")
            val isAlram = jObject.opt("isAlram")
            val msg = jObject.opt("msg")

            // The key is read exactly as "isAlram" and must hold a JSON boolean, while id and msg
            // must be strings; if any one is absent, the whole call is skipped.
            if (id is String && msg is String && isAlram is Boolean) {
                BelnoVexManager.getInstance(context).setUniqueIdentity(id, isAlram, msg, SetUniqueIdentityListener())
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike the other setters, this needs no param field, since no JSON is parsed here.
     */
    private fun removeIdentity() {
        try {
            BelnoVexManager.getInstance(context).removeIdentity(RemoveIdentityListener())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun initTag(json: String) {
        try {
            val tags = JSONObject(json).opt("tags")

            // Tags must arrive as one JSON string; a JSON array such as ["a","b"] comes back from
            // opt as a JSONArray and is ignored.
            if (tags is String) {
                BelnoVexManager.getInstance(context).initTag(tags, InitTagListener())
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun addTag(json: String) {
        try {
            val tags = JSONObject(json).opt("tags")

            // Same rule as initTag: a non-string tags value does nothing.
            if (tags is String) {
                BelnoVexManager.getInstance(context).addTag(tags, AddTagListener())
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun removeTag(json: String) {
        try {
            val tags = JSONObject(json).opt("tags")

            if (tags is String) {
                BelnoVexManager.getInstance(context).removeTag(tags, RemoveTagListener())
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Query pattern shared by the getters below: fnc names a function reachable from window, and
     * both success and failure call it once through callJavascript. Without a string fnc, nothing
     * is requested at all.
     */
    private fun getPushList(json: String) {
        try {
            val fnc = JSONObject(json).opt("fnc")

            if (fnc is String) {
                BelnoVexManager.getInstance(context).getPushList(object : NetworkUtility.ObjectListener {
                    override fun onComplete(code: String, msg: String, result: JSONObject?) {
                        // The result reaches the page as JSON text, so the page function gets a
                        // string to parse rather than an object.
                        webView?.callJavascript(fnc, result)
                    }

                    override fun onError(code: String, msg: String) {
                        // A null JSONObject becomes the text "null" before quoting, so on error
                        // the page function receives the string "null", not a JavaScript null.
                        webView?.callJavascript(fnc, null)
                    }
                })
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun getDeviceTag(json: String) {
        try {
            val fnc = JSONObject(json).opt("fnc")

            if (fnc is String) {
                BelnoVexManager.getInstance(context).getDeviceTag(object : NetworkUtility.ObjectListener {
                    override fun onComplete(code: String, msg: String, result: JSONObject?) {
                        webView?.callJavascript(fnc, result)
                    }

                    override fun onError(code: String, msg: String) {
                        webView?.callJavascript(fnc, null)
                    }
                })
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun getAllTag(json: String) {
        try {
            val fnc = JSONObject(json).opt("fnc")

            if (fnc is String) {
                BelnoVexManager.getInstance(context).getAllTag(object : NetworkUtility.ObjectListener {
                    override fun onComplete(code: String, msg: String, result: JSONObject?) {
                        webView?.callJavascript(fnc, result)
                    }

                    override fun onError(code: String, msg: String) {
                        webView?.callJavascript(fnc, null)
                    }
                })
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Like getDeviceTag and getAllTag, this takes no input beyond fnc; the manager call receives
     * only the listener.
     */
    private fun getDeviceInfo(json: String) {
        try {
            val fnc = JSONObject(json).opt("fnc")

            if (fnc is String) {
                BelnoVexManager.getInstance(context).getDeviceInfo(object : NetworkUtility.ObjectListener {
                    override fun onComplete(code: String, msg: String, result: JSONObject?) {
                        webView?.callJavascript(fnc, result)
                    }

                    override fun onError(code: String, msg: String) {
                        webView?.callJavascript(fnc, null)
                    }
                })
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun getAppReport(json: String) {
        try {
            val fnc = JSONObject(json).opt("fnc")

            if (fnc is String) {
                BelnoVexManager.getInstance(context).getAppReport(object : NetworkUtility.ObjectListener {
                    override fun onComplete(code: String, msg: String, result: JSONObject?) {
                        webView?.callJavascript(fnc, result)
                    }

                    override fun onError(code: String, msg: String) {
                        webView?.callJavascript(fnc, null)
                    }
                })
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Click, not-today and close are all routed to the same fnc, so the page receives only the
     * message JSON text and must tell the three apart from its content if it needs to.
     */
    private fun showInAppPush(json: String) {
        try {
            val fnc = JSONObject(json).opt("fnc")

            if (fnc is String) {
                BelnoVexManager.getInstance(context).showInAppPush(object : OnCampaignClickListener {
                    override fun onClick(msg: JSONObject?) {
                        webView?.callJavascript(fnc, msg)
                    }

                    override fun onNotToday(msg: JSONObject?) {
                        webView?.callJavascript(fnc, msg)
                    }

                    override fun onClose(msg: JSONObject?) {
                        webView?.callJavascript(fnc, msg)
                    }

                    // Left empty: a failed display produces no callback to the page.
                    override fun onFailed(code: String?, msg: String?) {
                    }
                })
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun showInAppPushDeft(json: String) {
        try {
            val fnc = JSONObject(json).opt("fnc")

            if (fnc is String) {
                BelnoVexManager.getInstance(context).showInAppPushDeft(object : OnCampaignClickListener {
                    override fun onClick(msg: JSONObject?) {
                        webView?.callJavascript(fnc, msg)
                    }

                    override fun onNotToday(msg: JSONObject?) {
                        webView?.callJavascript(fnc, msg)
                    }

                    override fun onClose(msg: JSONObject?) {
                        webView?.callJavascript(fnc, msg)
                    }

                    override fun onFailed(code: String?, msg: String?) {
                    }
                })
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun showInAppPushTarget(json: String) {
        try {
            val fnc = JSONObject(json).opt("fnc")

            if (fnc is String) {
                BelnoVexManager.getInstance(context).showInAppPushTarget(object : OnCampaignClickListener {
                    override fun onClick(msg: JSONObject?) {
                        webView?.callJavascript(fnc, msg)
                    }

                    override fun onNotToday(msg: JSONObject?) {
                        webView?.callJavascript(fnc, msg)
                    }

                    override fun onClose(msg: JSONObject?) {
                        webView?.callJavascript(fnc, msg)
                    }

                    override fun onFailed(code: String?, msg: String?) {
                    }
                })
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Expects params like {"data": {...}}. optString turns a nested object back into JSON text,
     * which is parsed again; a missing data key gives an empty string whose parse throws the
     * caught JSONException, so nothing is sent. No listener is passed, so the outcome never
     * reaches the page.
     */
    private fun sendUserSegment(json: String?) {
        // handleMessage always passes a non-null string, so only the empty check can reject here;
        // an empty string means the envelope had no param field.
        if (json != null) {
            if (json.isNotEmpty()) {
                try {
                    val data = JSONObject(json)
                    BelnoVexManager.getInstance(context).requestSendSegment(JSONObject(data.optString("data")), null)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * These setter listeners discard both outcomes, so the page gets nothing back from these
     * events.
     */
    private class SetPushEnableListener : NetworkUtility.SimpleListener {
        override fun onComplete(code: String, msg: String) {}
        override fun onError(code: String, msg: String) {}
    }

    private class SetAdvertisePushEnableListener : NetworkUtility.SimpleListener {
        override fun onComplete(code: String, msg: String) {}
        override fun onError(code: String, msg: String) {}
    }

    /**
     * The page calls this through the JavaScript bridge, off the UI thread, so the work is posted
     * to webView; with a null webView the message is dropped.
     */
    @JavascriptInterface
    fun postMessage(json: String) {
        webView?.post {
            // The message is parsed on the UI thread, so its JSONException is caught there.
            try {
                handleMessage(json, this@BelnoVexWebInterface)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    // The callback name and the data are passed as quoted JS string literals; the name is resolved
    // as a property path from window and called, so neither value can break out of the call.
    fun WebView.callJavascript(script: String, data: JSONObject?) {
        // Example: script "app.cb" walks to window.app and calls window.app.cb(d); if a step along
        // the path is null or the last name is not a function, the snippet returns without error.
        // The snippet is evaluated on the class's webView field, so nothing runs when that field
        // is null.
        webView?.evaluateJavascript(
            "(function(n, d) {" +
                " var t = window; var p = n.split('.');" +
                " for (var i = 0; i < p.length - 1; i++) { if (t == null) { return; } t = t[p[i]]; }" +
                " if (t != null && typeof t[p[p.length - 1]] === 'function') { t[p[p.length - 1]](d); }" +
                " })(${JSONObject.quote(script)}, ${JSONObject.quote(data.toString())})",
            null
        )
    }

    private class SetDeviceListener : NetworkUtility.SimpleListener {
        override fun onComplete(code: String, msg: String) {}
        override fun onError(code: String, msg: String) {}
    }

    private class CheckPushListener : NetworkUtility.SimpleListener {
        override fun onComplete(code: String, msg: String) {}
        override fun onError(code: String, msg: String) {}
    }

    private class SetIdentityListener : NetworkUtility.SimpleListener {
        override fun onComplete(code: String, msg: String) {}
        override fun onError(code: String, msg: String) {}
    }

    private class SetUniqueIdentityListener : NetworkUtility.SimpleListener {
        override fun onComplete(code: String, msg: String) {}
        override fun onError(code: String, msg: String) {}
    }

    private class RemoveIdentityListener : NetworkUtility.SimpleListener {
        override fun onComplete(code: String, msg: String) {}
        override fun onError(code: String, msg: String) {}
    }

    private class InitTagListener : NetworkUtility.SimpleListener {
        override fun onComplete(code: String, msg: String) {}
        override fun onError(code: String, msg: String) {}
    }

    private class AddTagListener : NetworkUtility.SimpleListener {
        override fun onComplete(code: String, msg: String) {}
        override fun onError(code: String, msg: String) {}
    }

    private class RemoveTagListener : NetworkUtility.SimpleListener {
        override fun onComplete(code: String, msg: String) {}
        override fun onError(code: String, msg: String) {}
    }

    companion object {
        /**
         * The envelope keys that handleMessage reads use this same prefix.
         */
        const val NAME = "FingerHandler"
    }
}
