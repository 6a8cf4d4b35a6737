/*
 * Maps each social network to a single-bit integer, the form passed to the game's callbacks;
 * fromInteger reverses the map.
 */
package com.EvnoLin.social;

// This is a bit flag
public enum SocialNetworkType 
{
	FACEBOOK 		(1 << 0),
	GOOGLE_PLUS 	(1 << 1),
	GAME_CENTER 	(1 << 2),
	GAME_CIRCLE 	(1 << 3);
			
	private final int socialNetworkType;

	SocialNetworkType(int type) 
	{
		this.socialNetworkType = type;
	}

	public int toInt() 
	{
		return socialNetworkType;
	}

	/**
	 * Only exact single-bit values map back: 2 gives GOOGLE_PLUS, while a combined mask such as 3,
	 * or any unknown value, returns null.
	 */
	public static SocialNetworkType fromInteger(int x) 
	{
		SocialNetworkType type = null;
		switch (x) 
		{
			case 1:
				type = FACEBOOK;
				break;
			case 2:
				type = GOOGLE_PLUS;
				break;
			case 4:
				type = GAME_CENTER;
				break;
			case 8:
				type = GAME_CIRCLE;
				break;
		}
		return type;
	}
}
