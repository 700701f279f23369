/*
 * Schedules tool drops on the main looper. schedule posts dropTask after a random wait whenever
 * canDrop allows. drop picks a random tool, tells the listeners, posts removeTask and schedules
 * again, and removeCurrent reports the removal. Switches that block dropping cancel the pending
 * drop, and switches that allow it restart the wait.
 */
package app.pixel.core.service;

import android.os.Handler;
import android.os.Looper;

import app.pixel.core.bean.DropTool;
import app.pixel.core.bean.ToolType;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The DropManager: every 30 to 60 seconds (on the main looper) a random tool drops to the
 * listeners; a tool not picked up within 12 seconds is removed again.
 */
public class ToolSettings implements DropManager {

    public static final long MIN_DELAY_MS = 30000L;
    public static final long MAX_DELAY_MS = 60000L;
    public static final long SHOW_TIME_MS = 12000L;

    /**
     * Both posted tasks run on the main thread, so listeners receive their callbacks there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<DropListener> listeners = new ArrayList<>();
    private final Random random = new Random();
    private boolean enabled = true;
    private boolean paused = false;
    /**
     * Set only by stopDrop and cleared only by setEnabled(true); resume alone does not end a stop.
     */
    private boolean stopped = false;
    private DropTool current;

    private final Runnable dropTask = new Runnable() {
        @Override
        public void run() {
            drop();
        }
    };

    private final Runnable removeTask = new Runnable() {
        @Override
        public void run() {
            removeCurrent();
        }
    };

    @Override
    public void addListener(DropListener listener) {
        // Null and duplicate listeners are ignored, but schedule still runs and restarts the wait.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        schedule();
    }

    @Override
    public void removeListener(DropListener listener) {
        listeners.remove(listener);
        // Only the last removal cancels the pending drop; a tool already shown still times out
        // through removeTask.
        if (listeners.isEmpty()) {
            handler.removeCallbacks(dropTask);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            stopped = false;
            schedule();
        } else {
            handler.removeCallbacks(dropTask);
        }
    }

    @Override
    public void pause() {
        paused = true;
        handler.removeCallbacks(dropTask);
    }

    @Override
    public void resume() {
        paused = false;
        schedule();
    }

    @Override
    public void stopDrop() {
        stopped = true;
        handler.removeCallbacks(dropTask);
        handler.removeCallbacks(removeTask);
        current = null;
    }

    @Override
    public void onDropClicked() {
        removeCurrent();
    }

    private boolean canDrop() {
        return enabled && !paused && !stopped && !listeners.isEmpty();
    }

    private void schedule() {
        // Removing first keeps at most one pending drop, so repeated calls push the drop back
        // rather than stacking drops.
        handler.removeCallbacks(dropTask);
        if (canDrop()) {
            // nextDouble is in [0, 1), so the wait runs from 30000 ms to just under 60000 ms; 0.5
            // gives 45000 ms.
            long delay = MIN_DELAY_MS + (long) (random.nextDouble() * (MAX_DELAY_MS - MIN_DELAY_MS));
            handler.postDelayed(dropTask, delay);
        }
    }

    private void drop() {
        if (!canDrop()) {
            return;
        }
        ToolType[] types = ToolType.values();
        current = new DropTool(types[random.nextInt(types.length)]);
        DropTool tool = current;
        // Iterates over a copy so a listener can add or remove listeners during its callback.
        for (DropListener listener : new ArrayList<>(listeners)) {
            listener.onToolDrop(tool);
        }
        handler.removeCallbacks(removeTask);
        // The 12 s show time is below the 30 s minimum wait, so this removal runs before the drop
        // posted by the schedule call below.
        handler.postDelayed(removeTask, SHOW_TIME_MS);
        schedule();
    }

    private void removeCurrent() {
        handler.removeCallbacks(removeTask);
        DropTool tool = current;
        // Cleared before the callbacks, so a second tap or the timer finds no tool and reports
        // nothing.
        current = null;
        if (tool != null) {
            for (DropListener listener : new ArrayList<>(listeners)) {
                listener.onToolRemoved(tool);
            }
        }
    }
}
