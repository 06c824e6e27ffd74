/*
 * Static helpers for running a data mart task: creating the engine through the platform factory,
 * merging the parameter expressions to pass, and turning those expressions into typed parameter
 * values on an engine task. setTaskParams evaluates each expression list. It then finds the data
 * mart's own parameter definition by name to convert the raw values to the declared data type and
 * to unwrap single values.
 */
package com.obvivio.birt.data.interceptors.datamart;

import com.obvivio.birt.data.api.IAdaptedBreScriptExpression;
import com.obvivio.birt.data.api.datamart.IDataMartDataSourceDesign;
import com.obvivio.birt.data.api.datamart.IDataMartDesign;
import com.obvivio.birt.report.engine.api.IActuateReportEngine;
import com.obvivio.birt.report.model.api.DataMartHandle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.core.data.DataTypeUtil;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.core.script.ScriptContext;
import org.eclipse.birt.data.engine.api.IScriptExpression;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.IEngineTask;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;
import org.eclipse.birt.report.model.api.AbstractScalarParameterHandle;
import org.eclipse.birt.report.model.api.DynamicFilterParameterHandle;
import org.eclipse.birt.report.model.api.ParameterGroupHandle;
import org.eclipse.birt.report.model.api.ScalarParameterHandle;
import org.eclipse.birt.report.model.api.SlotHandle;

/**
 * Helper methods
 * 
 */
public class Utils
{

	private Utils( )
	{
	}

	public static IActuateReportEngine createReportEngine(
			EngineConfig config ) throws BirtException
	{
		// The engine factory is looked up by its extension id, and the engine it creates is cast
		// to the extended engine interface.
		IReportEngineFactory ref = (IReportEngineFactory) Platform.createFactoryObject( "com.obvivio.birt.report.engine.ActuateReportEngineFactory" ); //$NON-NLS-1$
		return (IActuateReportEngine) ref.createReportEngine( config );
	}

	public static Map<String, List<IScriptExpression>> collectDataMartParams( IDataMartDataSourceDesign dataSourceDesign,
			IDataMartDesign dataMartDesign ) throws BirtException
	{
		// The design's hidden parameters are added after the data source's parameters, so when
		// both use a name, the hidden parameter's expressions win.
		Map<String, List<IScriptExpression>> result = new HashMap<String, List<IScriptExpression>>( );
		result.putAll( dataSourceDesign.getDataMartParameters( ) );
		result.putAll( dataMartDesign.getHidenParameterIterator( ) );
		return result;
	}
	
	/**
	 * Converts value to the named BIRT parameter data type. An unrecognised type name, or a
	 * conversion that throws, returns value unchanged; for example, type "integer" with value "12"
	 * gives Integer 12.
	 */
	private static Object toDataType( String type, Object value )
	{
		try
		{
			if ( "decimal".equals( type ) )
				return DataTypeUtil.toBigDecimal( value );
			if ( "integer".equals( type ) )
				return DataTypeUtil.toInteger( value );
			if ( "float".equals( type ) )
				return DataTypeUtil.toDouble( value );
			if ( "dateTime".equals( type ) )
				return DataTypeUtil.toDate( value );
			if ( "date".equals( type ) )
				return DataTypeUtil.toSqlDate( value );
			if ( "time".equals( type ) )
				return DataTypeUtil.toSqlTime( value );
			if ( "boolean".equals( type ) )
				return DataTypeUtil.toBoolean( value );
			return value;
		}
		catch ( BirtException ex )
		{
			return value;
		}
	}

	private static AbstractScalarParameterHandle findParameterFromDataMart( DataMartHandle dmHandle, String paramName )
	{
		// Searches the top-level parameters and the members of parameter groups. When several
		// match the name, the last one found is returned; when none matches, null is returned.
		Object o = null;
		SlotHandle slot = dmHandle.getParameters( );
		for ( int i = 0; i<slot.getCount( ); i++)
		{
			if ( slot.get( i ) instanceof ScalarParameterHandle )
			{
				ScalarParameterHandle scalarParam = (ScalarParameterHandle) slot.get( i );
				if ( scalarParam.getName( ).equals( paramName ) )
					o = scalarParam;
			}				
			else if ( slot.get( i ) instanceof ParameterGroupHandle )
			{
				SlotHandle members = ((ParameterGroupHandle) slot.get( i ))
						.getParameters( );
				for ( int j = 0; j < members.getCount( ); j++ )
				{
					// Scalar and dynamic filter members of a group are matched like top-level ones.
					if ( members.get( j ) instanceof AbstractScalarParameterHandle
							&& members.get( j ).getName( ).equals( paramName ) )
						o = members.get( j );
				}
			}
			else if ( slot.get( i ) instanceof DynamicFilterParameterHandle )
			{
				DynamicFilterParameterHandle dynamicParam = (DynamicFilterParameterHandle) slot.get( i );
				if ( dynamicParam.getName( ).equals( paramName ) )
					o = dynamicParam;
			}
		}
		return (AbstractScalarParameterHandle) o;
	}
	
	private static Object paramsValueTypeConverter( DataMartHandle dmHandle, String paramName, Object paramValue )
	{
		Object obj = paramValue;
		AbstractScalarParameterHandle paramHandle = findParameterFromDataMart( dmHandle, paramName );
		if ( paramHandle instanceof ScalarParameterHandle )
		{
			String paramType = ( (ScalarParameterHandle) paramHandle ).getParamType( );
			// A multi-value parameter keeps every element and converts each one, while any other
			// scalar parameter keeps only the first element. For example, an integer parameter
			// given {"5","6"} becomes {5, 6} when multi-value and Integer 5 otherwise.
			if ( "multi-value".equals( paramType )
					&& paramValue instanceof Object[] )
			{
				Object[] multiObj = new Object[( (Object[]) paramValue ).length];
				for ( int j = 0; j < multiObj.length; j++ )
					multiObj[j] = toDataType( paramHandle.getDataType( ),
							( (Object[]) paramValue )[j] );
				return multiObj;
			}
			obj = toDataType( paramHandle.getDataType( ),
					( (Object[]) paramValue )[0] );
		}
		else if ( paramHandle instanceof DynamicFilterParameterHandle )
		{
			// A dynamic filter value is unwrapped only when it has exactly one element; otherwise
			// the whole array is passed on, as it also is when no parameter of that name exists.
			if ( ( (Object[]) paramValue ).length == 1 )
				obj = ( (Object[]) paramValue )[0];
		}
		return obj;
	}


	
	public static void setTaskParams( DataMartHandle dmHandle, IEngineTask engineTask, Map<String, List<IScriptExpression>> params,
			ScriptContext sContext ) throws BirtException
	{
		for ( Map.Entry<String, List<IScriptExpression>> entry : params.entrySet( ) )
		{
			List<IScriptExpression> exprValues = entry.getValue( );
			// A null or empty expression list sets the parameter to null.
			if ( exprValues == null || exprValues.size( ) == 0 )
				engineTask.setParameterValue( entry.getKey( ), null );
			else
			{
				Object[] parseValue = new Object[exprValues.size( )];
				for ( int i = 0; i < parseValue.length; i++ )
				{
					if ( "constant".equals( exprValues.get( i )
							.getScriptId( ) ) )
					{
						// A constant's value is its text, stored on the expression as its handle
						// the first time, so later calls reuse that object.
						if ( exprValues.get( i ).getHandle( ) == null )
							exprValues.get( i ).setHandle( exprValues.get( i )
									.getText( ) );
						parseValue[i] = exprValues.get( i ).getHandle( );
					}
					else
					{
						if ( exprValues.get( i ) instanceof IAdaptedBreScriptExpression )
						{
							// For adapted expressions the target parameter decides the value: a
							// scalar parameter gets the evaluated script, a dynamic filter gets
							// the original text, and any other or missing parameter leaves the
							// slot null.
							AbstractScalarParameterHandle paramHandle = findParameterFromDataMart( dmHandle, entry.getKey( ) );
							if ( paramHandle instanceof ScalarParameterHandle )
								parseValue[i] = sContext.evaluate( sContext.compile( exprValues.get( i )
										.getScriptId( ),
										null,
										0,
										exprValues.get( i ).getText( ) ) );
							else if ( paramHandle instanceof DynamicFilterParameterHandle
									)
								parseValue[i] = ((IAdaptedBreScriptExpression)exprValues.get( i )).getOriginalText( ) ;
						}
						else
							parseValue[i] = sContext.evaluate( sContext.compile( exprValues.get( i )
									.getScriptId( ),
									null,
									0,
									exprValues.get( i ).getText( ) ) );
					}
				}
				// The collected values go through the converter as one array, so typing and
				// single-value unwrapping follow the data mart's parameter definition.
				engineTask.setParameterValue( entry.getKey( ),
						paramsValueTypeConverter( dmHandle, entry.getKey( ), parseValue ) );
			}
		}
	}
}
