/*
 * Finds the next colour picture by passing PicRepository's type-0 list and an id to
 * PicRepository.nextAfter.
 */
package app.pixel.core.service.store;

import app.pixel.core.bean.PicInfo;
import app.pixel.core.manager.repo.PicRepository;

/**
 * The colour pictures (type 0), in catalog order.
 */
public class ColorPicStore {

    public static final int TYPE_COLOR = 0;

    /** The colour picture after the one with this id; null at the end of the list. */
    public PicInfo getNextPic(int id) {
        return PicRepository.nextAfter(PicRepository.getInstance().getPicsOfType(TYPE_COLOR), id);
    }
}
