/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.adapter;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.birt.core.data.ExpressionUtil;
import org.eclipse.birt.core.data.IColumnBinding;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IBaseQueryDefinition;
import org.eclipse.birt.data.engine.api.IBinding;
import org.eclipse.birt.data.engine.api.IDataQueryDefinition;
import org.eclipse.birt.data.engine.api.IScriptExpression;

/**
 * Finds what a query really uses of its data set.
 */
public class QueryTrimmingUtil
{
	/**
	 * The data set columns that the bindings of the query refer to.
	 */
	public static Set<String> findDataSetColumnInQuery( IDataQueryDefinition query )
			throws BirtException
	{
		Set<String> columns = new LinkedHashSet<String>( );
		if ( !( query instanceof IBaseQueryDefinition ) )
			return columns;
		for ( Object binding : ( (IBaseQueryDefinition) query ).getBindings( ).values( ) )
		{
			Object expr = ( (IBinding) binding ).getExpression( );
			if ( expr instanceof IScriptExpression )
				for ( Object column : ExpressionUtil.extractColumnExpressions( ( (IScriptExpression) expr ).getText( ),
						ExpressionUtil.DATASET_ROW_INDICATOR ) )
					columns.add( ( (IColumnBinding) column ).getResultSetColumnName( ) );
		}
		return columns;
	}
}
