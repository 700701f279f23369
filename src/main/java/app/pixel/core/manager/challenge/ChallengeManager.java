/*
 * Answers questions about the challenge pictures from the repository's type-1 list, which is
 * rebuilt on every call, so the results always follow the stored state.
 */
package app.pixel.core.manager.challenge;

import app.pixel.core.bean.PicInfo;
import app.pixel.core.manager.repo.PicRepository;

import lib.core.base.mgr.IBaseMgr;

import java.util.List;

/**
 * The challenge pictures (type 1), in catalog order.
 */
public class ChallengeManager implements IBaseMgr {

    public static final int TYPE_CHALLENGE = 1;

    /** The challenge picture after the one with this id; null at the end of the list. */
    public PicInfo getNextPic(int id) {
        // An id outside the challenge list also gives null.
        return PicRepository.nextAfter(PicRepository.getInstance().getPicsOfType(TYPE_CHALLENGE), id);
    }

    /**
     * 1 to 3: the number of finished challenge pictures, at least 1 and at most 3.
     */
    public int getDifficulty() {
        List<PicInfo> pics = PicRepository.getInstance().getPicsOfType(TYPE_CHALLENGE);
        int finished = 0;
        for (PicInfo pic : pics) {
            if (pic.getStatus() == PicInfo.PicTaskStatus.FINISHED) {
                finished++;
            }
        }
        // For example, no finished challenge gives 1, two give 2 and seven give 3.
        return Math.max(1, Math.min(3, finished));
    }
}
