/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.impl;

import com.obvivio.birt.data.api.IDataContext;
import com.obvivio.birt.data.api.IDataMartRepository;
import com.obvivio.birt.data.api.Security;

/**
 * The host's data context: a repository and, for a named user, a security.
 */
public class DataContext implements IDataContext
{
	private IDataMartRepository repository;
	private Security security;

	public DataContext( IDataMartRepository repository, Security security )
	{
		this.repository = repository;
		this.security = security;
	}

	public DataContext( IDataContext context )
	{
		this( context.getDataMartRepository( ), context.getSecurity( ) );
	}

	public IDataMartRepository getDataMartRepository( )
	{
		return repository;
	}

	public void setDataMartRepository( IDataMartRepository repository )
	{
		this.repository = repository;
	}

	public Security getSecurity( )
	{
		return security;
	}

	public void setSecurity( Security security )
	{
		this.security = security;
	}
}
