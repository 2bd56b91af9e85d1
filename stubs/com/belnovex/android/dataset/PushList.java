// Stand-in for the push vendor SDK (not available here): keys of the push list that getPushList answers.
package com.belnovex.android.dataset;

public final class PushList {
    public static final String PUSHLIST = "pushList";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String DATE = "date";
    public static final String OPENED = "opened";

    private PushList() {
    }
}
