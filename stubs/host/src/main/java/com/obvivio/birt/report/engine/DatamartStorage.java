/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.report.engine;

import com.obvivio.birt.report.engine.api.IDatamartStorage;

import java.io.IOException;

import org.eclipse.birt.core.archive.compound.IArchiveFile;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.report.engine.api.EngineException;

/**
 * The data mart storage in an archive that its caller owns: close() flushes it.
 */
public class DatamartStorage implements IDatamartStorage
{
	private IArchiveFile archive;

	public DatamartStorage( IArchiveFile archive )
	{
		this.archive = archive;
	}

	public IArchiveFile getArchive( )
	{
		return archive;
	}

	public void close( ) throws BirtException
	{
		try
		{
			archive.flush( );
		}
		catch ( IOException e )
		{
			throw new EngineException( e.getLocalizedMessage( ), e );
		}
	}
}
