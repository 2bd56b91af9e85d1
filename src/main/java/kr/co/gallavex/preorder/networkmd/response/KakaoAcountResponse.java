/*
 * Maps a reply with an id, a connected_at time and a nested kakao_account block of CI fields, all
 * read through null-checked getters. When the block is absent, the booleans read false and the
 * strings read "". When the block is present but a key is missing, the booleans still read false
 * because they are primitives, while the strings come back null.
 */
package kr.co.gallavex.preorder.networkmd.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class KakaoAcountResponse extends KaKaoBaseResponse {


    @JsonProperty("id")
    private String id;

    @JsonProperty("connected_at")
    private String connectedAt;

    @JsonProperty("kakao_account")
    private kakaoCiData kakaoAccount;


    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class kakaoCiData {

        @JsonProperty("has_ci")
        private boolean hasCi;

        @JsonProperty("ci_needs_agreement")
        private boolean ciNeedsAgreement;

        @JsonProperty("ci")
        private String ci;

        @JsonProperty("ci_authenticated_at")
        private String ciAuthenticatedAt;

    }

    public String getId() {
        return  id;
    }

    public String getConnectedAt() {
        return connectedAt;
    }

    /**
     * false is returned both for has_ci being false and for a missing block, so callers cannot
     * tell these two cases apart here.
     */
    public boolean gethasCi() {
        if(kakaoAccount != null) {
            return kakaoAccount.hasCi;
        } else {
            return false;
        }
    }

    public boolean getCiNeedsAgreement() {
        if(kakaoAccount != null) {
            return kakaoAccount.ciNeedsAgreement;
        } else {
            return false;
        }
    }

    public String getCi() {
        if(kakaoAccount != null) {
            return kakaoAccount.ci;
        } else {
            return "";
        }
    }

    public String getCiAuthenticatedAt() {
        if(kakaoAccount != null) {
            return kakaoAccount.ciAuthenticatedAt;
        } else {
            return "";
        }
    }
}
