/*
 * Estimates exercise calories and walking distance from body data. A default weight by sex is used
 * when the given weight is zero or negative, and results are truncated toward zero.
 */
package com.dalletix.motionkit.util;

public class CalculateUtil {

	/*
	 * isMan： true:男 
	 *         false：女
	 *        
	 * return :KALORIE
	 * 
	 * min: 运动时长(分钟)
	 * speed:s    m/s
	 *         
	 */
	public static int calcuCalorie(double weight, double min, double speed, boolean isMan) {
		int ret = 0;

		// A near-zero duration or speed returns 0 before any default weight is applied.
		if (min < 0.000001 || speed < 0.00001) {
			return 0;
		}

		if (weight <= 0) {
			if (isMan) {
				weight = 67.7;
			} else {
				weight = 59.6;
			}
		}

		weight = weight / 0.454;
		speed = (speed * 60 * 60) / 1000 * 0.621371192;
		// Weight is in pounds and speed in mph at this point; for example, 70 kg, 2 m/s and 30 min
		// give about 154.2 lb, 4.47 mph and a result of 324.
		double cal = (0.0395 + 0.00327 * speed + 0.000455 * speed * speed + 0.00701) * weight * min;

		ret = (int) cal;
		return ret;
	}


	public static int cyclingCalcuCalorie(double weight, double min, double speed, boolean isMan) {

		int ret = 0;
		int met = 0;

		if (min < 0.000001 || speed < 0.00001) {
			return 0;
		}

		if (weight <= 0) {
			if (isMan) {
				weight = 67.7;
			} else {
				weight =59.6;
			}
		}

		double pounds = weight / 0.454;

		// For example, 5 m/s is at least 4.47 but below 5.36, so MET is 6.
		if (speed < (4 * 1.1176)) {
			met = 4;
		} else if (speed < (4.8 * 1.1176)) {
			met = 6;
		} else if (speed < (5.6 * 1.1176)) {
			met = 8;
		} else if (speed < (6.4 * 1.1176)) {
			met = 10;
		} else if (speed < (8 * 1.1176)) {
			met = 12;
		} else {
			met = 16;
		}

		// MET * 体重(KG) * 小时
		ret = (int) (met * weight * min / 60);

		// For example, MET 6 with 70 kg over 60 minutes gives 420.
		return ret;
	}
	/**
	   * 通过步数计算里程(M)
	   * 
	   * @param height
	   *            身高(CM)
	   * @param steps
	   *            步数
	   * @param isMan
	   *            是否男性
	   * @return 里程(M)
	   */
	  public static int stepToDistances(int height,long steps,boolean isMan) {
	    double distance = 0;
	    if (isMan) {// 男
	      // Stride is 0.415 of height in cm for men and 0.413 for women; for example, 170 cm and
	      // 1000 steps give 70550 cm, returned as 705 m.
	      distance = ((height <= 0 ? 170 : height) * 0.415) * steps;
	    } else {
	      distance = ((height <= 0 ? 160 : height) * 0.413) * steps;
	    }
	    return (int) (distance / 100);
	  }
	  /**
	   * 通过步数计算热量(KCAL)
	   * 
	   * @param weight
	   *            体重(KG)
	   * @param height
	   *            身高(CM)
	   * @param steps
	   *            步数
	   * @param isMan
	   *            是否男性
	   * @return 运动消耗卡路里(KCAL)
	   */

	  public static double stepToCalorie(double weight, int height,
	      long steps, boolean isMan) {
		  double disntace = stepToDistances(height, steps, isMan);
	    if (weight <= 0) {
	      if (isMan) {
	        weight = 67.7;
	      } else {
	        weight = 59.6;
	      }
	    }
	    double cal = 0;
	    // The distance arrives already truncated to whole metres; for example, 70 kg over 705 m
	    // gives about 51.1 kcal.
	    cal = weight * disntace * 1.036;
	    return cal / 1000;
	  }

}
