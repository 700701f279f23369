/*
 * Handles a finished colour picture: saving and exp go to an ExpService from ServiceHub, then a
 * completion counter in the treasure preferences is raised. Every GIFT_EVERY completions a pending
 * tool index is stored together with its source and picture id, and getPendingToolIndex reads the
 * index back. A negative index removes all three keys.
 */
package app.pixel.core.service.treasure;

import android.content.Context;
import android.content.SharedPreferences;

import app.pixel.core.bean.PicInfo;
import app.pixel.core.manager.ServiceHub;
import app.pixel.core.service.exp.ExpService;
import app.pixel.core.service.exp.ExpServiceImpl;
import common.lib.utils.Analytics;

/**
 * Keeps the pending gift in SharedPreferences. A finished colour picture is saved and gives 100
 * exp; every third one also leaves a tool gift (bomb, magic, focus in turn) for the next paint
 * screen.
 */
public class TreasureServiceImpl implements TreasureService {

    public static final int GIFT_EVERY = 3;

    private SharedPreferences prefs() {
        return ServiceHub.getContext().getSharedPreferences("treasure", Context.MODE_PRIVATE);
    }

    @Override
    public int getPendingToolIndex() {
        return prefs().getInt("pending_tool_index", -1);
    }

    @Override
    public void setPendingTool(PicInfo pic, int index, String source) {
        // Any negative index clears, so no source or picture id is left behind without an index.
        if (index < 0) {
            prefs().edit().remove("pending_tool_index").remove("pending_source").remove("pending_pic").apply();
            return;
        }
        // A null picture is stored as picture id -1.
        prefs().edit()
                .putInt("pending_tool_index", index)
                .putString("pending_source", source)
                .putInt("pending_pic", pic == null ? -1 : pic.getId())
                .apply();
        Analytics.logMessage("treasure", "pending tool " + index + " from " + source);
    }

    @Override
    public void onPicCompleted(PicInfo pic) {
        if (pic == null) {
            return;
        }
        // Saved with its 100 exp as any finished picture is.
        ServiceHub.getInstance().createService(ExpService.class, ExpServiceImpl.class).onPicCompleted(pic);
        int completed = prefs().getInt("completed_count", 0) + 1;
        prefs().edit().putInt("completed_count", completed).apply();
        if (completed % GIFT_EVERY == 0) {
            // Example: completion 3 gives (1 - 1) % 3 = 0, 6 gives 1, 9 gives 2, and 12 wraps back
            // to 0.
            setPendingTool(pic, (completed / GIFT_EVERY - 1) % 3, "treasure");
        }
    }
}
