/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.report.model.elements;

import com.obvivio.birt.report.model.api.DataMartDataSourceHandle;
import com.obvivio.birt.report.model.api.DataMartHandle;

import java.util.List;
import java.util.Map;

import org.eclipse.birt.data.engine.api.IScriptExpression;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.core.Module;
import org.eclipse.birt.report.model.elements.ScriptDataSource;

/**
 * The element behind a data mart data source: the data mart, where it is, how it is accessed and
 * the values given to its parameters.
 */
public class DataMartDataSource extends ScriptDataSource
{
	private DataMartHandle dataMart;
	private String dataMartURL;
	private String accessType;
	private Map<String, List<IScriptExpression>> parameters;

	public DataMartDataSource( String name, DataMartHandle dataMart,
			String dataMartURL, String accessType,
			Map<String, List<IScriptExpression>> parameters )
	{
		super( name );
		this.dataMart = dataMart;
		this.dataMartURL = dataMartURL;
		this.accessType = accessType;
		this.parameters = parameters;
	}

	public DesignElementHandle getHandle( Module module )
	{
		return new DataMartDataSourceHandle( module, this );
	}

	public DataMartHandle getDataMart( )
	{
		return dataMart;
	}

	public String getDataMartURL( )
	{
		return dataMartURL;
	}

	public String getAccessType( )
	{
		return accessType;
	}

	public Map<String, List<IScriptExpression>> getParameters( )
	{
		return parameters;
	}
}
