/*
 * Runs HTML through JTidy once, in the constructor, and keeps both the repaired markup and Tidy's
 * messages for later queries. The constructor wraps fragments in a minimal document and parses
 * with forced output. It then strips the document scaffolding back out of the result and adjusts
 * Tidy's error count: each mention of an allowed tag in the messages subtracts one, and a mention
 * of <ul> adds one. The getters only reformat the stored text: getFixedString joins lines with
 * spaces, and getWarningMessage keeps just the Warning and Error lines.
 */
package blackboard.base;

import blackboard.util.StringUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import org.w3c.tidy.Tidy;

public class MarkupValidation
{
  
  // Cleanup after Jtidy parser, remove tags like title<title>
  // <DOCTYPE xxx>,<Html>,<body>...,
  private static final Pattern POST_CLEANUP_PATTERN_1 = Pattern.compile("<[!/]?\\s*(DOCTYPE|html|head|meta|body)[^>]*>", Pattern.CASE_INSENSITIVE);
  /**
   * The leading < is optional and . does not match line breaks, so a title element is removed only
   * when its opening and closing tags sit on one line.
   */
  private static final Pattern POST_CLEANUP_PATTERN_2 = Pattern.compile("<?\\s*(title)[^>]*>.*</\\s*\\1\\s*>", Pattern.CASE_INSENSITIVE);
    
  // has <!DOCTYPE ... check
  private static final Pattern DOCTYPE_PATTERN = Pattern.compile("<!DOCTYPE", Pattern.CASE_INSENSITIVE);
  
  // has <html ...> check
  private static final Pattern HTML_PATTERN = Pattern.compile("<html", Pattern.CASE_INSENSITIVE);

  private final String originalContent;
  private String fixedContent;
  private final Tidy tidy;
  private final String warningMessage;
  private int error = 0;
  private int warning = 0;
  private final String[] validTags =  {"disabled-div"};


  public MarkupValidation(String originalString)
  {
    // The test looks for <html anywhere, ignoring case, so a fragment that merely contains that
    // text is passed to Tidy unwrapped.
    if(!HTML_PATTERN.matcher(originalString).find()){
      // wrap fragments in a minimal html document
      originalString = "<html><head><title>Blah</title></head><body>" +
        originalString + "</body></html>";
    }
    if(!DOCTYPE_PATTERN.matcher(originalString).find()){
      //use Html5;
      originalString = "<!DOCTYPE html>" + originalString;
    }
    
    this.originalContent = originalString;
    ByteArrayInputStream bais = new ByteArrayInputStream(originalString.getBytes(StandardCharsets.UTF_8));
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ByteArrayOutputStream errorOutStream = new ByteArrayOutputStream();
    
    
    this.tidy = new Tidy();
    tidy.setForceOutput(true);
    tidy.setInputEncoding("utf-8");
    tidy.setOutputEncoding("utf-8");
    tidy.setShowWarnings(false);
    PrintWriter pw = new PrintWriter(errorOutStream, true);
    tidy.setErrout(pw);
    tidy.setQuiet(false);
    tidy.setPrintBodyOnly(false);
    tidy.setXHTML(false);
    tidy.setMakeClean(false);
    tidy.setFixBackslash(false);
    tidy.setFixComments(false);
    tidy.setFixUri(false);
    tidy.setWord2000(true);
    
    
    
    tidy.parse(bais, baos);

    // if the input is not empty but the output is empty, fall back to the input
    try {
      String fixedString = baos.toString("utf-8");
      // Forced output can still yield nothing; keeping the prepared input then stops
      // getFixedString from returning an empty string for non-empty markup.
      if(StringUtil.notEmpty(originalString) && StringUtil.isEmpty(fixedString)){
        this.fixedContent = originalString;
      } else {
        this.fixedContent = fixedString;
      }
    } catch (Exception e) {
      this.fixedContent = originalString;
    }
    
    if(StringUtil.notEmpty(this.fixedContent)) {
      postTidyCleanup();
    }
    
    this.warningMessage = errorOutStream.toString();
    // The counts must be read before cleanupErrors runs, because it subtracts from error in place.
    error = tidy.getParseErrors();
    warning = tidy.getParseWarnings();

    cleanupErrors();
    // a <ul> mentioned in the tidy output counts as an additional error
    if (warningMessage.indexOf("<ul>") != -1) {
      error++;
    }
  }
  
  // To remove string <!DOCTYPE ...., <html><head><title></title></head>
  private void postTidyCleanup() {
    this.fixedContent = POST_CLEANUP_PATTERN_1.matcher(fixedContent).replaceAll("");
    this.fixedContent = POST_CLEANUP_PATTERN_2.matcher(fixedContent).replaceAll("");
  }
  
  private void cleanupErrors()
  {
    for(String validTag : validTags){
      // Splitting counts occurrences: a message with the tag twice between other text splits into
      // three pieces, which takes 2 off error.
      String[] spt = warningMessage.split(validTag);
      if(spt.length - 1 > 0){
        error -= (spt.length - 1);
      }
    }
  }
  
  private String removeLines(String inputStr) throws IOException
  {
    ByteArrayInputStream bais = new ByteArrayInputStream(inputStr.getBytes("utf-8"));
    BufferedReader br = new BufferedReader(new InputStreamReader(bais, "utf-8"));
    String strLine;
    StringBuilder sb = new StringBuilder();
    
    while ((strLine = br.readLine()) != null) {
      // Each line gets a leading space, so "a\nb" becomes " a b", with a space at the front.
      sb.append(" "+strLine);
    }
    return sb.toString();
  }
  
  private String fixErrorString(String inputStr) throws IOException
  {
    ByteArrayInputStream bais = new ByteArrayInputStream(inputStr.getBytes("utf-8"));
    BufferedReader br = new BufferedReader(new InputStreamReader(bais, "utf-8"));
    String strLine;
    StringBuilder sb = new StringBuilder();
    while ((strLine = br.readLine()) != null) {
      // Each kept line is prefixed with a newline, so a non-empty result starts with one.
      if(strLine.indexOf("Warning") > -1 
          || strLine.indexOf("Error") > -1){
        sb.append("\n"+strLine);
      }
    }
    return sb.toString();
  }
  
  public String getFixedString()
  {
    try {
      return removeLines(this.fixedContent);
    } catch (IOException e) {
      return this.fixedContent;
    }
  }
  
  public boolean hasError()
  {
    return error > 0;
  }
  
  public boolean hasWarning()
  {
    return warning > 0 ;
  }
  
  public String getOrignalString()
  {
    return this.originalContent;
  }
  
  public String getWarningMessage()
  {
    // Returns an empty string when both counts are zero or below, even if Tidy wrote other text.
    if(!hasWarning() && !hasError()){
      return "";
    }
    try {
      return fixErrorString(this.warningMessage);
    } catch (IOException e) {
      return this.warningMessage;
    }
  }
}
