/*
 * Lists the six tools that ToolSettings can drop; it picks one of values() at random, each with
 * equal chance.
 */
package app.pixel.core.bean;

/**
 * The paint tools that can drop on the paint screens: one of a kind, or three of a kind (_3).
 */
public enum ToolType {
    PAINT_TOOL_BOMB,
    PAINT_TOOL_BOMB_3,
    PAINT_TOOL_MAGIC,
    PAINT_TOOL_MAGIC_3,
    PAINT_TOOL_FOCUS,
    PAINT_TOOL_FOCUS_3
}
