/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.report.model.api;

import com.obvivio.birt.report.model.elements.DataMartDataSet;

import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.core.Module;

/**
 * A report's data set that reads one data set of a data mart.
 */
public class DataMartDataSetHandle extends DataSetHandle
{
	public DataMartDataSetHandle( Module module, DataMartDataSet element )
	{
		super( module, element );
	}

	public String getDataMartDataSetName( )
	{
		return ( (DataMartDataSet) getElement( ) ).getDataMartDataSetName( );
	}
}
