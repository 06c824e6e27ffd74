/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.report.model.api;

import com.obvivio.birt.report.model.elements.DataMartCube;

import org.eclipse.birt.report.model.api.DataSourceHandle;
import org.eclipse.birt.report.model.api.olap.TabularCubeHandle;
import org.eclipse.birt.report.model.core.Module;

/**
 * A report's cube that stands for a cube of a data mart.
 */
public class DataMartCubeHandle extends TabularCubeHandle
{
	public DataMartCubeHandle( Module module, DataMartCube element )
	{
		super( module, element );
	}

	/**
	 * The data mart data source of the cube.
	 */
	public DataSourceHandle getDataSource( )
	{
		return getModuleHandle( ).findDataSource( ( (DataMartCube) getElement( ) ).getDataSourceName( ) );
	}

	/**
	 * The name of the cube inside the data mart.
	 */
	public String getDataObject( )
	{
		return ( (DataMartCube) getElement( ) ).getDataObject( );
	}
}
