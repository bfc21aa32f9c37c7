/*
 * Data rewinder for byte buffers. Each rewindAndGet resets the shared buffer's position to zero
 * and returns that same buffer, so every read starts from the beginning. The nested Factory
 * creates one rewinder per buffer.
 */
package app.buffers;

import com.bumptech.glide.load.data.DataRewinder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferFetcher implements DataRewinder {
  public final ByteBuffer buffer;

  public ByteBufferFetcher(ByteBuffer buffer) {
    this.buffer = buffer;
  }

  @Override
  public ByteBuffer rewindAndGet() {
    ((Buffer) buffer).position(0);
    return buffer;
  }

  @Override
  public void cleanup() {
    // Nothing to do.
  }

  public static class Factory implements DataRewinder.Factory<ByteBuffer> {

    @Override
    public DataRewinder build(ByteBuffer data) {
      return createFetcher(data);
    }

    @Override
    public Class getDataClass() {
      return ByteBuffer.class;
    }

    public DataRewinder createFetcher(ByteBuffer data) {
      return new ByteBufferFetcher(data);
    }
  }
}
