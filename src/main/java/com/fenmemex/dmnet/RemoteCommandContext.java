/*
 * Bundles the progress listener and cancel monitor for an upload or download with three settings
 * that can change: the event type (UNKNOWN, DOWNLOAD or UPLOAD), an enabled flag and a cancelled
 * flag. A new instance starts as UNKNOWN, disabled and not cancelled, and the setters change these
 * for the rest of the command. The listener and monitor are fixed at construction.
 */
package com.fenmemex.dmnet;

import com.fenmemex.dmfile.progress.CancelMonitor;
import com.fenmemex.dmfile.progress.ProgressListener;

/**
 * This is a wrapper around the commonly needed arguments for upload/download.
 */
class RemoteCommandContext {
    static final int UNKNOWN = 0;
    static final int DOWNLOAD = 1;
    static final int UPLOAD = 2;

    private int eventType;
    private boolean enabled;
    private ProgressListener listener;
    private CancelMonitor monitor;
    private boolean wasCancelled;

    RemoteCommandContext(ProgressListener listener, CancelMonitor monitor) {
        this.listener = listener;
        this.monitor = monitor;
        this.eventType = RemoteCommandContext.UNKNOWN;
        this.enabled = false;
    }

    ProgressListener getProgressListener() {
        return listener;
    }

    CancelMonitor getCancelMonitor() {
        return monitor;
    }

    boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    int getEventType() {
        return eventType;
    }

    void setEventType(int eventType) {
        this.eventType = eventType;
    }

    boolean isCancelled() {
        return wasCancelled;
    }

    void setCancelled(boolean cancelled) {
        this.wasCancelled = cancelled;
    }
}
