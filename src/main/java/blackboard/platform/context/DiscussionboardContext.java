package blackboard.platform.context;

import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.Message;

/**
 * Discussion board attributes of the context: the conference, forum
 * and message currently in use.
 *
 * The Forum and/or Message attributes can be "empty", i.e. the attributes
 * can be set to null if they have never been initialized or instantiated.
 *
 * A <em>conference</em> represents a collection of one or more forums.
 *
 */

public interface DiscussionboardContext
{
  /**
   * Parameter names and object keys come in pairs, one pair each for forum, message, thread and
   * conference; a getter is declared for all but the thread.
   */
  String FORUM_ID_PARAM = "forum_id";
  String FORUM_OBJ = "forum";

  String MESSAGE_ID_PARAM = "message_id";
  String MESSAGE_OBJ = "message";

	String THREAD_ID_PARAM = "thread_id";
	String THREAD_OBJ = "thread";

	String CONFERENCE_ID_PARAM = "conf_id";
	String CONFERENCE_OBJ = "conference";

	/**
	 * Returns the forum for the current context or null if
	 * none is set.
	 */
	public Forum getForum();

	/**
   * Returns the message for the current context or null if
   * none is set.
   */
  public Message getMessage();

	/**
	 * Returns the "top-of-the-hierarchy" navigation item if there is one.
	 */
	public Conference getConference();

}
