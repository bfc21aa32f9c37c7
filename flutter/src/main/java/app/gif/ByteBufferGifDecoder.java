/*
 * Adapts the generic decoder interface j_2 to a_2 sources. a casts its source and forwards to
 * decode, which passes source.a() and the stored pool to f_2.e. b forwards to handles, which
 * returns true whatever it is given.
 */
package app.gif;

import ra.a_2;
import sa.h_2;
import sa.j_2;
import va.d_2;
import bb.f_2;
import ua.v_2;

/**
 * Decoder that accepts every source and builds the resource from {@code source.a()} and the pool.
 */
public final class ByteBufferGifDecoder implements j_2 {
  public final d_2 bitmapPool;

  public ByteBufferGifDecoder(d_2 bitmapPool) {
    this.bitmapPool = bitmapPool;
  }

  @Override
  public v_2 a(Object source, int width, int height, h_2 options) {
    return decode((a_2) source, width, height, options);
  }

  @Override
  public boolean b(Object source, h_2 options) {
    return handles((a_2) source, options);
  }

  public v_2 decode(a_2 source, int width, int height, h_2 options) {
    return f_2.e(source.a(), bitmapPool);
  }

  public boolean handles(a_2 source, h_2 options) {
    return true;
  }
}
