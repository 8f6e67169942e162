/*
 * Wraps the JDK's in-memory cookie store and mirrors one cookie into private shared preferences,
 * so the session survives restarts. The constructor reloads the saved text; add saves the latest
 * cookie, and every removal resets the saved value.
 */
package com.selvoto.pharmacyapp.custom;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * Cookie store that keeps the server's session cookie across runs in the preferences
 * session_cookie, key cookie_response; "default_value" there means no cookie.
 */
public class MyCookieStore implements CookieStore {

    private static final String PREF = "session_cookie";
    private static final String KEY = "cookie_response";
    private static final String NONE = "default_value";
    /**
     * All reads and list queries go to this in-memory store only; the preferences are just a
     * backup, reloaded at construction.
     */
    private final CookieStore mStore = new CookieManager().getCookieStore();
    private final SharedPreferences mPreferences;

    public MyCookieStore(Context context) {
        mPreferences = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        String saved = mPreferences.getString(KEY, NONE);
        if (!saved.equals(NONE)) {
            for (HttpCookie cookie : HttpCookie.parse(saved)) {
                // Restored cookies are added with a null URI because the original URI is never
                // saved.
                mStore.add(null, cookie);
            }
        }
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        mStore.add(uri, cookie);
        // Each add overwrites the saved text, so only the most recently added cookie outlives the
        // process; apply writes in the background.
        mPreferences.edit().putString(KEY, cookie.toString()).apply();
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return mStore.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return mStore.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return mStore.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        // Clears the saved cookie whichever cookie is being removed, then removes it from memory.
        mPreferences.edit().putString(KEY, NONE).apply();
        return mStore.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        mPreferences.edit().putString(KEY, NONE).apply();
        return mStore.removeAll();
    }
}
