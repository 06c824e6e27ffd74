/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.impl.datamart;

import com.obvivio.birt.data.api.Security;

import java.io.IOException;
import java.util.List;

import org.eclipse.birt.core.archive.IDocArchiveReader;
import org.eclipse.birt.data.engine.api.DataEngineContext;

/**
 * The ACLs that a report document was generated for.
 */
public class ACLUtil
{
	/** The ACL that grants every row. */
	public static final String ALL_ACL = "__all";
	/** The document entry that lists the in-document ACLs, one a line. */
	public static final String ACL_STREAM = "DataEngine/InDocumentACLs";

	/**
	 * The ACLs stored in the document that the context reads, or null where there is no document
	 * or it stores none.
	 */
	public static List<String> populateInDocumentACL( DataEngineContext context,
			Security security ) throws IOException
	{
		IDocArchiveReader reader = context.getDocReader( );
		if ( reader == null || !reader.exists( ACL_STREAM ) )
			return null;
		return DataMartStorage.readLines( reader, ACL_STREAM );
	}
}
