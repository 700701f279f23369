/*
 * init only runs loadTools, which writes zero over a negative bomb, magic or focus count.
 */
package app.pixel.core.service.tool;

import app.pixel.core.utils.HintPrefs;

import com.project.cmpixel.core.tool.IToolMgr;

/**
 * The paint tools' store: the counts live in HintPrefs; loading them puts any count that went
 * below zero back to zero.
 */
public class ToolService implements IToolMgr {

    public ToolService() {
    }

    @Override
    public void init() {
        loadTools();
    }

    /**
     * Counts of zero or more stay as they are; a count never stored reads as the HintPrefs start
     * value and is not written.
     */
    public void loadTools() {
        if (HintPrefs.getBombCount() < 0) {
            HintPrefs.setBombCount(0);
        }
        if (HintPrefs.getMagicCount() < 0) {
            HintPrefs.setMagicCount(0);
        }
        if (HintPrefs.getFocusCount() < 0) {
            HintPrefs.setFocusCount(0);
        }
    }
}
