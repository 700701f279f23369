/*
 * Defines how paint screens receive tool drops: screens register a DropListener, the manager
 * announces each drop and its removal, and callers control dropping through enable, pause, resume
 * and stop.
 */
package app.pixel.core.service;

import app.pixel.core.service.event.ToolDropEvent;

/**
 * Drops a tool on the paint screen now and then, while it is enabled, not paused and listened to.
 */
public interface DropManager {

    interface DropListener {

        /** A tool drops. */
        void onToolDrop(ToolDropEvent event);

        /** The dropped tool was picked up or its time ran out. */
        void onToolRemoved(ToolDropEvent event);
    }

    void addListener(DropListener listener);

    void removeListener(DropListener listener);

    void setEnabled(boolean enabled);

    void pause();

    void resume();

    /** Takes the current tool away and drops no more until enabled again. */
    void stopDrop();

    /** The current tool was tapped. */
    void onDropClicked();
}
