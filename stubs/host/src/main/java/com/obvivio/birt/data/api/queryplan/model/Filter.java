/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.api.queryplan.model;

/**
 * A filter of a query.
 */
public class Filter implements IModelNode
{
	private Expression expression;

	public Filter( Expression expression )
	{
		this.expression = expression;
	}

	public Expression getExpression( )
	{
		return expression;
	}

	public void setExpression( Expression expression )
	{
		this.expression = expression;
	}
}
