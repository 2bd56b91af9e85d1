/*
 * Runs a Naver login with no layout of its own and returns the user's profile to the caller as an
 * activity result. Login success arrives either through the listener given to login or through the
 * launcher's result, and both paths request the profile. The profile callback packs the fields
 * into an Intent marked type "N", logs out and finishes. Any failure finishes without setResult,
 * so the caller receives RESULT_CANCELED.
 */
package com.jalbetro.framework.naver;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import androidx.activity.result.contract.ActivityResultContracts;

import login.NaverLoginHelper;

import callbacks.NaverLoginListener;

import callbacks.NaverProfileCallback;

import sdk.ApiError;

public class NaverActivity extends AppCompatActivity {
    private final String tag = NaverActivity.class.getSimpleName();
    private NaverLoginHelper naverLoginHelper = null;

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity is started.
     */
    private ActivityResultLauncher<Intent> loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleLoginResult);

    private void handleLoginResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            // 로그인 승인 후 처리
            naverLoginHelper.requestProfile(profileCallback);
        } else {
            // The launcher result carries no error details, so the last error is read from
            // ApiError instead.
            ApiError error = ApiError.INSTANCE;
            String errorCode = error.getLastErrorCode().getCode();
            String errorDesc = error.getLastErrorDescription();

            Log.i(tag, "code: " + errorCode);
            Log.i(tag, "message: " + errorDesc);

            finish();
        }
    }

    private NaverProfileCallback profileCallback = new NaverProfileCallback() {
        @Override
        public void onFailure(Exception e) {
            e.printStackTrace();
            finish();
        }

        @Override
        public void onProfile(String id, String name, String gender, String email, String birthday, String ci, String accessToken) {
            Log.i(tag, "id: " + id);

            // The caller's "fnType" extra is echoed back unchanged so the caller can tell which
            // request this result answers.
            String fnType = getIntent().getStringExtra("fnType");

            Intent intent = new Intent();
            intent.putExtra("type", "N");
            intent.putExtra("fnType", fnType);
            intent.putExtra("id", id);
            intent.putExtra("name", name);
            intent.putExtra("gender", gender);
            intent.putExtra("email", email);
            intent.putExtra("birthday", birthday);
            intent.putExtra("ci", ci);
            intent.putExtra("accessToken", accessToken);

            setResult(RESULT_OK, intent);
            // Logout runs only after the result is set, so the returned access token is already
            // copied into the Intent.
            naverLoginHelper.logout(null);

            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be created before login, because both success paths call requestProfile on this
        // field.
        naverLoginHelper = new NaverLoginHelper(this);
        // 로그인 콜백 설정
        naverLoginHelper.login(this, loginLauncher, new NaverLoginListener() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                finish();
            }

            @Override
            public void onSuccess() {
                naverLoginHelper.requestProfile(profileCallback);
            }
        });
    }
}
