/*
 * A version-check reply whose "version" object maps onto Data. The getters read from it with
 * fallbacks: the update link falls back to the package name and the version falls back to "1.0.0".
 * Force update requires an exact "Y".
 */
package kr.co.gallavex.preorder.remote.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import kotlin.jvm.internal.Intrinsics;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class VersionInfo extends BaseResponse {

    public final class Data {

        @JsonProperty("current")
        private String version;

        @JsonProperty("updateYn")
        private String updateYn;

        @JsonProperty("updateLink")
        private String updateLink;

        public final String getUpdateLink() {
            return updateLink;
        }

        public final String getUpdateYn() {
            return updateYn;
        }

        public final String getVersion() {
            return version;
        }

        public final void setUpdateLink(final String updateLink) {
            this.updateLink = updateLink;
        }

        public final void setUpdateYn(final String updateYn) {
            this.updateYn = updateYn;
        }

        public final void setVersion(final String version) {
            this.version = version;
        }
    }

    /**
     * Null when the reply carries no "version" object, which every getter below tolerates.
     */
    @JsonProperty("version")
    private Data data;

    public final String getLink() {

        String link = data != null ? data.getUpdateLink() : null;

        // Missing data, a null link or an empty link all yield the package name string instead of
        // a URL.
        if (link == null || link.length() == 0) {
            link = "kr.co.gallavex.preorder"; // 앱 패키지명
        }

        return link;
    }

    public final String getServerVersion() {

        String version = data != null ? data.getVersion() : null;

        if (version == null || version.length() == 0) {
            // So a reply without version data reports the server version as "1.0.0".
            version = "1.0.0"; // 기본 버전
        }

        return version;
    }

    public final boolean isForceUpdate() {
        // Only an exact, case-sensitive "Y" forces an update; "y", "N", null or missing data give
        // false.
        return Intrinsics.areEqual("Y", data != null ? data.getUpdateYn() : null);
    }
}
