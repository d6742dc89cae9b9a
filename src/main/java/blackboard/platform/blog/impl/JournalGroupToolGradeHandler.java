/*
 * Creates the inherited grade handler, passing the string "journal" to its constructor.
 */
package blackboard.platform.blog.impl;

public class JournalGroupToolGradeHandler extends BlogJournalGroupToolGradeHandler
{
	public JournalGroupToolGradeHandler()
	{
		super("journal");
	}
}
