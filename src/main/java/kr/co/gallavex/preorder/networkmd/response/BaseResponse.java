/*
 * Common status envelope in which "code" and "msg" map to statusCode and message, both null when
 * absent. Unknown keys are ignored, and subclasses inherit both getters.
 */
package kr.co.gallavex.preorder.networkmd.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseResponse {

    @JsonProperty("code")
    private String statusCode;

    @JsonProperty("msg")
    private String message;

    public String getMessage() {
        return message;
    }

    public String getStatusCode() {
        return statusCode;
    }
}
