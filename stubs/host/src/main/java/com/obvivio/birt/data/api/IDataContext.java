/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.api;

/**
 * Per-request data context that the host puts in the app context under this interface's name.
 */
public interface IDataContext
{
	IDataMartRepository getDataMartRepository( );

	Security getSecurity( );

	void setSecurity( Security security );
}
