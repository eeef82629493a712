package com.garbelio.webcam.script;

/**
 * A recording as the plug-ins see it: videoRecordingStarted hands it over when it starts,
 * videoRecorded once it has stopped (times in milliseconds since the epoch, stoppedAt 0 until then).
 */
public final class VideoRecord {

    public final long startedAt;
    public final String path;
    /** The started message's state was 1. */
    public final boolean active;
    public final long id;
    public long stoppedAt;

    public VideoRecord(long startedAt, String path, boolean active, long id) {
        this.startedAt = startedAt;
        this.path = path;
        this.active = active;
        this.id = id;
    }

    public void setRecordingStoppedAt(long stoppedAt) {
        this.stoppedAt = stoppedAt;
    }
}
