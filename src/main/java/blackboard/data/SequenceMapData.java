/*
 * Declares five getter and setter pairs for string values named TagStatusStyle, Build, Benchmark,
 * Rubric and Settings; the interface holds no state or defaults of its own.
 */
package blackboard.data;

public interface SequenceMapData
{
  
  public void setTagStatusStyle(String status);
  public String getTagStatusStyle();
  
  public void setTagStatusBuild(String status);
  public String getTagStatusBuild();

  public void setTagStatusBenchmark(String status);
  public String getTagStatusBenchmark();

  public void setTagStatusRubric(String status);
  public String getTagStatusRubric();
  
  public void setTagStatusSettings(String status);
  public String getTagStatusSettings();
  
}
