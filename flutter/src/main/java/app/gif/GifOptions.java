package app.gif;

import sa.b_2;
import sa.g_2;

/**
 * Options to control the decoding of GIFs.
 */
public abstract class GifOptions {
  /**
   * Decode format used for GIFs.
   *
   * <p>The default value is {@link b_2#DEFAULT}.
   */
  public static final g_2 DECODE_FORMAT =
          g_2.f("com.bumptech.glide.load.resource.gif.GifOptions.DecodeFormat", b_2.DEFAULT);

  /**
   * When true, GIF sources are not handled by the stream decoder.
   *
   * <p>The default value is false.
   */
  public static final g_2 DISABLE_ANIMATION =
          g_2.f("com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation", false);
}
