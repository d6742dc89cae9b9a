/*
 * Learning unit folder that cannot directly contain another learning unit. Its constructor marks
 * it as a lesson, turns sequential viewing off and stores the default hierarchy display. The
 * table-of-contents and hierarchy display settings live in extended data as strings and are parsed
 * back with fallbacks. HierarchyDisplay turns the position counters of a nested item into a label
 * made of numbers, letters, Roman numerals or a mix chosen by depth.
 */
package blackboard.data.content;

import blackboard.persist.DataType;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.plugin.ContentHandlerInfo;

import java.util.Arrays;

public class Lesson extends ContentFolder {

    public Lesson() {
        _bbAttributes.setBoolean("IsLesson", true);
        _bbAttributes.setBoolean("IsSequential", false);
        _bbAttributes.setString("ContentHandler", ContentHandlerInfo.LearningUnit.getHandle());
        // Writes the default display into extended data at once, so a new lesson always carries an
        // explicit value.
        setHierarchyDisplay(HierarchyDisplay.getDefault());
    }

    @Override
    public boolean acceptsType(String handler)
    {
        // Returns false only for the learning-unit handle, so every other handler is accepted as a
        // child.
        if (ContentHandlerInfo.LearningUnit.getHandle().equals(handler)) {
            return false;
        }
        return true;
    }

    @Override
    public DataType getDataType()
    {
        return DATA_TYPE;
    }

    @Override
    public String getContentHandler()
    {
        // Always reports the learning-unit handle, whatever the ContentHandler attribute holds.
        return ContentHandlerInfo.LearningUnit.getHandle();
    }

    @Override
    public boolean getIsLesson()
    {
        return true;
    }

    public boolean getShouldHideToc() {
        String hideTocValue = getExtendedData().getValue("ShouldHideToc");
        if (hideTocValue != null) {
            // Boolean.valueOf is true only for "true" in any letter case, so after trimming, "
            // TRUE " counts as true and any other text as false; a missing value also gives false.
            return Boolean.valueOf(hideTocValue.trim());
        }
        return false;
    }

    public void setShouldHideToc(boolean hideToc)
    {
        getExtendedData().setValue("ShouldHideToc", String.valueOf(hideToc));
    }

    public HierarchyDisplay getHierarchyDisplay()
    {
        String displayValue = getExtendedData().getValue(HIERARCHY_DISPLAY);
        if (displayValue != null) {
            try {
                // Stored values are enum names; an unknown name makes valueOf throw, and the catch
                // falls through to the default None.
                return HierarchyDisplay.valueOf(displayValue);
            } catch (Exception e) {
                /* use default */
            }
        }
        return HierarchyDisplay.getDefault();
    }

    public void setHierarchyDisplay(HierarchyDisplay display)
    {
        if (display == null) {
            // A null display is replaced by None, so the stored value is always a valid enum name.
            display = HierarchyDisplay.getDefault();
        }
        getExtendedData().setValue(HIERARCHY_DISPLAY, display.name());
    }

    /**
     * LearningUnit hierarchy display types.
     */
    public static enum HierarchyDisplay
    {
        None,
        Letter,
        Mixed,
        Number,
        RomanNumeral;
        
        public static HierarchyDisplay getDefault()
        {
            return None;
        }

        public String getName()
        {
            return name();
        }

        public String render(int[] counters)
        {
            // Dispatches on the style; counters holds one position per nesting level, outermost
            // first.
            switch (this) {
                case None:
                    return "";
                case Number:
                    return renderAsNumbers(counters);
                case Letter:
                    return renderAsLetters(counters);
                case RomanNumeral:
                    return renderAsRomanNumerals(counters);
                case Mixed:
                    return renderAsMixed(counters);
            }
            // Reached only if a constant were added without its own case, because the switch
            // itself does not end the method.
            throw new RuntimeException("Unrecognized hierarchy display");
        }

        /**
         * 7
         * 7.1
         * 7.2
         * 7.2.1
         * 
         * @param counters
         * @return all counters joined with the localized period pair
         */
        private String renderAsNumbers(int[] counters)
        {
            // Builds the label left to right: the first counter stands alone, and each later
            // counter is joined to the result so far with the localized "common.pair.period"
            // pattern.
            String result = new String();
            BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
            for (int counter : counters) {
                if (result.length() > 0) {
                    result = bundle.getString("common.pair.period", result, String.valueOf(counter));
                } else {
                    result = String.valueOf(counter);
                }
            }
            return result;
        }

        /**
         * Renders the last counter with the localized alphabet, repeating
         * the letter once the alphabet is exhausted, e.g.
         * a, b, c, ..., z, aa, bb, ...
         * 
         * @param counters
         * @return string representation of a counter position
         */
        private String renderAsLetters(int[] counters) {
            BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("ng_tags");
            String ALPHABET = bundle.getString("learningunit.toc.outline.alphabet");
            
            // Uses only the innermost counter, which must be at least 1 because a value of 0 would
            // index before the alphabet's start.
            int value = counters[counters.length-1]; 
            char[] chars = null;
            // With an alphabet of n characters, value v gives quotient v/n and remainder v%n, e.g.
            // for n=26, v=27 yields quotient 1, remainder 1, so two copies of the first character.
            int quotient = value / ALPHABET.length();
            int remainder = value % ALPHABET.length();
            if (quotient == 0) {
                chars = new char[] {ALPHABET.charAt(remainder-1)};
            } else if (remainder == 0) {
                chars = new char[quotient];
                Arrays.fill(chars, ALPHABET.charAt(ALPHABET.length()-1));
            } else {
                chars = new char[quotient+1];
                Arrays.fill(chars, ALPHABET.charAt(remainder-1));
            }
            // Top-level labels keep the bundle's case, and nested labels are lowercased.
            if (1 == counters.length) {
                return new String(chars);
            } else {
                return (new String(chars)).toLowerCase();
            }
        }

        private String renderAsRomanNumerals(int[] counters) {
            int value = counters[counters.length-1];
            StringBuilder result = new StringBuilder();
            // Greedy subtraction over the value table, largest first: 14 takes X (leaving 4),
            // skips IX and V, then takes IV, giving "XIV".
            for (int i = 0; i < DECIMAL.length; i++) {
                while (value >= DECIMAL[i]) {
                    result.append(NUMERAL[i]);
                    value -= DECIMAL[i];
                }
                // Stops scanning once the value is fully consumed.
                if (0 == value) {
                    break;
                }
            }
            // Only top-level labels stay upper case, and nested ones become lowercase, e.g. "xiv".
            if (1 == counters.length) {
                return result.toString();
            }
            return result.toString().toLowerCase();
        }

        private String renderAsMixed(int[] counters)
        {
            String result = null;
            // Passes just the innermost counter as a one-element array, so the called renderer
            // treats it as top level and does not lowercase it itself.
            int[] value = new int[] {counters[counters.length-1]};
            // Depth picks the style in a repeating cycle: depth 1 and 4 use Roman numerals, depth
            // 2 and 5 letters, depth 3 and 6 numbers.
            int marker = counters.length % 3;
            if (marker == 1) {
                result = renderAsRomanNumerals(value);
            } else if (marker == 2) {
                result = renderAsLetters(value);
            } else {
                result = renderAsNumbers(value);
            }
            // Any nested label is lowercased here, matching the other renderers.
            return (1 < counters.length) ? result.toLowerCase() : result;
        }
        
        /**
         * Parallel tables: NUMERAL[i] stands for DECIMAL[i], and both are ordered from largest to
         * smallest as the greedy loop requires.
         */
        private static String[] NUMERAL = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
        private static int[] DECIMAL = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};

    }
    
    // Static variables.
    public static final DataType DATA_TYPE = new DataType(Lesson.class);

    /**
     * Extended-data key under which the display style's enum name is stored.
     */
    private static final String HIERARCHY_DISPLAY = "HierarchyDisplay";

    private static final String SHOULD_HIDE_TOC = "ShouldHideToc";

}
