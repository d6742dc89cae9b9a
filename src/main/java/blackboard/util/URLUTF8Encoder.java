package blackboard.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class URLUTF8Encoder
{
    public static enum Option {
        ALTERNATE_SPACE, SKIP_HASH, SKIP_SLASH
    }

    /**
     * Encodes a string using the UTF-8 scheme.
     *
     * @param s
     *            The string to encode.
     * @return A string representing the URL encoded URL request
     */
    public static String encode(final String s)
    {
        if (null == s) {
            return null;
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 not supported", e);
        }
    }

    /**
     * Encodes a string using the UTF-8 scheme.
     *
     * @param s
     *            The string to encode.
     * @param options
     *            Adjustments applied to the encoded result (keep slashes,
     *            keep hashes, encode spaces as %20).
     * @return A string representing the URL encoded URL request
     */
    public static String encode(final String s, final Option... options) {
        final String encoded = encode(s);

        if (null == encoded || null == options) {
            return encoded;
        }
        final StringBuilder result = new StringBuilder(encoded);

        for (Option option : options) {
            if (option.equals(Option.SKIP_SLASH)) {
                StringUtil.replace(result, "%2F", "/");
            } else if (option.equals(Option.SKIP_HASH)) {
                StringUtil.replace(result, "%23", "#");
            } else if (option.equals(Option.ALTERNATE_SPACE)) {
                StringUtil.replace(result, "+", "%20");             
            }
        }
        return result.toString();
    }

    /**
     * Decodes a URL string using the UTF-8 scheme.
     *
     * @param s
     *            The URL to decode.
     * @return A string representation of the characters from a URL request
     */
    public static String decode(final String s) {
        if (null == s) {
            return null;
        }
        if (s.indexOf("%u") != -1 || s.indexOf("%U") != -1) {
            return unescape(s.replace("%U", "%u"));
        }
        String result = null;
        try {
            result = URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException("UTF-8 not supported", ex);
        }
        return result;
    }

    /**
     * Replaces %uXXXX escapes with the matching character and decodes the
     * ordinary escapes and plus signs between them. Escapes that are
     * incomplete, not hexadecimal or below 0x80 are left as they are.
     *
     * @param szInput
     *            The string to unescape.
     * @return The unescaped string
     */
    private static String unescape(final String szInput)
    {
        if (null == szInput) {
            return null;
        }
        int i = 0;
        int last_i = 0;
        StringBuilder sb = new StringBuilder();

        char c;
        String ac;
        while ((i = szInput.indexOf("%u", last_i)) != -1) {
            sb.append(URLDecoder.decode(szInput.substring(last_i, i), StandardCharsets.UTF_8));
            if (i + 6 <= szInput.length()) {
                ac = szInput.substring(i + 2, i + 6);
                try {
                    c = (char) Integer.parseInt(ac, 16);

                    if (c < 128) {
                        sb.append("%u");
                        last_i = i + 2;
                        continue;
                    }
                    sb.append(c);
                    last_i = i + 6;
                } catch (NumberFormatException e) {
                    sb.append("%u");
                    last_i = i + 2;
                }
            } else {
                last_i = i + 2;
                sb.append("%u");
            }
        }
        sb.append(URLDecoder.decode(szInput.substring(last_i), StandardCharsets.UTF_8));
        String res = new String(sb);
        return res;
    }
}
