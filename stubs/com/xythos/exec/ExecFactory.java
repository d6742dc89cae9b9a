/*
 * Stand-in for the outside com.xythos.exec library, which no registry serves (see Exec).
 */
package com.xythos.exec;

public class ExecFactory
{
  public static Exec create( String[] command )
  {
    return new Exec( command );
  }
}
