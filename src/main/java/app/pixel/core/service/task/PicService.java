/*
 * Contract of the manager that starts a picture's painting task.
 */
package app.pixel.core.service.task;

import app.pixel.core.bean.PicInfo;

import lib.core.base.mgr.IBaseMgr;

/**
 * Starts the painting task of a picture.
 */
public interface PicService extends IBaseMgr {

    void startTask(PicInfo pic);
}
