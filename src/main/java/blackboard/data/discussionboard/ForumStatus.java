/*
 * Holds counts and post statistics in the attribute store, using two key styles: capitalised keys
 * for the totals, read count, enabled flag and grade, and lower-case underscored keys for the post
 * statistics and the forum and message counts. Only some keys have setters; the post size, post
 * position, forum count and message count values are read-only here. Integer getters go through
 * getSafeInteger and unbox, while the string and date entries start null and are read with the
 * plain getters.
 */
package blackboard.data.discussionboard;

import java.util.Calendar;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

/**
 * Counts and post statistics of a forum (or a conference or message) for a user, filled from
 * query results by ForumStatusDbMap.
 */
public class ForumStatus extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(ForumStatus.class);

  public ForumStatus()
  {
    super();
    // Zero defaults mean that an object with no loaded counts reads 0 for each of them.
    _bbAttributes.setInteger("TotalCount", 0);
    _bbAttributes.setInteger("TotalParticipant", 0);
    _bbAttributes.setInteger("ReadCount", 0);
    // Held as text, not a Boolean, so callers get a string back rather than a flag.
    _bbAttributes.setString("IsEnabled", null);
    // The post statistics are strings, so any arithmetic on them needs parsing by the caller.
    _bbAttributes.setString("avg_post_position", null);
    _bbAttributes.setString("avg_post_size", null);
    _bbAttributes.setString("min_post_size", null);
    _bbAttributes.setString("max_post_size", null);
    // Starts null, meaning no post time has been recorded yet.
    _bbAttributes.setCalendar("most_recent_post", null);
    // forum_count and msg_count are separate keys from TotalCount, with no relation among them
    // defined here.
    _bbAttributes.setInteger("forum_count", 0);
    _bbAttributes.setInteger("msg_count", 0);
    // The grade is plain text with no numeric form here.
    _bbAttributes.setString("Grade", null);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public int getTotalCount() { return _bbAttributes.getSafeInteger("TotalCount").intValue(); }
  public void setTotalCount(int n) { _bbAttributes.setInteger("TotalCount", n); }
  public int getTotalParticipant() { return _bbAttributes.getSafeInteger("TotalParticipant").intValue(); }
  public void setTotalParticipant(int n) { _bbAttributes.setInteger("TotalParticipant", n); }
  public int getReadCount() { return _bbAttributes.getSafeInteger("ReadCount").intValue(); }
  public void setReadCount(int n) { _bbAttributes.setInteger("ReadCount", n); }
  public String getIsEnabled() { return _bbAttributes.getString("IsEnabled"); }
  public void setIsEnabled(String s) { _bbAttributes.setString("IsEnabled", s); }
  public String getAvgPostPosition() { return _bbAttributes.getString("avg_post_position"); }
  public String getAvgPostSize() { return _bbAttributes.getString("avg_post_size"); }
  public String getMinPostSize() { return _bbAttributes.getString("min_post_size"); }
  public String getMaxPostSize() { return _bbAttributes.getString("max_post_size"); }
  public Calendar getMostRecentPost() { return _bbAttributes.getCalendar("most_recent_post"); }
  public void setMostRecentPost(Calendar c) { _bbAttributes.setCalendar("most_recent_post", c); }
  public int getForumCount() { return _bbAttributes.getSafeInteger("forum_count").intValue(); }
  public int getMsgCount() { return _bbAttributes.getSafeInteger("msg_count").intValue(); }
  public String getGrade() { return _bbAttributes.getString("Grade"); }
  public void setGrade(String grade) { _bbAttributes.setString("Grade", grade); }
}
