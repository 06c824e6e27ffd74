/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.report.model.api;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.birt.report.model.api.DesignConfig;
import org.eclipse.birt.report.model.api.DesignEngine;
import org.eclipse.birt.report.model.api.DesignFileException;
import org.eclipse.birt.report.model.api.JointDataSetHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.elements.ReportDesign;

import com.ibm.icu.util.ULocale;

/**
 * A data mart: a BIRT design module with data sources, data sets, parameters and cubes. Each
 * joint data set of the module is one of its linked data models.
 */
public class DataMartHandle extends ReportDesignHandle
{
	public DataMartHandle( ReportDesign design )
	{
		super( design );
	}

	public static DataMartHandle open( String fileName ) throws DesignFileException
	{
		ReportDesignHandle design = new DesignEngine( new DesignConfig( ) ).newSessionHandle( ULocale.getDefault( ) )
				.openDesign( fileName );
		return new DataMartHandle( (ReportDesign) design.getModule( ) );
	}

	public List<LinkedDataModelHandle> getAllLinkedDataModels( )
	{
		List<LinkedDataModelHandle> models = new ArrayList<LinkedDataModelHandle>( );
		for ( Object dataSet : getAllDataSets( ) )
			if ( dataSet instanceof JointDataSetHandle )
				models.add( new LinkedDataModelHandle( (JointDataSetHandle) dataSet ) );
		return models;
	}
}
