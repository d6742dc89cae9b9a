/*
 * Stand-in for the outside com.xythos.exec library, which no registry serves: runs an operating
 * system command with the JDK's ProcessBuilder. Only the members the project calls.
 */
package com.xythos.exec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Exec
{
  private final String[] _command;
  private String _stdOut = "";

  Exec( String[] command )
  {
    _command = command;
  }

  /** Starts the command; when waiting, collects its output and returns its exit value, else 0. */
  public int run( boolean wait ) throws IOException, InterruptedException
  {
    ProcessBuilder builder = new ProcessBuilder( _command ).redirectErrorStream( true );
    if ( !wait )
    {
      builder.redirectOutput( ProcessBuilder.Redirect.DISCARD ).start();
      return 0;
    }
    Process process = builder.start();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try ( InputStream in = process.getInputStream() )
    {
      in.transferTo( out );
    }
    int exitValue = process.waitFor();
    _stdOut = out.toString();
    return exitValue;
  }

  public String getStdOut()
  {
    return _stdOut;
  }
}
