/*
 * Reads the "service" and "event" flags inside "data". Each getter is true only for "Y" in either
 * case, and false when data or the flag is missing.
 */
package kr.co.gallavex.preorder.networkmd.response;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AppPushGetResponse extends BaseResponse {

    @JsonProperty("data")
    private Data data;

    private static class Data {

        @JsonProperty("service")
        private String servicePush;

        @JsonProperty("event")
        private String eventPush;
    }

    public boolean isEventPushEnabled() {
        return data != null && "Y".equalsIgnoreCase(data.eventPush);
    }

    public boolean isServicePushEnabled() {
        return data != null && "Y".equalsIgnoreCase(data.servicePush);
    }
}
