/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.report.engine.api;

import com.obvivio.birt.report.model.api.DataMartHandle;

import org.eclipse.birt.core.archive.compound.IArchiveFile;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportRunnable;

/**
 * A report engine that also runs data marts into their storage.
 */
public interface IActuateReportEngine extends IReportEngine
{
	IDatamartRunTask createDatamartRunTask( );

	IReportRunnable createDatamartRunnable( DataMartHandle dataMart )
			throws EngineException;

	/**
	 * Opens the data mart storage that the archive holds; throws where it holds none yet.
	 */
	IDatamartStorage openDatamartStorage( IArchiveFile archive ) throws BirtException;

	IDatamartStorage createDatamartStorage( IArchiveFile archive ) throws BirtException;
}
