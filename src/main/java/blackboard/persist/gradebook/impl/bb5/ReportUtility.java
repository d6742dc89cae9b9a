/*
 * Command-line report runner that initializes the service manager from the first argument, opens
 * the output file named by the second and parses a reporting period from the third. The fourth
 * argument picks the mode (course id, batch uid, a comma-separated list of either, or a data
 * source key), matched without regard to case, and the fifth supplies the value. The grade record
 * loader is then given the period, the selection and the file stream. Any failure is printed and
 * the services are shut down on both paths. writeReport formats grade records as comma-separated
 * lines.
 */
package blackboard.persist.gradebook.impl.bb5;

import blackboard.data.course.Course;
import blackboard.data.gradebook.GradeRecord;
import blackboard.data.gradebook.ReportingPeriod;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.gradebook.GradeRecordDbLoader;
import blackboard.platform.BbServiceManager;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class ReportUtility
{
  private static final String COURSEID = "CRSID";
  private static final String COURSEID_LIST = "CRSID_LIST";
  private static final String BATCHUID = "BATCHUID";
  private static final String BATCHUID_LIST = "BATCHUID_LIST";
  private static final String DATASOURCE = "DATA_SOURCE";
  private static final String DELIM = ",";

  public ReportUtility()
  {
  }

  public static void main(String[] args)
  {
    try
    {
      System.out.println("Starting Gradebook Report");
      // Too few arguments throw ArrayIndexOutOfBoundsException, which the catch below prints as a
      // failure; shutdown still runs afterwards.
      BbServiceManager.init(args[0]);
      FileOutputStream fos = new FileOutputStream(args[1]);
      // The argument holds only the value part, so the ReportingPeriod type prefix is prepended
      // before parsing.
      ReportingPeriod period = ReportingPeriod.fromExternalString(
        "blackboard.data.gradebook.ReportingPeriod:" + args[2]);

      GradeRecordDbLoader grLoader = GradeRecordDbLoader.Default.getInstance();
      CourseDbLoader cLoader = CourseDbLoader.Default.getInstance();

      // If no mode matches, nothing is loaded, but the file has already been created and is left
      // empty while "Successful completion" is still printed.
      if(args[3].equalsIgnoreCase(COURSEID))
      {
        Course crs = cLoader.loadByCourseId(args[4]);
        grLoader.loadByCourse(period,crs, fos);
      }
      else if(args[3].equalsIgnoreCase(BATCHUID))
      {
        Course crs = cLoader.loadByBatchUid(args[4]);
        grLoader.loadByCourse(period,crs, fos);
      }
      else if(args[3].equalsIgnoreCase(COURSEID_LIST))
      {
        grLoader.loadByCourseList(period,loadCourseListByCourseId(cLoader, args[4]), fos);
      }
      else if(args[3].equalsIgnoreCase(BATCHUID_LIST))
      {
        grLoader.loadByCourseList(period,loadCourseListByBatchUid(cLoader, args[4]), fos);
      }
      else if(args[3].equalsIgnoreCase(DATASOURCE))
      {
        grLoader.loadBySourceKey(period,args[4], fos);
      }
      fos.flush();
      fos.close();
      System.out.flush();
      System.out.println("Successful completion");
    }
    catch(Exception e)
    {
      e.printStackTrace();
      System.out.println("Failure occurred: " + e.toString());
    }
    // the services' threads (log writers, task workers) end with the services, as the launcher
    // ends them
    BbServiceManager.shutdown();
  }

  private static List<Course> loadCourseListByBatchUid(CourseDbLoader cLoader, String idList)
      throws PersistenceException
  {
    List<Course> list = new ArrayList<Course>();
    // StringTokenizer skips empty tokens and does not trim, so "A,,B" yields "A" and "B", while
    // "A, B" yields "A" and " B" with its space.
    StringTokenizer tkn = new StringTokenizer(idList, DELIM);
    while(tkn.hasMoreTokens())
    {
      String bId = tkn.nextToken();
      // One id that fails to load throws PersistenceException out of the whole list, and main
      // reports the run as failed.
      list.add(cLoader.loadByBatchUid(bId));
    }
    return list;
  }

  private static List<Course> loadCourseListByCourseId(CourseDbLoader cLoader, String idList)
      throws PersistenceException
  {
    List<Course> list = new ArrayList<Course>();
    StringTokenizer tkn = new StringTokenizer(idList, DELIM);
    while(tkn.hasMoreTokens())
    {
      String crsId = tkn.nextToken();
      list.add(cLoader.loadByCourseId(crsId));
    }
    return list;
  }

  public static void writeReport(List<GradeRecord> gradeRecords, OutputStream out)
  {
    PrintWriter writer = new PrintWriter(out);
    Iterator<GradeRecord> i = gradeRecords.iterator();

    while(i.hasNext())
    {
      GradeRecord gradeRecord = i.next();
      // Records whose period is the UNKNOWN constant, compared by identity, are left out of the
      // report.
      if(ReportingPeriod.UNKNOWN == gradeRecord.getReportingPeriod())
      {
        continue;
      }
      StringBuilder report = new StringBuilder();
      // Each line reads course batch uid, user batch uid, period field name, grade, for example
      // "C1,U7,<field>,85".
      report.append(gradeRecord.getCourseBatchUid());
      report.append(DELIM);
      report.append(gradeRecord.getUserBatchUid());
      report.append(DELIM);
      report.append(gradeRecord.getReportingPeriod().toFieldName());
      report.append(DELIM);
      report.append(gradeRecord.getGrade());
      writer.println(report.toString());
    }
    // The writer is flushed but not closed, so the caller's stream stays open and remains the
    // caller's to close.
    writer.flush();
  }
}
