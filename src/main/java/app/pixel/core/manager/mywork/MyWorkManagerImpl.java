/*
 * Serves my works from the repository. The next work comes from a fresh list, while reset and
 * remove both clear the painting first, then store the record; they differ only in the status they
 * leave.
 */
package app.pixel.core.manager.mywork;

import app.pixel.core.bean.PicInfo;
import app.pixel.core.manager.ServiceHub;
import app.pixel.core.manager.repo.PicRepository;
import app.pixel.core.widget.PaintView;

/**
 * My works over PicRepository; it keeps no state of its own.
 */
public class MyWorkManagerImpl implements MyWorkManager {

    @Override
    public PicInfo getNextPic(int id) {
        return PicRepository.nextAfter(PicRepository.getInstance().getMyWorks(), id);
    }

    /**
     * The painter opens right after a reset, so the picture stays in my works as started.
     */
    @Override
    public void resetPic(int id) {
        // Saving with START also clears any removed mark, since save does so for every status
        // except NOT_START.
        PicInfo pic = clear(id, PicInfo.PicTaskStatus.START);
        if (pic != null) {
            PicRepository.getInstance().save(pic);
        }
    }

    @Override
    public void remove(int id) {
        // NOT_START must be set before removeFromMyWorks saves, or that save would clear the
        // removed mark again.
        PicInfo pic = clear(id, PicInfo.PicTaskStatus.NOT_START);
        if (pic != null) {
            PicRepository.getInstance().removeFromMyWorks(pic);
        }
    }

    /** The picture with its painting cleared and the given status, or null for an unknown id. */
    private PicInfo clear(int id, PicInfo.PicTaskStatus status) {
        PicInfo pic = PicRepository.getInstance().getPicInfo(id);
        if (pic != null) {
            // Deletes the stored painting, looked up by file name, before the record itself is
            // reset.
            PaintView.clearProgress(ServiceHub.getContext(), pic.getFileName());
            pic.setProgress(0);
            pic.setStatus(status);
            pic.setEditing(false);
        }
        return pic;
    }
}
