/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.linkeddatamodel.service.util;

import com.obvivio.birt.data.linkeddatamodel.service.tabular.ILinkedDataSetDesign;

import org.eclipse.birt.data.engine.api.IBaseQueryDefinition;
import org.eclipse.birt.data.engine.api.IDataQueryDefinition;
import org.eclipse.birt.data.engine.api.IScriptExpression;
import org.eclipse.birt.data.engine.api.querydefn.BaseDataSetDesign;
import org.eclipse.birt.data.engine.api.querydefn.FilterDefinition;

/**
 * Changes that the host makes to a query before it runs.
 */
public class QueryModificationUtil
{
	/**
	 * Adds the row ACL of the design to the query as a filter.
	 */
	public static void applySecurity( IDataQueryDefinition query,
			ILinkedDataSetDesign design )
	{
		IScriptExpression rowACL = ( (BaseDataSetDesign) design ).getRowACL( );
		if ( rowACL != null && query instanceof IBaseQueryDefinition )
			( (IBaseQueryDefinition) query ).getFilters( )
					.add( new FilterDefinition( rowACL ) );
	}
}
