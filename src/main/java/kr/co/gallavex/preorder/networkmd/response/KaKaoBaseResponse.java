package kr.co.gallavex.preorder.networkmd.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Base of the Kakao user API's responses: its error answers carry the same "code"/"msg" pair.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class KaKaoBaseResponse extends BaseResponse {
}
