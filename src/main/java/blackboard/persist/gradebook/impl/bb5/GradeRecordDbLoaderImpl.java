/*
 * Builds grade records from gradebook data and can also stream them out as CSV. loadByCourse does
 * the real work: it maps course memberships to user batch uids, then walks the period's category
 * titles, each category's columns and each column's outcomes. loadByCourseList concatenates the
 * results course by course, and loadBySourceKey runs that over a data source's courses and stamps
 * the source key on each record. The OutputStream overloads call the connection-less loaders and
 * pass the finished list to write.
 */
package blackboard.persist.gradebook.impl.bb5;

import au.com.bytecode.opencsv.CSVWriter;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.GradeRecord;
import blackboard.data.gradebook.ReportingPeriod;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.gradebook.GradeRecordDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the grades a reporting period reports: the grades of the course's columns in the
 * period's categories (Midterm Exam, Final Exam, or both for All), one record a student and
 * column, with the course's and the student's batch uids. The stream forms write the records as
 * CSV: course batch uid, user batch uid, data source batch uid, period, grade.
 */
public class GradeRecordDbLoaderImpl extends NewBaseDbLoader<GradeRecord> implements GradeRecordDbLoader
{
  @Override
  public List<GradeRecord> loadByCourse(ReportingPeriod period, Course course)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByCourse(period, course, (Connection) null);
  }

  @Override
  public List<GradeRecord> loadByCourse(ReportingPeriod period, Course course, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Keyed by course membership id because outcomes name the student only by membership; an
    // outcome whose membership is missing here gets a null user batch uid from Map.get.
    Map<Id, String> userBatchUids = new HashMap<Id, String>();
    for (CourseMembership cm : CourseMembershipDbLoader.Default.getInstance().loadByCourseId(course.getId(), con, true))
    {
      userBatchUids.put(cm.getId(), cm.getUser().getBatchUid());
    }
    // Both loaders are looked up by name on every call and are not cached.
    OutcomeDefinitionDbLoader odLoader = (OutcomeDefinitionDbLoader) _pm.getLoader("OutcomeDefinitionDbLoader");
    OutcomeDbLoader outcomeLoader = (OutcomeDbLoader) _pm.getLoader("OutcomeDbLoader");
    List<GradeRecord> records = new ArrayList<GradeRecord>();
    // For period All, this loop sees two category titles. Two Midterm Exam columns of 30 outcomes
    // each plus one Final Exam column of 30 give 90 records.
    for (String categoryTitle : ReportingPeriod.toCategoryTitles(period.toFieldName()))
    {
      // Each record takes the period named by its column's category title, not the period
      // requested, so an All request yields records of the individual categories.
      ReportingPeriod recordPeriod = (ReportingPeriod) ReportingPeriod.fromFieldName(categoryTitle, ReportingPeriod.class);
      for (OutcomeDefinition column : odLoader.loadListByCourseIdAndCategoryTitle(course.getId(), categoryTitle, con))
      {
        for (Outcome outcome : outcomeLoader.loadByOutcomeDefinitionId(column.getId(), con))
        {
          GradeRecord record = new GradeRecord(outcome);
          record.setCourseId(course.getId());
          record.setCourseBatchUid(course.getBatchUid());
          record.setUserBatchUid(userBatchUids.get(outcome.getCourseMembershipId()));
          record.setReportingPeriod(recordPeriod);
          records.add(record);
        }
      }
    }
    return records;
  }

  @Override
  public List<GradeRecord> loadByCourseList(ReportingPeriod period, List<Course> courses) throws PersistenceException
  {
    return loadByCourseList(period, courses, (Connection) null);
  }

  @Override
  public List<GradeRecord> loadByCourseList(ReportingPeriod period, List<Course> courses, Connection con)
      throws PersistenceException
  {
    // Records come out grouped by course in list order, and all courses share con. An empty course
    // list gives an empty list, and an exception from any course aborts the whole call.
    List<GradeRecord> records = new ArrayList<GradeRecord>();
    for (Course course : courses)
    {
      records.addAll(loadByCourse(period, course, con));
    }
    return records;
  }

  @Override
  public List<GradeRecord> loadBySourceKey(ReportingPeriod period, String source_key)
      throws KeyNotFoundException, PersistenceException
  {
    return loadBySourceKey(period, source_key, (Connection) null);
  }

  /**
   * The records of the courses of that data source.
   */
  @Override
  public List<GradeRecord> loadBySourceKey(ReportingPeriod period, String source_key, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // The data source batch uid is set only here, after loading, so records from loadByCourse or
    // loadByCourseList keep whatever value GradeRecord starts with, and that value goes into the
    // CSV's third column.
    List<GradeRecord> records = loadByCourseList(period, CourseDbLoader.Default.getInstance()
        .loadByDataSourceBatchUid(source_key, con), con);
    for (GradeRecord record : records)
    {
      record.setDataSourceBatchUid(source_key);
    }
    return records;
  }

  @Override
  public void loadByCourse(ReportingPeriod period, Course course, OutputStream out)
      throws IOException, KeyNotFoundException, PersistenceException
  {
    // Builds the full list in memory before writing any row, using the connection-less loader.
    write(loadByCourse(period, course), out);
  }

  @Override
  public void loadByCourseList(ReportingPeriod period, List<Course> courses, OutputStream out)
      throws IOException, PersistenceException
  {
    write(loadByCourseList(period, courses), out);
  }

  @Override
  public void loadBySourceKey(ReportingPeriod period, String source_key, OutputStream out)
      throws IOException, KeyNotFoundException, PersistenceException
  {
    write(loadBySourceKey(period, source_key), out);
  }

  private static void write(List<GradeRecord> records, OutputStream out) throws IOException
  {
    // Always encodes as UTF-8, whatever the platform default is.
    CSVWriter writer = new CSVWriter(new OutputStreamWriter(out, "UTF-8"));
    for (GradeRecord record : records)
    {
      // The field order is fixed: course, user, data source, the period's field name, then grade;
      // a record with no reporting period would throw NullPointerException here.
      writer.writeNext(new String[] { record.getCourseBatchUid(), record.getUserBatchUid(),
                                      record.getDataSourceBatchUid(), record.getReportingPeriod().toFieldName(),
                                      record.getGrade() });
    }
    // The writer is flushed so buffered rows reach out, but it is not closed, which leaves out
    // open for the caller.
    writer.flush();
  }
}
