/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.report.model.elements;

import com.obvivio.birt.report.model.api.DataMartDataSetHandle;

import org.eclipse.birt.data.engine.api.IColumnDefinition;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.core.Module;
import org.eclipse.birt.report.model.elements.ScriptDataSet;

/**
 * The element behind a data mart data set: the data mart data set it reads and the columns it
 * projects.
 */
public class DataMartDataSet extends ScriptDataSet
{
	private String dataMartDataSetName;
	private IColumnDefinition[] projectedColumns;

	public DataMartDataSet( String name, String dataMartDataSetName,
			IColumnDefinition[] projectedColumns )
	{
		super( name );
		this.dataMartDataSetName = dataMartDataSetName;
		this.projectedColumns = projectedColumns;
	}

	public DesignElementHandle getHandle( Module module )
	{
		return new DataMartDataSetHandle( module, this );
	}

	public String getDataMartDataSetName( )
	{
		return dataMartDataSetName;
	}

	public IColumnDefinition[] getProjectedColumns( )
	{
		return projectedColumns;
	}
}
