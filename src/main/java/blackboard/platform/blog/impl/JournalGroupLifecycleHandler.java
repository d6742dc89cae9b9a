/*
 * Creates the inherited handler with the string "journal" passed to its constructor.
 */
package blackboard.platform.blog.impl;

public class JournalGroupLifecycleHandler extends BlogJournalGroupLifecycleHandler
{
	public JournalGroupLifecycleHandler()
	{
		super("journal");
	}
}
