/*
 * Turns string-keyed maps into Java serialization bytes and back. While decoding, any class the
 * stream names outside the allow list fails the read before that class is loaded.
 */
package diary

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.ObjectStreamClass

/**
 * Reads the maps the phone sends (/diaryData, /nutrientData): a HashMap written with Java
 * serialization. Only collections, boxed primitives, strings and their arrays may be read.
 */
object DiaryCodec {
    @JvmField
    val decoder = Decoder()

    /**
     * Matched by exact name, so unlisted subclasses are refused; java.lang.Number is needed
     * because the boxed number types name it as their superclass.
     */
    private val allowedClassNames = setOf(
        "java.util.HashMap", "java.util.LinkedHashMap", "java.util.ArrayList",
        "java.util.Arrays\$ArrayList", "java.lang.String", "java.lang.Number",
        "java.lang.Integer", "java.lang.Long", "java.lang.Double", "java.lang.Float",
        "java.lang.Short", "java.lang.Byte", "java.lang.Boolean", "java.lang.Character",
        "[Ljava.lang.Object;", "[Ljava.lang.String;",
        "[B", "[I", "[J", "[D", "[F", "[Z"
    )

    fun encode(map: Map<String, Any>): ByteArray {
        val bytes = ByteArrayOutputStream()
        // Copying makes the root a HashMap whatever map was passed, matching the cast in decode.
        ObjectOutputStream(bytes).use { it.writeObject(HashMap(map)) }
        return bytes.toByteArray()
    }

    class Decoder {
        @Suppress("UNCHECKED_CAST")
        fun decode(byteArray: ByteArray): HashMap<String, Any> {
            val input = object : ObjectInputStream(ByteArrayInputStream(byteArray)) {
                override fun resolveClass(desc: ObjectStreamClass): Class<*> {
                    // resolveClass runs for every class descriptor in the stream, so nested values
                    // are checked too.
                    if (desc.name !in allowedClassNames) {
                        throw InvalidClassException(desc.name, "Unexpected class in phone data")
                    }
                    return super.resolveClass(desc)
                }
            }
            // A root of another allowed type, such as ArrayList, fails here with
            // ClassCastException; keys are not checked.
            return input.use { it.readObject() as HashMap<String, Any> }
        }
    }
}
