/*
 * Parses back-end and social login JSON into the app's response types with a plain Jackson
 * ObjectMapper. It checks the field mapping and the defaults each getter gives when fields are
 * absent.
 */
package kr.co.gallavex.preorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import kr.co.gallavex.preorder.networkmd.response.AppDomainResponse;
import kr.co.gallavex.preorder.networkmd.response.AppRegistResponse;
import kr.co.gallavex.preorder.networkmd.response.KakaoAcountResponse;
import kr.co.gallavex.preorder.networkmd.response.NaverAgreementResponse;
import kr.co.gallavex.preorder.remote.response.VersionInfo;

public class ResponseParsingTest {

    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    public void appDomainReadsTheVersionObjectAndDefaultsMissingFields() throws Exception {
        // The unknown "extra" field must not fail parsing, and the nested version fields surface
        // through flat getters.
        AppDomainResponse full = mapper.readValue("{\"code\":\"1000\",\"extra\":1,\"version\":{\"apiDomain\":\"http://api\","
                + "\"webDomain\":\"http://web\",\"splash\":\"s.mp4\",\"updateYn\":\"Y\",\"updateLink\":\"l\",\"current\":\"2.0.0\"}}",
                AppDomainResponse.class);
        // The top-level "code" comes back as the status code.
        assertEquals("1000", full.getStatusCode());
        assertEquals("http://api", full.getApiDomain());
        assertEquals("http://web", full.getWebDomain());
        assertEquals("s.mp4", full.getSplashUrl());
        assertEquals("Y", full.getUpdateYn());
        assertEquals("l", full.getUpdateLink());
        assertEquals("2.0.0", full.getCurrent());

        // A version object without fields gives empty domains and "N" for update, not null.
        AppDomainResponse empty = mapper.readValue("{\"version\":{}}", AppDomainResponse.class);
        assertEquals("", empty.getWebDomain());
        assertEquals("", empty.getApiDomain());
        assertEquals("N", empty.getUpdateYn());
    }

    @Test
    public void versionInfoFallsBackToDefaultsAndReadsForceUpdate() throws Exception {
        // With no version object, code "1000" counts as success, and the server version and link
        // fall back to "1.0.0" and the package name.
        VersionInfo none = mapper.readValue("{\"code\":\"1000\"}", VersionInfo.class);
        assertTrue(none.isSuccess());
        assertEquals("1.0.0", none.getServerVersion());
        assertEquals("kr.co.gallavex.preorder", none.getLink());
        assertFalse(none.isForceUpdate());

        // Any other code, "9" here, is not success; updateYn "Y" makes isForceUpdate true.
        VersionInfo forced = mapper.readValue("{\"code\":\"9\",\"version\":{\"current\":\"3.1.0\",\"updateYn\":\"Y\","
                + "\"updateLink\":\"market://x\"}}", VersionInfo.class);
        assertFalse(forced.isSuccess());
        assertEquals("3.1.0", forced.getServerVersion());
        assertEquals("market://x", forced.getLink());
        assertTrue(forced.isForceUpdate());
    }

    @Test
    public void socialAndRegistrationResponses() throws Exception {
        // Only the first agreement entry's client id is returned; a missing list gives "".
        NaverAgreementResponse naver = mapper.readValue("{\"result\":\"success\",\"agreementInfos\":[{\"termCode\":\"T1\","
                + "\"clientId\":\"c1\"},{\"clientId\":\"c2\"}]}", NaverAgreementResponse.class);
        assertEquals("c1", naver.getFirstClientId());
        assertEquals("", mapper.readValue("{}", NaverAgreementResponse.class).getFirstClientId());

        // Without kakao_account, ci reads "" and has_ci reads false.
        KakaoAcountResponse kakao = mapper.readValue("{\"id\":\"42\",\"connected_at\":\"t\"}", KakaoAcountResponse.class);
        assertEquals("42", kakao.getId());
        assertEquals("", kakao.getCi());
        assertFalse(kakao.gethasCi());
        // With kakao_account present but lacking ci, getCi is null rather than "", unlike the case
        // above.
        KakaoAcountResponse withCi = mapper.readValue("{\"id\":\"1\",\"kakao_account\":{\"has_ci\":true}}", KakaoAcountResponse.class);
        assertTrue(withCi.gethasCi());
        assertNull(withCi.getCi());

        // retCode and retMsg map to the status code and message getters.
        AppRegistResponse regist = mapper.readValue("{\"retCode\":\"0000\",\"retMsg\":\"ok\"}", AppRegistResponse.class);
        assertEquals("0000", regist.getStatusRetCode());
        assertEquals("ok", regist.getRetMessage());
    }
}
