// Stand-in for Firebase Cloud Messaging (firebase-messaging), which no registry here serves: keeps
// the set of topics this device is subscribed to and logs each change.
package com.google.firebase.messaging;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final Set<String> topics = new HashSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Returns no Task, unlike Firebase, and only changes a local set.
     */
    public void subscribeToTopic(String topic) {
        topics.add(topic);
        Log.i("FirebaseMessaging", "subscribed to " + topic + ", topics " + topics);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        Log.i("FirebaseMessaging", "unsubscribed from " + topic + ", topics " + topics);
    }
}
