/*
 * Checked exception that MappingSupport.generateMappingKey declares, carrying a message and
 * optionally the exception that caused it.
 */
package blackboard.platform.user.mapping.service;

public class MappingSupportException extends Exception {
    private static final long serialVersionUID = 9183669329718758399L;

    public MappingSupportException(String msg) {
        super(msg);
    }
    public MappingSupportException(String msg, Exception e) {
        super(msg, e);
    }
}
