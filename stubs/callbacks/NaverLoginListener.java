// Stand-in for the Naver login SDK (a sign-in service, not rebuilt here): its login callback.
package callbacks;

public interface NaverLoginListener {
    void onSuccess();

    void onFailure(Exception e);
}
