/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.api.datamart;

import java.util.List;
import java.util.Map;

import org.eclipse.birt.data.engine.api.IBaseDataSetDesign;
import org.eclipse.birt.data.engine.api.IBaseDataSourceDesign;
import org.eclipse.birt.data.engine.api.IScriptExpression;

/**
 * The data engine's view of a data mart: its data sets, data sources, ACL switch and hidden
 * parameters.
 */
public interface IDataMartDesign
{
	IBaseDataSetDesign getDataSet( String name );

	IBaseDataSourceDesign getDataSource( String name );

	boolean isEnableACL( );

	/**
	 * Each hidden parameter of the data mart to its default value expressions.
	 */
	Map<String, List<IScriptExpression>> getHidenParameterIterator( );
}
