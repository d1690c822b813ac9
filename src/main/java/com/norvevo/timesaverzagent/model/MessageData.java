package com.norvevo.timesaverzagent.model;

/**
 * Mutable wrapper around a single Message.
 */
public class MessageData {
    Message message;

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }
}
