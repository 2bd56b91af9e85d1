// Stand-in for the Naver login SDK (a sign-in service, not rebuilt here): its profile callback.
package callbacks;

public interface NaverProfileCallback {
    void onProfile(String id, String name, String gender, String email, String birthday, String ci, String accessToken);

    void onFailure(Exception e);
}
