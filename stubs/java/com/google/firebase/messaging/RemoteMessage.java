/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (FCM does not reach Google here): the
 * data pairs of one message.
 */
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;

    RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
