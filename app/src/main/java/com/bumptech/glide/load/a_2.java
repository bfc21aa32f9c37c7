/*
 * Runs an ordered list of ImageHeaderParser objects against one image source (a
 * ParcelFileDescriptorRewinder, an InputStream or a ByteBuffer) and returns the first answer that
 * is not the empty value. That empty value is -1 for the int queries and ImageType.UNKNOWN for the
 * type queries. Each public source method wraps its per-parser call in a g_2 or h_2 callback and
 * hands it to d or h, which do the looping. Every callback puts the source back after its parser,
 * by reset, rewind or a further rewinder call, so the next parser starts from the same place.
 * Stream sources must be marked before the loop begins.
 */
package com.bumptech.glide.load;

import buffers.BufferRewinder;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import pools.BytePool;

import streams.MarkableBufferedStream;

public abstract class a_2 {
    public interface g_2 {
        int a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Each parser gets a fresh FileInputStream on the descriptor returned by the rewinder's a(),
     * buffered through arrayPool, and the int its b produces from that stream is the callback's
     * result.
     */
    public static int a(final List<ImageHeaderParser> list, final com.bumptech.glide.load.data.ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final BytePool arrayPool) throws IOException {
        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                MarkableBufferedStream bufferedStream = null;
                try {
                    bufferedStream = new MarkableBufferedStream(new FileInputStream(parcelFileDescriptorRewinder.a().getFileDescriptor()), arrayPool);
                    return imageHeaderParser.b(bufferedStream, arrayPool);
                } finally {
                    // bufferedStream stays null if opening the descriptor or building the wrapper
                    // throws, so release is skipped then; the rewinder's a() is still called on
                    // every path, after each parser.
                    if (bufferedStream != null) {
                        bufferedStream.release();
                    }
                    parcelFileDescriptorRewinder.a();
                }
            }
        });
    }

    public static int b(List<ImageHeaderParser> list, final InputStream inputStream, final BytePool arrayPool) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        // A stream that already supports mark is used as is, and any other is wrapped so reset can
        // return to the marked start. The mark is set once, before any parser reads.
        final InputStream markableStream = inputStream.markSupported() ? inputStream : new MarkableBufferedStream(inputStream, arrayPool);
        // 5 MB mark limit so every parser can reset to the start
        markableStream.mark(5242880);
        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.b(markableStream, arrayPool);
                } finally {
                    // Reset runs in finally, so after a parser returns -1 the next one reads from
                    // the marked start again.
                    markableStream.reset();
                }
            }
        });
    }

    public static int c(List<ImageHeaderParser> list, final ByteBuffer byteBuffer, final BytePool arrayPool) throws IOException {
        if (byteBuffer == null) {
            return -1;
        }
        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.d(byteBuffer, arrayPool);
                } finally {
                    // Rewinding after each parser undoes any position change that parser made in
                    // the shared buffer.
                    BufferRewinder.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * Linear search: parsers are asked in list order and the first result other than -1 wins. For
     * results -1, 6, 3 the loop returns 6 and never calls the third parser. An empty list, or all
     * -1, gives -1, and an IOException from a callback ends the search and propagates.
     */
    public static int d(List<ImageHeaderParser> list, g_2 parserIntCallback) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int parse = parserIntCallback.a(list.get(i));
            if (parse != -1) {
                return parse;
            }
        }
        return -1;
    }

    public interface h_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Type counterpart of a: same per-parser descriptor stream and cleanup, but it asks each
     * parser's c, which is not given the pool.
     */
    public static ImageHeaderParser.ImageType e(List<ImageHeaderParser> list, final com.bumptech.glide.load.data.ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final BytePool arrayPool) throws IOException {
        return h(list, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                MarkableBufferedStream bufferedStream = null;
                try {
                    bufferedStream = new MarkableBufferedStream(new FileInputStream(parcelFileDescriptorRewinder.a().getFileDescriptor()), arrayPool);
                    return imageHeaderParser.c(bufferedStream);
                } finally {
                    if (bufferedStream != null) {
                        bufferedStream.release();
                    }
                    parcelFileDescriptorRewinder.a();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType f(List<ImageHeaderParser> list, final InputStream inputStream, final BytePool arrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        final InputStream markableStream = inputStream.markSupported() ? inputStream : new MarkableBufferedStream(inputStream, arrayPool);
        // 5 MB mark limit so every parser can reset to the start
        markableStream.mark(5242880);
        return h(list, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.c(markableStream);
                } finally {
                    markableStream.reset();
                }
            }
        });
    }

    /**
     * Unlike c, this takes no pool; each parser's a sees the buffer, which is rewound after it.
     */
    public static ImageHeaderParser.ImageType g(List<ImageHeaderParser> list, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return h(list, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.a(byteBuffer);
                } finally {
                    BufferRewinder.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * Same first-answer search as d, with UNKNOWN as both the skip value and the result when
     * nothing matches.
     */
    public static ImageHeaderParser.ImageType h(List<ImageHeaderParser> list, h_2 parserTypeCallback) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType parseType = parserTypeCallback.a(list.get(i));
            if (parseType != ImageHeaderParser.ImageType.UNKNOWN) {
                return parseType;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
