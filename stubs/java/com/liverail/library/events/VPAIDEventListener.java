// Stand-in for LiveRail's VPAID event listener (LiveRail's SDK is served by no registry here).
package com.liverail.library.events;

public interface VPAIDEventListener {

    void onEvent(VPAIDEvent event);
}
