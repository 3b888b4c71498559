/*
 * Rounds floats half up to a given scale and formats numbers with at most two decimals.
 */
package com.ellaza.wzmd.app.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumUtil {
	public static float getFloat(float ft,int scal) {
		// Going through String.valueOf keeps the float's short decimal form, so 2.675f rounds up
		// to 2.68. new BigDecimal(double) would see 2.67499995… and give 2.67.
		BigDecimal bd = new BigDecimal(String.valueOf(ft));
		bd = bd.setScale(scal, BigDecimal.ROUND_HALF_UP);
		return bd.floatValue();
	}
	
	public static float getFloat(float ft) {
		return getFloat(ft,2);
	}
	
	/** 占 位 符 ： # 0 , . % 
	 *  0 0.00 #.## #,### 
	 * @param obj
	 * @return String */ 
	public static String formatDecimal( Object  obj) { 
		// Prints at most two fraction digits and drops trailing zeros, so 2.0 prints as 2 and
		// 3.456 as 3.46. A non-Number obj makes format throw IllegalArgumentException.
		DecimalFormat df = new DecimalFormat( "#.##" ); 
		return df.format(obj); 
	}  
}
