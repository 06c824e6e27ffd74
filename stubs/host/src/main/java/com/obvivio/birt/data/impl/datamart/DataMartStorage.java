/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.impl.datamart;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.core.archive.IDocArchiveReader;
import org.eclipse.birt.core.archive.IDocArchiveWriter;
import org.eclipse.birt.core.archive.compound.ArchiveReader;
import org.eclipse.birt.core.archive.compound.ArchiveWriter;
import org.eclipse.birt.core.archive.compound.IArchiveFile;
import org.eclipse.birt.data.engine.core.DataException;
import org.eclipse.birt.data.engine.impl.StringTable;
import org.eclipse.birt.data.engine.odi.IResultClass;

/**
 * A data mart storage over one compound archive; each data object is a serialized Java object in
 * an entry of its own.
 */
public class DataMartStorage
{
	private IArchiveFile archive;

	public DataMartStorage( IArchiveFile archive ) throws DataException
	{
		this.archive = archive;
	}

	public IArchiveFile getArchive( )
	{
		return archive;
	}

	public IDocArchiveReader getArchiveReader( )
	{
		try
		{
			return new ArchiveReader( archive );
		}
		catch ( IOException e )
		{
			throw new IllegalStateException( e );
		}
	}

	public IDocArchiveWriter getArchiveWriter( )
	{
		try
		{
			return new ArchiveWriter( archive );
		}
		catch ( IOException e )
		{
			throw new IllegalStateException( e );
		}
	}

	/**
	 * The object stored at the entry, or null where there is none.
	 */
	public Object getDataObject( String path, Class keyDataType,
			final ClassLoader classLoader ) throws DataException
	{
		try
		{
			IDocArchiveReader reader = new ArchiveReader( archive );
			if ( !reader.exists( path ) )
				return null;
			InputStream in = reader.getInputStream( path );
			try
			{
				return new ObjectInputStream( in ) {

					protected Class<?> resolveClass( ObjectStreamClass desc )
							throws IOException, ClassNotFoundException
					{
						if ( classLoader == null )
							return super.resolveClass( desc );
						return Class.forName( desc.getName( ), false, classLoader );
					}
				}.readObject( );
			}
			finally
			{
				in.close( );
			}
		}
		catch ( IOException e )
		{
			throw new DataException( e.getLocalizedMessage( ), e );
		}
		catch ( ClassNotFoundException e )
		{
			throw new DataException( e.getLocalizedMessage( ), e );
		}
	}

	/**
	 * Writes a data object into the entry of an archive, replacing what was there.
	 */
	public static void putDataObject( IArchiveFile archive, String path,
			Object value ) throws IOException
	{
		OutputStream out = new ArchiveWriter( archive ).createOutputStream( path );
		try
		{
			ObjectOutputStream oos = new ObjectOutputStream( out );
			oos.writeObject( value );
			oos.flush( );
		}
		finally
		{
			out.close( );
		}
		archive.flush( );
	}

	/**
	 * The lines of a text entry of a document, empty lines left out.
	 */
	public static List<String> readLines( IDocArchiveReader reader, String entry )
			throws IOException
	{
		List<String> lines = new ArrayList<String>( );
		BufferedReader in = new BufferedReader( new InputStreamReader( reader.getInputStream( entry ),
				"UTF-8" ) );
		try
		{
			for ( String line = in.readLine( ); line != null; line = in.readLine( ) )
				if ( line.length( ) > 0 )
					lines.add( line );
		}
		finally
		{
			in.close( );
		}
		return lines;
	}

	/**
	 * The string tables kept for the data set, or null where there are none.
	 */
	public Map<String, StringTable> getStringTable( String dataSetName,
			IResultClass rclass ) throws DataException
	{
		return (Map<String, StringTable>) getDataObject( "DataEngine/DataSets/"
				+ dataSetName + "/StringTable", null, getClass( ).getClassLoader( ) );
	}

	public void close( ) throws DataException
	{
		try
		{
			archive.close( );
		}
		catch ( IOException e )
		{
			throw new DataException( e.getLocalizedMessage( ), e );
		}
	}
}
