/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.api.datamart;

import org.eclipse.birt.data.engine.api.IBaseDataSetDesign;
import org.eclipse.birt.data.engine.api.IColumnDefinition;
import org.eclipse.birt.data.engine.api.IResultIterator;

/**
 * A data set that reads one data set of a data mart.
 */
public interface IDataMartDataSetDesign extends IBaseDataSetDesign
{
	String getDataMartDataSetName( );

	IColumnDefinition[] getProjectedColumns( );

	IBaseDataSetDesign getReferencedDataSet( );

	void setReferencedDataSet( IBaseDataSetDesign dataSet );

	void setDatamartResultset( IResultIterator resultIterator );
}
