package blackboard.platform.reporting.service.birt.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TokenMapper {

    private final static DatabaseMap databaseMap;

    static {

        // Load the mappings embedded in the JAR file.

        InputStream is = DatabaseMap.class.getResourceAsStream("token-map.properties");
        Properties properties = new Properties();

        if (is == null) {
            
            // The mappings are loaded once per class load; with no resource the properties stay
            // empty and loading of the class fails below.
            Util.log("resource not found");
            
        } else {

            try {
                
                properties.load(is);
                
            } catch (IOException e) {
                
                Util.log("unable to load properties: " + e);
                e.printStackTrace();
                
            }
        }

        // Build a map of databases, each with a nested map of token/regex
        // replacements.

        String k, v;

        Map<String, Map<String, String>> databases = new HashMap<String, Map<String, String>>();

        k = "databases";
        v = properties.getProperty(k);

        // The "databases" property is a space-separated list; if it is absent, v is null and class
        // initialisation fails.
        for (String db : v.split(" ")) {

            Map<String, String> replacements = new HashMap<String, String>();

            k = "db." + db + ".name";
            String dbName = properties.getProperty(k);

            // Each database lists operation ids; their value/replacement pairs become one map, so
            // two ops with the same value keep only the last replacement.
            k = "db." + db + ".operations";
            String dbOps = properties.getProperty(k);

            for (String op : dbOps.split(" ")) {

                k = "op." + op + ".value";
                String value = properties.getProperty(k);

                k = "op." + op + ".replacement";
                String replacement = properties.getProperty(k);

                replacements.put(value, replacement);

            }

            // Databases with the same resolved name overwrite one another.
            databases.put(dbName, replacements);

        }

        // Build entity lists to insantiate the real configuration
        // mechanisms based on the map.
        
        List<DatabaseEntity> deList = new ArrayList<DatabaseEntity>();

        for (Map.Entry<String, Map<String, String>> entry : databases.entrySet()) {

            String dbName = entry.getKey();
            Map<String, String> replacements = entry.getValue();

            DatabaseKey dbKey = new DatabaseKey(dbName);

            List<TokenEntity> teList = new ArrayList<TokenEntity>();

            for (Map.Entry<String, String> tokEntry : replacements.entrySet()) {

                String tokenKey = tokEntry.getKey();
                String replacement = tokEntry.getValue();

                String type, value;
                // A key prefixed "token:" or "regex:" (prefix case-insensitive) selects the type;
                // any other key, even one with a colon, is a literal token.
                int indexOfColon = tokenKey.indexOf(':');

                if (indexOfColon >= 0) {
                    String possibleType = tokenKey.substring(0, indexOfColon).trim();
                    if ("token".equalsIgnoreCase(possibleType)) {
                        type = "token";
                        value = tokenKey.substring(indexOfColon + 1);
                    } else if ("regex".equalsIgnoreCase(possibleType)) {
                        type = "regex";
                        value = tokenKey.substring(indexOfColon + 1);
                    } else {
                        type = "token";
                        value = tokenKey;
                    }
                } else {
                    type = "token";
                    value = tokenKey;
                }

                TokenEntity te = new TokenEntity(type, value, replacement);
                teList.add(te);

            }

            TokenMap tm = new TokenMap(teList);
            DatabaseEntity de = new DatabaseEntity(dbKey, tm);
            deList.add(de);

        }

        DatabaseEntity[] deArray = deList.toArray(new DatabaseEntity[0]);

        databaseMap = new DatabaseMap(deArray);

        Util.log(databaseMap.toString());

    }

    /**
     * Pairs a database key with the token map used for that database.
     */

    public static final class DatabaseEntity {

        private final DatabaseKey key;
        private final TokenMap value;

        public DatabaseEntity(DatabaseKey key, TokenMap value) {

            this.key = key;
            this.value = value;

        }

    }

    /**
     * Entity passed to TokenMap. Key has already been parsed and type certified
     * to be "token" or "regex".
     */

    private static final class TokenEntity {

        private final String type;
        private final String value;
        private final String replacement;

        public TokenEntity(String type, String key, String value) {

            this.type = type;
            this.value = key;
            this.replacement = value;

        }

    }

    /**
     * Token and regex replacements for one database. Tokens are matched
     * case-insensitively. Only valid symbols are parsed.
     */

    private static final class TokenMap {

        private final Map<String, String> map;
        private final List<Replacement> replacements;

        public TokenMap(List<TokenEntity> entities) {

            this.map = new HashMap<String, String>();
            this.replacements = new ArrayList<Replacement>();

            if (entities != null) {
                for (TokenEntity entity : entities) {
                    if ("token".equalsIgnoreCase(entity.type)) {
                        // Tokens are stored lower-cased so translate can match them
                        // case-insensitively.
                        this.map.put(entity.value.toLowerCase(), entity.replacement);
                    } else if ("regex".equalsIgnoreCase(entity.type)) {
                        // Patterns compile here, so an invalid regex fails class initialisation.
                        Pattern pattern = Pattern.compile(entity.value);
                        Replacement replacement = new Replacement(pattern,
                                entity.replacement);
                        this.replacements.add(replacement);
                    }
                }
            }

        }

        public String translate(String key) {

            // An unmapped identifier is returned unchanged in its original case.
            String value = this.map.get(key.toLowerCase());

            if (value == null) {
                return key;
            } else {
                Util.log("Translating " + key + " to " + value);
                return value;
            }

        }

        /**
         * Applies the regex replacements to the string in order.
         */

        public String apply(String string) {
            // Regexes run in list order, each on the previous result, so an earlier replacement
            // can create or hide a later match.
            for (Replacement replacement : this.replacements) {
                Matcher matcher = replacement.pattern.matcher(string);
                string = matcher.replaceAll(replacement.replacement);
            }
            return string;
        }

        /**
         * Parses tokens in order from the string instance, leaving literals for
         * characters within single/double quotes. If an unquoted identifier is
         * not found in the TokenMap, then the identifier is left unparsed.
         * Parsing of substrings occurs only in unquoted code.
         */

        public String parse(String string) {

            // With no tokens the text is returned untouched; regex replacements are applied
            // separately by apply.
            if (this.map.size() == 0) {
                return string;
            }

            char[] chars = string.toCharArray();
            boolean inQuote = false;
            char quote = 0;
            StringBuilder nameBuf = null;
            StringBuilder sb = new StringBuilder();

            for (char c : chars) {

                if (inQuote) {

                    if (c == quote) {
                        inQuote = false;
                    }

                    sb.append(c);

                } else if (nameBuf != null) {

                    // Unlike ParameterMap, '.' ends an identifier, so "a.b" is translated as "a"
                    // and "b" separately.
                    if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                            || (nameBuf.length() > 0 && ((c >= '0' && c <= '9') || c == '_'))) {

                        nameBuf.append(c);

                    } else {

                        String name = nameBuf.toString();
                        nameBuf = null;
                        sb.append(this.translate(name));

                        switch (c) {
                        case '"':
                        case '\'':
                            inQuote = true;
                            quote = c;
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
                    default:
                        // Identifiers start only at a letter outside quotes; digits or '_' first
                        // are copied literally.
                        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                            nameBuf = new StringBuilder();
                            nameBuf.append(c);
                        } else {
                            sb.append(c);
                        }
                        break;
                    }

                }

            }

            // An identifier at the end of the string would otherwise be dropped.
            if (nameBuf != null) {
                String name = nameBuf.toString();
                sb.append(this.translate(name));
            }

            return sb.toString();

        }

        @Override
        public String toString() {

            StringBuilder sb = new StringBuilder();
            String sep = "";

            sb.append("[");

            for (Map.Entry<String, String> entry : this.map.entrySet()) {
                sb.append(sep);
                sep = ", ";
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
            }

            sb.append("]");

            return sb.toString();

        }

    }

    private static final class Replacement {

        private final Pattern pattern;
        private final String replacement;

        public Replacement(Pattern pattern, String replacement) {
            this.pattern = pattern;
            this.replacement = replacement;
        }

    }

    public static final class DatabaseKey {

        private final String _productName;
        private final int _majorVersion;
        private final int _minorVersion;

        public DatabaseKey(String productName, int majorVersion, int minorVersion) {
            Util.log("DatabaseKey v3: " + productName + " " + majorVersion
                    + "." + minorVersion);
            this._productName = productName == null ? "" : productName;
            this._majorVersion = majorVersion;
            this._minorVersion = minorVersion;
        }

        /**
         * Parses "name.major.minor", e.g. "Oracle.10.2" gives Oracle 10.2; missing or non-numeric
         * parts become 0, extra parts are ignored.
         */
        public DatabaseKey(String key) {

            // The key has the form <productName>.<majorVersion>.<minorVersion>.

            String productName = null;
            int majorVersion = 0;
            int minorVersion = 0;

            // Because '.' splits the key, a product name containing '.' cannot be expressed.
            String[] keyParts = key.split("\\.");

            for (int i = 0; i < keyParts.length; ++i) {

                String keyPart = keyParts[i].trim();

                switch (i) {

                case 0:
                    productName = keyPart;
                    break;

                case 1:
                    try {
                        majorVersion = Integer.parseInt(keyPart);
                    } catch (NumberFormatException e) {
                        Util.log(e + ": " + keyPart);
                        e.printStackTrace();
                    }
                    break;

                case 2:
                    try {
                        minorVersion = Integer.parseInt(keyPart);
                    } catch (NumberFormatException e) {
                        Util.log(e + ": " + keyPart);
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;

                }

            }

            Util.log("DatabaseKey v3: " + productName + " " + majorVersion
                    + "." + minorVersion);

            this._productName = productName == null ? "" : productName;
            this._majorVersion = majorVersion;
            this._minorVersion = minorVersion;

        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof DatabaseKey)) {
                return false;
            }
            boolean result;
            DatabaseKey that = (DatabaseKey) obj;
            result = this._productName.equals(that._productName)
                    && this._majorVersion == that._majorVersion
                    && this._minorVersion == that._minorVersion;
            Util.log("equals " + that + ": " + result);
            return result;
        }

        @Override
        public int hashCode() {
            // Consistent with equals: equal keys have the same name and versions, so the same sum.
            return this._productName.hashCode() + this._majorVersion
                    + this._minorVersion;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(this._productName);
            sb.append(" ");
            sb.append(this._majorVersion);
            sb.append(".");
            sb.append(this._minorVersion);
            return sb.toString();
        }

    }

    public static final class DatabaseMap {

        private final Map<DatabaseKey, TokenMap> map;

        public DatabaseMap(DatabaseEntity[] entities) {

            this.map = new HashMap<DatabaseKey, TokenMap>();

            if (entities != null) {
                for (DatabaseEntity entity : entities) {
                    this.map.put(entity.key, entity.value);
                }
            }

            Util.log("DatabaseMap instantiated with " + this.map.size() + " entries");

        }

        public TokenMap get(DatabaseKey key) {
            return this.map.get(key);
        }

        @Override
        public String toString() {

            StringBuilder sb = new StringBuilder();
            String sep = "";

            sb.append("[");

            for (Map.Entry<DatabaseKey, TokenMap> entry : this.map.entrySet()) {
                sb.append(sep);
                sep = ", ";
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
            }

            sb.append("]");

            return sb.toString();

        }

    }

    private TokenMapper() {
    }

    /**
     * Parses a string using the translation for the specified database as
     * defined by the <code>productName, majorVersion, minorVersion</code>
     * properties of the DatabaseMetaData instance. If a corresponding mapping of
     * tokens to translations is not defined, the original instance string is
     * returned.
     * @param string the string to parse
     * @param databaseMetaData the database metadata
     * @return a translated string
     * @throws SQLException
     */

    public static String parse(String string, DatabaseMetaData databaseMetaData)
            throws SQLException {
        return parse(string, databaseMetaData.getDatabaseProductName(),
                databaseMetaData.getDatabaseMajorVersion(),
                databaseMetaData.getDatabaseMinorVersion());
    }

    /**
     * Parses a string using the translation for the specified database. The
     * translation is identified by the product name, with spaces replaced by
     * underscores, and the major and minor versions. If a corresponding mapping
     * of tokens to translations is defined, then the string is parsed by that
     * translation. Otherwise, the original string is returned.
     * @param string the string to parse
     * @param productName the name of the database product
     * @param majorVersion the major product version of the database
     * @param minorVersion the minor product version of the database
     * @return a translated string
     */

    public static String parse(String string, String productName,
            int majorVersion, int minorVersion) {
        // Spaces become underscores so the name can match a property-file key; lookup is exact on
        // name, major and minor, with no fallback to other versions.
        DatabaseKey dbKey = new DatabaseKey(productName.replaceAll(" ", "_"),
                majorVersion, minorVersion);
        Util.log("DatabaseKey " + dbKey + " instantiated");
        return parse(string, dbKey);
    }

    /**
     * Parses a string using the translation for the specified database key. If a
     * corresponding mapping of tokens to translations is defined, then the
     * string is parsed by that translation. Otherwise, the original string is
     * returned.
     * @param string the string to parse
     * @param dbKey a {@link DatabaseKey} representing the database product
     *        name, major version, and minor version
     * @return a translated string
     */

    public static String parse(String string, DatabaseKey dbKey) {

        Util.log("TokenMapper.parse "
                + (string.length() > 32 ? string.substring(0, 32) + "..."
                        : string));

        TokenMap tokenMap = databaseMap.get(dbKey);

        if (tokenMap == null) {

            Util.log("token map for " + dbKey
                    + " not found, returning original string");
            return string;

        } else {

            Util.log("token map for " + dbKey
                    + " was found, returning parsed string");
            // Regex replacements run before token translation, so tokens see the regex output.
            return tokenMap.parse(tokenMap.apply(string));

        }

    }

    public static void main(String[] args) {

        // Expects string, product name, major and minor version as arguments; fewer throw
        // ArrayIndexOutOfBoundsException.
        String parsedString = parse(args[0], args[1],
                Integer.parseInt(args[2]), Integer.parseInt(args[3]));
        System.out.println(parsedString);
        
    }

}
