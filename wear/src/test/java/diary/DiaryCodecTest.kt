/*
 * Checks that DiaryCodec round-trips a map holding a list and a Float. It also checks that the
 * decoder refuses a serialized map containing a java.util.Date, throwing InvalidClassException
 * that names the class.
 */
package diary

import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.InvalidClassException
import java.io.ObjectOutputStream
import java.util.Date

class DiaryCodecTest {

    @Test
    fun readsThePhoneMapAndRefusesOtherClasses() {
        val map = hashMapOf<String, Any>("meals" to arrayListOf("Oats", 350), "ratio" to 0.5f)
        assertEquals(map, DiaryCodec.decoder.decode(DiaryCodec.encode(map)))

        val bytes = ByteArrayOutputStream()
        // Written with a plain ObjectOutputStream, not DiaryCodec.encode, so the Date reaches the
        // decoder.
        ObjectOutputStream(bytes).use { it.writeObject(hashMapOf("day" to Date(0))) }
        try {
            DiaryCodec.decoder.decode(bytes.toByteArray())
            throw AssertionError("a Date was read")
        } catch (expected: InvalidClassException) {
            assertEquals("java.util.Date", expected.classname)
        }
    }
}
