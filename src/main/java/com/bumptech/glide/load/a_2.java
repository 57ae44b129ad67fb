/*
 * Asks a list of image header parsers, in order, for an image type or an int value, reading from
 * one of three sources: a file descriptor rewinder, an input stream or a ByteBuffer. Each public
 * entry point wraps its source in a callback (h_2 for types, g_2 for ints) that h or d calls once
 * per parser, stopping at the first result other than UNKNOWN or -1. Between parsers the callbacks
 * put the source back at its start. Stream sources use mark and reset, buffers are rewound, and
 * file descriptors get a fresh stream for each parser. A null stream or buffer returns UNKNOWN or
 * -1 without calling any parser.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import h6.ByteArrayPool;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import n6.BufferedRecyclingStream;

import z6.ByteBufferUtils;

public abstract class a_2 {

    /**
     * Int counterpart of h_2, used by d, where -1 counts as no answer from that parser.
     */
    public interface g_2 {
        int a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Opens a new pooled stream over the descriptor from rewinder.a() for each parser, rather than
     * sharing one stream across parsers.
     */
    public static ImageHeaderParser.ImageType e(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder rewinder, final ByteArrayPool byteArrayPool) throws IOException {
        return h(parsers, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                BufferedRecyclingStream is = null;
                ImageHeaderParser.ImageType type;
                try {
                    is = new BufferedRecyclingStream(new FileInputStream(rewinder.a().getFileDescriptor()), byteArrayPool);
                    type = imageHeaderParser.c(is);
                } catch (Throwable th) {
                    if (is != null) {
                        is.release();
                    }
                    rewinder.a();
                    throw th;
                }
                // The success path does the same release and rewinder.a() call, so the next
                // parser's stream is opened after it.
                is.release();
                rewinder.a();
                return type;
            }
        });
    }

    public static ImageHeaderParser.ImageType f(List<ImageHeaderParser> parsers, final InputStream is, final ByteArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        // Streams that cannot mark are wrapped in a pool-backed buffered stream so that mark and
        // reset work for every parser.
        final InputStream markStream = is.markSupported() ? is : new BufferedRecyclingStream(is, byteArrayPool);
        // Mark the start so every parser can read the header from the beginning.
        markStream.mark(5242880);
        return h(parsers, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.c(markStream);
                } finally {
                    // Runs whether the parser returns or throws, so the next parser in h starts at
                    // the marked position.
                    markStream.reset();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType g(List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return h(parsers, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.a(byteBuffer);
                } finally {
                    // Rewinding after each parser lets the next one read the buffer from position
                    // zero.
                    ByteBufferUtils.rewind(byteBuffer);
                }
            }
        });
    }

    // Returns the first type that a parser recognises, or UNKNOWN.
    public static ImageHeaderParser.ImageType h(List<ImageHeaderParser> parsers, h_2 callback) throws IOException {
        // Example: with parsers [p1, p2, p3], if p1 gives UNKNOWN and p2 gives a type T, then T is
        // returned and p3 is never called. An empty list gives UNKNOWN.
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            ImageHeaderParser.ImageType type = callback.a(parser);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    // Returns the first result other than -1 that a parser gives, or -1.
    public static int d(List<ImageHeaderParser> parsers, g_2 callback) throws IOException {
        // Example: results [-1, 0] return 0, because only -1 is skipped. An empty list returns -1.
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            int result = callback.a(parser);
            if (result != -1) {
                return result;
            }
        }
        return -1;
    }

    /**
     * Same per-parser open, release and rewinder.a() sequence as e, but it also hands the byte
     * array pool to the parser and returns an int.
     */
    public static int a(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder rewinder, final ByteArrayPool byteArrayPool) throws IOException {
        return d(parsers, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                BufferedRecyclingStream fis = null;
                int a;
                try {
                    fis = new BufferedRecyclingStream(new FileInputStream(rewinder.a().getFileDescriptor()), byteArrayPool);
                    a = imageHeaderParser.d(fis, byteArrayPool);
                } catch (Throwable th) {
                    if (fis != null) {
                        fis.release();
                    }
                    rewinder.a();
                    throw th;
                }
                fis.release();
                rewinder.a();
                return a;
            }
        });
    }

    /**
     * Unlike f, the stream parameter is not final because only markStream is captured by the
     * callback.
     */
    public static int b(List<ImageHeaderParser> parsers, InputStream is, final ByteArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return -1;
        }
        final InputStream markStream = is.markSupported() ? is : new BufferedRecyclingStream(is, byteArrayPool);
        // Mark the start so every parser can read the header from the beginning.
        markStream.mark(5242880);
        return d(parsers, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.d(markStream, byteArrayPool);
                } finally {
                    markStream.reset();
                }
            }
        });
    }

    /**
     * The buffer is rewound after every parser, including one that throws.
     */
    public static int c(List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer, final ByteArrayPool byteArrayPool) throws IOException {
        if (byteBuffer == null) {
            return -1;
        }
        return d(parsers, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.b(byteBuffer, byteArrayPool);
                } finally {
                    ByteBufferUtils.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * Callback that d's type counterpart, h, calls once per parser.
     */
    public interface h_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException;
    }
}
