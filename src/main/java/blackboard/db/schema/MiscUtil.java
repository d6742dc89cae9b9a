package blackboard.db.schema;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class MiscUtil
{

  public MiscUtil() {

  }

  /**
   * Reads the whole file as text, ending every line with a single "\n" whatever line endings the
   * file had, so a file without a final newline still gets one.
   */
  public static String readStringFromFile(File fInputFile)
      throws IOException
  {
    BufferedReader buffReader = new BufferedReader(new FileReader(fInputFile));
    StringWriter sWriter = null;
    try {
      sWriter = new StringWriter();
      String strLine = "";
      while (strLine != null) {
        strLine = buffReader.readLine();
        if (strLine != null) {
          sWriter.write(strLine);
          sWriter.write("\n");
        }
      }
      sWriter.flush();
    }
    finally {
      if (buffReader != null)
        buffReader.close();
    }
    return sWriter.toString();
  }


  public static List<String> readSqlFromFile(File fInputFile, Properties templateValues)
      throws IOException
  {
    List<String> sqlCommands = new ArrayList<String>();
    BufferedReader buffReader = new BufferedReader(new FileReader(fInputFile));
    StringWriter sWriter = null;
    try {
      sWriter = new StringWriter();
      String strLine = "";
      String strLineTrimmed = "";
      while (strLine != null) {
        strLine = buffReader.readLine();
        if (strLine != null) {
          // Trim the line for processing...
          strLineTrimmed = strLine.trim();
          // Only a line that is "/" after trimming ends a statement, so "/" at the end of a line
          // of SQL stays in the statement text.
          if (strLineTrimmed.equals("/")) {
            // Flush the SQL to a statement...
            sWriter.flush();
            String sql = sWriter.toString();
            // Add the SQL...
            if (!sql.trim().equals(""))
              sqlCommands.add(sql);
            // Clear the SQL...
            sWriter = new StringWriter();
          } // END of IF ...
          else if (strLineTrimmed.startsWith("--")) {
            // Skip sql comments lines
            continue;
          }
          else {
            // Append the untrimmed value
            sWriter.write(strLine);
            // Untrimmed lines are kept with their indentation, and a "\n" is added to every line,
            // including the last.
            sWriter.write("\n");
          } // END of ELSE ...
        }  // END of IF...
      }  // END of WHILE ...
      sWriter.flush();
    }
    finally {
      if (buffReader != null)
        buffReader.close();
    }
    // Any text after the last "/" becomes a final statement, so a file with no "/" yields one
    // statement.
    String sql = sWriter.toString();
    // Add SQL only if not empty
    // Note: this also filters out commands that are commented out
    if (!sql.trim().equals(""))
      sqlCommands.add(sql);


    // In the case that we are not loading a ".sql.template" just return the sql found in the file.
    if (!fInputFile.getName().endsWith(".sql.template")) {
      return sqlCommands;
    }
    // Process for ".sql.template" here.
    else {

      // Templates need properties; a null set fails here only after the whole file has been read.
      if (null == templateValues) {
        throw new RuntimeException("Can not fill out template if no properties are provided.");
      }

      List<String> parsedSqlCommands = new ArrayList<String>();

      for (String sqlCommand : sqlCommands) {

        // Each statement is checked against every property in turn. Values are not searched again
        // for new tokens once they have been put in, unless a later key happens to match them.
        for (Map.Entry<Object, Object> entry : templateValues.entrySet()) {

          // Stop once no @@ variables remain.
          if (!sqlCommand.contains("@@")) {
            // Tokens with no matching property stay in the SQL unchanged.
            break;
          }

          // A property with a non-String key or value would throw ClassCastException here.
          String key = (String)entry.getKey(); // we read the keys back from Object to Strings.
          String value = (String)entry.getValue();

          if (null != value) {
            sqlCommand = sqlCommand.replace("@@" + key + "@@", value);
          }

        }

        parsedSqlCommands.add(sqlCommand);
      }

      return parsedSqlCommands;

    }
  } // END of readSqlFromFile(File fInputFile, Properties templateValues)


} // END of class
