/*
 * Spatial helpers over a fixed latitude/longitude box. One ranks a rectangle's size into five
 * levels; the other narrows the box by a string of quadrant digits. bisectBounds tracks two
 * longitude windows, A and B, halves latitude and longitude for each digit, and returns the
 * latitude range with the averaged longitude bounds.
 */
package cn.belletor.cig.uair.util;

public class SpatialUtil
{
    public static int levelOf(double latFrom, double latTo, double lngFrom, double lngTo)
    {
        // The product of the two spans, divided by 1000, is compared against thresholds that each
        // shrink by a factor of four. For example, a 1 by 1 degree rectangle gives 0.001, which is
        // level 2. If exactly one span is reversed the area is negative and the level is 1.
        double area = (latFrom - latTo) * (lngFrom - lngTo) / 1000;
        if (area >= 0.033195387426377634)
        {
            return 5;
        }
        if (area >= 0.008298846856593984)
        {
            return 4;
        }
        if (area >= 0.002074711714148709)
        {
            return 3;
        }
        if (area >= 0.0005186779285371772)
        {
            return 2;
        }
        return 1;
    }

    public static Boundary bisectBounds(String geoHash)
    {
        double latMin = 18.104087;
        double latMax = 53.55;
        double lngMinA = 73.666667;
        double lngMaxA = 135.041667;
        double lngMinB = 73.666667;
        double lngMaxB = 135.041667;
        for (char c : geoHash.toCharArray())
        {
            double latMid = (latMin + latMax) / 2;
            double lngMidA = (lngMinA + lngMaxA) / 2;
            double lngMidB = (lngMinB + lngMaxB) / 2;
            // Only '1' and '3' are odd and keep the upper longitude half; any character other than
            // 0–3 acts like '0'.
            boolean isOdd = (c == '1') || (c == '3');
            boolean bit4 = (c == '2') || (c == '3');
            // digits 2 and 3 keep the upper latitude half, 0 and 1 the lower half
            if (bit4)
            {
                if (isOdd)
                {
                    lngMinB = (lngMidB + lngMidA) / 2;
                    lngMidB = (lngMaxA + lngMaxB) / 2;
                    lngMinA = lngMidA;
                    lngMidA = lngMaxA;
                }
                else
                {
                    lngMidB = (lngMidB + lngMidA) / 2;
                    lngMinB = (lngMinB + lngMinA) / 2;
                }
                latMin = latMid;
            }
            else
            {
                if (isOdd)
                {
                    lngMinA = (lngMidA + lngMidB) / 2;
                    lngMidA = (lngMaxA + lngMaxB) / 2;
                    lngMinB = lngMidB;
                    lngMidB = lngMaxB;
                }
                else
                {
                    lngMinA = (lngMinA + lngMinB) / 2;
                    lngMidA = (lngMidA + lngMidB) / 2;
                }
                latMax = latMid;
            }
            lngMaxB = lngMidB;
            lngMaxA = lngMidA;
        }
        // An empty string returns the whole box. "2" returns latitude 35.8270435 to 53.55 and
        // longitude 73.666667 to 104.354167.
        return new Boundary(latMin, latMax, (lngMinA + lngMinB) / 2, (lngMaxA + lngMaxB) / 2);
    }
}
