/*
 * Numbers the kinds of social request that SocialHandler.sendRequests takes, and fromInteger turns
 * a number back into its constant.
 */
package com.EvnoLin.social;

public enum SocialRequestType
{
	WORLD_UNLOCK	(0),
	GET_LIFE		(1),	
	GIVE_LIFE		(2),
	ALL				(3),
	INVITE			(4),
	GIVE_BOOST		(5);
	
	private final int socialRequestType;

	SocialRequestType(int type) 
	{
		this.socialRequestType = type;    
	}

	public int toInt() 
	{
		return socialRequestType;
	}

	/**
	 * Any value outside 0 to 5 returns null, so a caller must check the result before using it.
	 */
	public static SocialRequestType fromInteger(int x) 
	{
		SocialRequestType type = null;
		switch(x) 
		{
			case 0:
				type = WORLD_UNLOCK;
				break;
			case 1:
				type = GET_LIFE;
				break;			
			case 2:
				type = GIVE_LIFE;
				break;
			case 3:
				type = ALL;
				break;
			case 4:
				type = INVITE;
				break;
			case 5:
				type = GIVE_BOOST;
				break;
		}
		return type;
	}
}
