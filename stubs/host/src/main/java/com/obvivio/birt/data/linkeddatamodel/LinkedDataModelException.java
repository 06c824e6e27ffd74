/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.linkeddatamodel;

import org.eclipse.birt.core.exception.BirtException;

/**
 * A linked data model request that can't be served.
 */
public class LinkedDataModelException extends BirtException
{
	private static final long serialVersionUID = 1L;

	public enum ErrorCode
	{
		NoColumnUsedInLinkedDataModelQuery
	}

	private ErrorCode code;

	public LinkedDataModelException( ErrorCode code, Object[] args )
	{
		super( "com.obvivio.birt.data.linkeddatamodel", code.name( ), args );
		this.code = code;
	}

	public ErrorCode getCode( )
	{
		return code;
	}
}
