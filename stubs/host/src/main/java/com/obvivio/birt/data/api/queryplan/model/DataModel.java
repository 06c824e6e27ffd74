/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.api.queryplan.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The queries that make up a data model.
 */
public class DataModel implements IModelNode
{
	private List<IModelNode> children = new ArrayList<IModelNode>( );

	public IModelNode[] getChildren( )
	{
		return children.toArray( new IModelNode[0] );
	}

	public void addQuery( Query query )
	{
		children.add( query );
	}
}
