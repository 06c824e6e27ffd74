/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.impl.datamart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.birt.core.archive.IDocArchiveReader;
import org.eclipse.birt.core.archive.RAInputStream;

/**
 * Reads two archives as one: an entry is read from the first that holds it, and listings are the
 * union of both.
 */
public class CombinedDocReader implements IDocArchiveReader
{
	private IDocArchiveReader first;
	private IDocArchiveReader second;

	public CombinedDocReader( IDocArchiveReader first, IDocArchiveReader second )
	{
		this.first = first;
		this.second = second;
	}

	private IDocArchiveReader holder( String name )
	{
		return first.exists( name ) ? first : second;
	}

	public String getName( )
	{
		return first.getName( );
	}

	public void open( ) throws IOException
	{
		first.open( );
		second.open( );
	}

	public RAInputStream getStream( String name ) throws IOException
	{
		return holder( name ).getStream( name );
	}

	public RAInputStream getInputStream( String name ) throws IOException
	{
		return holder( name ).getInputStream( name );
	}

	public boolean exists( String name )
	{
		return first.exists( name ) || second.exists( name );
	}

	public List<String> listStreams( String namePattern ) throws IOException
	{
		Set<String> names = new LinkedHashSet<String>( first.listStreams( namePattern ) );
		names.addAll( second.listStreams( namePattern ) );
		return new ArrayList<String>( names );
	}

	public List<String> listAllStreams( ) throws IOException
	{
		Set<String> names = new LinkedHashSet<String>( first.listAllStreams( ) );
		names.addAll( second.listAllStreams( ) );
		return new ArrayList<String>( names );
	}

	public void close( ) throws IOException
	{
		try
		{
			first.close( );
		}
		finally
		{
			second.close( );
		}
	}

	public Object lock( String name ) throws IOException
	{
		return holder( name ).lock( name );
	}

	public void unlock( Object locker )
	{
		first.unlock( locker );
		second.unlock( locker );
	}
}
