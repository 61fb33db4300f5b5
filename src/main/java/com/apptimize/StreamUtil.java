/*
 * Static helpers for byte streams, gzip, encryption, hashing and serialization checks. readAll
 * drains a stream and backs gunzipToString, the counterpart of gzipCompress. encryptWithPublicKey
 * builds a key and a cipher, encrypts block by block through processBlocks and concat, and
 * Base64-encodes the result. hashOfSortedSet digests the union of up to four lists and hex-formats
 * the digest with formatBytes. adlerHash, adlerHashMap and updateChecksum combine Adler-32
 * checksums over nested values. The strings array, filled once by decode, supplies charset names,
 * algorithm names, formats and log messages.
 */
package com.apptimize;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.zip.Adler32;
import java.util.zip.Checksum;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import lombok.SneakyThrows;

// provides utility functions for working with streams
public class StreamUtil {
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    private static final String className = StreamUtil.class.getSimpleName();

    // strings are stored masked and unmasked once at class load
    private static String decode(final String masked) {
        final char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            // Each char is XORed with one of five masks chosen by its index modulo 5, so index 7
            // uses the case 2 mask; applying the same masks again restores the input.
            switch (i % 5) {
                case 0:
                    mask = 85;
                    break;
                case 1:
                    mask = 53;
                    break;
                case 2:
                    mask = 40;
                    break;
                case 3:
                    mask = 12;
                    break;
                default:
                    mask = 99;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    @SneakyThrows
    @SuppressWarnings("squid:S2259")
    public static byte[] readAll(final InputStream inputStream) {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            final byte[] buffer = new byte[4096];
            int nRead;
            // read returns -1 only at end of stream, and each chunk is copied using its real count
            // nRead, so a short final read adds no stale buffer bytes.
            while ((nRead = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, nRead);
            }
            inputStream.close();
            return byteArrayOutputStream.toByteArray();
        } finally {
            inputStream.close();
            byteArrayOutputStream.close();
        }
    }

    @SneakyThrows
    public static byte[] gzipCompress(final String s) {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        final byte[] data = s.getBytes(strings[13]);
        final GZIPOutputStream gos = new GZIPOutputStream(os);
        try {
            gos.write(data);
        } finally {
            // Closing the gzip stream before toByteArray writes its final block and trailer, so
            // the returned bytes form a complete gzip stream.
            gos.close();
            os.close();
        }
        return os.toByteArray();
    }

    public static String gunzipToString(final byte[] bytes) throws IOException {
        // readAll consumes the decompressed stream to its end and closes it, and the bytes are
        // then decoded with a named charset.
        final GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(bytes));
        byte[] data = StreamUtil.readAll(gis);
        return new String(data, strings[11]);
    }

    public static String formatBytes(final byte[] bytes) {
        final StringBuilder hex = new StringBuilder();
        for (final byte b : bytes) {
            hex.append(String.format(strings[5], b));
        }
        return hex.toString();
    }

    public static final byte[] publicKey = {
    };

    public static String encryptWithPublicKey(final String plain) {
        try {
            final X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKey);
            final PublicKey publicKey = KeyFactory.getInstance(strings[10]).generatePublic(publicKeySpec);
            final Cipher cipher = Cipher.getInstance(strings[8]);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            final byte[] bytes = plain.getBytes(strings[7]);
            byte[] enc = processBlocks(bytes, Cipher.ENCRYPT_MODE, cipher);

            return Base64.encodeToString(enc, Base64.NO_WRAP);
        } catch (final GeneralSecurityException e) {
            ApptimizeLogger.errorForced(className, strings[9], e);
            return "";
        } catch (final UnsupportedEncodingException e) {
            ApptimizeLogger.errorForced(className, strings[6], e);
            return "";
        }
    }

    // runs the cipher over fixed-size blocks and concatenates the results
    private static byte[] processBlocks(final byte[] bytes, final int encryptMode, final Cipher cipher)
            throws BadPaddingException, IllegalBlockSizeException {
        byte[] result = new byte[0];
        byte[] nextBlock = new byte[0];
        // Input is split into 100-byte blocks when encrypting and 128-byte blocks otherwise; for
        // 250 bytes in encrypt mode the cipher sees blocks of 100, 100 and 50, and the outputs are
        // joined in order.
        final int byteBlockSize = encryptMode == Cipher.ENCRYPT_MODE ? 100 : 128;
        byte[] block = new byte[Math.min(byteBlockSize, bytes.length)];

        for (int i = 0; i < bytes.length; i++) {
            // A full block is flushed just before the first byte of the next block is stored, and
            // the new block is sized to what is left, capped at the block size; at i = 200 of 250
            // it gets 50 bytes.
            if (i > 0 && i % byteBlockSize == 0) {
                nextBlock = cipher.doFinal(block);
                result = concat(result, nextBlock);
                final int remaining = i + byteBlockSize > bytes.length ? bytes.length - i : byteBlockSize;
                block = new byte[remaining];
            }
            block[i % byteBlockSize] = bytes[i];
        }

        // always call doFinal at least once
        nextBlock = cipher.doFinal(block);
        result = concat(result, nextBlock);
        return result;
    }

    private static byte[] concat(final byte[] array1, final byte[] array2) {
        final byte[] result = new byte[array1.length + array2.length];
        System.arraycopy(array1, 0, result, 0, array1.length);
        System.arraycopy(array2, 0, result, array1.length, array2.length);
        return result;
    }

    @SuppressWarnings("CatchMayIgnoreException")
    public static String hashOfSortedSet(final List<String> sortedSet1, final List<String> sortedSet2, final List<String> sortedSet3, final List<String> sortedSet4) {
        try {
            // Concatenate sorted list elements
            final SortedSet<String> sortedSet = new TreeSet<String>();
            // The TreeSet merges the lists, drops duplicates and sorts them, so the hash depends
            // neither on list order nor on which list held a string; null lists are skipped.
            if (sortedSet1 != null)
                sortedSet.addAll(sortedSet1);
            if (sortedSet2 != null)
                sortedSet.addAll(sortedSet2);
            if (sortedSet3 != null)
                sortedSet.addAll(sortedSet3);
            if (sortedSet4 != null)
                sortedSet.addAll(sortedSet4);

            final MessageDigest digest = MessageDigest.getInstance(strings[0]);
            for (final String element : sortedSet) {
                // Two zero bytes precede each element so that element boundaries enter the digest;
                // without them [ab, c] and [a, bc] would feed the same bytes.
                digest.update((byte) 0);
                digest.update((byte) 0);
                digest.update(element.getBytes(strings[3]));
            }
            return formatBytes(digest.digest());
        } catch (final NoSuchAlgorithmException e) {
            ApptimizeLogger.error(className, strings[1], e);
        } catch (final UnsupportedEncodingException e) {
            ApptimizeLogger.error(className, strings[2], e);
        }
        return "";
    }

    private static Object normalizeNumber(Object value) {
        if (value instanceof Double) {
            double d = (Double) value;
            // Whole-valued floating numbers become long so that they print like integers: 3.0
            // becomes 3L and hashes from "3" rather than "3.0", while 2.5 stays unchanged.
            if (d == (long) d) return (long) d;
        }
        if (value instanceof Float) {
            float d = (Float) value;
            if (d == (long) d) return (long) d;
        }
        return value;
    }

    @SuppressWarnings("squid:CallToDeprecatedMethod")
    public static long adlerHash(final Object object) {
        final Adler32 adler32 = new Adler32();
        // A collection's hash is the XOR of its element hashes, so element order does not matter
        // and two equal elements cancel; the combined value is then fed as 8 bytes into a fresh
        // Adler-32.
        if (object instanceof Collection) {
            Collection<?> collection = (Collection<?>) object;
            long result = 0;
            for (Object subobj: collection) {
                result ^= adlerHash(subobj);
            }
            updateChecksum(adler32, result);
            return adler32.getValue();
        }
        if (object instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) object;
            updateChecksum(adler32, adlerHashMap(map));
            return adler32.getValue();
        }
        // null hashes the bytes of a fixed marker string; other values hash the default-charset
        // bytes of their toString after number normalization.
        if (object == null) adler32.update(strings[12].getBytes());
        else
            adler32.update(normalizeNumber(object).toString().getBytes());
        return adler32.getValue();
    }

    public static long adlerHashMap(final Map<?, ?> map) {
        long result = 0;
        final Adler32 adler32 = new Adler32();
        // Each entry's key hash and value hash are checksummed together and the checksum is then
        // reset, so entries stay independent and the XOR ignores iteration order; an empty map
        // gives 0.
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            updateChecksum(adler32, adlerHash(entry.getKey()));
            updateChecksum(adler32, adlerHash(entry.getValue()));
            result ^= adler32.getValue();
            adler32.reset();
        }
        return result;
    }

    public static void updateChecksum(Checksum checksum, long value) {
        // The long is written as 8 big-endian bytes, ByteBuffer's default order.
        byte[] bytes = ByteBuffer.allocate(Long.SIZE / Byte.SIZE).putLong(value).array();
        checksum.update(bytes, 0x0, bytes.length);
    }

    public static void checkSerializable(final Object object) {
        // The check runs only when the settings flag is on; it serializes into a discarded buffer,
        // and an IOException such as NotSerializableException is logged rather than thrown.
        if (Settings.serializationChecksEnabled) {
            try {
                new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(object);
            } catch (final IOException e) {
                ApptimizeLogger.error(className, strings[4], e);
            }
        }
    }
}
