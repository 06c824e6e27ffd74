/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.report.engine.api;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.report.engine.api.IEngineTask;
import org.eclipse.birt.report.engine.api.IReportRunnable;

/**
 * Runs data sets and cubes of a data mart and writes their rows into a data mart storage.
 */
public interface IDatamartRunTask extends IEngineTask
{
	void setDatamartRunnable( IReportRunnable runnable );

	void setDatamartStorage( IDatamartStorage storage );

	/**
	 * One data object to run, of type "DATASET" or "CUBE".
	 */
	void setDataObject( String name, String type );

	void setDataObject( String[] names, String[] types );

	void run( ) throws BirtException;
}
