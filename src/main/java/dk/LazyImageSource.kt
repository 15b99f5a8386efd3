package dk

import kotlin.random.Random
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * One image picked from the list of the provider.
 */
class LazyImageSource(private val provider: () -> List<ImageSource>) : LazyPick<ImageSource>() {
    override fun pick(random: Random): ImageSource {
        val images = provider()
        return images[random.nextInt(images.size)]
    }
}
