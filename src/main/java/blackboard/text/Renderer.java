/*
 * Declares two methods that return opening and closing HTML as StringBuffers; either may throw any
 * Exception.
 */
package blackboard.text;

public interface Renderer
{
	public abstract StringBuffer getStartHtml() throws Exception;
	public abstract StringBuffer getEndHtml() throws Exception;
}
