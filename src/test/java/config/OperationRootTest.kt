/*
 * Checks the operation chain that ClassArrayLoader.recursiveClassArrayLoad builds from
 * OperationRoot.classes. The chain must begin with the load operation, hold only RoxOperation
 * classes and hold each class once, and the name list must end with save and then screen. A second
 * test feeds a hand-made list in which a group's class name is replaced in place by the classes of
 * its own array, and a name that loads no class is dropped.
 */
package config

import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.utils.ClassArrayLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A group of names, as OperationRoot may list one in place of an operation. */
object TestOperationGroup {
    /**
     * JvmField exposes the array as a plain field instead of a getter. Only the first name is
     * expected to load, so the group adds just the save operation.
     */
    @JvmField
    val classes = arrayOf(
        "ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation",
        "ly.img.android.pesdk.backend.operator.rox.NoSuchOperation"
    )
}

@RunWith(RobolectricTestRunner::class)
class OperationRootTest {

    @Test
    fun chainStartsWithTheLoaderAndSavesBeforeTheScreen() {
        // Each loaded class is checked against RoxOperation.
        val chain = ClassArrayLoader.recursiveClassArrayLoad(OperationRoot.classes, RoxOperation::class.java)
        assertEquals(RoxLoadOperation::class.java, chain.first())
        assertTrue(chain.all { RoxOperation::class.java.isAssignableFrom(it) })
        // The order at the end is asserted on the raw names: screen last, save just before it.
        val names = OperationRoot.classes.toList()
        assertEquals("ly.img.android.pesdk.backend.operator.rox.RoxScreenOperation", names.last())
        assertEquals(RoxSaveOperation::class.java.name, names[names.size - 2])
        // Each class once: the operator keeps one instance per class.
        assertEquals(chain.size, chain.toSet().size)
    }

    @Test
    fun groupsAreLoadedInPlaceAndMissingClassesSkipped() {
        // The group sits second, so its classes must follow the load operation in that place.
        val chain = ClassArrayLoader.recursiveClassArrayLoad(
            arrayOf(RoxLoadOperation::class.java.name, TestOperationGroup::class.java.name),
            RoxOperation::class.java
        )
        assertEquals(listOf(RoxLoadOperation::class.java, RoxSaveOperation::class.java), chain.toList())
    }
}
