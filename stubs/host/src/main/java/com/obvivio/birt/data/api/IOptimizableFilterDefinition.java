/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.api;

import com.obvivio.birt.data.util.ColumnOrExpressionVariable;

import java.util.Map;

import org.eclipse.birt.data.engine.api.DataEngineContext;
import org.eclipse.birt.data.engine.api.IFilterDefinition;
import org.eclipse.datatools.connectivity.oda.spec.ValidationContext;
import org.eclipse.datatools.connectivity.oda.spec.result.FilterExpression;

/**
 * A filter that the host can hand to an ODA driver; the host hands implementations in.
 */
public interface IOptimizableFilterDefinition extends IFilterDefinition
{
	void setNeedPushDown( boolean needPushDown );

	FilterExpression getOptimizedFilterExpression( String dataSourceId,
			String dataSetId, String contributorExtensionId,
			Map<String, ColumnOrExpressionVariable> alias,
			Map<String, ColumnOrExpressionVariable> bindings,
			ValidationContext validationContext,
			DataEngineContext dataEngineContext, boolean isRowMode );
}
