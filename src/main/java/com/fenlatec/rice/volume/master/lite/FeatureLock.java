/*
 * Decides whether a numbered feature group is unlocked by reading boolean flags "group_1" through
 * "group_6" from the "key" preferences. Group 6 acts as a master unlock: once it is set, every
 * group reports unlocked.
 */
package com.fenlatec.rice.volume.master.lite;

import android.content.Context;
import android.content.SharedPreferences;

public class FeatureLock
{
	/**
	 * The group ids are numeric strings that isGroupUnlocked parses into 1 to 6.
	 */
	public static String GROUP_1 = "1";
	public static String GROUP_2 = "2";
	public static String GROUP_3 = "3";
	public static String GROUP_4 = "4";
	public static String GROUP_5 = "5";
	public static String GROUP_6 = "6";

	public static boolean isGroupUnlocked(Context context, String group)
	{
		boolean unlocked = true;

		// Once group 6 is purchased, the method returns true for any group string, and the string
		// is not parsed.
		if (!isGroup6Installed(context))
		{
			// A string that is not numeric throws NumberFormatException, and a number outside 1 to
			// 6 returns false.
			int groupNumber = Integer.parseInt(group);

			switch (groupNumber)
			{
			case 1:
				unlocked = isPurchased(context, 1);
				break;
			case 2:
				unlocked = isPurchased(context, 2);
				break;
			case 3:
				unlocked = isPurchased(context, 3);
				break;
			case 4:
				unlocked = isPurchased(context, 4);
				break;
			case 5:
				unlocked = isPurchased(context, 5);
				break;
			case 6:
				unlocked = isPurchased(context, 6);
				break;
			default:
				unlocked = false;
			}
		}

		return unlocked;
	}

	private static boolean isGroup6Installed(Context context)
	{
		// Group 6 unlocks every group.
		return isPurchased(context, 6);
	}

	/**
	 * Returns true when group 6 is set, or when groups 1 through 5 are all set. Each check reads
	 * the preferences again.
	 */
	public static boolean areAllPurchased(Context context)
	{
		if (isGroupUnlocked(context, FeatureLock.GROUP_6))
			return true;
		else if (isGroupUnlocked(context, FeatureLock.GROUP_1))
			if (isGroupUnlocked(context, FeatureLock.GROUP_2))
				if (isGroupUnlocked(context, FeatureLock.GROUP_3))
					if (isGroupUnlocked(context, FeatureLock.GROUP_4))
						if (isGroupUnlocked(context, FeatureLock.GROUP_5))
							return true;
		return false;
	}

	/**
	 * A flag that is missing reads as false, and any group number other than 1 to 6 is false.
	 */
	public static boolean isPurchased(Context context, int group)
	{
		SharedPreferences sp = context.getSharedPreferences("key", Context.MODE_PRIVATE);
		boolean isValid = false;

		switch (group)
		{
		case 1:
			isValid = sp.getBoolean("group_1", false);
			break;
		case 2:
			isValid = sp.getBoolean("group_2", false);
			break;
		case 3:
			isValid = sp.getBoolean("group_3", false);
			break;
		case 4:
			isValid = sp.getBoolean("group_4", false);
			break;
		case 5:
			isValid = sp.getBoolean("group_5", false);
			break;
		case 6:
			isValid = sp.getBoolean("group_6", false);
			break;
			default:
				isValid = false;
		}

		return isValid;
	}
}
