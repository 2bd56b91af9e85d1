/*
 * Script's Builder assembles a JSON message shaped as an "action" string plus a "params" object,
 * and build() turns the builder's map into a JSONObject that getScriptObject and toString expose.
 */
package kr.co.gallavex.preorder.widget.web

import org.json.JSONObject

/**
 * 화면설명 : Script JSON 객체
 */
class Script {

    private var jsonObject: JSONObject

    private constructor(builder: Builder) {
        jsonObject = JSONObject(builder.map as Map<*, *>)
    }

    class Builder {

        var map: HashMap<String, Any>? = hashMapOf()

        var parameter: HashMap<String, Any>? = hashMapOf()

        init {
            // The params map is stored by reference, so addParameter calls made after init still
            // appear under "params".
            map!!.put("params", parameter!!)
        }

        fun action(action: String): Builder {
            // A repeated call replaces the earlier action, since the map keeps one value per key.
            map!!.put("action", action)
            return this
        }

        fun addParameter(key: String, value: Any): Builder {
            parameter!!.put(key, value)
            return this
        }

        fun build(): Script {
            return Script(this)
        }
    }

    fun getScriptObject(): JSONObject {
        return jsonObject
    }

    /**
     * 메소드명 : toString
     * 설명 : Script 정보를 JSONObject 형태로 변환한다.
     * returns: JSONObject문자열
     */
    override fun toString(): String {
        return jsonObject.toString()
    }
}
