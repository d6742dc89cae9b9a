package blackboard.persist.impl.mapping.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime so the factory can read it through reflection. value() lists the columns with
 * the prime column first; a field with no columns fails when the mapping is built.
 */
@Target(value = {ElementType.FIELD})
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Column {
    /**
     * The information that corresponds and likely maps one-to-one to this field.
     * There may be more than one database column that corresponds to a single field
     * declaration (e.g., financial amounts), and the order is used to determine which
     * column represents the prime field (e.g., the actual amount).  The remaining
     * columns hold the supporting fields (e.g., the currency code).
     * 
     * The prime column is the first in the list and should be used to populate the 
     * field that this annotation decorates. All other columns are considered to be "supporting"
     * and have a special meaning to the unmarshaller.
     */
    public String[] value();
    /**
     * Name of the mapping; when empty, the field name is used instead.
     */
    public String def() default "";
    /**
     * For Strings, use a character large object (CLOB) column.
     */
    public boolean lob() default false;
    /**
     * For Strings, flag as multi-byte.
     */
    public boolean multiByte() default false;
}
