/*
 * Moves a not-started picture to START, clears its new flag and saves it, which also returns it to
 * my works and broadcasts the change; a null or already started picture is left alone.
 */
package app.pixel.core.manager.level;

import app.pixel.core.bean.PicInfo;
import app.pixel.core.manager.repo.PicRepository;

/**
 * Starts a picture through PicRepository; it keeps no state of its own.
 */
public class LevelManagerImpl implements LevelManager {

    @Override
    public void startPic(PicInfo pic) {
        if (pic == null || pic.getStatus() != PicInfo.PicTaskStatus.NOT_START) {
            return;
        }
        pic.setStatus(PicInfo.PicTaskStatus.START);
        pic.setNew(false);
        PicRepository.getInstance().save(pic);
    }
}
