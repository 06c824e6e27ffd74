/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.adapter;

import com.obvivio.birt.data.api.datamart.IDataMartDesign;
import com.obvivio.birt.data.api.queryplan.model.Query;
import com.obvivio.birt.data.linkeddatamodel.api.server.IAliasDataSetDefinition;
import com.obvivio.birt.data.linkeddatamodel.service.tabular.ILinkedDataSetDesign;
import com.obvivio.birt.data.linkeddatamodel.service.tabular.LinkedDataSetDesign;
import com.obvivio.birt.report.model.api.DataMartHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.birt.core.data.ExpressionUtil;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.core.script.ScriptContext;
import org.eclipse.birt.data.engine.api.IBaseExpression;
import org.eclipse.birt.data.engine.api.IBinding;
import org.eclipse.birt.data.engine.api.IColumnDefinition;
import org.eclipse.birt.data.engine.api.IConditionalExpression;
import org.eclipse.birt.data.engine.api.IDataQueryDefinition;
import org.eclipse.birt.data.engine.api.IFilterDefinition;
import org.eclipse.birt.data.engine.api.IQueryDefinition;
import org.eclipse.birt.data.engine.api.IScriptExpression;
import org.eclipse.birt.data.engine.api.querydefn.ConditionalExpression;
import org.eclipse.birt.report.data.adapter.api.DataSessionContext;
import org.eclipse.birt.report.data.adapter.api.IDataSetInterceptorContext;

/**
 * Decides what of a linked data model a query needs, and which filters can run on the data mart
 * data set itself.
 */
public class LinkedDataSetJoinPushDownUtil
{
	private static final Pattern CONSTANT = Pattern.compile( "\\s*(-?\\d+(\\.\\d+)?|\"[^\"]*\"|'[^']*'|true|false)\\s*" );

	/**
	 * The query's name where it has one, else an id of that query object.
	 */
	public static String getQueryIdentifier( IDataQueryDefinition query )
	{
		if ( query.getName( ) != null )
			return query.getName( );
		return "Query" + System.identityHashCode( query );
	}

	/**
	 * A condition on one projected column with constant operands, rewritten on
	 * dataSetRow["column"]; null for any other filter. A query filter names a binding, whose
	 * expression names the column.
	 */
	public static IConditionalExpression getConvertedSimpleFilter(
			IFilterDefinition filter, Map<String, IColumnDefinition> columns,
			IQueryDefinition query, ScriptContext context, Object unused,
			boolean isDataSetFilter ) throws BirtException
	{
		if ( !( filter.getExpression( ) instanceof IConditionalExpression ) )
			return null;
		IConditionalExpression condition = (IConditionalExpression) filter.getExpression( );
		String text = condition.getExpression( ).getText( );
		String column = ExpressionUtil.getColumnName( text );
		String binding = ExpressionUtil.getColumnBindingName( text );
		if ( column == null && binding != null )
		{
			if ( isDataSetFilter )
				column = binding;
			else if ( query.getBindings( ).get( binding ) != null )
			{
				Object expr = ( (IBinding) query.getBindings( ).get( binding ) ).getExpression( );
				if ( expr instanceof IScriptExpression )
					column = ExpressionUtil.getColumnName( ( (IScriptExpression) expr ).getText( ) );
			}
		}
		if ( column == null || !columns.containsKey( column )
				|| !isConstant( condition.getOperand1( ) )
				|| !isConstant( condition.getOperand2( ) ) )
			return null;
		return new ConditionalExpression( ExpressionUtil.createJSDataSetRowExpression( column ),
				condition.getOperator( ),
				text( condition.getOperand1( ) ),
				text( condition.getOperand2( ) ) );
	}

	private static boolean isConstant( IBaseExpression operand )
	{
		if ( operand == null )
			return true;
		return operand instanceof IScriptExpression
				&& CONSTANT.matcher( ( (IScriptExpression) operand ).getText( ) ).matches( );
	}

	private static String text( IBaseExpression operand )
	{
		return operand == null ? null : ( (IScriptExpression) operand ).getText( ).trim( );
	}

	/**
	 * Records on the design, under the query's identifier, the data sets that the query reads: the
	 * named ones less the invalid ones.
	 */
	public static void refactorLinkedDataSetDesign( List<String> dataSetNames,
			ILinkedDataSetDesign design, Object unused1, Object unused2,
			DataMartHandle dataMart, Object unused3, IDataQueryDefinition query,
			Set<String> invalidAliasDataSetNames, Object unused4 )
	{
		List<String> names = new ArrayList<String>( dataSetNames );
		names.removeAll( invalidAliasDataSetNames );
		( (LinkedDataSetDesign) design ).setOptimizedDataModel( getQueryIdentifier( query ),
				names );
	}

	/**
	 * Fills the list of data sets to generate: the model's data sets that are not in storage yet.
	 */
	public void optimizeJoinPushDown( IDataMartDesign dataMartDesign,
			DataMartHandle dataMart, DataSessionContext context,
			ILinkedDataSetDesign design, Map appContext,
			IDataQueryDefinition query, Map params, boolean unused1,
			boolean unused2, List<String> dataSetsToGenerate,
			List<String> dataSetsExisting,
			IDataSetInterceptorContext interceptorContext ) throws BirtException
	{
		for ( IAliasDataSetDefinition alias : design.getLinkedDataModelDefinition( )
				.getDataSets( ) )
		{
			String name = alias.getOriginal( ).getName( );
			if ( !dataSetsExisting.contains( name )
					&& !dataSetsToGenerate.contains( name ) )
				dataSetsToGenerate.add( name );
		}
	}

	/**
	 * Gives the design an empty query plan for the run to fill.
	 */
	public void setQueryPlanModelWithoutJoinPushDown( ILinkedDataSetDesign design,
			IDataQueryDefinition query )
	{
		( (LinkedDataSetDesign) design ).setQueryPlanModel( new Query( ) );
	}
}
