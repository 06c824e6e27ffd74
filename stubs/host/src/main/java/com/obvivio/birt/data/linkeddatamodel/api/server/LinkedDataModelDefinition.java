/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.linkeddatamodel.api.server;

import com.obvivio.birt.report.model.api.LinkedDataModelHandle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.birt.report.model.api.DataSetHandle;

/**
 * A linked data model: its name and the data mart data sets it joins.
 */
public class LinkedDataModelDefinition
{
	private String name;
	private List<IAliasDataSetDefinition> dataSets = new ArrayList<IAliasDataSetDefinition>( );

	public LinkedDataModelDefinition( LinkedDataModelHandle model )
	{
		name = model.getName( );
		for ( Iterator it = model.getJointDataSet( ).dataSetsIterator( ); it.hasNext( ); )
		{
			final DataSetHandle dataSet = (DataSetHandle) it.next( );
			dataSets.add( new IAliasDataSetDefinition( ) {

				public DataSetHandle getOriginal( )
				{
					return dataSet;
				}
			} );
		}
	}

	public String getName( )
	{
		return name;
	}

	public List<IAliasDataSetDefinition> getDataSets( )
	{
		return dataSets;
	}
}
