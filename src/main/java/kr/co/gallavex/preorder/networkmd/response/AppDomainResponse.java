/*
 * Maps a reply whose "version" object carries domain, splash, update and current-version strings,
 * and exposes each through a getter that substitutes a default for a missing value. Every getter
 * reads the nested object directly, so each one needs a body that contained "version".
 */
package kr.co.gallavex.preorder.networkmd.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppDomainResponse extends BaseResponse {

    @JsonProperty("version")
    private Version version;

    /**
     * Jackson fills these private fields by their JSON names, and the outer getters are the only
     * way to read them.
     */
    private static class Version {
        @JsonProperty("apiDomain")
        private String apiDomain;

        @JsonProperty("splash")
        private String splash;

        @JsonProperty("updateYn")
        private String updateYn;

        @JsonProperty("updateLink")
        private String updateLink;

        @JsonProperty("current")
        private String current;

        @JsonProperty("webDomain")
        private String webDomain;
    }

    public String getApiDomain() {
        if(version.apiDomain != null) {
            return version.apiDomain;
        } else {
            return "";
        }
    }

    public String getCurrent() {
        if(version.current != null) {
            return version.current;
        } else {
            return "";
        }
    }

    public String getSplashUrl() {
        if(version.splash != null) {
            return version.splash;
        } else {
            return "";
        }
    }

    public String getUpdateLink() {
        if(version.updateLink != null) {
            return version.updateLink;
        } else {
            return "";
        }
    }

    /**
     * Unlike the other getters, a missing updateYn reads as "N" rather than as an empty string.
     */
    public String getUpdateYn() {
        if(version.updateYn != null) {
            return version.updateYn;
        } else {
            return "N";
        }
    }

    public String getWebDomain(){
        if(version.webDomain != null) {
            return version.webDomain;
        } else {
            return "";
        }
    }

}
