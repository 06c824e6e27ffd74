/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.report.engine;

import com.obvivio.birt.data.impl.datamart.DataMartStorage;
import com.obvivio.birt.report.engine.api.IActuateReportEngine;
import com.obvivio.birt.report.engine.api.IDatamartRunTask;
import com.obvivio.birt.report.engine.api.IDatamartStorage;
import com.obvivio.birt.report.model.api.DataMartHandle;

import java.io.IOException;

import org.eclipse.birt.core.archive.compound.ArchiveReader;
import org.eclipse.birt.core.archive.compound.IArchiveFile;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.impl.ReportEngine;

/**
 * BIRT's report engine with the data mart tasks; a data mart storage is an archive that holds
 * the entry DataMart/Storage.
 */
public class ActuateReportEngine extends ReportEngine implements IActuateReportEngine
{
	static final String STORAGE_ENTRY = "DataMart/Storage";

	public ActuateReportEngine( EngineConfig config )
	{
		super( config );
	}

	public IDatamartRunTask createDatamartRunTask( )
	{
		return new DatamartRunTask( this );
	}

	public IReportRunnable createDatamartRunnable( DataMartHandle dataMart )
			throws EngineException
	{
		return openReportDesign( dataMart );
	}

	public IDatamartStorage openDatamartStorage( IArchiveFile archive )
			throws BirtException
	{
		try
		{
			if ( !new ArchiveReader( archive ).exists( STORAGE_ENTRY ) )
				throw new EngineException( "The archive holds no data mart storage: "
						+ archive.getName( ) );
		}
		catch ( IOException e )
		{
			throw new EngineException( e.getLocalizedMessage( ), e );
		}
		return new DatamartStorage( archive );
	}

	public IDatamartStorage createDatamartStorage( IArchiveFile archive )
			throws BirtException
	{
		try
		{
			DataMartStorage.putDataObject( archive, STORAGE_ENTRY, archive.getName( ) );
		}
		catch ( IOException e )
		{
			throw new EngineException( e.getLocalizedMessage( ), e );
		}
		return new DatamartStorage( archive );
	}
}
