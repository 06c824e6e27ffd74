/*
 * Tests the data set interceptor on the OrderProducts linked data model of the sales example. Data
 * sets missing from the data mart storage are generated into a transient file, which is deleted
 * when the session shuts down. A query that uses no data set column fails without keeping a
 * storage. Optimize hints and forced ACLs decide which filters end up where. Presentation mode
 * takes the data set list from a report document, and a data mart data set over the model
 * generates the same way. example() creates a new storage file for each test and records its path
 * in the storage field.
 */
package com.obvivio.birt.data.interceptors.datamart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obvivio.birt.data.api.IDataContext;
import com.obvivio.birt.data.api.queryplan.model.IModelNode;
import com.obvivio.birt.data.api.queryplan.model.Query;
import com.obvivio.birt.data.impl.DataContext;
import com.obvivio.birt.data.impl.datamart.ACLUtil;
import com.obvivio.birt.data.impl.datamart.DataMartStorage;
import com.obvivio.birt.data.linkeddatamodel.LinkedDataModelException;
import com.obvivio.birt.data.linkeddatamodel.service.tabular.LinkedDataSetDesign;

import example.DataMartExample;

import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.core.archive.compound.ArchiveFile;
import org.eclipse.birt.core.archive.compound.ArchiveReader;
import org.eclipse.birt.core.archive.compound.ArchiveWriter;
import org.eclipse.birt.data.engine.api.IDataQueryDefinition;
import org.eclipse.birt.data.engine.api.IFilterDefinition;
import org.eclipse.birt.data.engine.api.querydefn.Binding;
import org.eclipse.birt.data.engine.api.querydefn.QueryDefinition;
import org.eclipse.birt.data.engine.api.querydefn.ScriptExpression;
import org.eclipse.birt.data.engine.impl.DataEngineImpl;
import org.eclipse.birt.data.engine.impl.IQueryOptimizeHints;
import org.eclipse.birt.report.data.adapter.api.DataSessionContext;
import org.eclipse.birt.report.data.adapter.impl.DefineDataSourceSetUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LinkedDataSetTest
{
	/**
	 * Archive entry paths of the two model data sets' column stores, used both in the storage and
	 * in the transient file.
	 */
	private static final String ORDERS = "DataEngine/DataSets/Orders/DataSetData/ColumnStore";
	private static final String PRODUCTS = "DataEngine/DataSets/Products/DataSetData/ColumnStore";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder( );

	/**
	 * Set by each call of example(); put and countHeldStorages are then pointed at this path.
	 */
	private String storage;

	private DataMartExample example( ) throws Exception
	{
		storage = folder.newFile( ).getPath( );
		return new DataMartExample( "src/test/resources/datamart/sales.rptdesign", storage,
				"transient", Collections.<String, String> emptyMap( ), null );
	}

	private static QueryDefinition query( ) throws Exception
	{
		return DataMartExample.query( "OrderProducts", Arrays.asList( "Orders::qty" ) );
	}

	/**
	 * Closes the archive right after writing, so the entry is on disk before the code under test
	 * opens the same file.
	 */
	private static void put( ArchiveFile archive, String entry, Object value ) throws Exception
	{
		DataMartStorage.putDataObject( archive, entry, value );
		archive.close( );
	}

	@Test
	public void generatesMissingDataSetsIntoTheTransientFileUntilClose( ) throws Exception
	{
		DataMartExample example = example( );
		// Products is already in storage before the query runs, so only Orders should be
		// generated: the transient file must hold ORDERS but not PRODUCTS.
		put( new ArchiveFile( storage, "rw+" ), PRODUCTS, "from the data mart" );
		DataEngineImpl engine = example.linked( example.linkedDesign( "OrderProducts" ), query( ),
				DataSessionContext.MODE_DIRECT_PRESENTATION );
		ArchiveReader transientFile = new ArchiveReader( example.transientFile.getPath( ) );
		assertTrue( transientFile.exists( ORDERS ) );
		assertFalse( transientFile.exists( PRODUCTS ) );
		transientFile.close( );
		IDataContext context = (IDataContext) example.appContext.get( IDataContext.class.getName( ) );
		// During the request the context's repository is the transient one. Through it, Orders
		// reads as 5 generated rows and Products as the marker put in storage.
		assertTrue( context.getDataMartRepository( ) instanceof TransientDataMartRepository );
		assertEquals( 5, ( (Object[][]) example.stored( ORDERS ) ).length );
		assertEquals( "from the data mart", example.stored( PRODUCTS ) );

		// A second query of the same identifier finds the file holding all it needs and keeps it.
		put( new ArchiveFile( example.transientFile.getPath( ), "rw+" ), "kept", "yes" );
		QueryDefinition again = query( );
		// Runs BIRT's transient-query preparation again for a query with the same identifier. If
		// the file were rebuilt, the "kept" entry would be gone.
		DefineDataSourceSetUtil.prepareForTransientQuery( example.context, engine, null, again,
				new IDataQueryDefinition[]{again}, null );
		assertEquals( "yes", example.stored( "kept" ) );

		// Shutting down the session must remove the transient file.
		example.session.shutdown( );
		assertFalse( example.transientFile.exists( ) );
	}

	@Test
	public void aQueryOfNoDataSetColumnFails( ) throws Exception
	{
		DataMartExample example = example( );
		// Counts storages through the failing request; the 0 at the end shows the failure path
		// gives the storage back.
		int[] held = CubeInterceptorTest.countHeldStorages( example, storage );
		QueryDefinition query = DataMartExample.query( "OrderProducts", Collections.<String> emptyList( ) );
		// The only binding is the constant 1, so no data set column is used, and the interceptor
		// must refuse the query with NoColumnUsedInLinkedDataModelQuery.
		query.addBinding( new Binding( "one", new ScriptExpression( "1" ) ) );
		try
		{
			example.linked( example.linkedDesign( "OrderProducts" ), query,
					DataSessionContext.MODE_DIRECT_PRESENTATION );
			fail( );
		}
		catch ( LinkedDataModelException e )
		{
			assertEquals( LinkedDataModelException.ErrorCode.NoColumnUsedInLinkedDataModelQuery,
					e.getCode( ) );
		}
		assertEquals( 0, held[0] );
	}

	@Test
	public void optimizeHintsOfOtherDataSetsLeaveTheFiltersAsTheyAre( ) throws Exception
	{
		DataMartExample example = example( );
		// The hints give an empty optimized filter list only for Products. Orders has no entry, so
		// its filter must not be touched.
		final Map<String, List<String>> filterExprs = Collections.singletonMap( "Products",
				Collections.<String> emptyList( ) );
		example.appContext.put( IQueryOptimizeHints.QUERY_OPTIMIZE_HINT,
				Proxy.newProxyInstance( getClass( ).getClassLoader( ), new Class[]{IQueryOptimizeHints.class},
						new InvocationHandler( ) {

							// Dynamic proxy answers: getOptimizedFilterExpr returns the map, any
							// other boolean method returns false, and everything else returns
							// null.
							public Object invoke( Object proxy, Method method, Object[] args )
							{
								if ( method.getName( ).equals( "getOptimizedFilterExpr" ) )
									return filterExprs;
								return method.getReturnType( ) == boolean.class ? false : null;
							}
						} ) );
		LinkedDataSetDesign design = example.linkedDesign( "OrderProducts" );
		example.linked( design, query( ), DataSessionContext.MODE_DIRECT_PRESENTATION );
		example.session.shutdown( );
		String ordersFilter = null;
		// Finds the query plan node that reads Orders and takes its first filter, which must still
		// be row["qty"].
		for ( IModelNode node : design.getQueryPlanModel( ).getDataModel( ).getChildren( ) )
			if ( ( (Query) node ).getDataSet( ).get( 0 ).getName( ).equals( "Orders" ) )
				ordersFilter = ( (Query) node ).getFilters( )[0].getExpression( ).getValue( );
		assertEquals( "row[\"qty\"]", ordersFilter );
	}

	@Test
	public void forcedAclsAddRowSecurityUnlessTheyGrantAll( ) throws Exception
	{
		// Runs once with "sales" and once with ALL_ACL. With "sales" the design's row ACL becomes
		// the query's single filter; with ALL_ACL no filter is added.
		for ( String acl : new String[]{"sales", ACLUtil.ALL_ACL} )
		{
			DataMartExample example = example( );
			// FORCE_ACL in the app context sets the ACL list for this request.
			example.appContext.put( "FORCE_ACL", new String[]{acl} );
			LinkedDataSetDesign design = example.linkedDesign( "OrderProducts" );
			design.setRowACL( new ScriptExpression( "row[\"Orders::region\"] == 'East'" ) );
			QueryDefinition query = query( );
			example.linked( design, query, DataSessionContext.MODE_DIRECT_PRESENTATION );
			example.session.shutdown( );
			assertEquals( acl.equals( "sales" ) ? 1 : 0, query.getFilters( ).size( ) );
			if ( acl.equals( "sales" ) )
				assertEquals( design.getRowACL( ), ( (IFilterDefinition) query.getFilters( ).get( 0 ) ).getExpression( ) );
		}
	}

	@Test
	public void presentationModeRewritesTheDesignFromTheDocument( ) throws Exception
	{
		DataMartExample example = example( );
		String document = folder.newFile( ).getPath( );
		// Builds a report document holding the model's CombinedDataSets stream, with one data set
		// name per line.
		ArchiveWriter writer = new ArchiveWriter( new ArchiveFile( document, "rw" ) );
		OutputStream out = writer.createOutputStream( "LinkedDataModel/OrderProducts/CombinedDataSets" );
		out.write( "Orders\nProducts\n".getBytes( "UTF-8" ) );
		out.close( );
		writer.finish( );
		example.documentReader = new ArchiveReader( document );
		LinkedDataSetDesign design = example.linkedDesign( "OrderProducts" );
		// In presentation mode the optimized data model for identifier "q" is read from the
		// document. No transient file is written, and the context stays a plain DataContext.
		example.linked( design, query( ), DataSessionContext.MODE_PRESENTATION );
		assertEquals( Arrays.asList( "Orders", "Products" ), design.getOptimizedDataModel( "q" ) );
		assertFalse( example.transientFile.exists( ) );
		assertTrue( example.appContext.get( IDataContext.class.getName( ) ) instanceof DataContext );
		example.session.shutdown( );
	}

	@Test
	public void aDataMartDataSetOverTheModelGeneratesTheSameWay( ) throws Exception
	{
		DataMartExample example = example( );
		// A data mart data set named OrderProducts, with no filter and one query, must also switch
		// to the transient repository and generate Products, 4 rows.
		example.dataSet( "OrderProducts", null, 1 );
		IDataContext context = (IDataContext) example.appContext.get( IDataContext.class.getName( ) );
		assertTrue( context.getDataMartRepository( ) instanceof TransientDataMartRepository );
		assertEquals( 4, ( (Object[][]) example.stored( PRODUCTS ) ).length );
		example.session.shutdown( );
	}
}
