// Stand-in for LiveRail's VPAID event (LiveRail's SDK is served by no registry here): the event's
// type and, for errors, its message.
package com.liverail.library.events;

public class VPAIDEvent {

    private final String type;
    private final String message;

    public VPAIDEvent(String type, String message) {
        this.type = type;
        this.message = message;
    }

    @Override
    public String toString() {
        return message != null ? type + ": " + message : type;
    }
}
