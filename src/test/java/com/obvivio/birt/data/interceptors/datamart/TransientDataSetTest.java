/*
 * Tests the data set interceptor on the Orders data set of the sales data mart, using transient
 * access and a minQty parameter given as the text "5". Whether a query filter is pushed down into
 * the data mart result set or kept on the query depends on how many queries use the data set. An
 * ACL refusal and a data source naming no known data mart must each fail with the plug-in's
 * message.
 */
package com.obvivio.birt.data.interceptors.datamart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.obvivio.birt.data.impl.datamart.DataMartDataSetDesign;
import com.obvivio.birt.data.interceptors.nls.Messages;
import com.obvivio.birt.report.model.elements.DataMartDataSource;

import example.DataMartExample;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.eclipse.birt.data.engine.api.IResultIterator;
import org.eclipse.birt.data.engine.core.DataException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TransientDataSetTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder( );

	private DataMartExample example( String user ) throws Exception
	{
		return new DataMartExample( "src/test/resources/datamart/sales.rptdesign",
				folder.newFile( ).getPath( ), "transient",
				Collections.singletonMap( "minQty", "5" ), user );
	}

	/**
	 * Collects the id column of each row from the design's data mart result set, in row order.
	 */
	private static List<Object> ids( DataMartDataSetDesign design ) throws Exception
	{
		List<Object> ids = new ArrayList<Object>( );
		IResultIterator rows = design.getDatamartResultset( );
		while ( rows.next( ) )
			ids.add( rows.getValue( "id" ) );
		return ids;
	}

	@Test
	public void previewsWithTextParametersAndPushesDownTheFilter( ) throws Exception
	{
		// minQty "5" and the hidden maxQty 8 keep quantities 5 and 7; the query's qty < 7 keeps 5.
		DataMartExample example = example( null );
		DataMartDataSetDesign design = example.dataSet( "Orders", new String[]{"qty", "lt", "7"}, 1 );
		assertEquals( "[2]", ids( design ).toString( ) );
		// With one query the filter moves into the data set, so none is left on the query.
		assertEquals( 0, example.query.getFilters( ).size( ) );
		example.session.shutdown( );
	}

	@Test
	public void twoQueriesOnTheDataSetKeepTheFilterOnTheQuery( ) throws Exception
	{
		DataMartExample example = example( null );
		// With two queries the data set returns ids 2 and 3 (quantities 5 and 7), and the qty < 7
		// filter stays on the query.
		DataMartDataSetDesign design = example.dataSet( "Orders", new String[]{"qty", "lt", "7"}, 2 );
		assertEquals( "[2, 3]", ids( design ).toString( ) );
		assertEquals( 1, example.query.getFilters( ).size( ) );
		example.session.shutdown( );
	}

	@Test
	public void refusesAndFailsWhereItMust( ) throws Exception
	{
		DataMartExample example = example( "someone" );
		// With ACLs on and a row ACL expression on Orders, user "someone" must be refused with
		// noAccess.
		example.dataMart.setEnableACL( true );
		example.dataMart.findDataSet( "Orders" ).setProperty( "rowACLExpression", "row[\"region\"]" );
		try
		{
			example.dataSet( "Orders", null, 1 );
			fail( );
		}
		catch ( DataException e )
		{
			assertEquals( Messages.getString( "DataMart.error.noAccess" ), e.getMessage( ) );
		}
		example.session.shutdown( );

		example = example( null );
		// Replaces the example's data source with one that names the data mart "none". The request
		// must then fail with noDataMartHandle and the argument "dataSet".
		example.report.findDataSource( example.name ).drop( );
		example.report.getDataSources( ).add( new DataMartDataSource( example.name, null, "none",
				"transient", new HashMap( ) ).getHandle( example.report.getModule( ) ) );
		try
		{
			example.dataSet( "Orders", null, 1 );
			fail( );
		}
		catch ( DataException e )
		{
			assertEquals( Messages.getFormattedString( "DataMart.error.noDataMartHandle",
					new Object[]{"dataSet"} ), e.getMessage( ) );
		}
	}
}
