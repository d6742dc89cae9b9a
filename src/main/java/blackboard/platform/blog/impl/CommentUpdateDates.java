package blackboard.platform.blog.impl;

import java.util.Calendar;

/**
 * Class allows access to dates concerning change in last update date that
 * may be required when a comment is added or deleted.
 * 
 */
public class CommentUpdateDates
{
	/* updated date may require update due to comment changes */
	private Calendar lastChangeUpdateDate;

	/* if a new comment added; otherwise, null */
	private Calendar newCommentAddedDate;

	/**
	 * Both dates start null, meaning comments changed no date and no new comment was added.
	 */
	public CommentUpdateDates()
	{

	}

	/**
	 * The date to use for the "last updated" date for the entry, if comments
	 * changed the date.
	 * 
	 * @return "last updated" date for entry due to comment changes. May be
	 *         null, if comments did not change the date.
	 */
	public Calendar getLastChangeUpdateDate()
	{
		return lastChangeUpdateDate;
	}

	/**
	 * Date of the most recent comment posted by the user.
	 * 
	 * @return the date of the most recent comment by the user. May be null if
	 *         the user did not make comments.
	 */
	public Calendar getNewCommentAddedDate()
	{
		return newCommentAddedDate;
	}

	public void setLastChangeUpdateDate(Calendar lastChangeUpdateDate)
	{
		this.lastChangeUpdateDate = lastChangeUpdateDate;
	}

	public void setNewCommentAddedDate(Calendar newCommentAddedDate)
	{
		this.newCommentAddedDate = newCommentAddedDate;
	}

}
