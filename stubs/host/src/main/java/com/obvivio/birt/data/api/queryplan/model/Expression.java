/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.api.queryplan.model;

/**
 * An expression text and the script language it is written in.
 */
public class Expression implements IModelNode
{
	private String scriptType;
	private String value;

	public String getScriptType( )
	{
		return scriptType;
	}

	public void setScriptType( String scriptType )
	{
		this.scriptType = scriptType;
	}

	public String getValue( )
	{
		return value;
	}

	public void setValue( String value )
	{
		this.value = value;
	}
}
