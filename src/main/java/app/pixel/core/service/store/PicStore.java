/*
 * Finds the next symmetry picture in PicRepository's type-2 list and saves pictures through
 * PicRepository.
 */
package app.pixel.core.service.store;

import app.pixel.core.bean.PicInfo;
import app.pixel.core.manager.repo.PicRepository;

/**
 * The symmetry pictures (type 2), in catalog order.
 */
public class PicStore {

    public static final int TYPE_SYMMETRY = 2;

    /** The symmetry picture after the one with this id; null at the end of the list. */
    public PicInfo getNextPic(int id) {
        return PicRepository.nextAfter(PicRepository.getInstance().getPicsOfType(TYPE_SYMMETRY), id);
    }

    /**
     * Passes the picture straight to PicRepository.save, with no null check here.
     */
    public void save(PicInfo pic) {
        PicRepository.getInstance().save(pic);
    }
}
