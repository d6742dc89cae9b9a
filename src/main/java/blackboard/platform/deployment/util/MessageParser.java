package blackboard.platform.deployment.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This parser will give us a list of invalid variables for a given message.
 */
public class MessageParser
{

  /**
   * Known variable names in lower case, filled once from the enum for case-insensitive lookups.
   */
  private static final List<String> variableList = new ArrayList<String>();

  static
  {
    VariableContext.VariableName[] variables = VariableContext.VariableName.values();
    for (VariableContext.VariableName variable : variables)
    {
      String variableName = variable.vName().toLowerCase();
      variableList.add(variableName);
    }
  }


  /**
   * Returns the unknown variables found in the message, or null if there are none.
   */
  public static List<String> parseMessage(String message)
  {
    List<String> brokenVariableList = null;
    String strOrigGroup ;
    String groupWOUnderline;
    
    // The groups match an embedded-file comment block, a [__name__] variable, or an @X@name@X@
    // variable.
    Pattern p = Pattern.compile("(<!-- COMMENT BLOCK FOR EMBEDDED FILE:[^@]*@X@([^@]*)@X@[^@]*END OF BLOCK ON NEXT LINE\\s*-->)|(\\[__([^\\[]*)__\\])|(@X@([^@]*)@X@)");
    Matcher m = p.matcher(message);
    while (m.find())
    {
      strOrigGroup = m.group();
      // Strips three characters from each end. That removes "[__"/"__]" or "@X@" from the
      // delimited variables. A comment-block match uses the variable captured inside it.
      groupWOUnderline = m.group(1) != null ? m.group(2) : strOrigGroup.substring(3, strOrigGroup.length() - 3);
      if (!variableList.contains(groupWOUnderline.toLowerCase()))
      {
        // Returns null, not an empty list, when every variable is known. Duplicates are reported
        // once per occurrence.
        if (brokenVariableList == null)
        {
          brokenVariableList = new ArrayList<String>();
          brokenVariableList.add(groupWOUnderline);
        }
        else
        {
          brokenVariableList.add(groupWOUnderline);
        }
      }
    }
    return brokenVariableList;
  }

  public static String replaceOldDelimiter(String message)
  {
    for (VariableContext.VariableName variable : VariableContext.VariableName.values())
    {
      String oldVariable = "@X@" + variable.vName() + "@X@";
      String newVariable = "[__" + variable.vName().toUpperCase() + "__]";

      // vName is put into the pattern without quoting, so any regex characters in a name would be
      // taken as regex.
      Pattern pattern = Pattern.compile(oldVariable, Pattern.CASE_INSENSITIVE);
      Matcher matcher = pattern.matcher(message);
      // The new delimiter uses the upper-case name. For example, @X@deploymentUrl@X@ becomes
      // [__DEPLOYMENTURL__].
      message = matcher.replaceAll(newVariable);

      // The following replaces variables that may be incorrectly cased. Need to quote
      // the String to prevent regex characters from being interpreted.
      pattern = Pattern.compile(Pattern.quote(newVariable), Pattern.CASE_INSENSITIVE);
      matcher = pattern.matcher(message);
      message = matcher.replaceAll(newVariable);
    }
    return message;
  }
}
