/*
 * Makes sure a data mart cube exists in the data mart's storage archive before BIRT defines it.
 * preDefineCube gets the repository from the IDataContext entry of the app context and finds the
 * tabular cube in the data mart design. It then checks the storage archive for the "olap/cube_"
 * stream. For non-transient access a missing stream is an error. For transient access a missing
 * stream is built by running a data mart task in a separate report engine through generateCube,
 * with parameters and the engine supplied by Utils.
 */
package com.obvivio.birt.data.interceptors.datamart;

import com.obvivio.birt.data.api.IDataContext;
import com.obvivio.birt.data.api.IDataMartRepository;
import com.obvivio.birt.data.api.datamart.IDataMartDataSourceDesign;
import com.obvivio.birt.data.api.datamart.IDataMartDesign;
import com.obvivio.birt.data.impl.datamart.SecuredDataMartStorage;
import com.obvivio.birt.data.interceptors.nls.Messages;
import com.obvivio.birt.report.engine.api.IActuateReportEngine;
import com.obvivio.birt.report.engine.api.IDatamartRunTask;
import com.obvivio.birt.report.engine.api.IDatamartStorage;
import com.obvivio.birt.report.model.api.DataMartCubeHandle;
import com.obvivio.birt.report.model.api.DataMartDataSourceHandle;
import com.obvivio.birt.report.model.api.DataMartHandle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.core.archive.compound.IArchiveFile;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.core.script.ScriptContext;
import org.eclipse.birt.data.engine.api.DataEngineContext;
import org.eclipse.birt.data.engine.api.IScriptExpression;
import org.eclipse.birt.data.engine.core.DataException;
import org.eclipse.birt.report.data.adapter.api.DataRequestSession;
import org.eclipse.birt.report.data.adapter.api.DataSessionContext;
import org.eclipse.birt.report.data.adapter.api.ICubeInterceptor;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.model.api.olap.CubeHandle;
import org.eclipse.birt.report.model.api.olap.TabularCubeHandle;

public class CubeInterceptor implements ICubeInterceptor
{
	/**
	 * Returns quietly for cubes that are not data mart cubes, when the app context or its
	 * IDataContext entry is missing or null, when no repository is found, and in presentation
	 * mode; otherwise it returns with the cube present or throws DataException.
	 */
	public void preDefineCube( DataSessionContext dcontext, CubeHandle handle ) throws BirtException
	{
		if ( !( handle instanceof DataMartCubeHandle ) )
			return;
		Map appContext = dcontext.getAppContext();
		if ( appContext != null )
		{
			if ( appContext.containsKey( IDataContext.class.getName( ) ) )
			{
				IDataContext context = (IDataContext) appContext.get( IDataContext.class.getName( ) );
				if ( context != null )
				{
					IDataMartRepository repository = context.getDataMartRepository( );
					// A transient wrapper is unwrapped, so the storage and design used below come
					// from the underlying engine repository and not from the wrapper's layered
					// temporary archive.
					if ( repository instanceof TransientDataMartRepository )
							repository = ( (TransientDataMartRepository) repository ).getDataMartRepository( );
					// Presentation mode skips the whole check; only a non-null repository is used.
					if ( repository != null && dcontext.getDataEngineContext( ).getMode( ) != DataEngineContext.MODE_PRESENTATION )
					{
						DataMartCubeHandle dmHandle = (DataMartCubeHandle) handle;
						DataMartDataSourceHandle dmDsHandle = (DataMartDataSourceHandle) dmHandle.getDataSource( );
						// The storage comes from the repository and must be handed back through
						// releaseDataStorage on every path.
						SecuredDataMartStorage  storage = (SecuredDataMartStorage )repository.getDatamartStorage( dmHandle.getDataSource( ).getQualifiedName( ) );
						TabularCubeHandle cHandle = null;
						DataMartHandle datamartHandle = dmDsHandle.getDataMart( );
						if ( datamartHandle != null )
						{
							// The cube is looked up in the data mart design by the cube handle's
							// data object name, and the result is cast to a tabular cube.
							cHandle = (TabularCubeHandle) dmDsHandle.getDataMart( )
									.findCube( dmHandle.getDataObject( ) );
							
							if (cHandle == null)
							{
								repository.releaseDataStorage( storage );
								throw new DataException( Messages.getFormattedString( "DataMart.error.noCubeHandle",//$NON-NLS-1$
												new String[]
												{
														dmHandle.getDataObject( ),
														dmDsHandle.getDataMartURL( )
												} ) );
							}
						}
						else
						{
							repository.releaseDataStorage( storage );
							throw new DataException( Messages.getFormattedString( "DataMart.error.noDataMartHandle",
												new String[]
												{
													dmDsHandle.getDataMartURL( )
												} ) );
						}
						// For non-transient access the cube must already be in the archive under
						// "olap/cube_" plus the cube name, otherwise the call fails; storage is
						// released either way.
						if ( !"transient".equals( dmDsHandle.getAccessType( ) ) )
						{
							if ( !storage.getArchiveReader( )
									.exists( "olap/cube_" + cHandle.getName( ) ) )
							{
								repository.releaseDataStorage( storage );
								throw new DataException( Messages.getFormattedString( "DataMart.error.noCubeHandle",
												new String[]
												{
														dmHandle.getDataObject( ),
														dmDsHandle.getDataMartURL( )
												} ) );
							}
							repository.releaseDataStorage( storage );
						}
						else
						{
							// Under transient access an existing cube stream means the cube is
							// already built, so nothing is regenerated.
							if ( storage.getArchiveReader( )
									.exists( "olap/cube_" + cHandle.getName( ) ) )
							{
								repository.releaseDataStorage( storage );
								return;
							}
							try
							{
								// A generation-mode session on the data mart design is opened with
								// the caller's script context and the storage's archive writer,
								// only so the model adaptor can turn the data source handle into a
								// data mart data source design; it is shut down right after.
								DataSessionContext session = new DataSessionContext( DataSessionContext.MODE_GENERATION,
										dmDsHandle.getDataMart( ),
										dcontext.getDataEngineContext( ).getScriptContext( ),
										null );
								session.setDocumentWriter( storage.getArchiveWriter( ) );
							
								DataRequestSession drSession = DataRequestSession.newSession( session );
								IDataMartDataSourceDesign dMartSourceDesign;
								try
								{
									dMartSourceDesign = (IDataMartDataSourceDesign) drSession.getModelAdaptor( ).adaptDataSource( dmDsHandle );
								}
								finally
								{
									drSession.shutdown( );
								}
								// The data mart name taken from the adapted design selects the
								// design whose hidden parameters are merged with the data source's
								// parameters.
								IDataMartDesign dataMartDesign = repository.getDatamartDesign( dMartSourceDesign.getDataMartName( ) );
								Map<String, List<IScriptExpression>> params = Utils.collectDataMartParams( dMartSourceDesign, dataMartDesign );
								// The cube is built into the storage's archive under the cube
								// handle's name.
								generateCube( datamartHandle,
										params,
										dcontext.getDataEngineContext( ),
										storage.getArchive( ),
										cHandle.getName( ),
										appContext );
							}
							finally
							{
								repository.releaseDataStorage( storage );
							}
						}
					}
				}
			}
			
		}
	}
	
	public boolean needDefineCube( ) throws BirtException
	{
		return false;
	}

	/**
	 * Builds one cube by running a data mart task in a fresh report engine that is destroyed
	 * before returning. The engine uses the data engine context's temp directory, and the task
	 * runs the named data object as type CUBE on storage over the given archive.
	 */
	private void generateCube( DataMartHandle dmHandle,
			Map<String, List<IScriptExpression>> dataMartParams, DataEngineContext dataEngineContext,
			IArchiveFile file, String cubeName, Map appContext ) throws BirtException
	{
		IActuateReportEngine reportEngine = null;
		IDatamartRunTask task = null;
		IDatamartStorage storage = null;
		try
		{
			EngineConfig ec = new EngineConfig( );
			// The app context is copied only when it is a HashMap, and the copy drops the
			// IDataContext entry so the nested engine does not see the outer data context; any
			// other Map type is not passed to the engine config at all.
			if ( appContext instanceof HashMap )
			{
				Map transientAppContext = new HashMap( );
				transientAppContext.putAll( appContext );
				if ( transientAppContext.get( IDataContext.class.getName( ) ) != null )
					transientAppContext.remove( IDataContext.class.getName( ) );
				ec.setAppContext( (HashMap)transientAppContext );
			}
			ec.setTempDir( dataEngineContext.getTmpdir( ) );
			reportEngine = Utils.createReportEngine( ec );
			task = reportEngine.createDatamartRunTask( );
			ScriptContext context = dataEngineContext.getScriptContext( );
			Utils.setTaskParams( dmHandle, task, dataMartParams, context );
			task.setDatamartRunnable( reportEngine.createDatamartRunnable( dmHandle ) );
			try
			{
				// If opening existing storage throws BirtException, new storage is created over
				// the same archive instead.
				storage = reportEngine.openDatamartStorage( file );
			}
			catch (BirtException ex)
			{
				storage = reportEngine.createDatamartStorage( file );
			}
			task.setDatamartStorage( storage );
			task.setDataObject( cubeName, "CUBE" );
			task.run( );
		}
		finally
		{
			// Cleanup runs in reverse order of creation, and each step checks for null because an
			// exception may end setup before that object exists.
			if ( task != null )
				task.close( );
			if ( storage != null )
				storage.close( );
			if ( reportEngine != null )
			{
				reportEngine.destroy( );
			}
		}
	}
}
