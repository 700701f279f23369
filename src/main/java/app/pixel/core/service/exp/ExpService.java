package app.pixel.core.service.exp;

import app.pixel.core.bean.PicInfo;

/**
 * Rewards of pictures that are neither colour nor ad pictures.
 */
public interface ExpService {

    /** Saves the finished picture and gives its exp. */
    void onPicCompleted(PicInfo pic);
}
