/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The user a request runs for, with the ACLs that the report document holds.
 */
public class Security
{
	private String user;
	private List<String> inDocumentAcls;

	public Security( String user )
	{
		this.user = user;
	}

	public String getUser( )
	{
		return user;
	}

	public void updateInDocumentAcls( List<String> acls )
	{
		inDocumentAcls = new ArrayList<String>( acls );
	}

	public List<String> getInDocumentAcls( )
	{
		return inDocumentAcls;
	}
}
