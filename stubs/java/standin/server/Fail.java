// Stand-in server for the app's REST API and IM service: an error reply (non-2xx status, never 400/401, body {code,message}).
package standin.server;

public class Fail extends Exception {
    final int status;
    final int code;

    public Fail(int status, int code, String message) {
        super(message);
        this.status = status == 400 ? 422 : status == 401 ? 403 : status;
        this.code = code;
    }
}
