package blackboard.platform.ws;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A single address, prefix or range rule that classifies a client IP as GOOD, BAD or MAYBE; lists
 * of these are checked in order, and parseFilterList ends each list with a catch-all wildcard.
 */
public class IpFilter
{
  private String _start;
  private String _end;
  private boolean _range;
  private boolean _inclusionFilter;
  private boolean _knownFilterType;
 
  
  
  /**
   * Construct an empty IpFilter.
   */
  public IpFilter()
  {
    // Nothing to do here
  }
  
  
  /**
   * Create an IpFilter with the values from the database
   * @param dbFilter the one from the db
   */
  public IpFilter(WsIpFilter dbFilter)
  {
    _start = dbFilter.getStartRange();
    _end = dbFilter.getEndRange();
    if(_start != null)
      _start = _start.trim();
    if(_end != null)
      _end = _end.trim();
    WsIpFilter.EIType excl = dbFilter.getExcludeFlag();
    _range = dbFilter.getRangeFlag();
    _inclusionFilter = (excl == WsIpFilter.EIType.INCLUDE);
  }
  

  /**
   * Parse the ip filter from a String.  Format is like:
   * <pre>
   *  [] allow nnn.nnn.nnn.nnn
   *  [] allow nnn.nnn.nnn.nnn/nnn.nnn.nnn.nnn
   *  [] - nnn.nnn.nnn.nnn
   *  [] + nnn.nnn.nnn.nnn/nnn.nnn.nnn.nnn
   *  [] block nnn.nnn.nnn.nnn
   *  [] block nnn.nnn.nnn.nnn/nnn.nnn.nnn.nnn
   * </pre>
   * [] is optional.
   * @param filter
   */
  public IpFilter(String filter)
  {
    // Upper-casing makes the keywords case-insensitive, and it also means a lower-case "x"
    // wildcard arrives at IpParts as "X", which parsePart still treats as a wildcard.
    filter = filter.trim();
    filter = filter.toUpperCase();
    
    // An empty string leaves every field at its default, so _knownFilterType stays false and
    // parseFilterList drops the entry.
    if(filter.length() == 0)
      return;
    
    String parts[] = filter.split(" ", 2);
    String type;
    String ips;
    
    // With no space the text is either "+ip"/"-ip" or a bare address; a bare address with no
    // keyword is taken as BLOCK.
    if(parts.length == 1)
    {
      String first = filter.substring(0, 1);
      if(first.equals("+") || first.equals("-"))
      {
        type = first;
        ips = filter.substring(1);
      }
      else
      {
        type = "BLOCK";
        ips = parts[0];
      }
    }
    else
    {
      type = parts[0];
      ips = parts[1];
    }
    
    // An unknown keyword still parses, but it counts as an inclusion filter because
    // parseFilterType only recognises the block forms, so callers must check _knownFilterType.
    _knownFilterType = verifyFilterType(type);
    _inclusionFilter = parseFilterType(type);
    final int rangeIndOffset = ips.indexOf('/');
    if(rangeIndOffset == -1)
    {
      // Start is stored in canonical form, so "10.1" is saved as "10.1.*.*" and "10" as
      // "10.*.*.*".
      _start = (new IpParts(ips)).toString();
      _end = null;
      _range = false;
    }
    else
    {
      IpParts ip_start = new IpParts(ips.substring(0, rangeIndOffset));
      IpParts ip_end = new IpParts(ips.substring(rangeIndOffset+1, ips.length()));
      // Reversed bounds are swapped so that start is never above end; equal bounds also swap,
      // which changes nothing.
      if(ip_start.greaterEqual(ip_end))
      {
        IpParts temp = new IpParts(ip_start.toString());
        ip_start = ip_end;
        ip_end = temp;
      }
      _start = ip_start.toString();
      _end = ip_end.toString();
      _range = true;
    }
  }
  
  
  /**
   * True if the type is one of the known filter types
   * @param type
   * @return
   */
  private boolean verifyFilterType(String type)
  {
    if(!(type.equals("ALLOW") || type.equals("+") || type.equals("BLOCK") || type.equals("-")))
      return false;
    return true;
  }
  
  
  /**
   * True if it is an inclusion filter
   * @param type
   * @return
   */
  private boolean parseFilterType(String type)
  {
    if(type.equals("BLOCK") || type.equals("-"))
      return false;
    return true;
  }

  
  /**
   * Get a database object, used for persistence.
   * @return
   */
  public WsIpFilter getDbObject(int order, Integer wspk1, Integer clientPk1)
  {
    final WsIpFilter wsIpFilter = new WsIpFilter();
    wsIpFilter.setStartRange(_start);
    wsIpFilter.setEndRange(_end);
    wsIpFilter.setRangeFlag(_range);
    wsIpFilter.setExcludeFlag(_inclusionFilter ? WsIpFilter.EIType.INCLUDE : WsIpFilter.EIType.EXCLUDE);
    wsIpFilter.setPriorityOrder(order);
    wsIpFilter.setWsServicePk1(wspk1);
    wsIpFilter.setWsClientPk1(clientPk1);
    return wsIpFilter;
  }
  
  
  /**
   * GOOD means an allow rule matched, BAD means a block rule matched, and MAYBE means this rule
   * did not match, so the next rule should decide.
   */
  public enum IpStatus {GOOD, BAD, MAYBE}
    
  
  ///////////////////////////////////////////////////////////////////
  // Methods.
  ///////////////////////////////////////////////////////////////////
  
  
  /**
   * An Ip address represented as four parts.
   * A part holding the WILDCARD value is a wildcard.
   */
  public static class IpParts
  {
    public int p1;
    public int p2;
    public int p3;
    public int p4;
    
    /**
     * 999 is outside 0..255, so it cannot clash with a real octet; it also orders above every real
     * value in compare.
     */
    private final int WILDCARD = 999;

    
    
    /**
     * Parse a part, translating * or x as a wildcard
     * 
     * @param p
     * @return
     */
    private int parsePart(String p)
    {
      try
      {
        p = p.trim();
        if(p.equals("*") || p.equals("x") || p.equals("X"))
          return WILDCARD;
        else
          return Integer.valueOf(p);
      }
      catch(NumberFormatException nfe)
      {
        throw new IllegalArgumentException("Invalid address part: " + p, nfe);
      }
    }

    
    /**
     * Wildcards are shortened to "*", so an all-wildcard address prints as "*"; a trailing
     * wildcard part still prints, giving 10.*.*.*.
     */
    public String toString()
    {
      final StringBuilder sb = new StringBuilder();
      sb.append(p1 == WILDCARD ? "*" : p1);
      if(!allWild())
      {
        sb.append(p2 == WILDCARD ? ".*" : "." + p2);
        if(p2 != WILDCARD || p3 != WILDCARD || p4 != WILDCARD)
          sb.append(p3 == WILDCARD ? ".*" : "." + p3);
        if(p3 != WILDCARD || p4 != WILDCARD)
          sb.append(p4 == WILDCARD ? ".*" : "." + p4);
      }
      return sb.toString();
    }
    
    
    public IpParts(String ip)
    {
      // The limit of 4 means a fifth dot stays in the last part, so "1.2.3.4.5" ends with part
      // "4.5" and that part is rejected as invalid.
      String parts[] = ip.split("\\.", 4);
      if(parts.length == 1)
      {
        p1 = parsePart(parts[0]);
        p2 = WILDCARD;
        p3 = WILDCARD;
        p4 = WILDCARD;
      }
      if(parts.length == 2)
      {
        p1 = parsePart(parts[0]);
        p2 = parsePart(parts[1]);
        p3 = WILDCARD;
        p4 = WILDCARD;
      }
      if(parts.length == 3)
      {
        p1 = parsePart(parts[0]);
        p2 = parsePart(parts[1]);
        p3 = parsePart(parts[2]);
        p4 = WILDCARD;
      }
      if(parts.length == 4)
      {
        p1 = parsePart(parts[0]);
        p2 = parsePart(parts[1]);
        p3 = parsePart(parts[2]);
        p4 = parsePart(parts[3]);
      }
    }
    
    
    /**
     * @return true if every part is a wildcard
     */
    public boolean allWild()
    {
      if(p1 == WILDCARD && p2 == WILDCARD && p3 == WILDCARD && p4 == WILDCARD)
        return true;
      return false;
    }


    /**
     * Return 0 if filter equals or wildcards real, 1 if real is greater than filter, and -1 if real is less.
     * 
     * @param real
     * @param filter
     * @return
     */
    private int compare(int real, int filter)
    {
      if(filter == real)
        return 0;
        
      // This is a wildcard filter which matches everything
      if(filter == WILDCARD)
        return 0;

      // This is a regular filter which does not match.
      if(real > filter)
        return 1;
      else
        return -1;
    }
    

    private boolean compareB(int real, int filter)
    {
      int ires = compare(real, filter);
      return ires == 0;
    }


    /**
     * Return true if this matches the filter.
     * @param filter
     * @return
     */
    public boolean matches(IpParts filter)
    {
      boolean result = compareB(p1, filter.p1) &&
        compareB(p2, filter.p2) &&
        compareB(p3, filter.p3) &&
        compareB(p4, filter.p4);
      return result;
    }
    
    
    /**
     * Return true if this is greater than or equal the filter.
     * @param filter
     * @return
     */
    public boolean greaterEqual(IpParts filter)
    {
      int d1 = compare(p1, filter.p1);
      int d2 = compare(p2, filter.p2);
      int d3 = compare(p3, filter.p3);
      int d4 = compare(p4, filter.p4);

      // check each digit, if we find a -1 or 1 we can stop.
      if(d1 == 1)      // > filter, so ok
        return true;
      if(d1 == -1)     // < filter, so NOT ok
        return false;
      if(d2 == 1)      // > filter, so ok
        return true;
      if(d2 == -1)     // < filter, so NOT ok
        return false;
      if(d3 == 1)      // > filter, so ok
        return true;
      if(d3 == -1)     // < filter, so NOT ok
        return false;
      if(d4 == 1)      // > filter, so ok
        return true;
      if(d4 == -1)     // < filter, so NOT ok
        return false;
      
      // This is a general wildcard filter, so always greater.
      // Example: 1 >= 1.x
      return true;
    }

 
    /**
     * Return true if this is less than or equal the filter.
     * @param filter
     * @return
     */
    public boolean lessEqual(IpParts filter)
    {
      int d1 = compare(p1, filter.p1);
      int d2 = compare(p2, filter.p2);
      int d3 = compare(p3, filter.p3);
      int d4 = compare(p4, filter.p4);

      if(d1 == 1) // > filter, so NOT ok
        return false;
      if(d1 == -1)    // < filter, so ok
        return true;
      if(d2 == 1) // > filter, so NOT ok
        return false;
      if(d2 == -1)    // < filter, so ok
        return true;
      if(d3 == 1) // > filter, so NOT ok
        return false;
      if(d3 == -1)    // < filter, so ok
        return true;
      if(d4 == 1) // > filter, so NOT ok
        return false;
      if(d4 == -1)    // < filter, so ok
        return true;

      // This is a general wildcard filter, so always less than
      // Example: 1 <= 1.x
      return true;
    }

  }
  
  
  
  /**
   * The stored strings are parsed again on every check, so a setter value takes effect straight
   * away.
   */
  private boolean doesIpMatch(IpParts ip)
  {
    IpParts st = new IpParts(_start);
    if(_range)
    {
      IpParts en = new IpParts(_end);
      return ip.greaterEqual(st) && ip.lessEqual(en);
    }
    else
    {
      return ip.matches(st);
    }
  }

  
  /**
   * The status of the ip with respect to this filter.
   * @param ip
   * @return
   */
  public IpStatus isIpOk(IpParts ip)
  {
    boolean ipMatches = doesIpMatch(ip);
    if(ipMatches)
    {
      if(_inclusionFilter)
        return IpStatus.GOOD;
      else
        return IpStatus.BAD;
    }
    else
      return IpStatus.MAYBE;
  }

  
  
  ///////////////////////////////////////////////////////////////////
  // Accessors.
  ///////////////////////////////////////////////////////////////////

  public String getStart()
  {
    return _start;
  }


  public void setStart(String newStart)
  {
    if(newStart != null)
      newStart = newStart.trim();
    _start = newStart;
  }


  public String getEnd()
  {
    return _end;
  }


  public void setEnd(String newEnd)
  {
    if(newEnd != null)
      newEnd = newEnd.trim();
    _end = newEnd;
  }


  public boolean isRange()
  {
    return _range;
  }


  public void setRange(boolean range)
  {
    _range = range;
  }


  public boolean isInclusionFilter()
  {
    return _inclusionFilter;
  }


  public void setInclusionFilter(boolean inclusionFilter)
  {
    _inclusionFilter = inclusionFilter;
  }

  
  /**
   * Get the textual form of this filter.
   */
  @Override
  public String toString()
  {
    final StringBuilder sb = new StringBuilder();
    sb.append(_inclusionFilter ? "ALLOW " : "BLOCK ");
    sb.append(_start);
    if(_range)
    {
      sb.append("/");
      sb.append(_end);
    }
    return sb.toString();
  }

  
  /**
   * Return true if this is "*" or "*.*.*.*"
   * 
   * @return true if this is "*"
   */
  private boolean isAllWild()
  {
    if(_range)
      return false;
    IpParts ip = new IpParts(_start);
    return ip.allWild();
  }

  
  private static boolean allBlocks(List<IpFilter> filters)
  {
    final Iterator<IpFilter> i = filters.iterator();
    boolean foundAllow = false;
    IpFilter filter = null;
    while(i.hasNext())
    {
      filter = i.next();
      if(filter._inclusionFilter)
        foundAllow = true;
    }
    if(foundAllow)
      return false;
    return true;
  }


  private static boolean allAllows(List<IpFilter> filters)
  {
    final Iterator<IpFilter> i = filters.iterator();
    boolean foundBlock = false;
    IpFilter filter = null;
    while(i.hasNext())
    {
      filter = i.next();
      if(!filter._inclusionFilter)
        foundBlock = true;
    }
    if(foundBlock)
      return false;
    return true;
  }

  
  /**
   * Parse a string into a list of filters.
   * 
   * @param full
   * @return
   */
  public static List<IpFilter> parseFilterList(String full)
  {
    if(full == null || full.trim().length() == 0)
      return null;
    
    String parts[] = full.split("[\n,;]");
    if(parts.length == 0)
      return null;
    List<IpFilter> filters = new ArrayList<IpFilter>(parts.length);
    IpFilter filter;
    // Parse each filter
    for(String part : parts)
    {
      if(part.trim().length() > 0)
      {
        filter = new IpFilter(part);
        // Unknown keywords are dropped without any warning.
        if(filter._knownFilterType)
          filters.add(new IpFilter(part));
      }
    }
    
    if(filters.isEmpty())
      return null;
    // Make sure the last one is *.
    IpFilter last = filters.get(filters.size()-1);
    boolean lastWild = last.isAllWild();
    // The added catch-all takes the opposite of a uniform list, so a list of blocks ends in allow
    // and a list of allows ends in block; a mixed list ends in allow.
    if(!lastWild)
    {
      // Add the last one.
      if(allBlocks(filters))
      {
        // They are all blocks, make last one an ALLOW *
        filters.add(new IpFilter("ALLOW *"));
      }
      else if (allAllows(filters))
      {
        // They are all allows, make last one a BLOCK *
        filters.add(new IpFilter("BLOCK *"));
      }
      else
      {
        // Mixture, default to allow *
        filters.add(new IpFilter("ALLOW *"));
      }
    }

    return filters;
  }

  
  /**
   * Get a textual list from a list of filters.
   * @param list
   * @return
   */
  public static String getTextFilterList(List<IpFilter> list)
  {
    // This returns null, not "", for an empty list, matching parseFilterList's null for blank
    // text.
    if(list == null || list.size() == 0)
      return null;
    final StringBuilder sb = new StringBuilder();
    final Iterator<IpFilter> i = list.iterator();
    while(i.hasNext())
    {
      IpFilter filter = i.next();
      sb.append(filter.toString());
      if(i.hasNext())
        sb.append("\n");
    }
    return sb.toString();
  }

  
  
  /**
   * _knownFilterType is left out of both hashCode and equals, so a parsed filter and one loaded
   * from the database compare equal on their content alone.
   */
  @Override
  public int hashCode()
  {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((_end == null) ? 0 : _end.hashCode());
      result = prime * result + (_inclusionFilter ? 1231 : 1237);
      result = prime * result + (_range ? 1231 : 1237);
      result = prime * result + ((_start == null) ? 0 : _start.hashCode());
      return result;
  }


  @Override
  public boolean equals(Object obj)
  {
      if(this == obj)
          return true;
      if(obj == null)
          return false;
      if(getClass() != obj.getClass())
          return false;
      IpFilter other = (IpFilter) obj;
      if(_end == null)
      {
          if(other._end != null)
              return false;
      }
      else
          if(!_end.equals(other._end))
              return false;
      if(_inclusionFilter != other._inclusionFilter)
          return false;
      if(_range != other._range)
          return false;
      if(_start == null)
      {
          if(other._start != null)
              return false;
      }
      else
          if(!_start.equals(other._start))
              return false;
      return true;
  }
  
  
}
