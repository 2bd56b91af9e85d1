// Stand-in for the Naver login SDK (a sign-in service, not rebuilt here): its last error.
package sdk;

public final class ApiError {

    public static final ApiError INSTANCE = new ApiError();

    public static final class ErrorCode {
        private final String code;

        ErrorCode(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    private ErrorCode lastErrorCode = new ErrorCode("");
    private String lastErrorDescription = "";

    public ErrorCode getLastErrorCode() {
        return lastErrorCode;
    }

    public String getLastErrorDescription() {
        return lastErrorDescription;
    }

    /** For the stand-in's login: records a failed sign-in. */
    public static void fail(String code, String description) {
        INSTANCE.lastErrorCode = new ErrorCode(code);
        INSTANCE.lastErrorDescription = description;
    }
}
