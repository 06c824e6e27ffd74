/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.report.engine;

import com.obvivio.birt.data.impl.datamart.DataMartStorage;
import com.obvivio.birt.report.engine.api.IDatamartRunTask;
import com.obvivio.birt.report.engine.api.IDatamartStorage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.birt.core.data.ExpressionUtil;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IQueryResults;
import org.eclipse.birt.data.engine.api.IResultIterator;
import org.eclipse.birt.data.engine.api.IResultMetaData;
import org.eclipse.birt.data.engine.api.querydefn.Binding;
import org.eclipse.birt.data.engine.api.querydefn.QueryDefinition;
import org.eclipse.birt.data.engine.api.querydefn.ScriptExpression;
import org.eclipse.birt.report.data.adapter.api.DataRequestSession;
import org.eclipse.birt.report.data.adapter.impl.DefineDataSourceSetUtil;
import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.impl.EngineTask;
import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.ModuleHandle;
import org.eclipse.birt.report.model.api.olap.TabularCubeHandle;

/**
 * Runs data sets and cubes of a data mart through the task's own data session, with the task's
 * parameter values, and writes their rows (column names first) into the storage: a data set to
 * DataEngine/DataSets/&lt;name&gt;/DataSetData/ColumnStore, a cube's data set to olap/cube_&lt;name&gt;.
 */
public class DatamartRunTask extends EngineTask implements IDatamartRunTask
{
	private DatamartStorage storage;
	private String[] names = new String[0];
	private String[] types = new String[0];

	public DatamartRunTask( ActuateReportEngine engine )
	{
		super( engine, TASK_UNKNOWN );
	}

	public void setDatamartRunnable( IReportRunnable runnable )
	{
		setReportRunnable( runnable );
	}

	public void setDatamartStorage( IDatamartStorage storage )
	{
		this.storage = (DatamartStorage) storage;
	}

	public void setDataObject( String name, String type )
	{
		setDataObject( new String[]{name}, new String[]{type} );
	}

	public void setDataObject( String[] names, String[] types )
	{
		this.names = names;
		this.types = types;
	}

	public void run( ) throws BirtException
	{
		usingParameterValues( );
		initReportVariable( );
		loadDesign( );
		prepareDesign( );
		startFactory( );
		executionContext.openDataEngine( );
		DataRequestSession session = getDataSession( );
		ModuleHandle module = (ModuleHandle) getReportRunnable( ).getDesignHandle( );
		for ( int i = 0; i < names.length; i++ )
		{
			boolean cube = "CUBE".equals( types[i] );
			DataSetHandle dataSet = cube ? ( (TabularCubeHandle) module.findCube( names[i] ) ).getDataSet( )
					: module.findDataSet( names[i] );
			if ( dataSet == null )
				throw new EngineException( "No data object " + names[i] );
			String entry = cube ? "olap/cube_" + names[i] : "DataEngine/DataSets/"
					+ names[i] + "/DataSetData/ColumnStore";
			write( session, dataSet, entry );
		}
	}

	private void write( DataRequestSession session, DataSetHandle dataSet,
			String entry ) throws BirtException
	{
		DefineDataSourceSetUtil.defineDataSourceAndDataSet( dataSet, session );
		IResultMetaData meta = session.getDataSetMetaData( dataSet.getQualifiedName( ), false );
		QueryDefinition query = new QueryDefinition( );
		query.setDataSetName( dataSet.getQualifiedName( ) );
		List<Object[]> rows = new ArrayList<Object[]>( );
		String[] columns = new String[meta.getColumnCount( )];
		for ( int c = 0; c < columns.length; c++ )
		{
			columns[c] = meta.getColumnName( c + 1 );
			query.addBinding( new Binding( columns[c],
					new ScriptExpression( ExpressionUtil.createJSDataSetRowExpression( columns[c] ) ) ) );
		}
		rows.add( columns );
		IQueryResults results = session.prepare( query ).execute( null );
		IResultIterator it = results.getResultIterator( );
		while ( it.next( ) )
		{
			Object[] row = new Object[columns.length];
			for ( int c = 0; c < columns.length; c++ )
				row[c] = it.getValue( columns[c] );
			rows.add( row );
		}
		results.close( );
		try
		{
			DataMartStorage.putDataObject( storage.getArchive( ), entry, rows.toArray( new Object[0][] ) );
		}
		catch ( IOException e )
		{
			throw new EngineException( e.getLocalizedMessage( ), e );
		}
	}
}
