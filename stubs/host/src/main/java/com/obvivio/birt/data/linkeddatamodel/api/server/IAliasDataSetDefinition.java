/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.linkeddatamodel.api.server;

import org.eclipse.birt.report.model.api.DataSetHandle;

/**
 * A data set of a linked data model, under its alias.
 */
public interface IAliasDataSetDefinition
{
	/**
	 * The data mart data set that the alias stands for.
	 */
	DataSetHandle getOriginal( );
}
