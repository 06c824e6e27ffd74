/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.api;

import com.obvivio.birt.data.api.datamart.IDataMartDesign;
import com.obvivio.birt.data.api.datamart.IDataMartStorage;

import java.util.HashMap;

import org.eclipse.birt.data.engine.core.DataException;

/**
 * Finds data mart designs and their storages by data mart name.
 */
public interface IDataMartRepository
{
	IDataMartDesign getDatamartDesign( String dataMartName ) throws DataException;

	IDataMartStorage getDatamartStorage( String dataMartName ) throws DataException;

	IDataMartStorage getDatamartStorage( String dataMartName, String url,
			String accessType, int version ) throws DataException;

	IDataMartStorage createDatamartStorage( String uri,
			HashMap<String, Object> parameters ) throws DataException;

	void releaseDataStorage( IDataMartStorage storage ) throws DataException;
}
