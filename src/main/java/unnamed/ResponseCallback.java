package unnamed;

/**
 * The answer to a NetWorkHelper request.
 */
public interface ResponseCallback {
    void onRequestSuccess(String response);

    void onRequestFailed(int code, String msg);
}
