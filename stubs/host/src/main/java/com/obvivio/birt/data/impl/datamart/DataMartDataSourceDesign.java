/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.impl.datamart;

import com.obvivio.birt.data.api.datamart.IDataMartDataSourceDesign;

import java.util.List;
import java.util.Map;

import org.eclipse.birt.data.engine.api.IBaseDataSourceDesign;
import org.eclipse.birt.data.engine.api.IScriptExpression;
import org.eclipse.birt.data.engine.api.querydefn.BaseDataSourceDesign;

/**
 * A data source that names a data mart, its access type and the values of its parameters.
 */
public class DataMartDataSourceDesign extends BaseDataSourceDesign implements IDataMartDataSourceDesign
{
	private String dataMartName;
	private String accessType;
	private Map<String, List<IScriptExpression>> parameters;
	private IBaseDataSourceDesign referencedDataSource;

	public DataMartDataSourceDesign( String name, String dataMartName,
			String accessType, Map<String, List<IScriptExpression>> parameters )
	{
		super( name );
		this.dataMartName = dataMartName;
		this.accessType = accessType;
		this.parameters = parameters;
	}

	public String getDataMartName( )
	{
		return dataMartName;
	}

	public String getAccessType( )
	{
		return accessType;
	}

	public Map<String, List<IScriptExpression>> getDataMartParameters( )
	{
		return parameters;
	}

	public IBaseDataSourceDesign getReferencedDataSource( )
	{
		return referencedDataSource;
	}

	public void setReferencedDataSource( IBaseDataSourceDesign dataSource )
	{
		referencedDataSource = dataSource;
	}
}
