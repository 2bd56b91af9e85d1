// Stand-in for the push vendor SDK (not available here): keys of the push list that getPushList answers.
package com.belnovex.android.dataset;

public final class PushList {
    public static final String PUSHLIST = "pushList";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String DATE = "date";
    public static final String OPENED = "opened";
    public static final String MSG_TAG = "msgTag";
    public static final String MODE = "mode";
    public static final String LABEL_CODE = "labelCode";
    public static final String LINK = "link";
    public static final String IMG_URL = "imgUrl";

    private PushList() {
    }
}
