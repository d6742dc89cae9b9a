/*
 * Passes messages from the plug-in installation logger to the platform log service, at the
 * logger's current verbosity. Text is forwarded only at Debug, Error, Info or Warning, and at any
 * other level it is dropped. A Throwable always goes to the error log with a fixed installation
 * message. stream, close and the progress methods do nothing.
 */
package blackboard.platform.plugin.impl;

import blackboard.db.logging.Logger;
import blackboard.platform.log.LogServiceFactory;

import java.io.IOException;
import java.io.OutputStream;

public class PlugInLoggerImpl
	extends Logger
{
	public PlugInLoggerImpl()
	{
	}

	/////////////////////////////////////////////////////
	//// Common methods
	/////////////////////////////////////////////////////

	@Override
  public void close() throws IOException
	{
	}

	/////////////////////////////////////////////////////
	//// Logger methods
	/////////////////////////////////////////////////////

	@Override
  public void log(String text)
	{
		if(_loglevel == Verbosity.Debug)
			LogServiceFactory.getInstance().logDebug(text);
		else if(_loglevel == Verbosity.Error)
			LogServiceFactory.getInstance().logError(text);
		else if(_loglevel == Verbosity.Info)
			LogServiceFactory.getInstance().logInfo(text);
		else if(_loglevel == Verbosity.Warning)
			LogServiceFactory.getInstance().logWarning(text);
	}

	@Override
  public void log(Throwable t)
	{
		LogServiceFactory.getInstance().logError("Error encountered during plug-in installation", t);
	}

	@Override
  public OutputStream stream()
	{
		// Callers receive no stream to write to.
		return null;
	}

	@Override
  public void startProgress(int nLimit, String strDescription)
	{
	}

	@Override
  public void stopProgress()
	{
	}
    
	@Override
  public void setProgress(int nLevel, String strDescription)
	{
	}
}
