/*
 * Reads from a base data mart archive and falls back to a second, transient archive, while writes
 * go to the transient one. Data objects and string tables are looked up in the base storage first
 * and taken from the transient storage only when the base returns null. Closing closes both
 * storages.
 */
package com.obvivio.birt.data.interceptors.datamart;

import com.obvivio.birt.data.impl.datamart.CombinedDocReader;
import com.obvivio.birt.data.impl.datamart.DataMartStorage;

import java.util.Map;

import org.eclipse.birt.core.archive.IDocArchiveReader;
import org.eclipse.birt.core.archive.compound.IArchiveFile;
import org.eclipse.birt.data.engine.core.DataException;
import org.eclipse.birt.data.engine.impl.StringTable;
import org.eclipse.birt.data.engine.odi.IResultClass;

public class TransientDataMartStorage extends DataMartStorage
{

	private DataMartStorage transientStorage = null;

	public TransientDataMartStorage( IArchiveFile archiveFile,
			IArchiveFile transientArchiveFile ) throws DataException
	{
		super( archiveFile );
		transientStorage = new DataMartStorage( transientArchiveFile );
	}

	@Override
	public void close( ) throws DataException
	{
		super.close( );
		if ( transientStorage != null )
			transientStorage.close( );
	}
	
	@Override
	public IDocArchiveReader getArchiveReader( )
	{
		// Both readers are combined so that existence checks, such as the cube lookup in
		// CubeInterceptor, see streams from either archive.
		if ( transientStorage != null )
			return new CombinedDocReader( super.getArchiveReader( ),
					transientStorage.getArchiveReader( ) );
		return super.getArchiveReader( );
	}
	
	@Override
	public IArchiveFile getArchive( )
	{
		// Returning the transient archive means anything generated through this storage is written
		// there and not into the base archive.
		if ( transientStorage != null )
			return transientStorage.getArchive( );
		return super.getArchive( );
	}

	@Override
	public Object getDataObject( String path, Class keyDataType,
			ClassLoader classLoader ) throws DataException
	{
		Object obj = super.getDataObject( path, keyDataType, classLoader );
		if ( obj == null && transientStorage != null )
			return transientStorage.getDataObject( path, keyDataType, classLoader );
		return obj;
	}
	
	@Override
	public Map<String, StringTable> getStringTable( String dataSetName, IResultClass rclass )
			throws DataException
	{
		Map obj = super.getStringTable( dataSetName, rclass );
		if ( obj == null && transientStorage != null  )
			return transientStorage.getStringTable( dataSetName, rclass );
		return obj;
	}
}
