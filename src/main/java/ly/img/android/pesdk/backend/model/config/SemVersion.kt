/*
 * Holds a mutable major.minor.patch version that can be parsed from text and ordered numerically.
 * Parsing takes the first run of digits with up to two dot-separated parts and sets missing parts
 * to zero. Comparison checks major, then minor, then patch, and equality and hash code use the
 * same three fields.
 */
package ly.img.android.pesdk.backend.model.config

import java.text.ParseException

open class SemVersion(var major: Int = 0,
                 var minor: Int = 0,
                 var patch: Int = 0)
    : Comparable<SemVersion> {

    companion object {
        /**
         * find matches anywhere in the string, so "v2.5" gives 2.5.0 and "1.2.3-beta" gives 1.2.3;
         * text without any digit fails to match.
         */
        private val REGEX = """([0-9]+)[.]?([0-9]*)[.]?([0-9]*)""".toRegex()

        /**
         * Creates a version from a string.
         *
         * @throws ParseException If the string is not in a semantic versioning format
         */
        @JvmStatic
        @Throws(ParseException::class)
        fun parse(version: String): SemVersion = SemVersion().apply { set(version) }
    }

    /**
     * Replace the version components of this `SemVersion`.
     *
     * @throws ParseException If the string is not in semantic versioning format.
     */
    @Throws(ParseException::class)
    fun set(version: String) {
        with(REGEX.find(version)
                ?: throw ParseException("Version string \"$version\" is not in SemVersion Format", 0)){
            // toIntOrNull also returns null when a digit run overflows Int, so "99999999999" sets
            // major to 0.
            major = groupValues[1].toIntOrNull() ?: 0
            minor = groupValues[2].toIntOrNull() ?: 0
            patch = groupValues[3].toIntOrNull() ?: 0
        }
    }

    /* ----------------------------------------------------------------------------------------- */
    /* Object functions */
    /* ----------------------------------------------------------------------------------------- */

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SemVersion

        if (major != other.major) return false
        if (minor != other.minor) return false
        if (patch != other.patch) return false

        return true
    }

    /**
     * Because the fields are var, changing a component after the version is stored in a hash-based
     * collection changes its hash.
     */
    override fun hashCode(): Int {
        var result = major
        result = 31 * result + minor
        result = 31 * result + patch
        return result
    }

    override fun toString(): String = "$major.$minor.$patch"

    /**
     * The first differing component decides, e.g. 2.0.0 is greater than 1.9.9 because major 2
     * beats 1.
     */
    override fun compareTo(other: SemVersion): Int
        = when {
            major < other.major -> -1
            major > other.major -> 1
            minor < other.minor -> -1
            minor > other.minor -> 1
            patch < other.patch -> -1
            patch > other.patch -> 1
            else -> 0
        }
}
