// Stand-in for OkGo (com.lzy.okgo), which no registry serves: upload/download progress snapshot.
package com.lzy.okgo.model;

public class Progress {
    private static final long REPORT_INTERVAL_MS = 100;

    /** 0..1; stays 0 until the end when the total size is unknown. */
    public float fraction;
    public long currentSize;
    /** -1 when unknown. */
    public long totalSize;
    /** Bytes per second over the last reporting interval. */
    public long speed;

    private long lastReportTime = System.nanoTime() / 1_000_000;
    private long lastReportSize;

    public Progress(long totalSize) {
        this.totalSize = totalSize;
    }

    /** Counts {@code count} more bytes; returns true when a report is due (at most every 100 ms). */
    public boolean add(long count) {
        currentSize += count;
        if (totalSize > 0) fraction = Math.min(1f, (float) currentSize / totalSize);
        long now = System.nanoTime() / 1_000_000;
        long elapsed = now - lastReportTime;
        if (elapsed < REPORT_INTERVAL_MS) return false;
        speed = (currentSize - lastReportSize) * 1000 / elapsed;
        lastReportTime = now;
        lastReportSize = currentSize;
        return true;
    }

    /** Marks the transfer complete. */
    public void finish() {
        if (totalSize <= 0) totalSize = currentSize;
        fraction = 1f;
    }

    /** A copy safe to hand to another thread. */
    public Progress snapshot() {
        Progress p = new Progress(totalSize);
        p.fraction = fraction;
        p.currentSize = currentSize;
        p.speed = speed;
        return p;
    }

    @Override
    public String toString() {
        return "Progress{fraction=" + fraction + ", currentSize=" + currentSize + ", totalSize=" + totalSize
                + ", speed=" + speed + "}";
    }
}
