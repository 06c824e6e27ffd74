/* Stand-in for the vendor's data mart host (not the real one): plain working behaviour for the plug-in. */
package com.obvivio.birt.data.api.queryplan.model;

/**
 * A data set that a query reads, with its query text as designed and as run.
 */
public class DataSet implements IModelNode
{
	private String name;
	private QueryText queryText = new QueryText( );

	public DataSet( String name )
	{
		this.name = name;
	}

	public String getName( )
	{
		return name;
	}

	public QueryText getQueryText( )
	{
		return queryText;
	}

	public static class QueryText
	{
		private String original;
		private String effective;

		public String getOriginal( )
		{
			return original;
		}

		public void setOriginal( String original )
		{
			this.original = original;
		}

		public String getEffective( )
		{
			return effective;
		}

		public void setEffective( String effective )
		{
			this.effective = effective;
		}
	}
}
