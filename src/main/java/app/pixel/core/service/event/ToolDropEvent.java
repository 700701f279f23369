/*
 * A dropped tool, known only by the ToolType getType returns.
 */
package app.pixel.core.service.event;

import app.pixel.core.bean.ToolType;

/**
 * A tool that drops on a paint screen.
 */
public interface ToolDropEvent {

    ToolType getType();
}
