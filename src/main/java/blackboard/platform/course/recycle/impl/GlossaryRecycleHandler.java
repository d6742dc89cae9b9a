/*
 * Recycles a course's glossary by moving four fixed files from the course root to the recycle
 * area; no database rows are touched.
 */
package blackboard.platform.course.recycle.impl;

import blackboard.data.course.Course;
import blackboard.platform.filesystem.FileSystemException;

import java.io.IOException;

public class GlossaryRecycleHandler
    extends AbstractRecycleHandler
{
  private static final String[] GLOSSARY_FILES = new String[]
  {"glossary.properties", "glossary_export.xls", "glossary_r7.html", "gloss_panel.html"};

  public GlossaryRecycleHandler(Course course)
  {
    super(course);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void execute()
  {
    try
    {
      // delete all glossary files
      for(String file : GLOSSARY_FILES)
      {
        // Files are moved one at a time in array order; the first failure stops the rest.
        recycleFile(file);
      }
    }
    catch(FileSystemException e)
    {
      throw new RuntimeException(e);
    }
    catch(IOException e)
    {
      throw new RuntimeException(e);
    }
  }

}
