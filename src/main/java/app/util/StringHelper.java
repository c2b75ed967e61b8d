/*
 * Small static helpers for arithmetic and string building. Each string method either joins its
 * arguments with + or appends them in order to a StringBuilder, returning the builder or its
 * toString result. Several methods write into a builder the caller passes in, so anything already
 * in it stays at the front of the result.
 */
package app.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.xmlpull.v1.XmlPullParser;

public class StringHelper {

    public static float mapValue(float value, float shift, float scale, float offset) {

        // Shifts by shift, scales by scale and offsets by offset, e.g. value=5, shift=1, scale=2,
        // offset=3 gives (5-1)*2+3 = 11.
        return (value - shift) * scale + offset;
    }

    /**
     * The sum wraps on int overflow; for example, Integer.MAX_VALUE, 1, 0 and 0 give
     * Integer.MIN_VALUE.
     */
    public static int sumInts(int a, int b, int c, int d) {

        return a + b + c + d;
    }

    /**
     * Appends the simple name twice with separator between them, then suffix. For example,
     * String.class with ":" and "!" on an empty builder gives "String:String!".
     */
    public static String appendSimpleNames(@NonNull Class<?> clazz,
                                           @NonNull StringBuilder sb,
                                           @NonNull String separator,
                                           @NonNull String suffix) {

        String name = clazz.getSimpleName();

        sb.append(name);
        sb.append(separator);
        sb.append(name);
        sb.append(suffix);

        return sb.toString();
    }

    /**
     * For example, "id" and -5 give "id-5".
     */
    public static String concatInt(@NonNull String prefix, int number) {

        String suffix = String.valueOf(number);

        return prefix + suffix;
    }

    /**
     * A null prefix becomes the text "null", so null and "x" give "nullx".
     */
    public static String concat(@Nullable String prefix, @NonNull String suffix) {

        return prefix + suffix;
    }

    public static String concat3(@NonNull String prefix, @NonNull String middle, @NonNull String suffix) {

        return prefix + middle + suffix;
    }

    /**
     * Returns the whole builder content, not just the two strings, and the builder keeps them for
     * later use.
     */
    public static String appendTwo(@NonNull StringBuilder sb,
                                   @NonNull String first,
                                   @NonNull String second) {

        sb.append(first);
        sb.append(second);

        return sb.toString();
    }

    public static String appendThree(@NonNull StringBuilder sb,
                                     @NonNull String a,
                                     @NonNull String b,
                                     @NonNull String c) {

        sb.append(a);
        sb.append(b);
        sb.append(c);

        return sb.toString();
    }

    public static String appendFour(@NonNull StringBuilder sb,
                                    @NonNull String a,
                                    @NonNull String b,
                                    @NonNull String c,
                                    @NonNull String d) {

        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);

        return sb.toString();
    }

    /**
     * The position text comes from the parser, and its format is up to the parser.
     */
    public static String appendPosition(@NonNull XmlPullParser parser,
                                        @NonNull StringBuilder sb,
                                        @NonNull String suffix) {

        String position = parser.getPositionDescription();

        sb.append(position);
        sb.append(suffix);

        return sb.toString();
    }

    /**
     * capacity is only the starting size and the builder grows past it; a negative capacity throws
     * NegativeArraySizeException. For example, 16, "v", 2, "." and 7 give a builder holding
     * "v2.7".
     */
    public static StringBuilder createBuilder(int capacity,
                                       String name,
                                       int version,
                                       String separator,
                                       int sequence) {

        return new StringBuilder(capacity)
                .append(name)
                .append(version)
                .append(separator)
                .append(sequence);
    }

    /**
     * Multiplies before dividing in int arithmetic, so the product can overflow and the division
     * truncates toward zero: 7, 3, 2 and 1 give 21/2+1 = 11.
     */
    public static int scaleAndAdd(int value, int numerator, int denominator, int offset) {

        return value * numerator / denominator + offset;
    }

    /**
     * A null text appends "null".
     */
    public static StringBuilder newBuilder(String text) {

        return new StringBuilder().append(text);
    }

    public static StringBuilder newBuilderWith(String first, String second) {

        return new StringBuilder().append(first).append(second);
    }

    /**
     * The separator is appended as one character; for example, "a", '-' and "b" add "a-b".
     */
    public static void appendChar(StringBuilder sb, String prefix, char separator, String suffix) {
        sb.append(prefix);
        sb.append(separator);
        sb.append(suffix);
    }

    public static void appendStrings(StringBuilder sb,
                                     String a,
                                     String b,
                                     String c,
                                     String d) {

        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
    }

    /**
     * Equal strings give equal results. For example, "a" has hash 97, so base 3 and multiplier 2
     * give (3+97)*2 = 200; larger values wrap on overflow.
     */
    public static int hashMix(String input, int base, int multiplier) {

        int stringHash = input.hashCode();

        return (base + stringHash) * multiplier;
    }


    public static String buildSized(int capacity,
                                    String prefix,
                                    int value) {

        return new StringBuilder(capacity)
                .append(prefix)
                .append(value)
                .toString();
    }

    /**
     * For example, 8, "r", 3, "/" and 4 give "r3/4".
     */
    public static String buildPacked(int capacity,String prefix,int value,String joint,int step) {
        return new StringBuilder(capacity)
                .append(prefix)
                .append(value)
                .append(joint)
                .append(step)
                .toString();
    }

    /**
     * The long is written in decimal; for example, "t", 10L and "ms" give "t10ms".
     */
    public static String buildWithLong(int capacity, String a, long value, String b) {

        return new StringBuilder(capacity)
                .append(a)
                .append(value)
                .append(b)
                .toString();
    }



}
