/*
 * Handles a finished picture by saving it through PicRepository, then adding EXP_REWARD through
 * the ScoreStats service; null is ignored.
 */
package app.pixel.core.service.exp;

import app.pixel.core.bean.PicInfo;
import app.pixel.core.manager.ServiceHub;
import app.pixel.core.manager.repo.PicRepository;
import app.pixel.core.service.score.stats.ScoreStats;

/**
 * A finished picture is saved and gives 100 exp.
 */
public class ExpServiceImpl implements ExpService {

    public static final int EXP_REWARD = 100;

    @Override
    public void onPicCompleted(PicInfo pic) {
        if (pic == null) {
            return;
        }
        PicRepository.getInstance().save(pic);
        // Goes through ScoreStats.addExp, so these 100 exp may raise the level.
        ServiceHub.getInstance().getService(ScoreStats.class).addExp(EXP_REWARD);
    }
}
