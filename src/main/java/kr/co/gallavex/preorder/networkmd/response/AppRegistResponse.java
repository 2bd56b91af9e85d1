/*
 * Maps a reply that uses "retMsg" and "retCode" instead of BaseResponse's "msg" and "code".
 * Unknown keys are ignored, and absent ones read back as null.
 */
package kr.co.gallavex.preorder.networkmd.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppRegistResponse {

    @JsonProperty("retMsg")
    private String retMessage;

    @JsonProperty("retCode")
    private String statusRetCode;

    public String getRetMessage() {
        return retMessage;
    }

    public String getStatusRetCode() {
        return statusRetCode;
    }

}
