package app.pixel.core.manager.level;

import app.pixel.core.bean.PicInfo;

import lib.core.base.mgr.IBaseMgr;

/**
 * Starts the pictures that the complete screen opens next.
 */
public interface LevelManager extends IBaseMgr {

    /** Marks the picture started, unless it is started or finished already. */
    void startPic(PicInfo pic);
}
