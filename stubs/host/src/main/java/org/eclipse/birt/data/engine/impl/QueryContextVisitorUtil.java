/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package org.eclipse.birt.data.engine.impl;

import com.obvivio.birt.data.api.queryplan.model.DataSet;
import com.obvivio.birt.data.api.queryplan.model.Expression;
import com.obvivio.birt.data.api.queryplan.model.Filter;
import com.obvivio.birt.data.api.queryplan.model.Query;

import java.util.Map;

import org.eclipse.birt.data.engine.api.IBaseDataSetDesign;
import org.eclipse.birt.data.engine.api.IConditionalExpression;
import org.eclipse.birt.data.engine.api.IFilterDefinition;
import org.eclipse.birt.data.engine.api.IQueryDefinition;
import org.eclipse.birt.data.engine.api.IScriptExpression;
import org.eclipse.birt.data.engine.core.DataException;

/**
 * The host's query context visitors, in place of BIRT's placeholder: each prepared query gets a
 * visitor that builds a query plan Query of its data set, its filters and its query texts.
 */
public class QueryContextVisitorUtil
{
	public static IQueryContextVisitor createQueryContextVisitor(
			IQueryDefinition query, Map appContext )
	{
		return new QueryVisitor( );
	}

	public static Object getVisitorQuery( IQueryContextVisitor visitor )
	{
		return ( (QueryVisitor) visitor ).query;
	}

	public static void populateEffectiveQueryText( IQueryContextVisitor visitor,
			String text ) throws DataException
	{
		Query query = ( (QueryVisitor) visitor ).query;
		if ( !query.getDataSet( ).isEmpty( ) )
			query.getDataSet( ).get( 0 ).getQueryText( ).setEffective( text );
	}

	public static void populateOriginalQueryText( IQueryContextVisitor visitor,
			String text ) throws DataException
	{
		Query query = ( (QueryVisitor) visitor ).query;
		if ( !query.getDataSet( ).isEmpty( ) )
			query.getDataSet( ).get( 0 ).getQueryText( ).setOriginal( text );
	}

	/**
	 * Adds the data set, with its filters, to the visitor's query; a condition is recorded by its
	 * operand.
	 */
	public static void populateDataSet( IQueryContextVisitor visitor,
			IBaseDataSetDesign dataSet, Map appContext ) throws DataException
	{
		Query query = ( (QueryVisitor) visitor ).query;
		query.getDataSet( ).add( new DataSet( dataSet.getName( ) ) );
		for ( Object filter : dataSet.getFilters( ) )
		{
			Object expr = ( (IFilterDefinition) filter ).getExpression( );
			if ( expr instanceof IConditionalExpression )
				expr = ( (IConditionalExpression) expr ).getExpression( );
			if ( expr instanceof IScriptExpression )
			{
				Expression expression = new Expression( );
				expression.setScriptType( ( (IScriptExpression) expr ).getScriptId( ) );
				expression.setValue( ( (IScriptExpression) expr ).getText( ) );
				query.addFilter( new Filter( expression ) );
			}
		}
	}

	private static class QueryVisitor implements IQueryContextVisitor
	{
		private Query query = new Query( );

		public void visit( IQueryContextVisitable visitable )
		{
			// The query is built through the populate methods; nothing is visited separately.
		}
	}
}
