/*
 * Creates a new InspectionCompanion.UninitializedPropertyMapException and returns it without
 * throwing.
 */
package unnamed;

import android.view.inspector.InspectionCompanion;

public final class PropertyMapFactory {
    public static InspectionCompanion.UninitializedPropertyMapException createException() {
        return new InspectionCompanion.UninitializedPropertyMapException();
    }
}
