/*
 * Maps three render-operation classes to one handler object each, filled once by the static
 * initializer when the class is first used; callers look a handler up by its exact Class key and
 * cast the raw value.
 */
package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.backend.operator.rox.RoxAdjustOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxClarityOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperationCalls;

public abstract class AdjustOperationRegistry {
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(RoxAdjustOperation.class, new ly.img.android.pesdk.backend.operator.rox.RoxAdjustOperationCalls());
        factories.put(RoxClarityOperation.class, new ly.img.android.pesdk.backend.operator.rox.RoxClarityOperationCalls());
        factories.put(RoxSharpnessOperation.class, new RoxSharpnessOperationCalls());
    }
}
