/*
 * Prepares data sets before the data engine runs them, along two paths chosen in preDefineDataSet.
 * A data mart data set whose source has the "transient" access type is run through a data set
 * preview task on a lazily created report engine, with filters pushed down where possible, and the
 * first result iterator is attached to the design. A linked data set first gets its ACLs and query
 * security. Then its query is either rewritten from stored metadata, or its missing data sets are
 * generated into a temporary archive that a TransientDataMartRepository placed in the session app
 * context points to. The engine, task, validation context and temporary file stay held in fields
 * until close() releases them, so close() must follow the last preDefineDataSet call.
 */
package com.obvivio.birt.data.interceptors.datamart;

import com.obvivio.birt.data.adapter.DataMartUtil;
import com.obvivio.birt.data.adapter.LinkedDataSetJoinPushDownUtil;
import com.obvivio.birt.data.adapter.QueryTrimmingUtil;
import com.obvivio.birt.data.api.IDataContext;
import com.obvivio.birt.data.api.IDataMartRepository;
import com.obvivio.birt.data.api.IOptimizableFilterDefinition;
import com.obvivio.birt.data.api.Security;
import com.obvivio.birt.data.api.datamart.IDataMartDataSetDesign;
import com.obvivio.birt.data.api.datamart.IDataMartDataSourceDesign;
import com.obvivio.birt.data.api.datamart.IDataMartDesign;
import com.obvivio.birt.data.api.queryplan.model.DataSet;
import com.obvivio.birt.data.api.queryplan.model.Expression;
import com.obvivio.birt.data.api.queryplan.model.Filter;
import com.obvivio.birt.data.api.queryplan.model.IModelNode;
import com.obvivio.birt.data.api.queryplan.model.Query;
import com.obvivio.birt.data.impl.DataContext;
import com.obvivio.birt.data.impl.datamart.ACLUtil;
import com.obvivio.birt.data.impl.datamart.SecuredDataMartStorage;
import com.obvivio.birt.data.interceptors.nls.Messages;
import com.obvivio.birt.data.linkeddatamodel.LinkedDataModelException;
import com.obvivio.birt.data.linkeddatamodel.api.server.IAliasDataSetDefinition;
import com.obvivio.birt.data.linkeddatamodel.service.tabular.ILinkedDataSetDesign;
import com.obvivio.birt.data.linkeddatamodel.service.tabular.LinkedDataSetDesign;
import com.obvivio.birt.data.linkeddatamodel.service.util.LinkedDataSetStorageUtil;
import com.obvivio.birt.data.linkeddatamodel.service.util.QueryModificationUtil;
import com.obvivio.birt.data.util.ColumnOrExpressionVariable;
import com.obvivio.birt.report.engine.api.IActuateReportEngine;
import com.obvivio.birt.report.engine.api.IDatamartRunTask;
import com.obvivio.birt.report.engine.api.IDatamartStorage;
import com.obvivio.birt.report.model.api.DataMartDataSetHandle;
import com.obvivio.birt.report.model.api.DataMartDataSourceHandle;
import com.obvivio.birt.report.model.api.DataMartHandle;
import com.obvivio.birt.report.model.api.LinkedDataModelHandle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.birt.core.archive.FileArchiveReader;
import org.eclipse.birt.core.archive.IDocArchiveReader;
import org.eclipse.birt.core.archive.compound.ArchiveFile;
import org.eclipse.birt.core.archive.compound.IArchiveFile;
import org.eclipse.birt.core.data.ExpressionUtil;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.core.script.ScriptContext;
import org.eclipse.birt.data.engine.api.DataEngine;
import org.eclipse.birt.data.engine.api.DataEngineContext;
import org.eclipse.birt.data.engine.api.IBaseDataSetDesign;
import org.eclipse.birt.data.engine.api.IBaseDataSourceDesign;
import org.eclipse.birt.data.engine.api.IColumnDefinition;
import org.eclipse.birt.data.engine.api.IConditionalExpression;
import org.eclipse.birt.data.engine.api.IDataQueryDefinition;
import org.eclipse.birt.data.engine.api.IFilterDefinition;
import org.eclipse.birt.data.engine.api.IQueryDefinition;
import org.eclipse.birt.data.engine.api.IResultIterator;
import org.eclipse.birt.data.engine.api.IScriptExpression;
import org.eclipse.birt.data.engine.api.querydefn.BaseDataSetDesign;
import org.eclipse.birt.data.engine.api.querydefn.Binding;
import org.eclipse.birt.data.engine.api.querydefn.FilterDefinition;
import org.eclipse.birt.data.engine.api.querydefn.OdaDataSetDesign;
import org.eclipse.birt.data.engine.api.querydefn.QueryDefinition;
import org.eclipse.birt.data.engine.api.querydefn.ScriptExpression;
import org.eclipse.birt.data.engine.core.DataException;
import org.eclipse.birt.data.engine.core.security.FileSecurity;
import org.eclipse.birt.data.engine.impl.DataEngineImpl;
import org.eclipse.birt.data.engine.impl.IQueryContextVisitor;
import org.eclipse.birt.data.engine.impl.IQueryOptimizeHints;
import org.eclipse.birt.data.engine.impl.QueryContextVisitorUtil;
import org.eclipse.birt.data.engine.olap.api.query.ICubeQueryDefinition;
import org.eclipse.birt.report.data.adapter.api.DataSessionContext;
import org.eclipse.birt.report.data.adapter.api.IDataSetInterceptor;
import org.eclipse.birt.report.data.adapter.api.IDataSetInterceptorContext;
import org.eclipse.birt.report.data.adapter.impl.DataRequestSessionImpl;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.IDatasetPreviewTask;
import org.eclipse.birt.report.engine.api.IExtractionResults;
import org.eclipse.birt.report.engine.api.impl.EngineTask;
import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.DataSourceHandle;
import org.eclipse.birt.report.model.api.OdaDataSetHandle;
import org.eclipse.birt.report.model.api.OdaDataSourceHandle;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.spec.ValidationContext;
import org.eclipse.datatools.connectivity.oda.spec.manifest.ExtensionContributor;
import org.eclipse.datatools.connectivity.oda.spec.manifest.ResultExtensionExplorer;
import org.eclipse.datatools.connectivity.oda.spec.result.FilterExpression;

public class DataSetInterceptor implements IDataSetInterceptor
{
	/**
	 * Only data mart sources whose access type equals this value are handled by
	 * processDataMartDataSet; every other source is left alone.
	 */
	private static final String TRANSIENT_ACCESS_TYPE = "transient";
	/**
	 * Leading part of the temporary archive file name; processLinkedDataset appends the query
	 * identifier and puts the result under tempPath.
	 */
	private static final String TRANSIENT_STORAGE_PREFIX = "transientStorage";
	/**
	 * Created on first use by initReportEngine and reused by later data mart calls; destroyed only
	 * in close().
	 */
	private IActuateReportEngine reportEngine = null;
	/**
	 * Preview task of the most recent data mart call; each call replaces it, and close() closes
	 * only the one held last.
	 */
	private IDatasetPreviewTask task = null;
	/**
	 * Set only when the linked path decides to build transient storage; a non-null value makes
	 * close() release tempRepository and delete the file.
	 */
	private String tempFilePath = null;
	/**
	 * Archive opened at tempFilePath, either read-only for checking or read-write for generating;
	 * the linked generateDataSet closes it in its finally block.
	 */
	private IArchiveFile tempArchiveFile = null;
	/**
	 * Repository installed in the session app context in place of the real one; close() releases
	 * it.
	 */
	private IDataMartRepository tempRepository;
	/**
	 * Cached by getValidateContext once a contributor is found; close() closes its connection when
	 * one exists.
	 */
	private ValidationContext validateContext;
	/**
	 * Defaults to the JVM temporary directory; each preDefineDataSet call overwrites it with the
	 * directory it is given.
	 */
	private String tempPath = System.getProperty( "java.io.tmpdir" );

	/**
	 * Holds no setup; all state is filled in by preDefineDataSet.
	 */
	public DataSetInterceptor( ) throws BirtException
	{
	}

	/**
	 * Entry point of the interceptor, with three cases. A data mart data set over a plain data set
	 * goes to processDataMartDataSet. A data mart data set over a linked data set gets a fresh
	 * query holding one binding per projected column and goes to processLinkedDataset. A linked
	 * data set with no data source goes to processLinkedDataset with the caller's query. Any other
	 * combination is ignored.
	 */
	public void preDefineDataSet( IBaseDataSourceDesign dsource,
			IBaseDataSetDesign dset, IDataQueryDefinition query,
			IDataQueryDefinition[] registeredQueries,
			DataSessionContext dContext, String tempPath, 
			IDataSetInterceptorContext interceptorContext) throws BirtException
	{
		Map appContext = dContext.getAppContext( );

		// Both paths read the IDataContext out of the app context, so without one there is nothing
		// to do.
		if ( appContext == null )
			return;
		else
		{
			// The copy drops the in-memory cache options, so work done for this interceptor does
			// not inherit the caller's caching; a non-HashMap context is used as is.
			appContext = constructTransientAppContext(appContext);
			this.tempPath = tempPath;
			if (dset instanceof IDataMartDataSetDesign
					&& dsource instanceof IDataMartDataSourceDesign) {
				// When the referenced data set is a linked one, the data mart query itself is not
				// run here; only its projected columns are carried over.
				if (!(((IDataMartDataSetDesign) dset).getReferencedDataSet() instanceof LinkedDataSetDesign)) {
					processDataMartDataSet(dContext, dsource, dset,
							(IQueryDefinition) query, appContext,
							registeredQueries);
				} else {

					// select binding names from user defined dataset
					IColumnDefinition[] selectedColumns = null;
					// A null or empty projection leaves selectedColumns null, so the new query
					// gets no bindings at all.
					if (((IDataMartDataSetDesign) dset).getProjectedColumns() != null &&
							((IDataMartDataSetDesign) dset).getProjectedColumns().length>0) {
						selectedColumns = ((IDataMartDataSetDesign) dset)
							.getProjectedColumns();
					}

					// Construct a new base query named after the original
					// query's identifier, holding the selected columns
					if (query instanceof IQueryDefinition
							&& ((IQueryDefinition) query).getSourceQuery() != null) {
						// The new query takes its name from the source query's identifier, so the
						// linked path looks up optimized models and temporary files under the
						// source query, not the derived one.
						query = ((IQueryDefinition) query).getSourceQuery();
					}
					QueryDefinition qd = new QueryDefinition();
					qd.setName(LinkedDataSetJoinPushDownUtil
							.getQueryIdentifier(query));

					// add bindings for the selected columns
					if (selectedColumns != null) {
						for (IColumnDefinition defn : selectedColumns) {
							// Each projected column becomes a binding of the same name that reads
							// the raw data set row, e.g. column "REGION" becomes binding "REGION"
							// with the expression dataSetRow["REGION"] and the column's data type.
							Binding binding = new Binding(
									defn.getColumnName());

							binding.setExpression(new ScriptExpression(
									ExpressionUtil
											.createDataSetRowExpression(defn
													.getColumnName())));
							binding.setDataType(defn.getDataType());
							qd.addBinding(binding);
						}

					}

					ILinkedDataSetDesign base = (ILinkedDataSetDesign) ((IDataMartDataSetDesign) dset)
							.getReferencedDataSet();
					processLinkedDataset(dContext, dsource, base, appContext,
							qd, registeredQueries, interceptorContext);
				}
			} else if (dset instanceof LinkedDataSetDesign && dsource == null) {
				processLinkedDataset(dContext, dsource,
						(ILinkedDataSetDesign) dset, appContext, query,
						registeredQueries, interceptorContext);
			}

		}
	}

	/**
	 * Returns silently when the query is null, when the source is not transient, when there is no
	 * IDataContext or repository, in presentation mode, or when the query reuses stored results
	 * while dashboards are disabled. Otherwise it finds the matching DataMartDataSetHandle in the
	 * module by data set name and generates the data from its data mart.
	 */
	private void processDataMartDataSet( DataSessionContext dcontext,
			IBaseDataSourceDesign dsource, IBaseDataSetDesign dset,
			IQueryDefinition query, Map appContext,
			IDataQueryDefinition[] registeredQueries ) throws BirtException
	{
		if ( query == null )
			return;
		else if ( !TRANSIENT_ACCESS_TYPE.equals( ( (IDataMartDataSourceDesign) dsource ).getAccessType( ) ) )
			return;
		else
		{
			if ( appContext.containsKey( IDataContext.class.getName( ) ) )
			{
				IDataContext context = (IDataContext) appContext.get( IDataContext.class.getName( ) );

				if ( context != null )
				{
					IDataMartRepository repository = context.getDataMartRepository( );

					if ( repository == null )
						return;
					// Presentation mode reads data from the document, so no data mart run is
					// started.
					if ( dcontext.getDataEngineContext( ).getMode( ) == DataEngineContext.MODE_PRESENTATION )
						return;
					else
					{
						// A query with a results ID is served from earlier results, unless
						// dashboards are enabled.
						if ( query.getQueryResultsID( ) != null
								&& !dcontext.getDataEngineContext( )
										.isDashBoardEnabled( ) )
							return;
						else
						{
							IDataMartDataSourceDesign dMartSourceDesign = (IDataMartDataSourceDesign) dsource;
							IDataMartDataSetDesign dMartSetDesign = (IDataMartDataSetDesign) dset;
							DataMartHandle dmHandle = null;

							// Without a module handle the data set handle cannot be found, and the
							// method ends without generating anything.
							if ( dcontext.getModuleHandle( ) != null )
							{
								DataSetHandle dataSetHandle = dcontext.getModuleHandle( )
										.findDataSet( dset.getName( ) );

								if ( dataSetHandle instanceof DataMartDataSetHandle )
								{
									DataMartDataSourceHandle dataSourceHandle = (DataMartDataSourceHandle) dataSetHandle.getDataSource( );

									if ( dataSourceHandle != null )
									{
										dmHandle = dataSourceHandle.getDataMart( );
										
										// A data mart data source must name its data mart; the
										// error message carries the data set's qualified name.
										if ( dmHandle == null )
											throw new DataException( Messages.getFormattedString( "DataMart.error.noDataMartHandle",
													new Object[]{
														dataSetHandle.getQualifiedName( )
													} ) );
										
										generateDataSet( dmHandle,
												 dMartSourceDesign, dMartSetDesign, query, registeredQueries, dcontext, context, appContext );
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	// find the original query aside from complexquery
	private IDataQueryDefinition getRootQuery(IDataQueryDefinition query)
	{
		// Follows the source-query chain to its end; e.g. Q3 sourced from Q2 sourced from Q1
		// yields Q1. A query that is not an IQueryDefinition, or has no source, is returned
		// itself.
		if (query instanceof IQueryDefinition)
		{
			IQueryDefinition queryDef = (IQueryDefinition) query;
			if (queryDef.getSourceQuery() != null)
				return getRootQuery(queryDef.getSourceQuery());
		}
		return query;
	}
	
	/**
	 * Applies ACLs and query security first. In presentation mode, when no cube fact-table access
	 * is needed, it rewrites the query from stored data set metadata and stops. Otherwise it
	 * compares the data mart storage with the linked model; if data sets are missing, it runs join
	 * push-down, generates the chosen data sets into a temporary archive unless that archive
	 * already has them, and swaps a transient repository into the session app context.
	 */
	private void processLinkedDataset( DataSessionContext dcontext,
			IBaseDataSourceDesign dsource, ILinkedDataSetDesign dset,
			Map appContext, IDataQueryDefinition query,
			IDataQueryDefinition[] registeredQueries, IDataSetInterceptorContext interceptorContext) throws BirtException
	{
		if ( appContext.containsKey( IDataContext.class.getName( ) ) )
		{
			IDataContext context = (IDataContext) appContext.get( IDataContext.class.getName( ) );

			// Retrieve in-document-ACLs
			List<String> acls = null;
			try
			{
				// A String[] under "FORCE_ACL" replaces the ACLs read from the document, element
				// by element in the same order.
				String[] forceACL = (String[]) appContext.get("FORCE_ACL");
				if (forceACL == null){
					acls = ACLUtil.populateInDocumentACL(dcontext.getDataEngineContext(), context.getSecurity());
				}else{
					acls = new ArrayList<String>();
					for (int i = 0; i < forceACL.length; i++) {					
						acls.add(forceACL[i]);
					}

				}
				if (acls != null)
				{
					// A placeholder Security with a null value is created so that the in-document
					// ACLs have somewhere to be stored.
					if(context.getSecurity() == null)
					{
						Security tmpSecurity = new Security((String) null);
						context.setSecurity(tmpSecurity);
					}
					((Security)context.getSecurity()).updateInDocumentAcls(acls);
				}
			}
			catch ( IOException ioe )
			{
				// Any read failure of the in-document ACLs is reported as this generic
				// BirtException.
				throw new BirtException( "Error populating in-document-ACL" );
			}
			
			// Security is applied to the outermost source query unless the ACL list grants
			// ALL_ACL; a null list applies nothing.
			if (acls != null && !acls.contains(ACLUtil.ALL_ACL))
				QueryModificationUtil.applySecurity(getRootQuery(query), dset);
			
			if ( context != null )
			{
				IDataMartRepository repository = context.getDataMartRepository( );

				// A transient repository installed by an earlier call is unwrapped, so that
				// storage and design lookups always go to the real data mart repository.
				if(repository instanceof TransientDataMartRepository )
					repository = ((TransientDataMartRepository)repository).getDataMartRepository();
				
				if ( repository != null )
				{
					ILinkedDataSetDesign linkedDataSetDesign = dset;
					if ( dcontext.getDataEngineContext( ).getMode( ) == DataEngineContext.MODE_PRESENTATION )
					{
						boolean needAccessStorage = false;
						// Cube queries that read the fact table need the stored data, so they skip
						// the metadata-only rewrite.
						if (query instanceof ICubeQueryDefinition
								&& ((ICubeQueryDefinition) query)
										.needAccessFactTable())
							needAccessStorage = true;
						if (!needAccessStorage) {
							try {
								// modify the query by using data set meta info
								// without accessing the storage
								Set<String> invalidAliasDataSetNames = new HashSet<String>();
								// Returns the data set names the query combines, and records alias
								// data sets that could not be resolved in invalidAliasDataSetNames
								// for the refactoring call.
								List<String> finalDataSetNames = LinkedDataSetStorageUtil.loadCombinedDataSetNames(
										dset.getLinkedDataModelDefinition().getName(),
										query, dcontext.getDataEngineContext(),
										invalidAliasDataSetNames);
								// With one or no data set there is no join to refactor, but the
								// method still returns below.
								if (finalDataSetNames.size() > 1) {
									DataMartHandle dataMartHandle = null;
									if (dcontext.getModuleHandle() != null) {
										DataSourceHandle dataSourceHandle = dcontext
												.getModuleHandle()
												.findDataSource(
														linkedDataSetDesign
																.getDataSource());

										if (dataSourceHandle instanceof DataMartDataSourceHandle) {
											dataMartHandle = ((DataMartDataSourceHandle) dataSourceHandle)
													.getDataMart();
										}
									}
									LinkedDataSetJoinPushDownUtil
											.refactorLinkedDataSetDesign(
													finalDataSetNames,
													dset, null, null,
													dataMartHandle, null,
													query, invalidAliasDataSetNames, null);
								}
								// In presentation mode the query is rewritten from stored data set metadata
								// alone, and processing stops here even when one or no data set
								// names come back. Only an IOException while loading the names
								// falls through to the storage-based path below.
								return;

							} catch (IOException e) {
								// do nothing
							}
						}
					}
					// In update mode the work is done on the source query rather than the derived
					// query, so the storage lookup and the query identifier both come from the
					// source.
					if (query instanceof IQueryDefinition 
							&& dcontext.getDataEngineContext( ).getMode( ) == DataEngineContext.MODE_UPDATE 
							&& ((IQueryDefinition)query).getSourceQuery() != null)
						query = ((IQueryDefinition)query).getSourceQuery();
					
					// Storage of the real repository for this data source; the finally block hands
					// it back on every exit, including the early returns.
					SecuredDataMartStorage storage = (SecuredDataMartStorage) repository.getDatamartStorage( linkedDataSetDesign.getDataSource( ) );
					try
					{
						List<String> dataSetExisting = new ArrayList<String>();
						List<String> dataSetMissing = new ArrayList<String>();
						populateDataSetInStorage( storage.getArchiveReader( ),
								linkedDataSetDesign, dataSetExisting,
								dataSetMissing );
						// When every data set of the linked model already has a ColumnStore in the
						// data mart storage, nothing needs generating. The storage is released in
						// the finally block below, on this early return as on every other path.
						if ( dataSetMissing.isEmpty( ) )
						{
							return;
						}
						IDataMartDesign dataMartDesign = repository.getDatamartDesign( linkedDataSetDesign.getDataSource( ) );

						if ( dataMartDesign == null )
							throw new DataException( "Invalid data mart name." ); //$NON-NLS-1$
					
						if ( dcontext.getModuleHandle( ) != null ) 
						{
							DataSourceHandle dataSourceHandle = dcontext.getModuleHandle( ).findDataSource( linkedDataSetDesign.getDataSource( ) );
						
							if ( dataSourceHandle instanceof DataMartDataSourceHandle )
							{
								DataMartHandle dataMartHandle = ( (DataMartDataSourceHandle) dataSourceHandle ).getDataMart( );
								// The linked design's parameters go in first and the hidden data
								// mart parameters second, so on a duplicate name the hidden
								// parameter's value wins.
								Map<String, List<IScriptExpression>> params = new HashMap<String, List<IScriptExpression>>();
							
								params.putAll( linkedDataSetDesign.getDataMartParameters() );
								params.putAll( dataMartDesign.getHidenParameterIterator() );
							
								if ( dataMartHandle == null )
									throw new DataException( Messages.getFormattedString( "DataMart.error.noDataMartHandle",
											new Object[]{
												dataSourceHandle.getQualifiedName( )
											} ) );
								LinkedDataSetJoinPushDownUtil util = new LinkedDataSetJoinPushDownUtil( );
								List<String> optimizeDataSets = new ArrayList<String>( );
								// Fills optimizeDataSets with the data sets that must be run for
								// this query; the data sets already in storage are passed in via
								// dataSetExisting.
								util.optimizeJoinPushDown( dataMartDesign , dataMartHandle, dcontext,
										linkedDataSetDesign, appContext, query, params, true, true, optimizeDataSets, dataSetExisting, interceptorContext );
							
								// After push-down the query must still reference at least one data
								// set column, otherwise it is rejected with
								// NoColumnUsedInLinkedDataModelQuery.
								if ( QueryTrimmingUtil.findDataSetColumnInQuery( query ).isEmpty( ) )
									throw new LinkedDataModelException( LinkedDataModelException.ErrorCode.NoColumnUsedInLinkedDataModelQuery,
											new Object[0] );
								// No data set was chosen for optimization, so no transient storage is
								// built.
								if ( optimizeDataSets.size( ) == 0 )
									return;
								// E.g. tempPath "/tmp" and query identifier "Q1" give
								// "/tmp/transientStorageQ1" on a system whose separator is "/", so
								// each query identifier gets its own file.
								tempFilePath = tempPath + File.separator + TRANSIENT_STORAGE_PREFIX + LinkedDataSetJoinPushDownUtil.getQueryIdentifier( query );
								IArchiveFile file = null;
								boolean isGenerated = false;
							
								if (tempFilePath != null) {
									try {
										File fd = new File(tempFilePath);
										// An existing file is first opened read-only and checked.
										// When it already holds every data set to optimize, both
										// handles are closed and generation is skipped; otherwise
										// it is reopened read-write so the missing data sets can
										// be written into it.
										if (fd.isFile() && fd.exists()) {
											tempArchiveFile = new ArchiveFile(
													tempFilePath, "r");
											try {
												IDocArchiveReader docReader = new FileArchiveReader(
														tempFilePath);
												if (isGenerated(docReader,
														linkedDataSetDesign,
														optimizeDataSets)) {
													isGenerated = true;
													docReader.close();
													tempArchiveFile.close();
												} else {
													docReader.close();
													tempArchiveFile.close();
													tempArchiveFile = new ArchiveFile(
															tempFilePath, "rw");
												}
											} catch (IOException e) {
												// A file that cannot be read is filled again.
												isGenerated = false;
												tempArchiveFile.close();
												tempArchiveFile = new ArchiveFile(
														tempFilePath, "rw");
											}
										} else
											tempArchiveFile = new ArchiveFile(
													tempFilePath, "rw");
									} catch (IOException e) {
										// Any failure to open or create the archive ends
										// processing with this DataException.
										throw new DataException(
												"cannot create transient storage");
									}
									file = tempArchiveFile;
								}

								// Runs the data mart only for optimizeDataSets and writes into the
								// read-write archive; that method closes tempArchiveFile when it
								// finishes.
								if (!isGenerated) {
									generateDataSet(dataMartHandle, params,
											dcontext.getDataEngineContext(), file,
											appContext, linkedDataSetDesign,
											query, optimizeDataSets, util);
								}
							
								// The original data context is wrapped so that only its repository
								// changes. The wrapper is written into the session's own app
								// context, not the local copy, so later reads of IDataContext in
								// this session reach the transient storage.
								DataContext dataContext = new DataContext(context);
								tempRepository = new TransientDataMartRepository(
										repository, tempFilePath,
										linkedDataSetDesign.getDataSource());
								dataContext.setDataMartRepository(tempRepository);
								dcontext.getAppContext()
										.put(IDataContext.class.getName(),
												dataContext);
							}
						}
					}
					finally
					{
						repository.releaseDataStorage( storage );
					}
				}
			}			
		}
	}

	/**
	 * Returns true when every data set of the linked model that is named in dataSetNames has a
	 * ColumnStore entry in the archive; model data sets not in the list are ignored. E.g. model A,
	 * B, C with list [A, C]: A present and C absent gives false. An empty list gives true.
	 */
	private boolean isGenerated(IDocArchiveReader reader, ILinkedDataSetDesign dataSetDesign, List<String> dataSetNames) throws DataException
	{
		try {
			boolean existed = true;
			for (IAliasDataSetDefinition dsDefn : dataSetDesign
					.getLinkedDataModelDefinition().getDataSets()) {
				String dataSetName = dsDefn.getOriginal().getName();

				if (dataSetNames.contains(dataSetName)) {
					String dataDefinition = "DataEngine/DataSets/"
							+ dataSetName
							+ "/DataSetData/"
							+ "ColumnStore";
					if (reader.exists(dataDefinition)) {
						continue;
					}
				} else {
					continue;
				}
				existed = false;
				break;
			}

			return existed;
		} catch (LinkedDataModelException e) {
			throw new DataException(e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * Sorts every data set of the linked model into dataSetExisting or dataSetMissing, depending
	 * on whether the archive has its ColumnStore entry; both lists are appended to and never
	 * cleared.
	 */
	private void populateDataSetInStorage(IDocArchiveReader reader, ILinkedDataSetDesign dataSetDesign,
			List dataSetExisting, List dataSetMissing) throws DataException
	{
		try {
			for ( IAliasDataSetDefinition dsDefn : dataSetDesign.getLinkedDataModelDefinition( )
					.getDataSets( ) )
			{
				String dataSetName = dsDefn.getOriginal( ).getName( );
				
				String dataDefinition = "/DataEngine/DataSets/" + dataSetName
						+ "/DataSetData/" + "ColumnStore";
				boolean existed = reader.exists( dataDefinition );
				if (existed)
					dataSetExisting.add(dataSetName);
				else
					dataSetMissing.add(dataSetName);
			}
		} catch (LinkedDataModelException e) {
			throw new DataException(e.getLocalizedMessage(), e);
		}
			
	}
	
	/**
	 * Carries the prepared ODA queries from the data engine into the linked design's query plan
	 * model. With an optimized model for this query, the effective query text is copied onto each
	 * plan subquery that contains the visitor's first data set; when several visitors match one
	 * subquery, the last one's text stays. Without one, each prepared query gets optimized filter
	 * expressions where hints exist and is added to the data model itself.
	 */
	private void populateCompleteDataPlanModel(ILinkedDataSetDesign dataSet,
			Set<IQueryContextVisitor> visitors, Map appContext,IDataQueryDefinition queryDefn) {
		Query query = ((LinkedDataSetDesign) dataSet).getQueryPlanModel();
		// With no query plan model there is nothing to update.
		if (query == null)
			return;
			
		if(((LinkedDataSetDesign) dataSet).getOptimizedDataModel(LinkedDataSetJoinPushDownUtil
				.getQueryIdentifier(queryDefn)) != null)
		{
			IModelNode[] subqueries = (IModelNode[]) query.getDataModel().getChildren();
			for ( int i = 0; i < subqueries.length; i++ )
			{
				if ( subqueries[i] instanceof Query )
				{
					Query q = (Query) subqueries[i];
					List<DataSet> dataSets = q.getDataSet();

					for(IQueryContextVisitor v: visitors)
					{
						Query preparedQuery = (Query) QueryContextVisitorUtil.getVisitorQuery(v);
						
						String dataSetName = preparedQuery.getDataSet().get(0).getName();
						
						for(DataSet ds:dataSets)
						{
							 if(ds.getName().equals(dataSetName))
							 {
								 q.setEffectiveQueryText(preparedQuery.getDataSet().get(0).getQueryText().getEffective());
								 break;
							 }
						}
					}
				}
			}
		}
		else
		{
			for(IQueryContextVisitor v: visitors)
			{
				Query preparedQuery = (Query) QueryContextVisitorUtil.getVisitorQuery(v);
				
				// Hints come from the app context under QUERY_OPTIMIZE_HINT and are keyed by the
				// prepared query's first data set name.
				IQueryOptimizeHints hint = (IQueryOptimizeHints) appContext.get(IQueryOptimizeHints.QUERY_OPTIMIZE_HINT);
					                    
				if(hint != null )
				{
					// Each optimized filter expression replaces the filter at the same position;
					// a data set with no hint list keeps its filters. A hint list must have at
					// least as many entries as the prepared query has filters, or get(i) will fail.
					if( hint.getOptimizedFilterExpr( ).size( ) > 0 )
					{
						Filter[] filters = preparedQuery.getFilters();
						List<String> filterExprs = hint.getOptimizedFilterExpr( ).get( preparedQuery.getDataSet( ).get( 0 ).getName( ) );
						for ( int i = 0; filterExprs != null && i < filters.length; i++ )
						{
							Expression expr = new Expression();
							expr.setScriptType(filters[i].getExpression().getScriptType());
							expr.setValue(filterExprs.get(i));
	
							filters[i].setExpression( expr );
						}
					}
				}
				// The effective text moves from the data set's query text up to the query, and the
				// data set copy is cleared so that the text is held in one place only.
				query.getDataModel().addQuery(preparedQuery);
				preparedQuery.setEffectiveQueryText(preparedQuery.getDataSet().get(0).getQueryText().getEffective());
				preparedQuery.getDataSet().get(0).getQueryText().setEffective(null);
			}
		}	
	}
	
	/**
	 * For a HashMap it returns a copy without the row limit and memory cache options, and without
	 * the query session ID when the memory cache option was set. The memory cache option is read
	 * before it is removed; reversing that order would mean the session ID is never dropped. Any
	 * other Map is returned unchanged, with nothing removed.
	 */
	private Map constructTransientAppContext(Map appContext)
	{
		if (appContext instanceof HashMap)
		{
			Map transientAppContext = new HashMap();
			transientAppContext.putAll(appContext);
			Object option = transientAppContext
					.get(DataEngine.MEMORY_DATA_SET_CACHE);
			if(option != null)
				transientAppContext.remove(DataEngine.QUERY_EXECUTION_SESSION_ID);
			if (transientAppContext.get(DataEngine.DATA_SET_CACHE_ROW_LIMIT) != null)
				transientAppContext.remove(DataEngine.DATA_SET_CACHE_ROW_LIMIT);
			if (transientAppContext.get(DataEngine.MEMORY_DATA_SET_CACHE) != null)
				transientAppContext.remove(DataEngine.MEMORY_DATA_SET_CACHE);
			return transientAppContext;
		}
		else
			return appContext;
	}
	
	/**
	 * Runs the data mart for the given data sets into the archive, on a report engine and task
	 * that live only for this call (the locals shadow the fields of the same name). It then copies
	 * the prepared ODA queries into the linked design's plan model. Everything opened here is
	 * closed in the finally block, including the tempArchiveFile field.
	 */
	private void generateDataSet(DataMartHandle dmHandle,
			Map<String, List<IScriptExpression>> dataMartParams,
			DataEngineContext dataEngineContext, IArchiveFile file,
			Map appContext, ILinkedDataSetDesign linkedDataSetDesign,
			IDataQueryDefinition query, List<String> executeDataSets,
			LinkedDataSetJoinPushDownUtil util) throws BirtException
	{
		IActuateReportEngine reportEngine = null;
		IDatamartRunTask task = null;
		IDatamartStorage storage = null;
		try
		{
			EngineConfig ec = new EngineConfig( );

			// The IDataContext entry is removed from the passed map itself before the engine gets
			// it. A non-HashMap context is not given to the engine at all.
			if ( appContext instanceof HashMap )
			{
				if( appContext.get( IDataContext.class.getName( ) )!= null )
					appContext.remove( IDataContext.class.getName( ) );
				ec.setAppContext( (HashMap) appContext );
			}

			ec.setTempDir( dataEngineContext.getTmpdir( ) );
			reportEngine = Utils.createReportEngine( ec );
			task = reportEngine.createDatamartRunTask( );

			ScriptContext context = dataEngineContext.getScriptContext( );
			Utils.setTaskParams( dmHandle, task, dataMartParams, context );
			task.setDatamartRunnable( reportEngine.createDatamartRunnable( dmHandle ) );

			// An existing storage in the archive is opened for appending; if opening fails with a
			// BirtException, a new storage is created in the same archive.
			try
			{
				storage = reportEngine.openDatamartStorage( file );
			}
			catch ( BirtException ex )
			{
				storage = reportEngine.createDatamartStorage( file );
			}
			task.setDatamartStorage( storage );
			// Every requested name is run as an object of type "DATASET"; e.g. [A, B] gives types
			// ["DATASET", "DATASET"].
			String[] dsNames = executeDataSets.toArray(new String[0]);
			String[] dsTypes = new String[dsNames.length];
			for(int i = 0;i < dsNames.length;i++)
			{
				dsTypes[i] = "DATASET";
			}
			task.setDataObject(dsNames, dsTypes);
			task.run(); 
			// The task's data session gives access to the data engine that ran the data sets, and
			// from there to each one's prepared design.
			DataEngineImpl dataEngine = (DataEngineImpl) ((DataRequestSessionImpl) ((EngineTask) task).getDataSession()).getDataEngine();
			
			Set<IQueryContextVisitor> visitors = new HashSet<IQueryContextVisitor>();
			// Both branches collect one query context visitor per executed ODA data set; only the
			// branch with no optimized model first sets up a plan model without join push-down.
			if (((LinkedDataSetDesign) linkedDataSetDesign)
					.getOptimizedDataModel(LinkedDataSetJoinPushDownUtil
							.getQueryIdentifier(query)) == null) {
				for (String dsName : executeDataSets) {
					if (dataEngine.getDataSetDesign(dsName) instanceof OdaDataSetDesign) {
						visitors.add((IQueryContextVisitor) ((OdaDataSetDesign) dataEngine
								.getDataSetDesign(dsName))
								.getQueryContextVisitor());
					}
				}
				util.setQueryPlanModelWithoutJoinPushDown(linkedDataSetDesign,
						query);
				populateCompleteDataPlanModel(linkedDataSetDesign, visitors,
						appContext, query);
			}
			else
			{
				for(String dsName:executeDataSets)
				{
					if(dataEngine.getDataSetDesign(dsName) instanceof OdaDataSetDesign)
					{
						visitors.add((IQueryContextVisitor) ((OdaDataSetDesign)dataEngine.getDataSetDesign(dsName)).getQueryContextVisitor());			  
					} 
				}					
				populateCompleteDataPlanModel(linkedDataSetDesign, visitors,
						appContext, query);
			}
		}
		catch ( BirtException ex )
		{
			// Every BirtException is rethrown wrapped as a DataException, after the finally block
			// has released the resources.
			throw DataException.wrap( ex );
		}
		finally
		{
			if ( storage != null )
			{
				storage.close( );
			}
			if ( task != null )
			{
				task.close( );
			}
			
			if ( reportEngine != null )
			{
				reportEngine.destroy( );
			}
			// A close failure on the temporary archive is ignored so that it cannot hide the
			// outcome of the run.
			if (tempArchiveFile != null) {
				try {
					tempArchiveFile.close();
				} catch (IOException e) {
				}
			}
		}		
	}

	/**
	 * Runs the referenced data mart data set through the preview task, keeping the projection and
	 * pushing down filters when it is allowed. It then rebuilds the data mart design from the
	 * executed session, ties the referenced data set and data source into the given designs,
	 * checks ACLs, and attaches the first result iterator to the design.
	 */
	private void generateDataSet( DataMartHandle dmHandle,
			IDataMartDataSourceDesign dMartSourceDesign,
			IDataMartDataSetDesign dMartSetDesign, IQueryDefinition query, 
			IDataQueryDefinition[] registeredQueries,
			DataSessionContext dcontext, IDataContext dataContext, Map appContext ) throws BirtException
	{
		initReportEngine( dcontext );
		task = reportEngine.createDatasetPreviewTask( );
		IDataMartDesign dMartDesign = DataMartUtil.createDataMartDesign( dmHandle );

		if ( dMartDesign == null )
			throw new DataException( "Invalid data mart name." );

		Map<String, List<IScriptExpression>> params = Utils.collectDataMartParams( dMartSourceDesign, dMartDesign );
		
		Utils.setTaskParams( dmHandle, task, params, dcontext.getDataEngineContext( ).getScriptContext( ) );
		// The data mart is searched for a data set of that name first; failing that, a linked data
		// model with the same name is wrapped as a data set handle. If neither exists, null is
		// passed to the task.
		Object dataSetObject = dmHandle.findDataSet( dMartSetDesign.getDataMartDataSetName( ) );

		if ( dataSetObject == null )
		{
			List<LinkedDataModelHandle> ldms = dmHandle.getAllLinkedDataModels( );

			for ( LinkedDataModelHandle ldm : ldms )
			{
				if ( dMartSetDesign.getDataMartDataSetName( ).equals( ldm.getName( ) ) )
				{
					dataSetObject = ldm.getElementFactory( )
							.newLinkedDataModelDataSetHandle( ldm );
					break;
				}
			}
		}
		task.setDataSet( (DataSetHandle) dataSetObject );
		// The array size follows the projection, or 0 when there is none, and selectColumns is
		// called only for a non-empty projection.
		String[] columnName = new String[dMartSetDesign.getProjectedColumns( ) == null ? 0
				: dMartSetDesign.getProjectedColumns( ).length];
		Map<String, IColumnDefinition> nameSet = new HashMap<String,IColumnDefinition>();

		if (dMartSetDesign.getProjectedColumns() != null
					&& dMartSetDesign.getProjectedColumns().length > 0) {
			for (int i = 0; i < dMartSetDesign.getProjectedColumns().length; i++) {
				columnName[i] = dMartSetDesign.getProjectedColumns()[i]
						.getColumnName();
				nameSet.put(columnName[i], dMartSetDesign
						.getProjectedColumns()[i]);
			}
			task.selectColumns(columnName);
		}
		
		// Pushdown is skipped entirely when any data set name repeats among the registered
		// queries.
		boolean enablePushDownFilter = !hasSameDataSet(registeredQueries);

		// push down filter
		if (dataSetObject != null && enablePushDownFilter) {
			ScriptContext context = dcontext.getDataEngineContext()
					.getScriptContext();
			String sourceID = null;
			String dataSetID = null;
			// Extension IDs exist only for ODA handles; for any other handle both stay null, and
			// only the simple-filter conversion is tried.
			if (dataSetObject instanceof OdaDataSetHandle) {
				sourceID = ((OdaDataSourceHandle) ((OdaDataSetHandle) dataSetObject)
						.getDataSource()).getExtensionID();
				dataSetID = ((OdaDataSetHandle) dataSetObject)
						.getExtensionID();
			}

			List<IFilterDefinition> pushdownFilter = new ArrayList<IFilterDefinition>();
			// filter in dataset level
			if (!((IBaseDataSetDesign) dMartSetDesign).getFilters().isEmpty()) {
				List<IFilterDefinition> removableFilter = new ArrayList<IFilterDefinition>();
				for (int i = 0; i < ((IBaseDataSetDesign) dMartSetDesign)
						.getFilters().size(); i++) {
					IFilterDefinition filter = (IFilterDefinition) ((IBaseDataSetDesign) dMartSetDesign)
							.getFilters().get(i);

					if (sourceID != null && dataSetID != null) {
						// getValidateContext caches its result, so the contributor lookup happens
						// at most once per interceptor after it succeeds.
						validateContext = getValidateContext(sourceID, dataSetID);
						boolean canOptimized = false;
						if (validateContext != null) {
							canOptimized = optimizeFilterExecution(filter,
									nameSet, nameSet, sourceID, dataSetID,
									validateContext.getContributor()
											.getDeclaringExtensionId(),
									validateContext, dcontext
											.getDataEngineContext(),false);
						}
						if (canOptimized) {
							pushdownFilter.add(filter);
							removableFilter.add(filter);
						}
						else {
							IConditionalExpression newFilter = LinkedDataSetJoinPushDownUtil.getConvertedSimpleFilter(filter, nameSet, query, context, null, true);
							if (newFilter != null) {
								pushdownFilter.add(new FilterDefinition(
										newFilter));
								removableFilter.add(filter);
							}
						}			
					} else {
						IConditionalExpression newFilter = LinkedDataSetJoinPushDownUtil.getConvertedSimpleFilter(filter, nameSet, query, context, null, true);
						if (newFilter != null) {
							pushdownFilter.add(new FilterDefinition(newFilter));
							removableFilter.add(filter);
						}
					}
				}
				((IBaseDataSetDesign) dMartSetDesign).getFilters()
						.removeAll(removableFilter);
			}
			// filter in query level
			if (!query.getFilters().isEmpty()
					&& query.getParentQuery() == null) {
				List<IFilterDefinition> removableFilter = new ArrayList<IFilterDefinition>();
				for (int i = 0; i < query.getFilters().size(); i++) {
					IFilterDefinition filter = (IFilterDefinition) query
							.getFilters().get(i);
					if (sourceID != null && dataSetID != null) {
						validateContext = getValidateContext(sourceID, dataSetID);						
						boolean canOptimized = false;
						if (validateContext != null) {
							canOptimized = optimizeFilterExecution(filter,
									nameSet, nameSet, sourceID, dataSetID,
									validateContext.getContributor()
											.getDeclaringExtensionId(),
									validateContext, dcontext
											.getDataEngineContext(),true);
						}
						if (canOptimized) {
							pushdownFilter.add(filter);
							removableFilter.add(filter);
						}
						else {
							IConditionalExpression newFilter = LinkedDataSetJoinPushDownUtil.getConvertedSimpleFilter(filter, nameSet, query, context, null, false);
							if (newFilter != null) {
								pushdownFilter.add(new FilterDefinition(newFilter));
								removableFilter.add(filter);
							}
						}			
					} else {
						IConditionalExpression newFilter = LinkedDataSetJoinPushDownUtil.getConvertedSimpleFilter(filter, nameSet, query, context, null, false);
						if (newFilter != null) {
							pushdownFilter.add(new FilterDefinition(newFilter));
							removableFilter.add(filter);
						}
					}
				}
				query.getFilters().removeAll(removableFilter);
			}
			// The filter array is set even when nothing was pushed, in which case it is empty.
			task.setFilters(pushdownFilter.toArray(new IFilterDefinition[0]));
		}

		IExtractionResults resultSet = task.execute();

		// after execution to regenerate datamart design to populate necessary
		// columns
		DataSessionContext sessionContext = ((EngineTask)task).getDataSession().getDataSessionContext();
		dMartDesign = DataMartUtil.createDataMartDesign( dmHandle, 
				sessionContext );
		BaseDataSetDesign dataSetDesign = (BaseDataSetDesign) dMartDesign.getDataSet( dMartSetDesign.getDataMartDataSetName( ) );
		if ( dataSetDesign == null )
			throw new DataException( "Invalid data set name." );
		
		dMartSetDesign.setReferencedDataSet( dataSetDesign );
		if ( dataSetDesign.getDataSourceName( ) != null )
		{
			IBaseDataSourceDesign dataSourceDesign = dMartDesign.getDataSource( dataSetDesign.getDataSourceName( ) );
			
			if ( dataSourceDesign == null )
				throw new DataException( "Invalid data source name." );
			
			dMartSourceDesign.setReferencedDataSource( dataSourceDesign );
		}
		// With ACLs enabled, a security context present, and a row or data set ACL on the data
		// set, the data is refused with a no-access error.
		if ( dMartDesign.isEnableACL( ) && dataContext.getSecurity( ) != null
				&& ( dataSetDesign.getRowACL( ) != null || dataSetDesign.getDataSetACL( ) != null ) )
			throw new DataException( Messages.getString( "DataMart.error.noAccess" ) );
		// Only the first result iterator of the extraction is used.
		IResultIterator iter = resultSet.nextResultIterator( ).getResultIterator( );
		dMartSetDesign.setDatamartResultset( iter );
	}

	/**
	 * Creates the shared report engine once; later calls return at once. The engine gets a copy of
	 * the app context without IDataContext, and without the session ID when the memory cache
	 * option is set. Unlike constructTransientAppContext, the row limit and memory cache options
	 * are kept.
	 */
	private void initReportEngine( DataSessionContext dcontext )
			throws BirtException
	{
		if ( reportEngine != null )
			return;

		Map appContext = dcontext.getAppContext( );
		EngineConfig ec = new EngineConfig( );

		if ( appContext instanceof HashMap )
		{
			Map transientAppContext = new HashMap();
			transientAppContext.putAll(appContext);
			if ( transientAppContext.get( IDataContext.class.getName( ) ) != null )
				 transientAppContext.remove( IDataContext.class.getName( ) );
			Object option = transientAppContext
					.get(DataEngine.MEMORY_DATA_SET_CACHE);
			if(option != null)
				transientAppContext.remove(DataEngine.QUERY_EXECUTION_SESSION_ID);
			ec.setAppContext( (HashMap) transientAppContext );
		}
		ec.setTempDir( dcontext.getDataEngineContext( ).getTmpdir( ) );
		reportEngine = Utils.createReportEngine( ec );
	}
	
	/**
	 * Returns the cached context when there is one. Otherwise it asks the ODA result extension
	 * explorer for contributors of this data source and data set and wraps the first one. Lookup
	 * errors are swallowed and leave null, so a later call looks up again.
	 */
	private ValidationContext getValidateContext(String dataSourceID, String dataSetID)
	{
		if (validateContext != null)
			return validateContext;
		
		ExtensionContributor[] contributors = null;
		try {
			contributors = ResultExtensionExplorer.getInstance()
					.getContributorsOfDataSet(dataSourceID, dataSetID);
		} catch (IllegalArgumentException e) {
		} catch (OdaException e) {
		}

		validateContext = null;
		if (contributors != null && contributors.length > 0) {
			validateContext = new ValidationContext(contributors[0]);
		}
		
		return validateContext;
	}

	/**
	 * Releases everything preDefineDataSet left open: the last preview task, the shared engine,
	 * and the validation connection. When transient storage was used, it also releases the
	 * transient repository and deletes the temporary file.
	 */
	public void close( )
	{
		if ( task != null )
			task.close( );
		if ( reportEngine != null )
			reportEngine.destroy( );
		if ( validateContext != null && validateContext.getConnection( ) != null )
			validateContext.getConnection( ).close( );
		
		// Only the linked path sets tempFilePath, so data mart runs leave no file behind.
		if (tempFilePath != null) {
			if(tempRepository!= null)
			{
				try {
					// A failure to release the transient repository is ignored so that the file
					// deletion still happens.
					tempRepository.releaseDataStorage(null);
				} catch (DataException e) 
				{
				}
				
			}
			File tempFile = new File(tempFilePath);
			if (FileSecurity.fileExist(tempFile))
				FileSecurity.fileDelete(tempFile);
		}
	}
    
	/**
	 * Reports whether two registered queries read the same data set. Table queries are named by
	 * their data set name and cube queries by their query name. E.g. [A, B, A] returns true when
	 * the third is reached, while a single query or a null array gives false. Two queries of any
	 * other type both yield a null name and therefore count as the same.
	 */
	private boolean hasSameDataSet(IDataQueryDefinition[] registeredQueries)
	{
		Set<String> registeredDataSetNames = new HashSet<String>();
		if(registeredQueries != null && registeredQueries.length>1)
		{
			for(int i=0;i<registeredQueries.length;i++)
			{
				String dataSetName = null;
				if(registeredQueries[i] instanceof IQueryDefinition)
					dataSetName = ((IQueryDefinition)registeredQueries[i]).getDataSetName();
				else if(registeredQueries[i] instanceof ICubeQueryDefinition)
					dataSetName = ((ICubeQueryDefinition)registeredQueries[i]).getName( );
				if(registeredDataSetNames.contains(dataSetName))
					return true;
				registeredDataSetNames.add(dataSetName);
			}
		}
		
		return false;		
	}
	

	/**
	 * Returns true only when the filter updates aggregations, is an IOptimizableFilterDefinition,
	 * and yields a non-null ODA filter expression for this data source and data set. Both the
	 * alias map and the binding map are built from aliasColumnNameMap, with each column definition
	 * wrapped as a ColumnOrExpressionVariable.
	 */
	private static boolean optimizeFilterExecution ( IFilterDefinition filter, 
			Map<String, IColumnDefinition> aliasColumnNameMap, 
			Map<String, IColumnDefinition> validColumnBindingNames, 
			String dataSourceId, String dataSetId, String contributorExtensionId, 
			ValidationContext validationContext, 
			DataEngineContext dataEngineContext, boolean isRowMode )
	{
		if( !filter.updateAggregation( ) )
		{
			return false;
		}
		Map<String, ColumnOrExpressionVariable> alias = new HashMap<String, ColumnOrExpressionVariable>();
		Iterator<Map.Entry<String, IColumnDefinition>> iter = aliasColumnNameMap.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String, IColumnDefinition> entry = iter.next();
			alias.put(entry.getKey(), new ColumnOrExpressionVariable(
					entry.getValue()));
		}

		Map<String, ColumnOrExpressionVariable> bindings = new HashMap<String, ColumnOrExpressionVariable>();

		Iterator<Map.Entry<String, IColumnDefinition>> bindingsIter = aliasColumnNameMap.entrySet().iterator();
		while(bindingsIter.hasNext()){
			Map.Entry<String, IColumnDefinition> entry = bindingsIter.next();
			bindings.put(entry.getKey(), new ColumnOrExpressionVariable(entry.getValue()));
		}
		
		// The filter is marked for push-down before the expression is built, and that mark stays
		// set even when no expression is returned.
		if (filter instanceof IOptimizableFilterDefinition) {
			((IOptimizableFilterDefinition) filter).setNeedPushDown(true);
			IOptimizableFilterDefinition optimizableFilter = (IOptimizableFilterDefinition) filter;

			FilterExpression filterExpr = optimizableFilter
					.getOptimizedFilterExpression(dataSourceId,
							dataSetId, contributorExtensionId, alias,
							bindings, validationContext,
							dataEngineContext, isRowMode);
			
			if (filterExpr != null)
				return true;
		}
		
		return false;
	}
}
