/*
 * Walks the whole catalog and unlocks pictures, both through PicRepository.
 */
package app.pixel.core.manager.gallery;

import app.pixel.core.bean.PicInfo;
import app.pixel.core.manager.repo.PicRepository;

import lib.core.base.mgr.IBaseMgr;

/**
 * The gallery: every picture of the catalog, in catalog order.
 */
public class GalleryManager implements IBaseMgr {

    /** The gallery picture after the one with this id; null at the end of the list. */
    public PicInfo getNextPic(int id) {
        return PicRepository.nextAfter(PicRepository.getInstance().getPics(), id);
    }

    /** Unlocks the picture (the given record too) and saves it. */
    public void unlockPic(PicInfo pic) {
        // A null picture is ignored; otherwise the save stores the unlock and sends the
        // repository's change broadcast, so open lists can refresh.
        if (pic == null) {
            return;
        }
        pic.setLocked(false);
        PicRepository.getInstance().save(pic);
    }
}
