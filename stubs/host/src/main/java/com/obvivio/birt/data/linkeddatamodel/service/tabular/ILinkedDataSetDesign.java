/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.linkeddatamodel.service.tabular;

import com.obvivio.birt.data.linkeddatamodel.LinkedDataModelException;
import com.obvivio.birt.data.linkeddatamodel.api.server.LinkedDataModelDefinition;

import java.util.List;
import java.util.Map;

import org.eclipse.birt.data.engine.api.IBaseDataSetDesign;
import org.eclipse.birt.data.engine.api.IScriptExpression;

/**
 * A data set over a linked data model of a data mart.
 */
public interface ILinkedDataSetDesign extends IBaseDataSetDesign
{
	/**
	 * The name of the data mart.
	 */
	String getDataSource( );

	Map<String, List<IScriptExpression>> getDataMartParameters( );

	LinkedDataModelDefinition getLinkedDataModelDefinition( )
			throws LinkedDataModelException;
}
