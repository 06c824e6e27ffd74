/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.linkeddatamodel.service.util;

import com.obvivio.birt.data.impl.datamart.DataMartStorage;

import java.io.IOException;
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
		return DataMartStorage.readLines( reader, entry );
	}
}
