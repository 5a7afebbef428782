/*
 * Creates a new RenderNode with the given debug name on each call. RenderNode is available from
 * API level 29.
 */
package unnamed;

import android.graphics.RenderNode;

public final class RenderNodeFactory {

    public static RenderNode createRenderNode(String name) {
        return new RenderNode(name);
    }
}
