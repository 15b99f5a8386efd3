/*
 * Checks SemVersion.parse: a leading v and a hyphen suffix are dropped, a missing patch is 0,
 * parts compare numerically, so 1.10.0 is above 1.9.9, and text without digits throws
 * ParseException.
 */
package ly.img.android.pesdk.backend.model.config

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.ParseException

class SemVersionTest {

    @Test
    fun parsesMissingPartsAsZeroAndComparesNumerically() {
        assertEquals(SemVersion(2, 1, 0), SemVersion.parse("v2.1-beta"))
        assertTrue(SemVersion.parse("1.10.0") > SemVersion.parse("1.9.9"))
    }

    @Test(expected = ParseException::class)
    fun aStringWithoutDigitsIsRefused() {
        SemVersion.parse("latest")
    }
}
