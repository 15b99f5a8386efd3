package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.backend.operator.rox.RoxAdjustOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxClarityOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperation;
import ly.img.android.pesdk.backend.operator.rox.q0_2;

public abstract class AdjustOperationRegistry {
    /**
     * The adjust, clarity and sharpness operations each need their own key, because lookups
     * compare exact Class objects.
     */
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(RoxAdjustOperation.class, new ly.img.android.pesdk.backend.operator.rox.c_2());
        factories.put(RoxClarityOperation.class, new ly.img.android.pesdk.backend.operator.rox.m_2());
        factories.put(RoxSharpnessOperation.class, new q0_2());
    }
}
