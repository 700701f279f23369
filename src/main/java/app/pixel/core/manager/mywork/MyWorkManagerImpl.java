package app.pixel.core.manager.mywork;

import app.pixel.core.bean.PicInfo;
import app.pixel.core.manager.ServiceHub;
import app.pixel.core.manager.repo.PicRepository;
import app.pixel.core.widget.PaintView;

/**
 * My works over PicRepository; it keeps no state of its own.
 */
public class MyWorkManagerImpl implements MyWorkManager {

    @Override
    public PicInfo getNextPic(int id) {
        return PicRepository.nextAfter(PicRepository.getInstance().getMyWorks(), id);
    }

    /**
     * The painter opens right after a reset, so the picture stays in my works as started.
     */
    @Override
    public void resetPic(int id) {
        PicRepository repository = PicRepository.getInstance();
        PicInfo pic = repository.getPicInfo(id);
        if (pic == null) {
            return;
        }
        PaintView.clearProgress(ServiceHub.getContext(), pic.getFileName());
        pic.setProgress(0);
        pic.setStatus(PicInfo.PicTaskStatus.START);
        pic.setEditing(false);
        repository.save(pic);
    }

    @Override
    public void remove(int id) {
        PicRepository repository = PicRepository.getInstance();
        PicInfo pic = repository.getPicInfo(id);
        if (pic == null) {
            return;
        }
        PaintView.clearProgress(ServiceHub.getContext(), pic.getFileName());
        pic.setProgress(0);
        pic.setStatus(PicInfo.PicTaskStatus.NOT_START);
        pic.setEditing(false);
        repository.removeFromMyWorks(pic);
    }
}
