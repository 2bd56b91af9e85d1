/*
 * Action names for web-to-app script calls, kept as string constants. BaseWebViewClient writes the
 * literals "redirect", "clearCache", "disableTutorial" and "receiptSave" directly rather than
 * using these.
 */
package kr.co.gallavex.preorder.widget.web;

public interface Action {

    String CHECK_PUSH_LIST = "checkPushList";
    String CHECK_SYSTEM_PUSH = "checkSystemPush";
    String CLEAR_CACHE = "clearCache";
    String DISABLE_TUTORIAL = "disableTutorial";
    String EXIT = "exit";
    String GO_BACK = "goBack";
    String GO_PUSH_LIST = "goPushList";
    String INIT_PUSH_SETTING = "initPushSetting";
    String OPEN_POPUP = "openPopup";
    String OPEN_PUSH_SETTING = "openPushSetting";
    String RECEIPT_SAVE = "receiptSave";
    String REDIRECT = "redirect";
    String REDIRECT_EXTERNAL = "redirectExternal";
    String REGISTER_PUSH = "registerPush";
    String SUBSCRIBE_TOPIC = "subscribeTopic";
    String TOGGLE_MARKETING_PUSH = "toggleMarketingPush";
    String TOGGLE_SYSTEM_PUSH = "toggleSystemPush";
    String UNSUBSCRIBE_TOPIC = "unsubscribeTopic";
}
