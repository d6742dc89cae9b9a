package blackboard.platform.reporting.service.birt.jdbc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class provides a map of parameters index and names. The parameter index
 * uses one-based number to identify parameters. The name is taken from the
 * token in the pattern of <code>:&lt;paramname&gt;</code>, which can contain
 * characters in <code>[a-zA-Z0-9_.]</code>.
 *
 * <p>Named parameters are replaced with "?" in the parsed command. Unnamed
 * "?" parameters are kept and registered under the names
 * <code>$unnamed1</code>, <code>$unnamed2</code>, and so on. Text inside
 * single or double quotes is left untouched.
 */

public final class ParameterMap {

    /**
     * Maps each distinct name to its zero-based position in list, so list order is
     * first-occurrence order.
     */
    private final Map<String, Integer> map = new HashMap<String, Integer>();
    /**
     * Entries in order of first occurrence; name-number n is list position n - 1.
     */
    private final List<Entry> list = new ArrayList<Entry>();
    private final String parsedCommand;

    /**
     * Constructs a map using the specified SQL statement.
     * @param command the SQL statement
     */
	public ParameterMap(String command) {
		super();
		parsedCommand = parse(command);
	}

    /**
     * Parses the SQL statement with parameter names. Replaces the names with
     * "?" and counts the name occurrences.
     */
    
    private String parse(String command) {
        // Every named or "?" parameter advances paramIndex in one shared one-based sequence,
        // matching the JDBC positions of the "?" marks in the output.
        char[] chars = command.toCharArray();
        boolean inQuote = false;
        char quote = 0;
        int paramIndex = 0;
        int unnamedIndex = 0;
        StringBuilder nameBuf = null;
        StringBuilder sb = new StringBuilder();
        for (char c : chars) {
            // Inside quotes everything is copied until the same quote character appears again; a
            // doubled quote simply closes and reopens the quote.
            if (inQuote) {
                if (c == quote) {
                    inQuote = false;
                }
                sb.append(c);
            } else if (nameBuf != null) {
                // Digits, '_' and '.' are accepted only once the name already has its first letter,
                // so ":1" ends the name early.
                if ((c >= 'a' && c <= 'z')
                || (c >= 'A' && c <= 'Z')
                || (nameBuf.length() > 0 && (c >= '0' && c <= '9' || c == '_' || c == '.'))
                        ) {
                    // valid character in a parameter name
                    nameBuf.append(c);
                } else {
                    // invalid character in a parameter name
                    paramIndex++;
                    // A bare ':' followed by a non-letter yields an empty name "" that still takes
                    // a "?" and a parameter index.
                    addName(paramIndex, nameBuf.toString());
                    sb.append('?');
                    nameBuf = null;
                    // The terminating character is handled as if no name were being read, so a
                    // quote, another ':' or '?' right after a name still takes effect.
                    switch (c) {
                    case '"':
                    case '\'':
                        inQuote = true;
                        quote = c;
                        sb.append(c);
                        break;
                    case ':':
                        nameBuf = new StringBuilder();
                        break;
                    case '?':
                        paramIndex++;
                        // Unnamed markers get their own counter, so in "a = :x and b = ?" x has
                        // index 1 and $unnamed1 has index 2.
                        addName(paramIndex, "$unnamed" + (++unnamedIndex));
                        sb.append(c);
                        break;
                    default:
                        sb.append(c);
                        break;
                    }
                }
            } else {
                switch (c) {
                case '"':
                case '\'':
                    inQuote = true;
                    quote = c;
                    sb.append(c);
                    break;
                case ':':
                    nameBuf = new StringBuilder();
                    break;
                case '?':
                    paramIndex++;
                    addName(paramIndex, "$unnamed" + (++unnamedIndex));
                    sb.append(c);
                    break;
                default:
                    sb.append(c);
                    break;
                }
            }
        }
        // A name that runs to the end of the command is closed here, otherwise its "?" and index
        // would be lost.
        if (nameBuf != null) {
            paramIndex++;
            addName(paramIndex, nameBuf.toString());
            sb.append('?');
        }
        return sb.toString();
    }

    /**
     * Given the specified name, finds the parameter indexes in the cache. If
     * the name does not exist, <code>null</code> is returned.
     *
     * @param name the parameter name
     * @return a list of parameter indexes with the same name, or {@code null}
     *         if the name does not exist
     */

    private List<Integer> getParams(String name) {
        // Name lookup is case-sensitive; ":Id" and ":id" are separate parameters.
        Integer nameIndex = map.get(name);
        if (nameIndex == null) {
            return null;
        }
        Entry entry = list.get(nameIndex);
        return entry.list;
    }

    /**
     * Adds a parameter name and parameter index to the cache.
     *
     * @param index the parameter index
     * @param name the parameter name
     */

    private void addName(int index, String name) {
        List<Integer> params = getParams(name);
        if (params == null) {
            params = new ArrayList<Integer>();
            // The position is recorded before the add, so it equals the new entry's index in list.
            map.put(name, list.size());
            list.add(new Entry(name, params));
        }
        // Repeated names collect every index; ":a, :a" gives a -> [1, 2] while size() stays 1.
        params.add(Integer.valueOf(index));
    }

    /**
     * Gets the SQL statement with the parameter names replaced with "?".
     *
     * @return the parsed SQL statement
     */

    public String getParsedCommand() {
		return parsedCommand;
	}

	/**
     * Gets the total number of all named parameters.
     *
     * @return the number of distinct parameter names
     */

    public int size() {
        // Counts distinct names, not "?" marks; a command using ":a" twice has size 1 but two JDBC
        // parameters.
        return list.size();
    }

    /**
     * Given the specified name-number, finds the corresponding parameter
     * indexes. The specified name-number starts with 1. If the name-number is
     * out of range, <code>null</code> is returned.
     *
     * @param number the parameter name-number
     * @return an array of parameter indexes, or {@code null} if the
     *         parameter name-number is out of range
     */

    public int[] get(int number) {
        // Range is 1 to size() inclusive; 0 or negatives give null rather than an exception.
        if (number < 1 || number > list.size()) {
            return null;
        }
        List<Integer> params = list.get(number - 1).list;
        int[] result = new int[params.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = params.get(i);
        }
        return result;
    }

    /**
     * Given the specified name, finds the parameter indexes in the cache. If
     * the name does not exist, <code>null</code> is returned.
     *
     * @param name the parameter name
     * @return an array of parameter indexes with the same name, or {@code null}
     *         if the name does not exist
     */

    public int[] get(String name) {
        List<Integer> params = getParams(name);
        if (params == null) {
            return null;
        }
        int[] result = new int[params.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = params.get(i);
        }
        return result;
    }

    /**
     * Gets the parameter name by the specified name-number. The specified
     * name-number starts with 1. If the name-number is out of range,
     * <code>null</code> is returned.
     *
     * @param number the parameter name-number
     * @return the parameter name, or {@code null} if the name-number is out
     *         of range
     */

    public String getName(int number) {
        if (number < 1 || number > list.size()) {
            return null;
        }
        return list.get(number - 1).name;
    }

    /**
     * Finds the specified parameter name in the cache and returns its
     * zero-based position in the list of names. If the name does not exist,
     * <code>null</code> is returned.
     *
     * @param parameterName the parameter name
     * @return the zero-based position of the name, or {@code null} if the
     *         name does not exist
     */

    public Integer find(String parameterName) {
        // Unlike get(int), this returns a zero-based position, one less than the name-number.
        return map.get(parameterName);
    }

    /**
     * Clears the map.
     */

    public void clear() {
        // Clears the names only; getParsedCommand() still returns the command parsed at
        // construction.
        map.clear();
        list.clear();
    }

    /**
     * <p>
     * Inner class.
     * </p>
     * <p>
     * This class implements the entry in the map.
     * </p>
     */
    public static final class Entry {

        /**
         * Parameter name.
         */
        private final String name;

        /**
         * A list of integers to store the parameter index.
         */
        private final List<Integer> list;

        /**
         * Constructs a {@code Entry} with the specified parameter name and a
         * list of integers to store the parameter indexes.
         *
         * @param name
         * @param list
         */
        public Entry(String name, List<Integer> list) {
            super();
            this.name = name;
            this.list = list;
        }

    }

}
