/*
 * Tests the interceptor's Utils helpers against the sales data mart design. setTaskParams turns
 * constant expressions into task parameter values of each parameter's type. collectDataMartParams
 * merges the values a data source gives with the data mart's hidden parameter defaults. Each test
 * starts the platform before opening the design.
 */
package com.obvivio.birt.data.interceptors.datamart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.obvivio.birt.data.adapter.DataMartUtil;
import com.obvivio.birt.data.impl.datamart.DataMartDataSourceDesign;
import com.obvivio.birt.report.model.api.DataMartHandle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.core.script.ScriptContext;
import org.eclipse.birt.data.engine.api.IScriptExpression;
import org.eclipse.birt.data.engine.api.querydefn.ScriptExpression;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.IEngineTask;
import org.junit.Test;

public class UtilsTest
{
	/**
	 * Wraps each text as a ScriptExpression with script id "constant", the form the helpers
	 * receive literal parameter values in.
	 */
	private static List<IScriptExpression> constants( String... values )
	{
		IScriptExpression[] exprs = new IScriptExpression[values.length];
		for ( int i = 0; i < values.length; i++ )
		{
			ScriptExpression expr = new ScriptExpression( values[i] );
			expr.setScriptId( "constant" );
			exprs[i] = expr;
		}
		return Arrays.asList( exprs );
	}

	@Test
	public void taskParametersAreConvertedToTheDataMartTypes( ) throws Exception
	{
		Platform.startup( new EngineConfig( ) );
		DataMartHandle dataMart = DataMartHandle.open( "src/test/resources/datamart/sales.rptdesign" );
		IEngineTask task = Utils.createReportEngine( new EngineConfig( ) ).createDatasetPreviewTask( );
		Map<String, List<IScriptExpression>> params = new HashMap<String, List<IScriptExpression>>( );
		// The expected results: ids gives the integers 1 and 3 as an array, minQty "5" and "7"
		// gives the single integer 5, and maxQty "many" stays the string "many".
		params.put( "ids", constants( "1", "3" ) );
		params.put( "minQty", constants( "5", "7" ) );
		params.put( "maxQty", constants( "many" ) );
		params.put( "productFilter", constants( "P1" ) );
		Utils.setTaskParams( dataMart, task, params, new ScriptContext( ) );
		assertArrayEquals( new Object[]{1, 3}, (Object[]) task.getParameterValue( "ids" ) );
		assertEquals( 5, task.getParameterValue( "minQty" ) );
		assertEquals( "many", task.getParameterValue( "maxQty" ) );
		assertEquals( "P1", task.getParameterValue( "productFilter" ) );

		// Set again with two values, productFilter becomes an array; with one value it was the
		// plain string "P1".
		params.clear( );
		params.put( "productFilter", constants( "P1", "P2" ) );
		Utils.setTaskParams( dataMart, task, params, new ScriptContext( ) );
		assertArrayEquals( new Object[]{"P1", "P2"}, (Object[]) task.getParameterValue( "productFilter" ) );
	}

	@Test
	public void hiddenParametersWinOverDataSourceOnes( ) throws Exception
	{
		Platform.startup( new EngineConfig( ) );
		DataMartHandle dataMart = DataMartHandle.open( "src/test/resources/datamart/sales.rptdesign" );
		Map<String, List<IScriptExpression>> given = new HashMap<String, List<IScriptExpression>>( );
		given.put( "maxQty", constants( "100" ) );
		given.put( "minQty", constants( "5" ) );
		// The data source gives maxQty 100 and minQty 5. The design's hidden maxQty default, 8,
		// replaces 100, while minQty keeps 5.
		Map<String, List<IScriptExpression>> params = Utils.collectDataMartParams( new DataMartDataSourceDesign( "src",
				"sales", "transient", given ), DataMartUtil.createDataMartDesign( dataMart ) );
		assertEquals( "8", params.get( "maxQty" ).get( 0 ).getText( ) );
		assertEquals( "5", params.get( "minQty" ).get( 0 ).getText( ) );
	}
}
