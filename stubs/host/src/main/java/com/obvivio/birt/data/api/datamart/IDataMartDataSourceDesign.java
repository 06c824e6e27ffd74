/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.api.datamart;

import java.util.List;
import java.util.Map;

import org.eclipse.birt.data.engine.api.IBaseDataSourceDesign;
import org.eclipse.birt.data.engine.api.IScriptExpression;

/**
 * A data source that names a data mart, how it is accessed and its parameter values.
 */
public interface IDataMartDataSourceDesign extends IBaseDataSourceDesign
{
	String getDataMartName( );

	String getAccessType( );

	Map<String, List<IScriptExpression>> getDataMartParameters( );

	void setReferencedDataSource( IBaseDataSourceDesign dataSource );
}
