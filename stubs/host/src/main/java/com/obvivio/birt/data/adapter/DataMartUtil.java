/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.adapter;

import com.obvivio.birt.data.api.datamart.IDataMartDesign;
import com.obvivio.birt.data.impl.datamart.DataMartDesign;
import com.obvivio.birt.report.model.api.DataMartHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IBaseDataSetDesign;
import org.eclipse.birt.data.engine.api.IBaseDataSourceDesign;
import org.eclipse.birt.data.engine.api.IScriptExpression;
import org.eclipse.birt.data.engine.api.querydefn.ScriptExpression;
import org.eclipse.birt.report.data.adapter.api.DataRequestSession;
import org.eclipse.birt.report.data.adapter.api.DataSessionContext;
import org.eclipse.birt.report.data.adapter.api.IModelAdapter;
import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.DataSourceHandle;
import org.eclipse.birt.report.model.api.Expression;
import org.eclipse.birt.report.model.api.ScalarParameterHandle;

/**
 * Builds the data engine's design of a data mart.
 */
public class DataMartUtil
{
	public static IDataMartDesign createDataMartDesign( DataMartHandle dataMart )
			throws BirtException
	{
		return createDataMartDesign( dataMart,
				new DataSessionContext( DataSessionContext.MODE_DIRECT_PRESENTATION,
						dataMart ) );
	}

	/**
	 * Adapts the data mart's data sources and data sets through a data session on the given
	 * context, and takes the ACL switch and the hidden parameters' default values from the module.
	 */
	public static IDataMartDesign createDataMartDesign( DataMartHandle dataMart,
			DataSessionContext context ) throws BirtException
	{
		Map<String, IBaseDataSourceDesign> dataSources = new HashMap<String, IBaseDataSourceDesign>( );
		Map<String, IBaseDataSetDesign> dataSets = new HashMap<String, IBaseDataSetDesign>( );
		DataRequestSession session = DataRequestSession.newSession( context );
		try
		{
			IModelAdapter adapter = session.getModelAdaptor( );
			for ( Object source : dataMart.getAllDataSources( ) )
			{
				IBaseDataSourceDesign design = adapter.adaptDataSource( (DataSourceHandle) source );
				if ( design != null )
					dataSources.put( design.getName( ), design );
			}
			for ( Object dataSet : dataMart.getAllDataSets( ) )
			{
				IBaseDataSetDesign design = adapter.adaptDataSet( (DataSetHandle) dataSet );
				if ( design != null )
					dataSets.put( design.getName( ), design );
			}
		}
		finally
		{
			session.shutdown( );
		}
		Map<String, List<IScriptExpression>> hidden = new HashMap<String, List<IScriptExpression>>( );
		for ( Object param : dataMart.getAllParameters( ) )
		{
			if ( !( param instanceof ScalarParameterHandle )
					|| !( (ScalarParameterHandle) param ).isHidden( ) )
				continue;
			List<IScriptExpression> values = new ArrayList<IScriptExpression>( );
			List defaults = ( (ScalarParameterHandle) param ).getListProperty( ScalarParameterHandle.DEFAULT_VALUE_PROP );
			if ( defaults != null )
				for ( Object value : defaults )
				{
					ScriptExpression expr = new ScriptExpression( ( (Expression) value ).getStringExpression( ) );
					expr.setScriptId( ( (Expression) value ).getType( ) );
					values.add( expr );
				}
			hidden.put( ( (ScalarParameterHandle) param ).getName( ), values );
		}
		return new DataMartDesign( dataSets, dataSources, dataMart.isEnableACL( ), hidden );
	}
}
