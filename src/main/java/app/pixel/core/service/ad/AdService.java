package app.pixel.core.service.ad;

import app.pixel.core.bean.PicInfo;

/**
 * Finished ad pictures (types 3 and 4).
 */
public interface AdService {

    /** Saves the finished picture. */
    void onPicCompleted(PicInfo pic);
}
