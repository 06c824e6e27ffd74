/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.api.datamart;

import org.eclipse.birt.data.engine.core.DataException;

/**
 * Where a data mart keeps its generated data sets and cubes.
 */
public interface IDataMartStorage
{
	void close( ) throws DataException;
}
