package app.pixel.core.manager.mywork;

import app.pixel.core.bean.PicInfo;

import lib.core.base.mgr.IBaseMgr;

/**
 * My works: the pictures started or finished and not removed, in catalog order.
 */
public interface MyWorkManager extends IBaseMgr {

    /** The work after the one with this id; null at the end of the list. */
    PicInfo getNextPic(int id);

    /** Clears the picture's painting: progress 0, started again. */
    void resetPic(int id);

    /** Clears the picture's painting and takes it out of my works. */
    void remove(int id);
}
