/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.report.model.elements;

import com.obvivio.birt.report.model.api.DataMartCubeHandle;

import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.core.Module;
import org.eclipse.birt.report.model.elements.olap.TabularCube;

/**
 * The element behind a data mart cube: its data mart data source and the cube's name in the
 * data mart.
 */
public class DataMartCube extends TabularCube
{
	private String dataSourceName;
	private String dataObject;

	public DataMartCube( String name, String dataSourceName, String dataObject )
	{
		super( name );
		this.dataSourceName = dataSourceName;
		this.dataObject = dataObject;
	}

	public DesignElementHandle getHandle( Module module )
	{
		return new DataMartCubeHandle( module, this );
	}

	public String getDataSourceName( )
	{
		return dataSourceName;
	}

	public String getDataObject( )
	{
		return dataObject;
	}
}
