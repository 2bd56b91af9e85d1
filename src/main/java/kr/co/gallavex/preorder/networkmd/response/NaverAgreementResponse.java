/*
 * Maps a reply with a result string, an access token and a list of agreement entries, each holding
 * a term code, a client id and an agreement date. getFirstClientId is a shortcut to the client id
 * of the first entry.
 */
package kr.co.gallavex.preorder.networkmd.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NaverAgreementResponse {

    @JsonProperty("result")
    private String result;

    @JsonProperty("agreementInfos")
    private List<AgreementInfo> agreementInfos;

    @JsonProperty("accessToken")
    private String accessToken;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AgreementInfo {
        @JsonProperty("termCode")
        private String termCode;

        @JsonProperty("clientId")
        private String clientId;

        @JsonProperty("agreeDate")
        private String agreeDate;

        public String getTermCode() {
            return termCode;
        }

        public String getClientId() {
            return clientId;
        }

        public String getAgreeDate() {
            return agreeDate;
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Returns the field itself, so changes made to the returned list are seen by this object; the
     * result is null when the key was absent.
     */
    public List<AgreementInfo> getAgreementInfos() {
        return agreementInfos;
    }

    public String getResult() {
        return result;
    }

    /**
     * An absent or empty list gives "". With entries [{clientId:"a"},{clientId:"b"}] the result is
     * "a", and a first entry that lacks clientId gives null.
     */
    public String getFirstClientId() {
        if (agreementInfos != null && !agreementInfos.isEmpty()) {
            // 첫 번째 AgreementInfo 객체에서 clientId를 반환합니다.
            return agreementInfos.get(0).getClientId();
        }
        return "";
    }
}
