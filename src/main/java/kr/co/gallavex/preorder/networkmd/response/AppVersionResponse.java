/*
 * Maps a "data" object holding an optional version block, an optional splash block and a
 * membership string. versionChk and splashChk report whether each block arrived. The getters read
 * through to the block's fields and fall back only when a whole block is absent: "1.0.0" for the
 * version, 0 for the int types and "" for the strings. Every method except getMembership reads
 * data directly, so those methods need a body that contained "data".
 */
package kr.co.gallavex.preorder.networkmd.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppVersionResponse extends BaseResponse {

    @JsonProperty("data")
    private Data data;

    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class Data {

        @JsonProperty("version")
        private Version version;

        @JsonProperty("splash")
        private Splash splash;

        @JsonProperty("membership")
        private String membership;

        @JsonIgnoreProperties(ignoreUnknown = true)
        private static class Version {
            @JsonProperty("latestVersion")
            private String latestVersion;

            /**
             * This is a primitive int, so a missing updateType key decodes to 0, the same value
             * getUpdateType returns when the version block is absent.
             */
            @JsonProperty("updateType")
            private int updateType;

            @JsonProperty("contents")
            private String contents;
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        private static class Splash {
            /**
             * Also a primitive, so a missing key and an absent splash block both give 0.
             */
            @JsonProperty("splashType")
            private int splashType;

            @JsonProperty("splashTitle")
            private String splashTitle;

            @JsonProperty("subTitle1")
            private String subTitle1;

            @JsonProperty("subTitle2")
            private String subTitle2;

            @JsonProperty("androidImage")
            private String androidImage;
        }
    }

    public boolean versionChk() {
        if(data.version != null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean splashChk() {
        if(data.splash != null) {
            return true;
        } else {
            return false;
        }
    }

    public String getVersion() {
        if(data.version != null) {
            // The fallback covers only a missing block; a block without latestVersion returns
            // null, not "1.0.0".
            return data.version.latestVersion;
        } else {
            return "1.0.0";
        }
    }

    public int getUpdateType() {
        if(data.version != null) {
            return data.version.updateType;
        } else {
            return 0;
        }
    }

    public String getContents() {
        if(data.version != null) {
            return data.version.contents;
        } else {
            return "";
        }
    }

    public int getSplashType() {
        if(data.splash != null) {
            return data.splash.splashType;
        } else {
            return 0;
        }
    }

    public String getSplashTitle() {
        if(data.splash != null) {
            return data.splash.splashTitle;
        } else {
            return "";
        }
    }

    public String getSubTitle1() {
        if(data.splash != null) {
            return data.splash.subTitle1;
        } else {
            return "";
        }
    }

    public String getSubTitle2() {
        if(data.splash != null) {
            return data.splash.subTitle2;
        } else {
            return "";
        }
    }

    public String getAndroidImage() {
        if(data.splash != null) {
            return data.splash.androidImage;
        } else {
            return "";
        }
    }

    public String getMembership() {
        // Checks data itself rather than a sub-block, so absent data gives "0" while data without
        // membership gives null.
        if(data != null) {
            return data.membership;
        } else {
            return "0";
        }
    }
}
