/*
 * Stores a finished ad picture through PicRepository and nothing more; a null picture is ignored,
 * and no exp is added.
 */
package app.pixel.core.service.ad;

import app.pixel.core.bean.PicInfo;
import app.pixel.core.manager.repo.PicRepository;

/**
 * A finished ad picture is saved; it gives no exp (its screen closes without the complete
 * screen).
 */
public class AdServiceImpl implements AdService {

    @Override
    public void onPicCompleted(PicInfo pic) {
        if (pic == null) {
            return;
        }
        PicRepository.getInstance().save(pic);
    }
}
