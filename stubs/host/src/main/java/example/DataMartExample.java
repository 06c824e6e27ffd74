/* Stand-in for the vendor's data mart host (not the real one): the start. It does the host's part
 * of a request and prints what the plug-in's interceptors produced. */
package example;

import com.obvivio.birt.data.adapter.LinkedDataSetJoinPushDownUtil;
import com.obvivio.birt.data.api.IDataContext;
import com.obvivio.birt.data.api.Security;
import com.obvivio.birt.data.api.datamart.IDataMartStorage;
import com.obvivio.birt.data.api.queryplan.model.IModelNode;
import com.obvivio.birt.data.api.queryplan.model.Query;
import com.obvivio.birt.data.impl.DataContext;
import com.obvivio.birt.data.impl.datamart.DataMartDataSetDesign;
import com.obvivio.birt.data.impl.datamart.DataMartRepository;
import com.obvivio.birt.data.impl.datamart.SecuredDataMartStorage;
import com.obvivio.birt.data.linkeddatamodel.api.server.IAliasDataSetDefinition;
import com.obvivio.birt.data.linkeddatamodel.api.server.LinkedDataModelDefinition;
import com.obvivio.birt.data.linkeddatamodel.service.tabular.LinkedDataSetDesign;
import com.obvivio.birt.report.model.api.DataMartHandle;
import com.obvivio.birt.report.model.api.LinkedDataModelHandle;
import com.obvivio.birt.report.model.elements.DataMartCube;
import com.obvivio.birt.report.model.elements.DataMartDataSet;
import com.obvivio.birt.report.model.elements.DataMartDataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.core.archive.IDocArchiveReader;
import org.eclipse.birt.core.archive.compound.ArchiveFile;
import org.eclipse.birt.core.archive.compound.ArchiveReader;
import org.eclipse.birt.core.data.ExpressionUtil;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.data.engine.api.IColumnDefinition;
import org.eclipse.birt.data.engine.api.IDataQueryDefinition;
import org.eclipse.birt.data.engine.api.IResultIterator;
import org.eclipse.birt.data.engine.api.IResultMetaData;
import org.eclipse.birt.data.engine.api.IScriptExpression;
import org.eclipse.birt.data.engine.api.querydefn.Binding;
import org.eclipse.birt.data.engine.api.querydefn.ColumnDefinition;
import org.eclipse.birt.data.engine.api.querydefn.ConditionalExpression;
import org.eclipse.birt.data.engine.api.querydefn.FilterDefinition;
import org.eclipse.birt.data.engine.api.querydefn.QueryDefinition;
import org.eclipse.birt.data.engine.api.querydefn.ScriptExpression;
import org.eclipse.birt.data.engine.impl.DataEngineImpl;
import org.eclipse.birt.report.data.adapter.api.DataAdapterUtil;
import org.eclipse.birt.report.data.adapter.api.DataRequestSession;
import org.eclipse.birt.report.data.adapter.api.DataSessionContext;
import org.eclipse.birt.report.data.adapter.impl.DataRequestSessionImpl;
import org.eclipse.birt.report.data.adapter.impl.DefineDataSourceSetUtil;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.DesignConfig;
import org.eclipse.birt.report.model.api.DesignEngine;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.olap.CubeHandle;

import com.ibm.icu.util.ULocale;

public class DataMartExample
{
	public final DataMartHandle dataMart;
	/** The data mart's name: its file name less .rptdesign; the report's data source has it too. */
	public final String name;
	public final DataMartRepository repository = new DataMartRepository( );
	public final HashMap<String, Object> appContext = new HashMap<String, Object>( );
	public final ReportDesignHandle report;
	public DataSessionContext context;
	public DataRequestSession session;
	/** The report document that a presentation-mode session reads, if any. */
	public IDocArchiveReader documentReader;
	/** The query of the last data set request. */
	public QueryDefinition query;
	/** The transient storage file that the interceptor uses for the linked query. */
	public File transientFile;

	/**
	 * Starts BIRT, opens the data mart, registers it with a repository whose storage is the given
	 * archive file, and makes a report with a data mart data source of the given access type.
	 */
	public DataMartExample( String dataMartFile, String storageFile,
			String accessType, Map<String, String> params, String user )
			throws BirtException
	{
		Platform.startup( new EngineConfig( ) );
		dataMart = DataMartHandle.open( dataMartFile );
		name = new File( dataMartFile ).getName( ).replaceFirst( "\\.rptdesign$", "" );
		repository.addDataMart( name, dataMart, storageFile );
		appContext.put( IDataContext.class.getName( ),
				new DataContext( repository, user == null ? null : new Security( user ) ) );
		report = new DesignEngine( new DesignConfig( ) ).newSessionHandle( ULocale.getDefault( ) )
				.createDesign( );
		Map<String, List<IScriptExpression>> values = new HashMap<String, List<IScriptExpression>>( );
		for ( Map.Entry<String, String> param : params.entrySet( ) )
		{
			ScriptExpression value = new ScriptExpression( param.getValue( ) );
			value.setScriptId( "constant" );
			values.put( param.getKey( ), new ArrayList<IScriptExpression>( Arrays.asList( value ) ) );
		}
		report.getDataSources( ).add( new DataMartDataSource( name, dataMart,
				dataMartFile, accessType, values ).getHandle( report.getModule( ) ) );
	}

	/** Opens a data session over the report, in the given mode, with the host's app context. */
	public DataEngineImpl openSession( int mode ) throws BirtException
	{
		context = new DataSessionContext( mode, report );
		context.setAppContext( appContext );
		if ( documentReader != null )
			context.setDocumentReader( documentReader );
		session = DataRequestSession.newSession( context );
		return (DataEngineImpl) ( (DataRequestSessionImpl) session ).getDataEngine( );
	}

	/** A query named "q" on the data set, binding each column to the data set row. */
	public static QueryDefinition query( String dataSet, List<String> columns )
			throws BirtException
	{
		QueryDefinition query = new QueryDefinition( );
		query.setName( "q" );
		query.setDataSetName( dataSet );
		for ( String column : columns )
			query.addBinding( new Binding( column,
					new ScriptExpression( ExpressionUtil.createJSDataSetRowExpression( column ) ) ) );
		return query;
	}

	/**
	 * Defines a data mart data set over the data mart's data set, projecting all its columns, and
	 * asks BIRT to prepare the query for it, registered once or, with two, twice.
	 */
	public DataMartDataSetDesign dataSet( String dataSetName, String[] filter,
			int registrations ) throws BirtException
	{
		List<String> columns = columns( dataSetName );
		IColumnDefinition[] projected = new IColumnDefinition[columns.size( )];
		for ( int i = 0; i < projected.length; i++ )
			projected[i] = new ColumnDefinition( columns.get( i ) );
		report.getDataSets( ).add( new DataMartDataSet( "dataSet", dataSetName, projected ).getHandle( report.getModule( ) ) );
		DataSetHandle handle = report.findDataSet( "dataSet" );
		handle.setDataSource( name );
		DataEngineImpl engine = openSession( DataSessionContext.MODE_DIRECT_PRESENTATION );
		DefineDataSourceSetUtil.defineDataSourceAndDataSet( handle, session );
		query = query( "dataSet", columns );
		if ( filter != null )
			query.addFilter( new FilterDefinition( new ConditionalExpression( ExpressionUtil.createJSRowExpression( filter[0] ),
					DataAdapterUtil.adaptModelFilterOperator( filter[1] ),
					filter[2] ) ) );
		IDataQueryDefinition[] registered = registrations > 1
				? new IDataQueryDefinition[]{query, query( "dataSet", columns )}
				: new IDataQueryDefinition[]{query};
		DefineDataSourceSetUtil.prepareForTransientQuery( context, engine, handle, query, registered, null );
		return (DataMartDataSetDesign) engine.getDataSetDesign( "dataSet" );
	}

	private List<String> columns( String dataSetName ) throws BirtException
	{
		DataRequestSession metaSession = DataRequestSession.newSession( new DataSessionContext( DataSessionContext.MODE_DIRECT_PRESENTATION,
				dataMart ) );
		IResultMetaData meta = metaSession.getDataSetMetaData( dataMart.findDataSet( dataSetName ), false );
		List<String> columns = new ArrayList<String>( );
		for ( int i = 1; i <= meta.getColumnCount( ); i++ )
			columns.add( meta.getColumnName( i ) );
		metaSession.shutdown( );
		return columns;
	}

	/** Defines a data mart cube over the data mart's cube. */
	public void cube( String cubeName ) throws BirtException
	{
		report.getCubes( ).add( new DataMartCube( "cube", name, cubeName ).getHandle( report.getModule( ) ) );
		openSession( DataSessionContext.MODE_DIRECT_PRESENTATION );
		session.defineCube( (CubeHandle) report.findCube( "cube" ) );
	}

	/** A linked data set over the linked data model of that name. */
	public LinkedDataSetDesign linkedDesign( String modelName )
	{
		for ( LinkedDataModelHandle model : dataMart.getAllLinkedDataModels( ) )
			if ( model.getName( ).equals( modelName ) )
				return new LinkedDataSetDesign( modelName, name,
						new LinkedDataModelDefinition( model ),
						new HashMap<String, List<IScriptExpression>>( ) );
		return null;
	}

	/** Defines the linked data set in a session of that mode and asks BIRT to prepare the query. */
	public DataEngineImpl linked( LinkedDataSetDesign design, QueryDefinition query,
			int mode ) throws BirtException
	{
		DataEngineImpl engine = openSession( mode );
		engine.defineDataSet( design );
		transientFile = new File( engine.getSession( ).getTempDir( ), "transientStorage"
				+ LinkedDataSetJoinPushDownUtil.getQueryIdentifier( query ) );
		DefineDataSourceSetUtil.prepareForTransientQuery( context, engine, null, query,
				new IDataQueryDefinition[]{query}, null );
		return engine;
	}

	/** The object stored at an entry of the data mart's storage as the app context's repository serves it. */
	public Object stored( String entry ) throws BirtException
	{
		IDataMartStorage storage = ( (IDataContext) appContext.get( IDataContext.class.getName( ) ) ).getDataMartRepository( )
				.getDatamartStorage( name );
		try
		{
			return ( (SecuredDataMartStorage) storage ).getDataObject( entry, null, null );
		}
		finally
		{
			storage.close( );
		}
	}

	public static void main( String[] args ) throws Exception
	{
		if ( args.length < 3 )
		{
			System.err.println( "usage: DataMartExample <data mart .rptdesign> dataset <data set> [name=value ...] [--filter <column> <operator> <value>] [--user <name>]\n"
					+ "       DataMartExample <data mart .rptdesign> cube <cube> <access type> [name=value ...]\n"
					+ "       DataMartExample <data mart .rptdesign> linked <linked data model> <column>... [name=value ...]" );
			System.exit( 2 );
		}
		Map<String, String> params = new HashMap<String, String>( );
		List<String> words = new ArrayList<String>( );
		String[] filter = null;
		String user = null;
		for ( int i = 3; i < args.length; i++ )
		{
			if ( args[i].equals( "--filter" ) )
			{
				filter = Arrays.copyOfRange( args, i + 1, i + 4 );
				i += 3;
			}
			else if ( args[i].equals( "--user" ) )
				user = args[++i];
			else if ( args[i].contains( "=" ) )
				params.put( args[i].substring( 0, args[i].indexOf( '=' ) ),
						args[i].substring( args[i].indexOf( '=' ) + 1 ) );
			else
				words.add( args[i] );
		}
		String job = args[1];
		String accessType = job.equals( "cube" ) ? words.get( 0 ) : "transient";
		File storage = new File( System.getProperty( "java.io.tmpdir" ),
				new File( args[0] ).getName( ) + ".storage" );
		DataMartExample example = new DataMartExample( args[0], storage.getPath( ),
				accessType, params, user );
		System.out.println( "data mart storage: " + storage );
		if ( job.equals( "dataset" ) )
		{
			DataMartDataSetDesign design = example.dataSet( args[2], filter, 1 );
			IResultIterator rows = design.getDatamartResultset( );
			while ( rows != null && rows.next( ) )
			{
				StringBuilder line = new StringBuilder( );
				for ( IColumnDefinition column : design.getProjectedColumns( ) )
					line.append( column.getColumnName( ) ).append( '=' ).append( rows.getValue( column.getColumnName( ) ) ).append( ' ' );
				System.out.println( line.toString( ).trim( ) );
			}
		}
		else if ( job.equals( "cube" ) )
		{
			example.cube( args[2] );
			System.out.println( "olap/cube_" + args[2] + ":" );
			print( (Object[][]) example.stored( "olap/cube_" + args[2] ) );
		}
		else
		{
			LinkedDataSetDesign design = example.linkedDesign( args[2] );
			example.linked( design, query( args[2], words ), DataSessionContext.MODE_DIRECT_PRESENTATION );
			if ( example.transientFile.exists( ) )
			{
				ArchiveReader reader = new ArchiveReader( new ArchiveFile( example.transientFile.getPath( ), "r" ) );
				System.out.println( "generated into " + example.transientFile + ": " + reader.listAllStreams( ) );
				reader.getArchive( ).close( );
			}
			for ( IAliasDataSetDefinition alias : design.getLinkedDataModelDefinition( ).getDataSets( ) )
			{
				String dataSet = alias.getOriginal( ).getName( );
				System.out.println( dataSet + ":" );
				print( (Object[][]) example.stored( "DataEngine/DataSets/" + dataSet + "/DataSetData/ColumnStore" ) );
			}
			if ( design.getQueryPlanModel( ) != null )
				for ( IModelNode node : design.getQueryPlanModel( ).getDataModel( ).getChildren( ) )
					System.out.println( "query plan: " + ( (Query) node ).getEffectiveQueryText( ) );
		}
		example.session.shutdown( );
		if ( example.transientFile != null )
			System.out.println( "after shutdown, transient file exists: " + example.transientFile.exists( ) );
		Platform.shutdown( );
	}

	private static void print( Object[][] rows )
	{
		if ( rows == null )
			System.out.println( "  (none)" );
		else
			for ( Object[] row : rows )
				System.out.println( "  " + Arrays.toString( row ) );
	}
}
