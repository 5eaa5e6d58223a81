package com.raltavel.hdsale.entity;

/**大家获得奖项： display:显示器；   earphone:耳机;  mouse:机械鼠标；   integration：积分
 */
public enum UserReward{

	/**
	 * Reordering these constants changes their ordinal() values and their natural sort order.
	 */
	display,

	earphone,
	
	mouse,
	
	integration 

}
