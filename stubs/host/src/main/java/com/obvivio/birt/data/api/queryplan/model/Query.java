/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.api.queryplan.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A query of the plan: the data sets it reads, its filters, the data model below it and the text
 * that was run.
 */
public class Query implements IModelNode
{
	private DataModel dataModel = new DataModel( );
	private List<DataSet> dataSets = new ArrayList<DataSet>( );
	private List<Filter> filters = new ArrayList<Filter>( );
	private String effectiveQueryText;

	public DataModel getDataModel( )
	{
		return dataModel;
	}

	public List<DataSet> getDataSet( )
	{
		return dataSets;
	}

	public Filter[] getFilters( )
	{
		return filters.toArray( new Filter[0] );
	}

	public void addFilter( Filter filter )
	{
		filters.add( filter );
	}

	public String getEffectiveQueryText( )
	{
		return effectiveQueryText;
	}

	public void setEffectiveQueryText( String text )
	{
		effectiveQueryText = text;
	}
}
