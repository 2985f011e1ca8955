package com.bellemex.internal.entity;

/**
 * One timed ad request. Its round trip time, request id and status are reported with the next
 * request once it is stopped.
 */
public class PerfReq {

    public enum PerformanceStatus {
        OK, ERROR, JSON_PARSE_ERROR, TIMEOUT, HTTP_FORBIDDEN, HTTP_BAD_GATEWAY, HTTP_NOT_IMPLEMENTED
    }

    /**
     * The clock starts when the object is constructed.
     */
    private final long startTime = System.currentTimeMillis();
    private long rtt;
    private boolean finished;
    private String requestId;
    /**
     * Stays ERROR until setStatus is called.
     */
    private PerformanceStatus status = PerformanceStatus.ERROR;

    /**
     * Fixes the round trip time; a stopped request may be reported.
     */
    public synchronized void stop() {
        // Only the first stop counts, and the RTT stays 0 until then.
        if (!finished) {
            rtt = System.currentTimeMillis() - startTime;
            finished = true;
        }
    }

    public synchronized boolean isFinished() {
        return finished;
    }

    public long getRTT() {
        return rtt;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public PerformanceStatus getStatus() {
        return status;
    }

    public void setStatus(PerformanceStatus status) {
        this.status = status;
    }
}
