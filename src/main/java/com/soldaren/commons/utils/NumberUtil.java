/*
 * Rounds float values half-up with BigDecimal, to two places, to a given number of places, or to a
 * whole int.
 */
package com.soldaren.commons.utils;

import java.math.BigDecimal;

public class NumberUtil {
	/***
	 * 取两位小数
	 * 
	 * @param number
	 * @return BigDecimal
	 */
	public static BigDecimal subDecimalPoint2(float number) {
		BigDecimal decimal = new BigDecimal(number);
		// 四舍五入
		return decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
	}
	
	public static BigDecimal subDecimalPoint(float number,int length) {
		BigDecimal decimal = new BigDecimal(number);
		// 四舍五入
		return decimal.setScale(length, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * 四舍五入取整
	 * 
	 * @param x
	 * @return int
	 */
	public static int convertFloatToInt(float x) {
		BigDecimal big = new BigDecimal(x);
		// HALF_UP rounds ties away from zero, so 2.5f gives 3 and -2.5f gives -3.
		big = big.setScale(0, BigDecimal.ROUND_HALF_UP);
		return big.intValue();

	}
}
