/*
 * Delivers picture lists and picture updates to listeners on the main thread. load reads a
 * subject's pictures on the calling thread and always posts their delivery. An update is run
 * inline when it arrives on the main thread and is posted otherwise.
 */
package app.pixel.core.service.pictures;

import android.os.Handler;
import android.os.Looper;

import app.pixel.core.bean.PicInfo;
import app.pixel.core.manager.repo.PicRepository;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the pictures of a subject to its listeners and tells them when a picture was saved.
 * Listeners are called on the main thread: at once when the call is made there, posted otherwise.
 */
public class PicturesLoader {

    public interface Listener {
        void onPicsLoaded(List<PicInfo> pics);

        void onPicUpdated(PicInfo pic);
    }

    /**
     * Loops work on a snapshot, so a listener that adds or removes itself in a callback changes
     * only the next dispatch.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Null and an already registered listener are ignored, so each listener gets one call per
     * event.
     */
    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Reads the pictures of the subject (0 sweet party, 1 food) and hands them to the listeners,
     * always posted: a screen that loads in onCreate gets them once it is shown.
     */
    public void load(int subject) {
        // The list is read before posting, and the posted task hands this same list to every
        // listener.
        final List<PicInfo> pics = PicRepository.getInstance().getPicsOfSubject(subject);
        mainHandler.post(() -> {
            for (Listener listener : listeners) {
                listener.onPicsLoaded(pics);
            }
        });
    }

    /** Saves the picture through the repository, which calls onPicUpdated. */
    public void save(PicInfo pic) {
        PicRepository.getInstance().save(pic);
    }

    /** Called by PicRepository.save after the picture was stored. */
    public void notifyPicUpdated(final PicInfo pic) {
        runOnMain(() -> {
            for (Listener listener : listeners) {
                listener.onPicUpdated(pic);
            }
        });
    }

    /**
     * On the main thread the listeners are called before this method returns.
     */
    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
