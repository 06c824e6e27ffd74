/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.report.model.api;

import org.eclipse.birt.report.model.api.JointDataSetHandle;

/**
 * A linked data model of a data mart: a joint data set that joins data mart data sets.
 */
public class LinkedDataModelHandle
{
	private JointDataSetHandle dataSet;

	public LinkedDataModelHandle( JointDataSetHandle dataSet )
	{
		this.dataSet = dataSet;
	}

	public String getName( )
	{
		return dataSet.getName( );
	}

	public JointDataSetHandle getJointDataSet( )
	{
		return dataSet;
	}

	public Factory getElementFactory( )
	{
		return new Factory( );
	}

	public static class Factory
	{
		/**
		 * The data set handle of the model, which BIRT can preview.
		 */
		public JointDataSetHandle newLinkedDataModelDataSetHandle(
				LinkedDataModelHandle model )
		{
			return model.dataSet;
		}
	}
}
