package com.bellemex.internal.managers;

import com.bellemex.internal.entity.PerfReq;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Times ad requests. A stopped request is handed out once, to be reported with the next request.
 */
public class PerformanceMeasurementManager {

    /**
     * Grows by one per new request and shrinks only when a finished one is taken.
     */
    private final List<PerfReq> requests = new ArrayList<PerfReq>();

    /**
     * Both methods lock this manager, so the list stays consistent across threads.
     */
    public synchronized PerfReq getNewPerfRequest() {
        PerfReq perfReq = new PerfReq();
        requests.add(perfReq);
        return perfReq;
    }

    /**
     * Returns and forgets a stopped request, or null when none has finished.
     */
    public synchronized PerfReq getFinishedRequest() {
        // Walks in insertion order, so the oldest finished request is handed out first.
        for (Iterator<PerfReq> it = requests.iterator(); it.hasNext(); ) {
            PerfReq perfReq = it.next();
            if (perfReq.isFinished()) {
                it.remove();
                return perfReq;
            }
        }
        return null;
    }
}
