/*
 * Implemented by the caller of a Kakao sign-in to receive either its success data or its failure.
 */
package app.auth;

import java.util.ArrayList;

/**
 * The outcome of a Kakao sign-in: the user's id, access token and agreed service terms.
 */
public interface KakaoLoginCallback {
    void onSuccess(String id, String accessToken, ArrayList codes);

    void onFailure(Exception e);
}
