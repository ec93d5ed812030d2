// Stand-in for the app's backend (the real server can't be had): one backend method.
package backend;

/** Answers one `method`: returns the reply's `result`, or throws a Reply for a non-zero code. */
public interface Method {
    Object handle(Call call) throws Reply;
}
