/*
 * Asks an ordered list of ImageHeaderParser objects for an int value or an ImageType, reading from
 * a file-descriptor rewinder, an InputStream or a ByteBuffer. Each public method wraps its source
 * in a g_2 or h_2 callback. The callback runs one parser and then puts the source back where it
 * was, so the next parser reads the same bytes. The loops in d and h then return the first answer
 * that is not -1 or ImageType.UNKNOWN.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import buffers.BufferCleaner;

import pool.BufferPool;

import stream.RewindableStream;

public abstract class ImageHeaderParserUtils {

    /**
     * For each parser, opens a new FileInputStream on the descriptor from rewinder.a() and wraps
     * it in a RewindableStream backed by the pool.
     */
    public static int a(List list, final ParcelFileDescriptorRewinder rewinder, final BufferPool bufferPool) throws IOException {
        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                RewindableStream rewindableStream = null;
                int parserType;
                try {
                    rewindableStream = new RewindableStream(new FileInputStream(rewinder.a().getFileDescriptor()), bufferPool);
                    parserType = imageHeaderParser.b(rewindableStream, bufferPool);
                } catch (Throwable throwable) {
                    // On failure, a stream that was opened is released and rewinder.a() is still
                    // called before the throwable propagates; the success path below does the same
                    // steps.
                    if (rewindableStream != null) {
                        rewindableStream.release();
                    }
                    rewinder.a();
                    throw throwable;
                }
                rewindableStream.release();
                rewinder.a();
                return parserType;
            }
        });
    }

    /**
     * A null stream gives -1 without asking any parser.
     */
    public static int b(List list, final InputStream is, final BufferPool bufferPool) throws IOException {
        if (is == null) {
            return -1;
        } else {
            boolean markSupported = is.markSupported();
            final InputStream bis;
            // Streams without mark support are wrapped, because every parser relies on mark and
            // reset to start from the same position.
            if (!markSupported) {
                bis = new RewindableStream(is, bufferPool);
            } else {
                bis = is;
            }
            // The read limit is 5,242,880 bytes (5 MiB); by the InputStream contract, reset may
            // fail if a parser reads further past the mark.
            bis.mark(5242880);
            return d(list, new g_2() {
                @Override
                public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                    int parserType;
                    try {
                        parserType = imageHeaderParser.b(bis, bufferPool);
                    } finally {
                        // Reset happens in finally, so the position is restored even when a parser
                        // throws; the exception still ends the loop in d.
                        bis.reset();
                    }
                    return parserType;
                }
            });
        }
    }

    public static int c(List list, final ByteBuffer byteBuffer, final BufferPool bufferPool) throws IOException {
        return byteBuffer == null ? -1 : d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                int parserType;
                try {
                    parserType = imageHeaderParser.d(byteBuffer, bufferPool);
                } finally {
                    // Applied after every parser, even one that throws, so each one starts from
                    // the same buffer state.
                    BufferCleaner.rewind(byteBuffer);
                }
                return parserType;
            }
        });
    }

    /**
     * Tries parsers in list order. For example, answers of -1, 6 and 3 return 6 and never call the
     * third parser. An empty list, or all -1, gives -1.
     */
    private static int d(List list, g_2 intParser) throws IOException {
        int s = list.size();

        for(int i = 0; i < s; ++i) {
            int j = intParser.a((ImageHeaderParser)list.get(i));
            if (j != -1) {
                return j;
            }
        }

        return -1;
    }

    public static ImageType e(List list, final ParcelFileDescriptorRewinder rewinder, final BufferPool bufferPool) throws IOException {
        return h(list, new h_2() {
            @Override
            public ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                RewindableStream rewindableStream = null;
                ImageType type;
                try {
                    rewindableStream = new RewindableStream(new FileInputStream(rewinder.a().getFileDescriptor()), bufferPool);
                    type = imageHeaderParser.c(rewindableStream);
                } catch (Throwable throwable) {
                    if (rewindableStream != null) {
                        rewindableStream.release();
                    }
                    rewinder.a();
                    throw throwable;
                }
                rewindableStream.release();
                rewinder.a();
                return type;
            }
        });
    }

    /**
     * As in b, a null stream gives UNKNOWN and the stream is marked once before parsers run.
     */
    public static ImageType f(List list, final InputStream is, final BufferPool bufferPool) throws IOException {
        if (is == null) {
            return ImageType.UNKNOWN;
        } else {
            boolean markSupported = is.markSupported();
            final InputStream bis;
            if (!markSupported) {
                bis = new RewindableStream(is, bufferPool);
            } else {
                bis = is;
            }
            bis.mark(5242880);
            return h(list, new h_2() {
                @Override
                public ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                    ImageType realType;
                    try {
                        realType = imageHeaderParser.c(bis);
                    } finally {
                        bis.reset();
                    }
                    return realType;
                }
            });
        }
    }

    /**
     * Unlike c, no buffer pool is passed to the parsers.
     */
    public static ImageType g(List list, final ByteBuffer byteBuffer) throws IOException {
        return byteBuffer == null ? ImageType.UNKNOWN : h(list, new h_2() {
            @Override
            public ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                ImageType realType;
                try {
                    realType = imageHeaderParser.a(byteBuffer);
                } finally {
                    BufferCleaner.rewind(byteBuffer);
                }
                return realType;
            }
        });
    }

    /**
     * Same first-match loop as d, with UNKNOWN as the "no answer" value.
     */
    private static ImageType h(List list, h_2 imageTypeParser) throws IOException {
        int s = list.size();

        for(int i = 0; i < s; ++i) {
            ImageType type = imageTypeParser.a((ImageHeaderParser)list.get(i));
            if (type != ImageType.UNKNOWN) {
                return type;
            }
        }

        return ImageType.UNKNOWN;
    }

    /**
     * Lets d loop over parsers without knowing which source is being read; h_2 does the same for
     * h.
     */
    private interface g_2 {
        int a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    private interface h_2 {
        ImageType a(ImageHeaderParser imageHeaderParser) throws IOException;
    }
}
