/*
 * Stateless static helpers whose only shared data is the strings table. The static block fills
 * that table before any helper can run, and it supplies the separator, log messages, charset,
 * delimiter and label used by stackTraceOf, readFirstToken and getLabel. Apart from
 * deleteRecursively calling itself, numbersEqual is the only helper that calls another one,
 * falling back to equalsNullSafe.
 */
package com.apptimize;

import android.os.StrictMode;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Set of useful utilities
 *
 */
@SuppressWarnings("WeakerAccess")
public class Utils {
	private static final String[] strings;

	static {
		String[] decoded = new String[9];
		for (int i = 0; i < decoded.length; i++) {
			decoded[i] = decode("");
		}
		strings = decoded;
	}

	private static final String logTag = Utils.class.getSimpleName();

    public static String getLabel() {
        return strings[8];
    }

    /**
     * For example, countNonNull("a", null, 3) returns 2 and a call with no arguments returns 0.
     * Passing a null array itself throws NullPointerException.
     */
    public static int countNonNull(Object... args) {
		int count = 0;
		for (Object arg : args) {
			count += (arg != null ? 1 : 0);
		}
		return count;
	}

	/**
	 * Filter map using a specific class type
	 * e.g. Map<String,Object>  --> Map<String,Number>
	 */
	public static <T, U extends T, V> Map<U, V> filterByType(Map<T, V> map, Class<U> klass ) {
		// Builds a new map and leaves the input untouched. Entries whose key is not a klass
		// instance are dropped, null keys included: {"a"=1, 2=3} filtered by String.class gives
		// {"a"=1}.
		Map<U, V> newMap = new HashMap<>();
		for ( Map.Entry<T, V> entry: map.entrySet()) {
			if (klass.isInstance(entry.getKey())) {
				newMap.put( klass.cast(entry.getKey()), entry.getValue());
			}
		}
		return newMap;
	}

    /**
     * Gets stacktrace of Exception
     * @return String representation of StackTrace of exception
     */
    public static String stackTraceOf( Exception e ) {
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter( out );
        // A null message is appended as the text null. PrintWriter over a StringWriter writes
        // straight through, so out.toString() sees both parts without a flush.
        writer.println(e.getClass().getName() + strings[0] + e.getMessage());

        e.printStackTrace( writer );
        return out.toString();
    }

	/**
	 * Delete everything in directory and the directory itself
	 */
    public static void deleteRecursively( File directory ) {
        // Children go first because File.delete fails on a non-empty directory. listFiles returns
        // null on an I/O error, and then only the final delete is tried. The result of delete is
        // not checked.
        if ( directory.isDirectory() ) {
            File[] files = directory.listFiles();
            if ( files != null ) {
                for ( File f : files ) {
                	if (f != null) {
						deleteRecursively( f );
					}
                }
            }
        }
        directory.delete();
    }

    public static boolean equalsNullSafe(Object a, Object b) {
        if (a == null) {
            return (b == null);
        }
        return a.equals(b);
    }

    /**
     * Extends equalsNullSafe with a comparison of number values when both arguments are Number instances
     */
    public static boolean numbersEqual( Object a, Object b ) {
        // Integer 1 and Long 1 are unequal under equals, so a pair of Numbers goes to
        // NumberUtils.equalValues. Any other pair, including one with a null, uses equalsNullSafe.
        if ( (a instanceof Number) && (b instanceof Number) ) {
            return NumberUtils.equalValues( (Number) a, (Number) b );
        } else {
            return equalsNullSafe(a,b);
        }
    }

	/**
	 * Reads the first token of a file. Returns null if the file is missing or cannot be read.
	 */
	public static String readFirstToken( File f ) {
		String firstToken = null;
		// Disk reads are allowed on this thread only for the read itself. The previous policy is
		// restored in the finally block even if reading or logging throws.
		StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
		try {
	        if ( f.exists() ) {
	            ApptimizeLogger.debugQuiet( logTag, strings[5] + f.getAbsolutePath() );
	            Scanner scanner = null;
	            try {
	                scanner = new Scanner( f, strings[6] ).useDelimiter( strings[1] );
	                // An existing file with no token yields the empty string, while a missing file
	                // or any exception leaves null, so callers can tell the two cases apart.
	                firstToken = scanner.hasNext() ? scanner.next().trim() : "";
	            } catch (Exception e) {
	                ApptimizeLogger.error(logTag, strings[2] + f.getAbsolutePath(), e);
	            } finally {
	                if ( scanner != null ) {
	                    scanner.close();
	                }
	            }
	        } else {
	            ApptimizeLogger.debugQuiet(logTag, strings[4] + f.getAbsolutePath());
	        }
		} finally {
			StrictMode.setThreadPolicy(oldPolicy);
		}
		ApptimizeLogger.debugQuiet(logTag, strings[7] + f.getAbsolutePath() + strings[3] + firstToken + "");
		return firstToken;
	}

    public static Class<?> loadClass(String className) {
        try {
            // Class.forName also initializes the class. Only ClassNotFoundException maps to null,
            // so linkage or initializer errors still propagate.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
        }
        return null;
    }

    /**
     * Returns the stored value so a caller can set it and use it in one expression.
     */
    public static <T> T setReference(AtomicReference<T> reference, T value) {
        reference.set(value);
        return value;
    }

    /**
     * Returns the absolute difference: timeDistance(5, 12) and timeDistance(12, 5) both give 7.
     * Operands further apart than Long.MAX_VALUE, such as Long.MIN_VALUE and 1, make the
     * subtraction wrap to a negative result.
     */
    public static long timeDistance(long a, long b) {
        if (a < b) {
            return b - a;
        } else {
            return a - b;
        }
    }

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
