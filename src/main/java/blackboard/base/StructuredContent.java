package blackboard.base;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * This class represents the data that IS the contents of the container of type
 * StructuredContent. It is a special purpose class which represents the structured
 * content of a longtext field or a field intended to hold html data. This class can
 * interpret structured content data into blocks, and can be used to
 * construct structured content data.
 */
public class StructuredContent
{
  /**
   * MIME content identifier for identifying structured content.
   */
  public static final String MIME = "text/bb-structured-content";

  private int _blockCounter = 0;
  private String _templateData = null;
  private LinkedList<RawBlock> _rawBlocks = null;

  /**
   * Default constructor.
   * 
   */
  public StructuredContent()
  {
    _rawBlocks = new LinkedList<RawBlock>();
  }

  /**
   * Gets the block counter used to assign block ids. Block ids are
   * ever increasing and are not reused.
   * 
   * @return Current value of the block counter.
   */
  public int getBlockCounter()
  {
    return _blockCounter;
  }

  /**
   * This string contains the text source with object markers embeded. Object markers
   * are of the format @X@object(i,"s")@X@ where i is the block id used to access
   * the raw block representing this object and s is the name of the block.
   * Block ids are ever increasing and are not reused.
   * 
   * @return Template portion of the text associated with this data container.
   */
  public String getTemplateData()
  {
    return _templateData;
  }

  /**
   * Creates a new raw block intended to be used as a member of this structured
   * content object. Creating a raw block ensures that a unique block id is used
   * when adding the block. The raw block will still need to be initialized
   * before adding it to this object. Usually, this initialization requires a call
   * to at least the raw block's setRawData() method.
   * 
   * @return New raw block ready to be initialized and used.
   */
  public RawBlock createRawBlock()
  {
    RawBlock block = null;

    // Incremented before use, so the first id handed out is 1 and no id repeats from this counter.
    _blockCounter++;
    block = new RawBlock(_blockCounter);

    return block;
  }

  /**
   * This method adds a new raw block to this structured content object. To add
   * a block, first create a new raw block using the createRawBlock() method,
   * and then set the data members of the new raw block with the setXXX()
   * methods. To add the block, simply call this method. This method adds the
   * structured block to an internal list of structured block and adds an object
   * marker for this block in the data member _templateData.
   * <br>
   * <br>
   * The marker placed in the template data is associated with the block id and
   * takes the following form:
   * <br>
   * <i><b>@X@object(ID,"name")@X@</b></i>
   * <br>
   * The block id of this block is ID and name is the name of the block.
   * 
   * @param block A new raw block intended for this object.
   */
  public void addRawBlock(RawBlock block)
  {
    _rawBlocks.addLast(block);
    // The first block starts the template from an empty string, never from "null"; markers are
    // appended in the order blocks are added.
    _templateData = (_templateData == null ? "" : _templateData) + buildPlaceholder(block);

    // Just in case the caller of addBlock did not use createBlock()
    // assume the dangerous responsibility to ensure that the block
    // counter contains the correct information.
    if (block.getBlockId() > getBlockCounter())
    {
      _blockCounter = block.getBlockId() + 1;
    }
  }

  /**
   * Gets the raw block associated with the specified block id. Returns null
   * if a block of this block id is not found in this container.
   * 
   * @param blockId Block id of the raw block that is to be returned.
   * @return Raw block associated with specified block id.
   */
  public RawBlock getRawBlock(int blockId)
  {
    // Linear search by id; with duplicate ids the first match wins, and null is returned if none
    // is found.
    RawBlock block = null;
    Iterator<RawBlock> iter = _rawBlocks.iterator();

    while (iter.hasNext())
    {
      block = iter.next();
      if (block.getBlockId() == blockId) break;

      block = null;
    }

    return block;
  }

  /**
   * Gets a LinkedList all raw blocks associated with this container.
   * 
   * @return List of objects that can be iterated to retrieve all raw blocks
   * associated with this container.
   */
  public LinkedList<RawBlock> getRawBlocks()
  {
    // Returns the live list, so changes by the caller alter this container without updating the
    // template markers.
    return _rawBlocks;
  }

  /**
   * Sets the list of RawBlocks.  This method should never be called
   * by an external caller.
   * 
   * @param rawBlocks
   *              The RawBlocks
   */
  public void setRawBlocks(LinkedList<RawBlock> rawBlocks)
  {
    _rawBlocks = rawBlocks;
  }

  /**
   * Produces a string representation of this container and all raw blocks
   * associated with it. This general format looks like the following:<br>
   * 
   * <pre>
   *    &lt;bb:structuredData&gt;
   *        &lt;bb:templateData&gt;somestring&lt;/bb:templateData&gt;
   *        &lt;bb:blockList&gt;
   *            &lt;bb:block id=&quot;1&quot; type=&quot;someType&quot; name=&quot;someName&quot;&gt;
   *                &lt;bb:displayData&gt;&lt;![CDATA[some data]]&gt;&lt;/bb:displayData&gt;&lt;bb:rawData&gt;&lt;![CDATA[some data]]&gt;&lt;/bb:rawData&gt;
   *            &lt;/bb:block&gt;
   *        &lt;/bb:blockList&gt;
   *    &lt;/bb:structuredData&gt;
   * </pre>
   * 
   * 
   */
  public String toString()
  {
    StringBuilder buffer = new StringBuilder();
    RawBlock block = null;

    buffer.append("<bb:structuredData>");
    buffer.append("<bb:templateData>");
    // Before any block is added the template is null and prints as "null"; nothing is escaped, so
    // raw data containing "]]>" breaks the CDATA sections.
    buffer.append(getTemplateData());
    buffer.append("</bb:templateData>");
    buffer.append("<bb:blockList>");

    for (Iterator<RawBlock> iter = _rawBlocks.iterator(); iter.hasNext();)
    {
      block = iter.next();
      buffer.append("<bb:block id=\"");
      buffer.append(block.getBlockId());
      buffer.append("\" type=\"");
      buffer.append(block.getType());
      buffer.append("\" name=\"");
      buffer.append(block.getName());
      buffer.append("\">");

      buffer.append("<bb:displayData>");
      buffer.append("<![CDATA[");
      buffer.append(block.getDisplayData());
      buffer.append("]]>");
      buffer.append("</bb:displayData>");

      buffer.append("<bb:rawData>");
      buffer.append("<![CDATA[");
      buffer.append(block.getRawData());
      buffer.append("]]>");
      buffer.append("</bb:rawData>");

      buffer.append("</bb:block>");
    }

    buffer.append("</bb:blockList>");
    buffer.append("</bb:structuredData>");

    return buffer.toString();
  }

  /**
   * Builds a regular expression that can be used to search for a placeholder for the
   * specified raw block.
   * 
   * @param block
   *          The RawBlock to build the regular expression for
   * @param matchName
   *          true if the name portion of the placeholder should be included in the
   *          regular expression, false otherwise.  If this value is false, any
   *          name for the placeholder for the supplied block will match.
   * @return Regular expression
   */
  protected String buildRE(RawBlock block, boolean matchName)
  {
    StringBuilder buffer = new StringBuilder();

    buffer.append("@X@object\\([ ]*");
    buffer.append(block.getBlockId());
    buffer.append("[ ]*,[ ]*\"");

    if (matchName)
    {
      // The name is inserted without regex quoting, so metacharacters in it are treated as pattern
      // syntax.
      buffer.append(block.getName());
    }
    else
    {
      // The greedy ".*" can run across several markers on one line up to the last closing quote.
      buffer.append(".*");
    }

    buffer.append("\"[ ]*\\)@X@");

    return buffer.toString();
  }

  /**
   * Builds placeholder for the specified block that will used in the data to identify
   * where this piece of data is located.
   * 
   * @param block
   *          RawBlock to build a placeholder for
   * @return String representing the value of the placeholder for the supplied block
   */
  protected String buildPlaceholder(RawBlock block)
  {
    StringBuilder buffer = new StringBuilder();

    buffer.append("@X@object(");
    buffer.append(block.getBlockId());
    buffer.append(",\"");
    // A null name gives the marker @X@object(ID,"null")@X@.
    buffer.append(block.getName());
    buffer.append("\")@X@");

    return buffer.toString();
  }

  /**
   * Enumeration of supported format types for structured content.
   * 
   */
  public static final class FormatType extends BbEnum
  {
    private static final long serialVersionUID = 6243298143462719945L;

    private FormatType(String fieldName)
    {
      super(fieldName);
    }
    
    public static FormatType[] getValues()
    {
      return (FormatType[])(FormatType[])BbEnum.getValues(FormatType.class);
    }
    
    public static FormatType fromFieldName(String fieldName) throws IllegalArgumentException
    {
      return (FormatType)BbEnum.fromFieldName(fieldName, FormatType.class);
    }
    
    /*
     * Plain String values
     */
    public static final FormatType PLAIN = new FormatType("Plain");
    public static final FormatType SMART = new FormatType("Smart");
    /**
     * HTML text
     */
    public static final FormatType HTML = new FormatType("HTML");
    /**
     * Default value
     */
    public static final FormatType DEFAULT = (FormatType)defineDefault(HTML);
    
  }
}
