// Stand-in for Firebase's RemoteMessage in this project: a push message's data map, built by
// a test, with a made-up message id.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RemoteMessage {

    private final Map<String, String> data;
    private final String messageId = "msg-" + UUID.randomUUID();

    public RemoteMessage(Map<String, String> data) {
        this.data = data == null ? new HashMap<String, String>() : new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }

    public String getMessageId() {
        return messageId;
    }
}
