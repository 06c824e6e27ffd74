/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.api;

import org.eclipse.birt.data.engine.api.IScriptExpression;

/**
 * An expression adapted from another expression language; the host hands implementations in.
 */
public interface IAdaptedBreScriptExpression extends IScriptExpression
{
	String getOriginalText( );
}
