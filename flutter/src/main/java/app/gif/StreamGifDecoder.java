/*
 * Decodes GIFs from an InputStream by reading the whole stream into memory, wrapping it as a
 * ByteBuffer and handing it to the decoder supplied at construction. The interface methods a and b
 * cast their source to InputStream and forward to decode and handles. handles rejects the source
 * when DISABLE_ANIMATION is set, and otherwise checks the header through the parser list and array
 * pool.
 */
package app.gif;

import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import sa.h_2;
import sa.j_2;
import va.b_2;
import ua.v_2;

/**
 * A GIF decoder that can decode gifs from {@link java.io.InputStream}s.
 */
public class StreamGifDecoder implements j_2 {

  public final List parsers;
  public final j_2 byteBufferDecoder;
  public final b_2 arrayPool;

  public StreamGifDecoder(List parsers, j_2 byteBufferDecoder, b_2 arrayPool) {
    this.parsers = parsers;
    this.byteBufferDecoder = byteBufferDecoder;
    this.arrayPool = arrayPool;
  }

  @Override
  public v_2 a(Object source, int width, int height, h_2 options) throws IOException {
    return decode((InputStream) source, width, height, options);
  }

  @Override
  public boolean b(Object source, h_2 options) throws IOException {
    return handles((InputStream) source, options);
  }

  public v_2 decode(InputStream source, int width, int height, h_2 options) throws IOException {
    byte[] data = readStreamToBytes(source);
    // readStreamToBytes returns null on a read failure, so decode yields null instead of throwing.
    if (data == null) {
      return null;
    }
    ByteBuffer byteBuffer = ByteBuffer.wrap(data);
    return byteBufferDecoder.a(byteBuffer, width, height, options);
  }

  public boolean handles(InputStream source, h_2 options) throws IOException {
    // Because && short-circuits, the stream header is not read at all when animation is disabled.
    return !(Boolean) options.c(GifOptions.DISABLE_ANIMATION)
        && ImageHeaderParserUtils.getType(parsers, source, arrayPool) == ImageHeaderParser.ImageType.GIF;
  }

  public static byte[] readStreamToBytes(InputStream is) {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream(16384);
    try {
      int nRead;
      byte[] data = new byte[16384];
      // Reads 16384-byte chunks until read returns -1, and copies only the nRead bytes filled in
      // each pass, so a short final chunk adds no stale bytes.
      while ((nRead = is.read(data)) != -1) {
        buffer.write(data, 0, nRead);
      }
      buffer.flush();
    } catch (IOException e) {
      if (Log.isLoggable("StreamGifDecoder", Log.WARN)) {
        Log.w("StreamGifDecoder", "Error reading data from stream", e);
      }
      return null;
    }
    return buffer.toByteArray();
  }
}
