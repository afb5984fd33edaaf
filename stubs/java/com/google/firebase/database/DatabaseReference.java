/*
 * Stand-in for Firebase Realtime Database's DatabaseReference (firebase-database is not served):
 * a node of the in-memory tree, named by its URL. setValue stores the value as a child of the
 * parent node and tells the parent's listeners (onChildAdded, or onChildChanged for a key already
 * there) on the main thread; a new listener first gets onChildAdded for every existing child, in
 * the order they were added. push() makes a child with a new, time-ordered key.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {

    private static final Map<String, LinkedHashMap<String, Object>> CHILDREN = new HashMap<>();
    private static final Map<String, List<ChildEventListener>> LISTENERS = new HashMap<>();
    private static long lastPushTime;
    private static int pushCount;

    private final String url;

    DatabaseReference(String url) {
        this.url = url;
    }

    public DatabaseReference push() {
        synchronized (CHILDREN) {
            long now = System.currentTimeMillis();
            pushCount = now == lastPushTime ? pushCount + 1 : 0;
            lastPushTime = now;
            return new DatabaseReference(url + "/" + String.format("-%013d%04d", now, pushCount));
        }
    }

    public void setValue(Object value) {
        int cut = url.lastIndexOf('/');
        String parent = url.substring(0, cut);
        String key = url.substring(cut + 1);
        synchronized (CHILDREN) {
            LinkedHashMap<String, Object> siblings = CHILDREN.get(parent);
            if (siblings == null) {
                siblings = new LinkedHashMap<>();
                CHILDREN.put(parent, siblings);
            }
            boolean changed = siblings.containsKey(key);
            String previous = null;
            for (String k : siblings.keySet()) {
                if (k.equals(key)) {
                    break;
                }
                previous = k;
            }
            siblings.put(key, value);
            List<ChildEventListener> listeners = LISTENERS.get(parent);
            if (listeners != null) {
                for (ChildEventListener listener : listeners) {
                    notify(listener, changed, value, previous);
                }
            }
        }
    }

    public void addChildEventListener(ChildEventListener listener) {
        synchronized (CHILDREN) {
            List<ChildEventListener> listeners = LISTENERS.get(url);
            if (listeners == null) {
                listeners = new ArrayList<>();
                LISTENERS.put(url, listeners);
            }
            listeners.add(listener);
            LinkedHashMap<String, Object> children = CHILDREN.get(url);
            if (children != null) {
                String previous = null;
                for (Map.Entry<String, Object> child : children.entrySet()) {
                    notify(listener, false, child.getValue(), previous);
                    previous = child.getKey();
                }
            }
        }
    }

    private static void notify(final ChildEventListener listener, final boolean changed,
                               Object value, final String previous) {
        final DataSnapshot snapshot = new DataSnapshot(value);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (changed) {
                    listener.onChildChanged(snapshot, previous);
                } else {
                    listener.onChildAdded(snapshot, previous);
                }
            }
        });
    }
}
