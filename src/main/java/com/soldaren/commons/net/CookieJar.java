/*
 * Keeps cookies for java.net's CookieManager in an in-memory store wrapped by PersistentStore.
 * Each add or remove updates memory and an expiry map, then save rewrites the whole
 * SharedPreferences set if persistence is on. The constructor reads that set back. Every store
 * method is synchronized on the store.
 */
package com.soldaren.commons.net;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process cookie handler for LFHttpClient. Cookies live in memory; while persistent, every change
 * is also written to SharedPreferences, and the cookies written there are loaded back (unless
 * expired) when the jar is built, so they outlast the process.
 */
public class CookieJar extends CookieManager {

    /**
     * Kept so setPersistent reaches the same store handed to super.
     */
    private final PersistentStore store;

    public CookieJar(Context context) {
        this(new PersistentStore(context));
    }

    private CookieJar(PersistentStore store) {
        // ACCEPT_ALL stores cookies from any host, not only those matching the request's origin.
        super(store, CookiePolicy.ACCEPT_ALL);
        this.store = store;
    }

    public void setPersistent(boolean persistent) {
        store.setPersistent(persistent);
    }

    private static class PersistentStore implements CookieStore {
        private static final String SP_COOKIES = "lf_cookie_jar";

        /**
         * A plain JDK store does the URI matching; this class only adds persistence around it.
         */
        private final CookieStore memory = new CookieManager().getCookieStore();
        private final SharedPreferences preferences;
        /**
         * Expiry time in millis per cookie (-1: session), fixed when the cookie arrives.
         */
        private final Map<HttpCookie, Long> expiries = new HashMap<HttpCookie, Long>();
        /**
         * Starts false, so nothing is written until setPersistent(true).
         */
        private boolean persistent;

        PersistentStore(Context context) {
            preferences = context.getApplicationContext().getSharedPreferences(SP_COOKIES, Context.MODE_PRIVATE);
            long now = System.currentTimeMillis();
            for (Object value : preferences.getAll().values()) {
                // Limit -1 keeps trailing empty fields, so an entry with empty domain or path
                // still splits into 7 fields.
                String[] f = String.valueOf(value).split("\t", -1);
                if (f.length != 7) {
                    continue;
                }
                try {
                    long expiry = Long.parseLong(f[6]);
                    if (expiry != -1 && expiry <= now) {
                        continue;
                    }
                    HttpCookie cookie = new HttpCookie(f[0], f[1]);
                    cookie.setDomain(f[2].length() == 0 ? null : f[2]);
                    cookie.setPath(f[3].length() == 0 ? null : f[3]);
                    cookie.setSecure(Boolean.parseBoolean(f[4]));
                    cookie.setVersion(Integer.parseInt(f[5]));
                    // Max-age is recomputed from the time left, e.g. an expiry 90.5 s ahead gives
                    // 90.
                    cookie.setMaxAge(expiry == -1 ? -1 : (expiry - now) / 1000);
                    // Without a URI the cookie is matched by its domain, as it was before.
                    memory.add(null, cookie);
                    // The saved absolute expiry is kept, rather than one rebuilt from the rounded
                    // max-age.
                    expiries.put(cookie, expiry);
                } catch (RuntimeException e) {
                    // An entry that no longer parses is dropped at the next save.
                }
            }
        }

        synchronized void setPersistent(boolean persistent) {
            this.persistent = persistent;
            // Saving at once writes the current cookies when persistence is turned on; turning it
            // off returns early and leaves the last saved set in place.
            save();
        }

        /**
         * Rewrites the saved set from memory: one entry per live cookie, "name\tvalue\tdomain\t
         * path\tsecure\tversion\texpiry millis (-1: session)".
         */
        private void save() {
            if (!persistent) {
                return;
            }
            // Clearing first drops removed cookies; the keys 0..n-1 carry no meaning and are
            // ignored on load.
            SharedPreferences.Editor editor = preferences.edit().clear();
            int i = 0;
            for (HttpCookie cookie : memory.getCookies()) {
                editor.putString(String.valueOf(i++), entry(cookie));
            }
            editor.apply();
        }

        private String entry(HttpCookie cookie) {
            // A cookie with no recorded expiry is saved as a session cookie (-1).
            Long expiry = expiries.get(cookie);
            return cookie.getName() + "\t" + cookie.getValue()
                    + "\t" + (cookie.getDomain() == null ? "" : cookie.getDomain())
                    + "\t" + (cookie.getPath() == null ? "" : cookie.getPath())
                    + "\t" + cookie.getSecure() + "\t" + cookie.getVersion() + "\t" + (expiry == null ? -1 : expiry);
        }

        @Override
        public synchronized void add(URI uri, HttpCookie cookie) {
            memory.add(uri, cookie);
            // The expiry is fixed on arrival, e.g. max-age 3600 gives now + 3,600,000 ms; a
            // negative max-age is stored as -1.
            expiries.put(cookie, cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000);
            save();
        }

        @Override
        public synchronized List<HttpCookie> get(URI uri) {
            return memory.get(uri);
        }

        @Override
        public synchronized List<HttpCookie> getCookies() {
            return memory.getCookies();
        }

        @Override
        public synchronized List<URI> getURIs() {
            return memory.getURIs();
        }

        @Override
        public synchronized boolean remove(URI uri, HttpCookie cookie) {
            boolean removed = memory.remove(uri, cookie);
            expiries.remove(cookie);
            save();
            return removed;
        }

        @Override
        public synchronized boolean removeAll() {
            boolean removed = memory.removeAll();
            expiries.clear();
            save();
            return removed;
        }
    }
}
