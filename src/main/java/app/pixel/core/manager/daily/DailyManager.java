/*
 * Finds the next daily picture by scanning a fresh copy of the repository's daily list for the
 * given id; an unknown id also gives null.
 */
package app.pixel.core.manager.daily;

import app.pixel.core.bean.PicInfo;
import app.pixel.core.manager.repo.PicRepository;

import lib.core.base.mgr.IBaseMgr;

/**
 * The daily pictures: those the catalog marks "daily", in catalog order.
 */
public class DailyManager implements IBaseMgr {

    /** The daily picture after the one with this id; null at the end of the list. */
    public PicInfo getNextPic(int id) {
        return PicRepository.nextAfter(PicRepository.getInstance().getDailyPics(), id);
    }
}
