/*
 * Resource wrapping a byte array: c returns byte[].class, m the array length, get the stored
 * array, and b does nothing.
 */
package app.buffers;

import ob.k_2;

import ua.v_2;

public class ByteArrayResource implements v_2 {
    public final byte[] bytes;

    public ByteArrayResource(byte[] bytes) {
        this.bytes = (byte[]) k_2.d(bytes);
    }

    @Override
    public Class c() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        return bytes;
    }

    @Override
    public int m() {
        return bytes.length;
    }

    @Override
    public void b() {
    }
}
