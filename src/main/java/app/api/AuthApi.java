/*
 * Builds the app's network calls on Retrofit, with Jackson parsing and RxJava 3 results. Each
 * public method reads its base URL from AppPrefs at call time and builds a fresh Retrofit client
 * for it through service(). It returns the call as an Observable, so a changed setting takes
 * effect on the next call. No request is sent until the caller subscribes.
 */
package app.api;

import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.rxjava3.core.Observable;

import kr.co.gallavex.preorder.networkmd.response.AppDomainResponse;
import kr.co.gallavex.preorder.networkmd.response.AppRegistResponse;
import kr.co.gallavex.preorder.networkmd.response.KakaoAcountResponse;
import kr.co.gallavex.preorder.networkmd.response.NaverAgreementResponse;
import kr.co.gallavex.preorder.remote.response.VersionInfo;
import okhttp3.RequestBody;
import prefs.AppPrefs;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The app's back-end calls. The app API's base URL (domains and version) is the "app_api_url" setting; registration goes
 * to the API domain that it answers; Kakao's and Naver's user APIs are the "kakao_api_url" and
 * "naver_api_url" settings. Fields that a response model does not name are ignored.
 */
public class AuthApi {

    /**
     * Both domain calls post to the same path. The response body is read as an AppDomainResponse
     * or as a VersionInfo, depending on which method the caller picks.
     */
    interface AppService {
        @POST("app/domain")
        Observable<AppDomainResponse> fetchAppDomain(@Body RequestBody body);

        @POST("app/domain")
        Observable<VersionInfo> fetchVersion(@Body RequestBody body);

        @POST("app/register")
        Observable<AppRegistResponse> registerApp(@Body RequestBody body);
    }

    interface KakaoService {
        @GET("v2/user/me")
        Observable<KakaoAcountResponse> fetchAccount(@Header("Authorization") String authorization);
    }

    interface NaverService {
        @GET("v1/nid/agreement")
        Observable<NaverAgreementResponse> fetchAgreement(@Header("Authorization") String authorization);
    }

    private final Context context;

    public AuthApi(Context context) {
        // Only the application context is kept, so an instance may outlive the screen that created
        // it.
        this.context = context.getApplicationContext();
    }

    /**
     * Relative paths such as "app/domain" are resolved against baseUrl. Retrofit rejects a base
     * URL whose path does not end in "/", throwing IllegalArgumentException while building.
     */
    private <T> T service(String baseUrl, Class<T> type) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(JacksonConverterFactory.create(
                        new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)))
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build()
                .create(type);
    }

    public Observable<AppDomainResponse> fetchAppDomain(RequestBody body) {
        return service(AppPrefs.getSetting(context, "app_api_url"), AppService.class).fetchAppDomain(body);
    }

    public Observable<VersionInfo> fetchVersion(RequestBody body) {
        return service(AppPrefs.getSetting(context, "app_api_url"), AppService.class).fetchVersion(body);
    }

    public Observable<AppRegistResponse> registerApp(RequestBody body) {
        return service(AppPrefs.getApiDomain(context), AppService.class).registerApp(body);
    }

    public Observable<KakaoAcountResponse> fetchKakaoAccount(String accessToken) {
        // The header value is "Bearer " followed by the token as given, so a null token is sent as
        // the text "Bearer null".
        return service(AppPrefs.getSetting(context, "kakao_api_url"), KakaoService.class).fetchAccount("Bearer " + accessToken);
    }

    public Observable<NaverAgreementResponse> fetchNaverAgreement(String accessToken) {
        return service(AppPrefs.getSetting(context, "naver_api_url"), NaverService.class).fetchAgreement("Bearer " + accessToken);
    }
}
