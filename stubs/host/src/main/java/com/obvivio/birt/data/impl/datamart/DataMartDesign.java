/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.impl.datamart;

import com.obvivio.birt.data.api.datamart.IDataMartDesign;

import java.util.List;
import java.util.Map;

import org.eclipse.birt.data.engine.api.IBaseDataSetDesign;
import org.eclipse.birt.data.engine.api.IBaseDataSourceDesign;
import org.eclipse.birt.data.engine.api.IScriptExpression;

/**
 * A data mart as the data engine sees it.
 */
public class DataMartDesign implements IDataMartDesign
{
	private Map<String, IBaseDataSetDesign> dataSets;
	private Map<String, IBaseDataSourceDesign> dataSources;
	private boolean enableACL;
	private Map<String, List<IScriptExpression>> hiddenParameters;

	public DataMartDesign( Map<String, IBaseDataSetDesign> dataSets,
			Map<String, IBaseDataSourceDesign> dataSources, boolean enableACL,
			Map<String, List<IScriptExpression>> hiddenParameters )
	{
		this.dataSets = dataSets;
		this.dataSources = dataSources;
		this.enableACL = enableACL;
		this.hiddenParameters = hiddenParameters;
	}

	public IBaseDataSetDesign getDataSet( String name )
	{
		return dataSets.get( name );
	}

	public IBaseDataSourceDesign getDataSource( String name )
	{
		return dataSources.get( name );
	}

	public boolean isEnableACL( )
	{
		return enableACL;
	}

	public Map<String, List<IScriptExpression>> getHidenParameterIterator( )
	{
		return hiddenParameters;
	}
}
