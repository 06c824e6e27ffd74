/*
 * Starts the BIRT platform, then checks that BIRT's interceptor finders return this plug-in's
 * DataSetInterceptor for both a data mart data set design and a linked data set design, and its
 * CubeInterceptor for a data mart cube handle. The platform has to be up first because the finders
 * look the interceptors up among registered extensions.
 */
package com.obvivio.birt.data.interceptors.datamart;

import static org.junit.Assert.assertTrue;

import com.obvivio.birt.data.impl.datamart.DataMartDataSetDesign;
import com.obvivio.birt.data.linkeddatamodel.service.tabular.LinkedDataSetDesign;
import com.obvivio.birt.report.model.api.DataMartCubeHandle;
import com.obvivio.birt.report.model.elements.DataMartCube;

import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.report.data.adapter.impl.CubeInterceptorFinder;
import org.eclipse.birt.report.data.adapter.impl.DataSetInterceptorFinder;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.model.api.DesignConfig;
import org.eclipse.birt.report.model.api.DesignEngine;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.junit.Test;

import com.ibm.icu.util.ULocale;

public class RegistrationTest
{
	@Test
	public void birtFindsThePluginsInterceptors( ) throws Exception
	{
		Platform.startup( new EngineConfig( ) );
		assertTrue( DataSetInterceptorFinder.find( new DataMartDataSetDesign( "ds", "src", "Orders", null ) ) instanceof DataSetInterceptor );
		assertTrue( DataSetInterceptorFinder.find( new LinkedDataSetDesign( "lds", "dm", null, null ) ) instanceof DataSetInterceptor );
		// The cube handle must belong to a module, so an empty design is created only to supply
		// one.
		ReportDesignHandle report = new DesignEngine( new DesignConfig( ) ).newSessionHandle( ULocale.getDefault( ) )
				.createDesign( );
		DataMartCubeHandle cube = new DataMartCubeHandle( report.getModule( ),
				new DataMartCube( "cube", "src", "SalesCube" ) );
		assertTrue( CubeInterceptorFinder.find( cube ) instanceof CubeInterceptor );
	}
}
