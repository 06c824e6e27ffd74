/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.report.engine;

import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;

/**
 * Makes the data mart report engine; registered at org.eclipse.birt.core.FactoryService.
 */
public class ActuateReportEngineFactory implements IReportEngineFactory
{
	public IReportEngine createReportEngine( EngineConfig config )
	{
		return new ActuateReportEngine( config );
	}
}
