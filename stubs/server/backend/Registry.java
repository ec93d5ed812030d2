// Stand-in for the app's backend (the real server can't be had): the methods it answers.
package backend;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Each area registers its methods here; only the login methods are open without a token. */
public class Registry {
    final Map<String, Method> methods = new HashMap<>();
    final Set<String> open = new HashSet<>();

    /** A method that needs a known loginToken header. */
    public void add(String name, Method method) {
        methods.put(name, method);
    }

    /** A method answered without a token (login). */
    public void open(String name, Method method) {
        methods.put(name, method);
        open.add(name);
    }
}
