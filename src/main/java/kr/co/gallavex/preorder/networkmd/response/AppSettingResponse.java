/*
 * Like AppPushGetResponse, but with a third "location" flag inside "data". Each getter is true
 * only when its flag equals "Y" ignoring case, so "y" counts, while "N", null or a missing data
 * object all give false.
 */
package kr.co.gallavex.preorder.networkmd.response;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AppSettingResponse extends BaseResponse {

    @JsonProperty("data")
    private Data data;

    private static class Data {

        @JsonProperty("service")
        private String servicePush;

        @JsonProperty("event")
        private String eventPush;

        @JsonProperty("location")
        private String location;
    }

    public boolean isEventPushEnabled() {
        return data != null && "Y".equalsIgnoreCase(data.eventPush);
    }

    public boolean isLocactionEnabled() {
        return data != null && "Y".equalsIgnoreCase(data.location) ;
    }

    public boolean isServicePushEnabled() {
       return data != null && "Y".equalsIgnoreCase(data.servicePush);
    }

}
