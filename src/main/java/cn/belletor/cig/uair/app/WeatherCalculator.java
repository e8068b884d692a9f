/*
 * Static numeric helpers: rounding half away from zero, a lookup from wind level to a fixed speed
 * value, and a felt-temperature formula whose result is rounded with roundToInt.
 */
package cn.belletor.cig.uair.app;

public class WeatherCalculator
{
	/**
	 * Truncates, then steps one unit outward when the remainder reaches a half: 2.5 gives 3, -2.5
	 * gives -3, -2.4 gives -2, and 0 gives 0.
	 */
	public static int roundToInt(double num)
	{
		int round=0;  
	    if (num > 0)
	    {
	        round=(int)num;
	        double v=num-(round+0.5F);
	        if(v>=0)
	        {
	        	round=(int)num+1;  
	        }
	    }  
	    else
	    {  
	        round=(int)num;
	        double v=num-(round-0.5F);
	        if(v<=0)
	        {
	        	round=(int)num-1;  
	        }
	    }

	    return round;
	}
	
	/**
	 * Maps an integer level from 0 to 12 to a fixed table value returned as text, so "3" gives
	 * "4.4"; other integers give "0.0" and non-numeric input throws NumberFormatException.
	 */
	public static String getBeaufortWindSpeed(String windPower)
	{
		double windSpeed=0;
		int i=Integer.parseInt(windPower);
		switch (i)
		{
		case 0:
			windSpeed=0.1;
			break;
		case 1:
			windSpeed=0.9;
			break;
		case 2:
			windSpeed=2.45;
			break;
		case 3:
			windSpeed=4.4;
			break;
		case 4:
			windSpeed=6.7;
			break;
		case 5:
			windSpeed=9.35;
			break;
		case 6:
			windSpeed=12.3;
			break;
		case 7:
			windSpeed=15.5;
			break;
		case 8:
			windSpeed=18.95;
			break;
		case 9:
			windSpeed=22.6;
			break;
		case 10:
			windSpeed=26.45;
			break;
		case 11:
			windSpeed=30.55;
			break;
		case 12:
			windSpeed=34.8;
			break;
		default:
			break;
		}
		return windSpeed+"";
	}

	// Apparent temperature from air temperature, wind force and relative humidity (percent);
	// returns an empty string when the input cannot be parsed.
	public static String calculateFeelsLikeTemp(String temp, String windPower, String humidity)
	{
		String feels_temp = "";
		try
		{
			double tempRate = Double.parseDouble(temp);
			double wind = Double.parseDouble(windPower);
			// Humidity arrives in percent and becomes a fraction; the code then picks one of three
			// humidity bands (below 0.4, 0.4 to 0.6, 0.6 and up) and one of three temperature
			// bands (below 8, 8 to 23, 23 and up).
			double rh  = Double.parseDouble(humidity)/100;
			double value;
			if(rh>=0.4 && rh<0.6)
			{
				if(tempRate>=23)
				{
					// For example 23 degrees, wind 0 and 50% humidity give 0.8^(1/3) * 23 ≈ 21.35,
					// which rounds to 21.
					value=Math.pow((tempRate-15)/10.0, 1/3.0)*tempRate - Math.abs(23 - tempRate)*Math.sqrt(wind)/2.5;
				}
				else if(tempRate>=8 && tempRate<23)
				{
					value = tempRate - Math.sqrt(wind)*Math.abs(23 - tempRate)/6;
				}
				else
				{
					value = tempRate - Math.sqrt(wind)*4;
				}
			}
			else if(rh>=0.6)
			{
				if(tempRate>=23)
				{
					value=(rh-0.6)*(1*(tempRate-23))
							+ Math.pow((tempRate-15)/10.0, 1/3.0)*tempRate 
							-  Math.abs(tempRate - 23)*Math.sqrt(wind)/2.5;
				}
				else if(tempRate>=8 && tempRate<23)
				{
					value = (rh-0.6)*((23 - tempRate)*0.5)
							+ tempRate
							- Math.abs(23 - tempRate)*Math.sqrt(wind)/6;
				}
				else
				{
					value = tempRate - (rh - 0.6)*18 - Math.sqrt(wind)*4;
				}
			}
			else
			{
				if(tempRate>=23)
				{
					value=Math.pow((tempRate-15)/10.0, 1/3.0)*tempRate 
							- (0.4-rh)*(1*(tempRate-23))
							-  Math.abs(23 - tempRate)*Math.sqrt(wind)/2.5;
				}
				else if(tempRate>=8 && tempRate<23)
				{
					value = tempRate  
							- (0.4-rh)*((23 - tempRate)*0.5)
							- Math.abs(23 - tempRate)*Math.sqrt(wind)/6;
				}
				else
				{
					value = tempRate - (0.4-rh)*18 - Math.sqrt(wind)*4;
				}
			}
			// Writes the raw and the rounded value to standard output before returning.
			System.out.print(value);
			int rounded = WeatherCalculator.roundToInt(value);
			System.out.println("    "+rounded);
			feels_temp = rounded+"";
		}
		catch(Exception e)
		{
		}
		
		return feels_temp;
	}
}
