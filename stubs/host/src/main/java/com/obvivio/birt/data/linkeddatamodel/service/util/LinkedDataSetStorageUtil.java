/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.linkeddatamodel.service.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.birt.core.archive.IDocArchiveReader;
import org.eclipse.birt.data.engine.api.DataEngineContext;
import org.eclipse.birt.data.engine.api.IDataQueryDefinition;

/**
 * Reads what a report document keeps of a linked data model.
 */
public class LinkedDataSetStorageUtil
{
	/**
	 * The combined data set names that the document stores for the model, one a line in the entry
	 * LinkedDataModel/&lt;model&gt;/CombinedDataSets; IOException where there are none.
	 */
	public static List<String> loadCombinedDataSetNames( String modelName,
			IDataQueryDefinition query, DataEngineContext context,
			Set<String> invalidAliasDataSetNames ) throws IOException
	{
		String entry = "LinkedDataModel/" + modelName + "/CombinedDataSets";
		IDocArchiveReader reader = context.getDocReader( );
		if ( reader == null || !reader.exists( entry ) )
			throw new IOException( "No combined data sets stored for " + modelName );
		List<String> names = new ArrayList<String>( );
		BufferedReader in = new BufferedReader( new InputStreamReader( reader.getInputStream( entry ),
				"UTF-8" ) );
		try
		{
			for ( String line = in.readLine( ); line != null; line = in.readLine( ) )
				if ( line.length( ) > 0 )
					names.add( line );
		}
		finally
		{
			in.close( );
		}
		return names;
	}
}
