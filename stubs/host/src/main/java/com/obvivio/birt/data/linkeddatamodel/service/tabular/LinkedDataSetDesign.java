/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.linkeddatamodel.service.tabular;

import com.obvivio.birt.data.api.queryplan.model.Query;
import com.obvivio.birt.data.linkeddatamodel.api.server.LinkedDataModelDefinition;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.data.engine.api.IJointDataSetDesign;
import org.eclipse.birt.data.engine.api.IScriptExpression;
import org.eclipse.birt.data.engine.api.querydefn.BaseDataSetDesign;

/**
 * A data set over a linked data model, with the optimized data model of each query and the query
 * plan of its last run. It has no data source design; BIRT's engine takes it in as the joint data
 * set that it is, of the model's first two data sets.
 */
public class LinkedDataSetDesign extends BaseDataSetDesign implements ILinkedDataSetDesign, IJointDataSetDesign
{
	private String dataMartName;
	private LinkedDataModelDefinition definition;
	private Map<String, List<IScriptExpression>> parameters;
	private Map<String, List<String>> optimizedDataModels = new HashMap<String, List<String>>( );
	private Query queryPlanModel;

	public LinkedDataSetDesign( String name, String dataMartName,
			LinkedDataModelDefinition definition,
			Map<String, List<IScriptExpression>> parameters )
	{
		super( name );
		this.dataMartName = dataMartName;
		this.definition = definition;
		this.parameters = parameters;
	}

	public String getDataSource( )
	{
		return dataMartName;
	}

	public Map<String, List<IScriptExpression>> getDataMartParameters( )
	{
		return parameters;
	}

	public LinkedDataModelDefinition getLinkedDataModelDefinition( )
	{
		return definition;
	}

	/**
	 * The data sets that the query with this identifier reads, or null where it was not optimized.
	 */
	public List<String> getOptimizedDataModel( String queryId )
	{
		return optimizedDataModels.get( queryId );
	}

	public void setOptimizedDataModel( String queryId, List<String> dataSetNames )
	{
		optimizedDataModels.put( queryId, dataSetNames );
	}

	public Query getQueryPlanModel( )
	{
		return queryPlanModel;
	}

	public void setQueryPlanModel( Query query )
	{
		queryPlanModel = query;
	}

	private String dataSetName( int index )
	{
		return definition.getDataSets( ).size( ) > index ? definition.getDataSets( )
				.get( index )
				.getOriginal( )
				.getName( ) : null;
	}

	public String getLeftDataSetDesignName( )
	{
		return dataSetName( 0 );
	}

	public String getRightDataSetDesignName( )
	{
		return dataSetName( 1 );
	}

	public String getLeftDataSetDesignQulifiedName( )
	{
		return dataSetName( 0 );
	}

	public String getRightDataSetDesignQulifiedName( )
	{
		return dataSetName( 1 );
	}

	public int getJoinType( )
	{
		return INNER_JOIN;
	}

	public List getJoinConditions( )
	{
		return Collections.EMPTY_LIST;
	}
}
