/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.impl.datamart;

import com.obvivio.birt.data.adapter.DataMartUtil;
import com.obvivio.birt.data.api.IDataMartRepository;
import com.obvivio.birt.data.api.datamart.IDataMartDesign;
import com.obvivio.birt.data.api.datamart.IDataMartStorage;
import com.obvivio.birt.report.model.api.DataMartHandle;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.birt.core.archive.compound.ArchiveFile;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.core.DataException;

/**
 * The host's repository: each data mart name to its design module and its storage archive file.
 * A storage is opened on request, the archive created where it is missing, and released by
 * closing it.
 */
public class DataMartRepository implements IDataMartRepository
{
	private Map<String, DataMartHandle> dataMarts = new HashMap<String, DataMartHandle>( );
	private Map<String, String> archives = new HashMap<String, String>( );

	public void addDataMart( String name, DataMartHandle dataMart,
			String archiveFileName )
	{
		dataMarts.put( name, dataMart );
		archives.put( name, archiveFileName );
	}

	public IDataMartDesign getDatamartDesign( String dataMartName )
			throws DataException
	{
		DataMartHandle dataMart = dataMarts.get( dataMartName );
		if ( dataMart == null )
			return null;
		try
		{
			return DataMartUtil.createDataMartDesign( dataMart );
		}
		catch ( BirtException e )
		{
			throw DataException.wrap( e );
		}
	}

	public IDataMartStorage getDatamartStorage( String dataMartName )
			throws DataException
	{
		String fileName = archives.get( dataMartName );
		if ( fileName == null )
			throw new DataException( "No storage for data mart " + dataMartName );
		return createDatamartStorage( fileName, null );
	}

	public IDataMartStorage getDatamartStorage( String dataMartName,
			String url, String accessType, int version ) throws DataException
	{
		return getDatamartStorage( dataMartName );
	}

	public IDataMartStorage createDatamartStorage( String uri,
			HashMap<String, Object> parameters ) throws DataException
	{
		try
		{
			ArchiveFile file = new ArchiveFile( uri, new File( uri ).exists( ) ? "rw+" : "rw" );
			return new SecuredDataMartStorage( new DataMartStorage( file ), true );
		}
		catch ( IOException e )
		{
			throw new DataException( e.getLocalizedMessage( ), e );
		}
	}

	public void releaseDataStorage( IDataMartStorage storage )
			throws DataException
	{
		if ( storage != null )
			storage.close( );
	}
}
