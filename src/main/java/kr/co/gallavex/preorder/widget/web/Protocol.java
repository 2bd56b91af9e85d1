/*
 * String keys that Bridge uses both as message parameter names and as keys read from incoming
 * JSON.
 */
package kr.co.gallavex.preorder.widget.web;

public interface Protocol {
    String ACTION = "action";
    String PARAMS = "params";
    String CALLBACK = "callback";
    String MBR_IDX = "mbrIdx";
    String TOPIC = "topic";
    String TOGGLE_TYPE = "toggleType";
    String URL = "url";
}
