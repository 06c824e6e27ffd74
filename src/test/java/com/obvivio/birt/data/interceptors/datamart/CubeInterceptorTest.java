/*
 * Tests the cube interceptor against the sales data mart example. A transient-access request
 * builds the cube and stores it in the storage archive. A cube entry already in storage is read
 * back, not rebuilt. A cached-access request ends with no storage still held. A cube that cannot
 * be resolved fails with the noCubeHandle message. countHeldStorages is also used by
 * LinkedDataSetTest to check that storages are given back.
 */
package com.obvivio.birt.data.interceptors.datamart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.obvivio.birt.data.api.IDataContext;
import com.obvivio.birt.data.api.datamart.IDataMartStorage;
import com.obvivio.birt.data.impl.DataContext;
import com.obvivio.birt.data.impl.datamart.DataMartRepository;
import com.obvivio.birt.data.impl.datamart.DataMartStorage;
import com.obvivio.birt.data.interceptors.nls.Messages;

import example.DataMartExample;

import java.util.Collections;

import org.eclipse.birt.core.archive.compound.ArchiveFile;
import org.eclipse.birt.data.engine.core.DataException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CubeInterceptorTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder( );

	private DataMartExample example( String storage, String accessType ) throws Exception
	{
		return new DataMartExample( "src/test/resources/datamart/sales.rptdesign", storage,
				accessType, Collections.<String, String> emptyMap( ), null );
	}

	/**
	 * Serves the example's data mart through a repository that counts the storages it hands out
	 * and takes back; the count is what is still held.
	 */
	static int[] countHeldStorages( DataMartExample example, String storage )
	{
		// A one-element array lets the anonymous repository change the count and the caller read
		// it afterwards. Only the one-name getDatamartStorage adds to it and each
		// releaseDataStorage takes one off, so 0 means every storage handed out that way was
		// returned.
		final int[] held = {0};
		DataMartRepository repository = new DataMartRepository( ) {

			public IDataMartStorage getDatamartStorage( String dataMartName ) throws DataException
			{
				held[0]++;
				return super.getDatamartStorage( dataMartName );
			}

			public void releaseDataStorage( IDataMartStorage storage ) throws DataException
			{
				held[0]--;
				super.releaseDataStorage( storage );
			}
		};
		// The data mart is registered and the counting repository is set on the example's
		// DataContext before any request, so the interceptor takes its storages through it.
		repository.addDataMart( example.name, example.dataMart, storage );
		( (DataContext) example.appContext.get( IDataContext.class.getName( ) ) ).setDataMartRepository( repository );
		return held;
	}

	@Test
	public void transientAccessBuildsTheCubeOnceAndOtherAccessFindsIt( ) throws Exception
	{
		String storage = folder.getRoot( ) + "/sales.storage";
		DataMartExample example = example( storage, "transient" );
		example.cube( "SalesCube" );
		example.session.shutdown( );
		// minQty 0 and the hidden maxQty 8: every order but the one of 9.
		assertEquals( 5, ( (Object[][]) example.stored( "olap/cube_SalesCube" ) ).length );

		// Replaces the stored cube with a marker string. The next transient request still reads
		// back "built before", which shows that an existing cube entry is used as it is.
		ArchiveFile archive = new ArchiveFile( storage, "rw+" );
		DataMartStorage.putDataObject( archive, "olap/cube_SalesCube", "built before" );
		archive.close( );
		example = example( storage, "transient" );
		example.cube( "SalesCube" );
		example.session.shutdown( );
		assertEquals( "built before", example.stored( "olap/cube_SalesCube" ) );

		// Cached access over the same storage finds the cube, and held returns to 0, so the
		// storage taken for the request was released.
		example = example( storage, "cached" );
		int[] held = countHeldStorages( example, storage );
		example.cube( "SalesCube" );
		assertEquals( 0, held[0] );
	}

	@Test
	public void aCubeThatIsNotThereFails( ) throws Exception
	{
		// Cached access to SalesCube in an empty new file, and transient access to a cube name the
		// design lacks, must both raise noCubeHandle with the cube name and the design path.
		String[][] requests = { {"cached", "SalesCube"}, {"transient", "NoSuchCube"}};
		for ( String[] request : requests )
		{
			// Each request gets its own fresh, empty temporary file as storage.
			DataMartExample example = example( folder.newFile( ).getPath( ), request[0] );
			try
			{
				example.cube( request[1] );
				fail( );
			}
			catch ( DataException e )
			{
				assertEquals( Messages.getFormattedString( "DataMart.error.noCubeHandle",
						new Object[]{request[1], "src/test/resources/datamart/sales.rptdesign"} ),
						e.getMessage( ) );
			}
		}
	}
}
