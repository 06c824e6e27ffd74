/*
 * Wraps another data mart repository and, for the one data mart named by linkedDmName, hands out
 * storage that combines the engine repository's archive with a temporary archive opened read-only
 * from tempFilePath. The combined storage is built on the first request, cached, and reused until
 * releaseDataStorage is called with null. Other names, design lookups and storage creation go
 * straight to the wrapped repository.
 */
package com.obvivio.birt.data.interceptors.datamart;

import com.obvivio.birt.data.api.IDataMartRepository;
import com.obvivio.birt.data.api.datamart.IDataMartDesign;
import com.obvivio.birt.data.api.datamart.IDataMartStorage;
import com.obvivio.birt.data.impl.datamart.DataMartStorage;
import com.obvivio.birt.data.impl.datamart.SecuredDataMartStorage;

import java.io.IOException;
import java.util.HashMap;

import org.eclipse.birt.core.archive.compound.ArchiveFile;
import org.eclipse.birt.core.archive.compound.IArchiveFile;
import org.eclipse.birt.data.engine.core.DataException;

public class TransientDataMartRepository implements IDataMartRepository
{
	private IDataMartRepository engineRepository;
	private String tempFilePath;
	private IArchiveFile file;
	private String linkedDmName;
	/**
	 * Combined storage for the linked data mart; it is null until first built and again after a
	 * release with a null argument.
	 */
	private DataMartStorage transientStorage;
	
	TransientDataMartRepository( IDataMartRepository engineRepository,
			String tempFilePath, String linkedDmName )
	{
		this.engineRepository = engineRepository;
		this.tempFilePath = tempFilePath;
		this.linkedDmName = linkedDmName;
	}
	
	public IDataMartDesign getDatamartDesign( String dataMartName )
			throws DataException
	{
		return engineRepository.getDatamartDesign( dataMartName );
	}
	
	public IDataMartStorage getDatamartStorage( String dataMartName )
			throws DataException
	{
		// dataMartName must be non-null, since it is compared with equals.
		if ( dataMartName.equals( linkedDmName ) )
		{
			if ( transientStorage != null )
			{
				// Each call wraps the same cached storage in a new SecuredDataMartStorage, so all
				// callers share one underlying storage.
				return new SecuredDataMartStorage( transientStorage, false );
			}
			try
			{
				// If the temporary archive cannot be opened, the IOException is swallowed and the
				// plain engine storage is returned. An archive left open by an earlier failed
				// request is closed first.
				if ( file != null )
					file.close( );
				file = new ArchiveFile( tempFilePath, "r" );
				SecuredDataMartStorage engineStorage = (SecuredDataMartStorage) engineRepository.getDatamartStorage( dataMartName );
				transientStorage = new TransientDataMartStorage( engineStorage.getArchive( ),
						file );
				return new SecuredDataMartStorage( transientStorage, false );
			}
			catch ( IOException e )
			{

			}
		}
		return engineRepository.getDatamartStorage( dataMartName );
	}
	
	/**
	 * For the linked name this works like the one-argument form and ignores url, accessType and
	 * version.
	 */
	public IDataMartStorage getDatamartStorage( String dataMartName, String url,
			String accessType, int version ) throws DataException
	{
		if ( dataMartName.equals( linkedDmName ) )
		{
			if ( transientStorage != null )
			{
				return new SecuredDataMartStorage( transientStorage, false );
			}
			try
			{
				if ( file != null )
					file.close( );
				file = new ArchiveFile( tempFilePath, "r" );
				SecuredDataMartStorage engineStorage = (SecuredDataMartStorage) engineRepository.getDatamartStorage( dataMartName );
				transientStorage = new TransientDataMartStorage( engineStorage.getArchive( ),
						file );
				return new SecuredDataMartStorage( transientStorage, false );
			}
			catch ( IOException e )
			{
			}
		}
		return engineRepository.getDatamartStorage( dataMartName,
				url,
				accessType,
				version );
	}
	
	public IDataMartStorage createDatamartStorage( String uri,
			HashMap<String, Object> parameters ) throws DataException
	{
		return engineRepository.createDatamartStorage( uri, parameters );
	}

	public IDataMartRepository getDataMartRepository( )
	{
		return engineRepository;
	}

	/**
	 * A null argument drops the cached combined storage and closes the temporary archive, ignoring
	 * errors from that close; a non-null storage is only closed itself.
	 */
	public void releaseDataStorage( IDataMartStorage storage )
			throws DataException
	{
		if ( storage == null )
		{
			if ( transientStorage != null )
			{
				transientStorage.close( );
				transientStorage = null;
			}
			try
			{
				if ( file != null )
					file.close( );
			}
			catch ( IOException e )
			{
			}
		}
		else
			storage.close( );
	}
}
