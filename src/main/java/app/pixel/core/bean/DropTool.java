/*
 * Describes one dropped paint tool and derives everything else from its ToolType: the _3 types
 * give three and the others one, and each type maps to a kind (bomb, magic or focus) that selects
 * the icon and asset paths. For example, PAINT_TOOL_MAGIC_3 gives count 3, the magic icon and
 * drop/magic.json.
 */
package app.pixel.core.bean;

import com.project.cmpixel.R;

import app.pixel.core.service.event.ToolDropEvent;

/**
 * A dropped tool: its type, how many it gives, its icon, and its Lottie animation in assets
 * (drop/&lt;kind&gt;.json with the image folder drop/&lt;kind&gt;_images).
 */
public class DropTool implements ToolDropEvent {

    private final ToolType type;

    public DropTool(ToolType type) {
        this.type = type;
    }

    @Override
    public ToolType getType() {
        return type;
    }

    public int getCount() {
        return type == ToolType.PAINT_TOOL_BOMB_3 || type == ToolType.PAINT_TOOL_MAGIC_3
                || type == ToolType.PAINT_TOOL_FOCUS_3 ? 3 : 1;
    }

    public int getIconRes() {
        switch (kind()) {
            case "bomb":
                return R.drawable.ic_bomb_drop;
            case "magic":
                return R.drawable.ic_magic_drop;
            // Focus tools get the light icon.
            default:
                return R.drawable.ic_light_drop;
        }
    }

    public String getAnimationName() {
        return "drop/" + kind() + ".json";
    }

    public String getImageFolder() {
        return "drop/" + kind() + "_images";
    }

    /**
     * FOCUS and FOCUS_3 fall into the default; a null type makes this switch throw
     * NullPointerException, so the icon and asset methods need a non-null type.
     */
    private String kind() {
        switch (type) {
            case PAINT_TOOL_BOMB:
            case PAINT_TOOL_BOMB_3:
                return "bomb";
            case PAINT_TOOL_MAGIC:
            case PAINT_TOOL_MAGIC_3:
                return "magic";
            default:
                return "focus";
        }
    }
}
