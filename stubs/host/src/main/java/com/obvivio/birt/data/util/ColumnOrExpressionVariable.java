/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.util;

import org.eclipse.birt.data.engine.api.IColumnDefinition;

/**
 * A column that a pushed-down filter may refer to.
 */
public class ColumnOrExpressionVariable
{
	private IColumnDefinition column;

	public ColumnOrExpressionVariable( IColumnDefinition column )
	{
		this.column = column;
	}

	public IColumnDefinition getColumn( )
	{
		return column;
	}
}
