/*
 * Read-only view of three counts stored under upper-case keys; with no setters, the values stay at
 * the constructor's zeros unless the entries are written directly.
 */
package blackboard.data.discussionboard;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

/**
 * Forum, participant and message counts of a conference, filled by ConferenceStatusDbMap.
 */
public class ConferenceStatus extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(ConferenceStatus.class);

  public ConferenceStatus()
  {
    super();
    // Zero defaults mean a status that was never filled reads as all zero.
    _bbAttributes.setInteger("FORUM_COUNT", 0);
    _bbAttributes.setInteger("PARTICIPANT_COUNT", 0);
    _bbAttributes.setInteger("MSG_COUNT", 0);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public int getForumCount()
  {
    return _bbAttributes.getSafeInteger("FORUM_COUNT").intValue();
  }

  public int getParticipantCount()
  {
    return _bbAttributes.getSafeInteger("PARTICIPANT_COUNT").intValue();
  }

  public int getMsgCount()
  {
    return _bbAttributes.getSafeInteger("MSG_COUNT").intValue();
  }
}
