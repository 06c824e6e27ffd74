/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.report.model.api;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.report.model.api.DataSourceHandle;
import org.eclipse.birt.report.model.api.DesignConfig;
import org.eclipse.birt.report.model.api.DesignEngine;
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

	/**
	 * Opens a data mart design; a relative HOME folder of a data source is taken from the design's
	 * own folder.
	 */
	public static DataMartHandle open( String fileName ) throws BirtException
	{
		ReportDesignHandle design = new DesignEngine( new DesignConfig( ) ).newSessionHandle( ULocale.getDefault( ) )
				.openDesign( fileName );
		for ( Object source : design.getAllDataSources( ) )
		{
			Object home = ( (DataSourceHandle) source ).getProperty( "HOME" );
			if ( home instanceof String && !new File( (String) home ).isAbsolute( ) )
				( (DataSourceHandle) source ).setProperty( "HOME",
						new File( new File( fileName ).getAbsoluteFile( ).getParentFile( ), (String) home ).getPath( ) );
		}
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
