/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package org.eclipse.birt.report.data.adapter.impl;

import com.obvivio.birt.data.impl.datamart.DataMartDataSetDesign;
import com.obvivio.birt.data.impl.datamart.DataMartDataSourceDesign;
import com.obvivio.birt.data.linkeddatamodel.api.server.LinkedDataModelDefinition;
import com.obvivio.birt.data.linkeddatamodel.service.tabular.LinkedDataSetDesign;
import com.obvivio.birt.report.model.api.DataMartDataSetHandle;
import com.obvivio.birt.report.model.api.DataMartDataSourceHandle;
import com.obvivio.birt.report.model.api.LinkedDataModelHandle;
import com.obvivio.birt.report.model.elements.DataMartDataSet;
import com.obvivio.birt.report.model.elements.DataMartDataSource;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.querydefn.BaseDataSetDesign;
import org.eclipse.birt.data.engine.api.querydefn.BaseDataSourceDesign;
import org.eclipse.birt.report.data.adapter.api.DataSessionContext;
import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.DataSourceHandle;

/**
 * The host's model adapter, in place of BIRT's placeholder: a data mart data source and data set
 * become their data mart designs; other handles are BIRT's. A data mart data set that names a
 * linked data model of its data mart refers to a linked data set over that model.
 */
public class DataModelAdapter extends ModelAdapter
{
	public DataModelAdapter( DataSessionContext context )
	{
		super( context );
	}

	public BaseDataSourceDesign adaptDataSource( DataSourceHandle handle )
			throws BirtException
	{
		if ( !( handle instanceof DataMartDataSourceHandle ) )
			return super.adaptDataSource( handle );
		DataMartDataSourceHandle source = (DataMartDataSourceHandle) handle;
		return new DataMartDataSourceDesign( source.getQualifiedName( ),
				source.getQualifiedName( ),
				source.getAccessType( ),
				( (DataMartDataSource) source.getElement( ) ).getParameters( ) );
	}

	public BaseDataSetDesign adaptDataSet( DataSetHandle handle )
			throws BirtException
	{
		if ( !( handle instanceof DataMartDataSetHandle ) )
			return super.adaptDataSet( handle );
		DataMartDataSetHandle dataSet = (DataMartDataSetHandle) handle;
		DataMartDataSourceHandle source = (DataMartDataSourceHandle) dataSet.getDataSource( );
		DataMartDataSetDesign design = new DataMartDataSetDesign( dataSet.getQualifiedName( ),
				source.getQualifiedName( ),
				dataSet.getDataMartDataSetName( ),
				( (DataMartDataSet) dataSet.getElement( ) ).getProjectedColumns( ) );
		if ( source.getDataMart( ) != null )
			for ( LinkedDataModelHandle model : source.getDataMart( )
					.getAllLinkedDataModels( ) )
				if ( model.getName( ).equals( dataSet.getDataMartDataSetName( ) ) )
					design.setReferencedDataSet( new LinkedDataSetDesign( model.getName( ),
							source.getQualifiedName( ),
							new LinkedDataModelDefinition( model ),
							( (DataMartDataSource) source.getElement( ) ).getParameters( ) ) );
		return design;
	}
}
