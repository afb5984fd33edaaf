package com.bralarel.nowcandriver;

/**
 * The two hosts of the legacy screens and the token they send as ?hash= on the newer one. Each is a
 * setting (see BuildConfig.setting). The hosts have no trailing slash, because every caller
 * appends a path that starts with "/".
 */
public class Website {

    /**
     * The legacy host: the klik_*.php scripts and the images under /img/ and /assets/img/. It must
     * be https, since LoginActivity casts its connections to HttpsURLConnection.
     */
    public String getDomain() {
        return BuildConfig.setting("domain", "https://legacy.example");
    }

    /**
     * The newer REST-style API, called as /controller/method/args?hash=.
     */
    public String getNewDomain() {
        return BuildConfig.setting("new_domain", "https://legacy.example/api");
    }

    public String getHash() {
        return BuildConfig.setting("hash", "nowcandriver");
    }
}
