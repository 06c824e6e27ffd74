/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.report.model.api;

import com.obvivio.birt.report.model.elements.DataMartDataSource;

import org.eclipse.birt.report.model.api.DataSourceHandle;
import org.eclipse.birt.report.model.core.Module;

/**
 * A report's data source that stands for a data mart.
 */
public class DataMartDataSourceHandle extends DataSourceHandle
{
	public DataMartDataSourceHandle( Module module, DataMartDataSource element )
	{
		super( module, element );
	}

	private DataMartDataSource source( )
	{
		return (DataMartDataSource) getElement( );
	}

	public DataMartHandle getDataMart( )
	{
		return source( ).getDataMart( );
	}

	public String getDataMartURL( )
	{
		return source( ).getDataMartURL( );
	}

	public String getAccessType( )
	{
		return source( ).getAccessType( );
	}
}
