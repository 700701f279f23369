/*
 * Starts a task by marking the picture as editing, on the object and in PicRepository, then
 * sending a pic/task_start event with its pid and type.
 */
package app.pixel.core.service.task;

import app.pixel.core.bean.PicInfo;
import app.pixel.core.manager.repo.PicRepository;
import app.pixel.core.utils.EventTracker;

/**
 * Marks a picture as being edited (kept by PicRepository) and logs the start of its task.
 */
public class PicServiceImpl implements PicService {

    @Override
    public void startTask(PicInfo pic) {
        if (pic == null) {
            return;
        }
        // Both are set so the caller's object and the repository agree.
        pic.setEditing(true);
        PicRepository.getInstance().setEditing(pic.getId(), true);
        EventTracker tracker = EventTracker.create("pic", "task_start");
        tracker.putString("pid", pic.getPid());
        tracker.putInt("type", pic.getType());
        tracker.send();
    }
}
