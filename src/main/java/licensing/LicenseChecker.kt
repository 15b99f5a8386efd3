package licensing

import configuration.ToolType

/**
 * Guards the licensed features. No licence is loaded, so a gated feature is refused.
 */
object LicenseChecker {
    @JvmStatic
    fun requireFeature(feature: ToolType) {
        throw FeatureNotLicensedException(feature)
    }

    class FeatureNotLicensedException(feature: ToolType) :
        SecurityException("The feature $feature is not licensed")
}
