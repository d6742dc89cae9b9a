package blackboard.platform.blog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import blackboard.persist.Id;

/**
 * The index of a blog's posted entries, grouped by period (see BlogIndexType), as cached by
 * BlogCache. Built once from the entries and the time they were loaded at.
 */
public class BlogIndexes implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final Id blogId;
  private final BlogIndexType type;
  private final Calendar lastUpdateTime;
  private final List<BlogIndex> indexes;

  private BlogIndexes(Id blogId, BlogIndexType type, Calendar lastUpdateTime, List<BlogIndex> indexes)
  {
    this.blogId = blogId;
    this.type = type;
    this.lastUpdateTime = lastUpdateTime;
    // An unmodifiable view over a list built only in entriesToBlogIndexes. The lastUpdateTime
    // Calendar is stored as given.
    this.indexes = Collections.unmodifiableList(indexes);
  }

  /**
   * Groups the entries by the period of their creation date, keeping the order the entries come in.
   */
  public static BlogIndexes entriesToBlogIndexes(Id blogId, BlogIndexType type, List<BlogEntry> entries, Calendar time)
  {
    // LinkedHashMap keeps the periods in order of first appearance, not BlogIndexId order. Entries
    // in months 3, 3, 2, 3 give [3 with three entries, 2 with one]; a later entry joins its
    // period's earlier group.
    Map<BlogIndexId, List<BlogIndex.EntryInfo>> groups = new LinkedHashMap<BlogIndexId, List<BlogIndex.EntryInfo>>();
    for (BlogEntry entry : entries)
    {
      BlogIndexId id = BlogIndexId.forDate(type, entry.getCreationDate());
      List<BlogIndex.EntryInfo> infos = groups.get(id);
      if (infos == null)
      {
        infos = new ArrayList<BlogIndex.EntryInfo>();
        groups.put(id, infos);
      }
      infos.add(new BlogIndex.EntryInfo(entry.getId(), entry.getTitle(), entry.getCreatorCourseUserId(),
          entry.isAnonymous(), entry.getUpdateDate()));
    }
    List<BlogIndex> indexes = new ArrayList<BlogIndex>();
    for (Map.Entry<BlogIndexId, List<BlogIndex.EntryInfo>> group : groups.entrySet())
    {
      indexes.add(new BlogIndex(group.getKey(), group.getValue()));
    }
    // No entries give no indexes.
    return new BlogIndexes(blogId, type, time, indexes);
  }

  public Id getBlogId()
  {
    return blogId;
  }

  public BlogIndexType getType()
  {
    return type;
  }

  public Calendar getLastUpdateTime()
  {
    return lastUpdateTime;
  }

  public List<BlogIndex> getIndexes()
  {
    return indexes;
  }

  /**
   * The course users who posted entries, with their entry counts, in BlogContributor order.
   * Anonymous entries count under one anonymous contributor when includeAnonymous is set, and are
   * left out otherwise.
   */
  public List<BlogContributor> getContributors(boolean includeAnonymous)
  {
    // The sort below is stable, so contributors that BlogContributor ranks equal keep their
    // first-seen order.
    Map<Id, Integer> counts = new LinkedHashMap<Id, Integer>();
    for (BlogIndex index : indexes)
    {
      for (BlogIndex.EntryInfo info : index.getEntryInfos())
      {
        // Anonymous entries come back as Id.UNSET_ID, so they all count under that one key.
        Id user = info.getCourseUserIdAnonymousAsUnset();
        if (user == Id.UNSET_ID && !includeAnonymous)
          continue;
        Integer n = counts.get(user);
        counts.put(user, n == null ? 1 : n + 1);
      }
    }
    List<BlogContributor> contributors = new ArrayList<BlogContributor>();
    for (Map.Entry<Id, Integer> c : counts.entrySet())
    {
      contributors.add(new BlogContributor(c.getKey(), c.getValue()));
    }
    Collections.sort(contributors);
    return contributors;
  }
}
