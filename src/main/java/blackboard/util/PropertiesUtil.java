/*
 * Loads a Properties object from a file, closing the file stream in a finally block whether or not
 * parsing throws.
 */
package blackboard.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Properties files.
 */
public class PropertiesUtil
{
  private PropertiesUtil()
  {
  }

  public static Properties loadFromFile(File file) throws IOException
  {
    Properties props = new Properties();
    InputStream in = new FileInputStream(file);
    try
    {
      // Properties.load reads the bytes as ISO-8859-1 text.
      props.load(in);
    }
    finally
    {
      in.close();
    }
    return props;
  }
}
