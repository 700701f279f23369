package app.pixel.core.service.treasure;

import app.pixel.core.bean.PicInfo;

/**
 * Rewards of colour pictures, and the tool gift that the next paint screen shows.
 */
public interface TreasureService {

    /** The tool index of the pending gift (0 bomb, 1 magic, 2 focus), -1 for none. */
    int getPendingToolIndex();

    /** Leaves a gift of the tool index for the next paint screen; -1 clears it. */
    void setPendingTool(PicInfo pic, int index, String source);

    /** Saves the finished picture and gives its exp. */
    void onPicCompleted(PicInfo pic);
}
