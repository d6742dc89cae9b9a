package blackboard.text;

/**
 * A format result is expected to be parseable back into an equivalent value by the same formatter.
 */
public interface Formatter<T>
{
    /**
     * Formats a value.
     * 
     * @param value the value to format.
     * @return the formatted value.
     */
    String format(T value);
    
    /**
     * Parse a string into a value.
     * 
     * @param source the source string to parse.
     * @return the resulting value.
     * @throws InvalidFormatException if the source string could not be parsed correctly.
     */
    T parse(String source) throws InvalidFormatException;
}
