/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.api.queryplan.model;

/**
 * A node of a query plan.
 */
public interface IModelNode
{
}
