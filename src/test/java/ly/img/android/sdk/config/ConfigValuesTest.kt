/*
 * Round-trips every Tool and AdjustmentTool through its config value, and checks that parsing an
 * unlisted value fails with an IOException.
 */
package ly.img.android.sdk.config

import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.IOException

class ConfigValuesTest {

    @Test
    fun everyToolParsesBackFromItsValue() {
        Tool.values().forEach { assertEquals(it, Tool.forValue(it.toValue())) }
        AdjustmentTool.values().forEach { assertEquals(it, AdjustmentTool.forValue(it.toValue())) }
    }

    @Test(expected = IOException::class)
    fun anUnknownValueIsRefused() {
        Tool.forValue("Brush")
    }
}
