/*
 * Looks up the plug-in's message texts in one resource bundle, loaded once when the class is
 * initialised; getFormattedString passes the looked-up text through MessageFormat.
 */
package com.obvivio.birt.data.interceptors.nls;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The plug-in's messages, read from messages.properties beside this class.
 */
public class Messages
{
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle( "com.obvivio.birt.data.interceptors.nls.messages" ); //$NON-NLS-1$

	private Messages( )
	{
	}

	public static String getString( String key )
	{
		try
		{
			return RESOURCE_BUNDLE.getString( key );
		}
		catch ( MissingResourceException e )
		{
			// A missing key returns a marker instead of throwing: key "x" gives "!x!".
			return '!' + key + '!';
		}
	}

	public static String getFormattedString( String key, Object[] args )
	{
		return MessageFormat.format( getString( key ), args );
	}
}
