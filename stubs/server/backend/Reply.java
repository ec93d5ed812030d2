// Stand-in for the app's backend (the real server can't be had): a refused call.
package backend;

/** A reply with a non-zero code: {"code":code,"msg":message}. */
public class Reply extends Exception {
    public static final int FAIL = 1;
    public static final int TOKEN = -2;
    public static final int BAD_SIGN = 1001;
    public static final int NO_METHOD = 1002;

    public final int code;

    public Reply(int code, String msg) {
        super(msg);
        this.code = code;
    }

    /** The usual refusal of a method: code 1 and the message the app shows. */
    public static Reply fail(String msg) {
        return new Reply(FAIL, msg);
    }
}
