/*
 * Wraps a single Message that callers can only read.
 */
package com.norvevo.timesaverzagent.model;

public class SendPinToAlternateNumberData {
    Message message;

    public Message getMessage() {
        return message;
    }
}
