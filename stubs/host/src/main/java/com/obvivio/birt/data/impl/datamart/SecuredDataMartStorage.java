/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.impl.datamart;

import com.obvivio.birt.data.api.datamart.IDataMartStorage;

import java.util.Map;

import org.eclipse.birt.core.archive.IDocArchiveReader;
import org.eclipse.birt.core.archive.IDocArchiveWriter;
import org.eclipse.birt.core.archive.compound.IArchiveFile;
import org.eclipse.birt.data.engine.core.DataException;
import org.eclipse.birt.data.engine.impl.StringTable;
import org.eclipse.birt.data.engine.odi.IResultClass;

/**
 * The storage that the repository hands out: it passes reads and writes to the storage it wraps,
 * and closes that storage on close() only when it owns it.
 */
public class SecuredDataMartStorage implements IDataMartStorage
{
	private DataMartStorage storage;
	private boolean closeStorage;

	public SecuredDataMartStorage( DataMartStorage storage, boolean closeStorage )
	{
		this.storage = storage;
		this.closeStorage = closeStorage;
	}

	public IArchiveFile getArchive( )
	{
		return storage.getArchive( );
	}

	public IDocArchiveReader getArchiveReader( )
	{
		return storage.getArchiveReader( );
	}

	public IDocArchiveWriter getArchiveWriter( )
	{
		return storage.getArchiveWriter( );
	}

	public Object getDataObject( String path, Class keyDataType,
			ClassLoader classLoader ) throws DataException
	{
		return storage.getDataObject( path, keyDataType, classLoader );
	}

	public Map<String, StringTable> getStringTable( String dataSetName,
			IResultClass rclass ) throws DataException
	{
		return storage.getStringTable( dataSetName, rclass );
	}

	public void close( ) throws DataException
	{
		if ( closeStorage )
			storage.close( );
	}
}
