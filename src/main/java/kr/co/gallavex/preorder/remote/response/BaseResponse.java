/*
 * Base of server replies: Jackson fills code and msg, skipping unknown fields, and isSuccess
 * accepts only code "1000".
 */
package kr.co.gallavex.preorder.remote.response;

import kotlin.jvm.internal.Intrinsics;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseResponse {

    @JsonProperty("code")
    private String code;

    @JsonProperty("msg")
    private String msg;

    public final boolean isSuccess() {
        // A null or differently spelled code, such as " 1000", counts as failure.
        return Intrinsics.areEqual(code, "1000");
    }
}
