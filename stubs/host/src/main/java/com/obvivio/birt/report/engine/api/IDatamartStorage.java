/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.report.engine.api;

import org.eclipse.birt.core.exception.BirtException;

/**
 * The data mart storage in an archive, as the report engine writes it.
 */
public interface IDatamartStorage
{
	void close( ) throws BirtException;
}
