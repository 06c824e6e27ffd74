/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.impl.datamart;

import com.obvivio.birt.data.api.datamart.IDataMartDataSetDesign;

import org.eclipse.birt.data.engine.api.IBaseDataSetDesign;
import org.eclipse.birt.data.engine.api.IColumnDefinition;
import org.eclipse.birt.data.engine.api.IResultIterator;
import org.eclipse.birt.data.engine.api.querydefn.BaseDataSetDesign;

/**
 * A data set that reads one data set of a data mart: the columns it projects, the data mart's
 * data set once it is linked, and the rows once they are read.
 */
public class DataMartDataSetDesign extends BaseDataSetDesign implements IDataMartDataSetDesign
{
	private String dataMartDataSetName;
	private IColumnDefinition[] projectedColumns;
	private IBaseDataSetDesign referencedDataSet;
	private IResultIterator resultIterator;

	public DataMartDataSetDesign( String name, String dataSourceName,
			String dataMartDataSetName, IColumnDefinition[] projectedColumns )
	{
		super( name, dataSourceName );
		this.dataMartDataSetName = dataMartDataSetName;
		this.projectedColumns = projectedColumns;
	}

	public String getDataMartDataSetName( )
	{
		return dataMartDataSetName;
	}

	public IColumnDefinition[] getProjectedColumns( )
	{
		return projectedColumns;
	}

	public IBaseDataSetDesign getReferencedDataSet( )
	{
		return referencedDataSet;
	}

	public void setReferencedDataSet( IBaseDataSetDesign dataSet )
	{
		referencedDataSet = dataSet;
	}

	public IResultIterator getDatamartResultset( )
	{
		return resultIterator;
	}

	public void setDatamartResultset( IResultIterator resultIterator )
	{
		this.resultIterator = resultIterator;
	}
}
