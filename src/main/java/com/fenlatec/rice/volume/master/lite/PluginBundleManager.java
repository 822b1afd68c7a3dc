package com.fenlatec.rice.volume.master.lite;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Class for managing the plug-in bundle.
 * 
 */
public class PluginBundleManager
{
	/**
	 * Type: {@code String}.
	 * <p>
	 * String message stored in the bundle.
	 */
	public static final String BUNDLE_EXTRA_STRING_MESSAGE = "com.fenlatec.rice.volume.master.extra.STRING_MESSAGE";
	
	/**
	 * Method to verify the content of the bundle are correct.
	 * <p>
	 * This method will not mutate {@code bundle}.
	 * 
	 * @param bundle bundle to verify. May be null, which will always return false.
	 * @return true if the Bundle is valid, false if the bundle is invalid.
	 */
	public static boolean isBundleValid(final Bundle bundle)
	{
		if (null == bundle)
			return false;
		
		/*
		 * Make sure the correct number of extras exist.
		 */
		if (bundle.keySet().size() != 1)
			return false;
		
		/*
		 * Make sure the expected extras exist
		 */
		if (!bundle.containsKey(BUNDLE_EXTRA_STRING_MESSAGE))
			return false;
		
		/*
		 * Make sure the correct object type exists
		 */
		final Object message = bundle.get(BUNDLE_EXTRA_STRING_MESSAGE);
		// A key mapped to null passes containsKey but fails here, because null is never an
		// instance of String.
		if (!(message instanceof String))
			return false;

		/*
		 * Verify the message is not an empty string
		 */
		if (TextUtils.isEmpty((String)message))
			return false;

		// Valid means exactly one key, the message key, holding a non-empty String. Adding any
		// second key fails the size check.
		return true;
	}
	
	/**
	 * Private constructor prevents instantiation
	 * 
	 * @throws UnsupportedOperationException because this class cannot be instantiated.
	 */
	private PluginBundleManager()
	{
		// Thrown so the class cannot be created even by reflection. Every member is static.
		throw new UnsupportedOperationException("This class is non-instantiable");
	}
}
