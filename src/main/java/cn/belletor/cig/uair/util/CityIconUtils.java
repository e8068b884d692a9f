/*
 * Maps a city identifier to the drawable id of its city icon, under two independent schemes.
 * getCityIcon matches a long numeric code by its leading digits, while getCityIconByCode matches a
 * short three-digit code exactly. Both return icon_other_city for codes they do not know, but only
 * getCityIconByCode does so for null or empty input.
 */
package cn.belletor.cig.uair.util;

import android.text.TextUtils;

import cn.belletor.cig.uair.R;

public class CityIconUtils {

	/**
	 * Prefixes are tested top to bottom and the first match wins. A five-digit prefix covers every
	 * code that starts with it, a seven-digit one a narrower range. A new prefix that itself
	 * begins with a listed one must be placed above that one, or it will never be reached.
	 */
	public static int getCityIcon(String cityCode) {
		if(TextUtils.isEmpty(cityCode)){
			// Null or empty input returns 0, which is not a valid resource id, so the caller gets
			// no icon rather than the generic one.
			return 0;
		}else if(cityCode.startsWith("10101")){// 北京
			return R.drawable.icon_beijing;
		}else if(cityCode.startsWith("10132")){// 香港
			return R.drawable.icon_hk;
		}else if(cityCode.startsWith("10104")){// 重庆
			return R.drawable.icon_chongqing;
		}else if(cityCode.startsWith("1011101")){// 西安市
			return R.drawable.icon_xian;
		}else if(cityCode.startsWith("1012701")){// 成都市
			return R.drawable.icon_chengdu;
		}else if(cityCode.startsWith("1012101")){// 杭州市
			return R.drawable.icon_hangzhou;
		}else if(cityCode.startsWith("1012801")){// 广州市
			return R.drawable.icon_guangzhou;
		}else if(cityCode.startsWith("10102")){// 上海市
			return R.drawable.icon_shanghai;
		}else if(cityCode.startsWith("10103")){// 天津市
			return R.drawable.icon_tianjin;
		}else if(cityCode.startsWith("1011901")){// 南京市
			return R.drawable.icon_nanjing;
		}else if(cityCode.startsWith("1011801")){// 郑州市
			return R.drawable.icon_zhengzhou;
		}else if(cityCode.startsWith("1013101")){// 海口市
			return R.drawable.icon_haikou;
		}else if(cityCode.startsWith("1012806")){// 深圳市
			return R.drawable.icon_shenzhen;
		}else if(cityCode.startsWith("1010901")){// 石家庄市
			return R.drawable.icon_shijiazhuang;
		}else if(cityCode.startsWith("1012401")){// 南昌市
			return R.drawable.icon_nanchang;
		}else if(cityCode.startsWith("1012501")){// 长沙市
			return R.drawable.icon_changsha;
		}else if(cityCode.startsWith("1012001")){// 武汉市
			return R.drawable.icon_wuhan;
		}else if(cityCode.startsWith("1012201")){// 合肥市
			return R.drawable.icon_hefei;
		}else if(cityCode.startsWith("1013001")){// 南宁市
			return R.drawable.icon_nanning;
		}else if(cityCode.startsWith("1010501")){// 哈尔滨市
			return R.drawable.icon_haerbin;
		}else{
			// Any non-empty code with no listed prefix gets the generic icon.
			return R.drawable.icon_other_city;
		}
	}
	
	public static int getCityIconByCode(String code){
        // Starting from the generic icon means null, empty and unlisted codes all return it.
        int icon = R.drawable.icon_other_city;
        if(!TextUtils.isEmpty(code)){
            // Matching is exact string equality, so "1" or " 001" do not match "001"; all listed
            // codes differ, so the order of the checks does not change the result.
            if(code.equals("001"))
                icon = R.drawable.icon_beijing;
            else if (code.equals("002"))
                icon = R.drawable.icon_shanghai;
            else if (code.equals("003"))
                icon = R.drawable.icon_wuhan;
            else if (code.equals("004"))
                icon = R.drawable.icon_shenzhen;
            else if (code.equals("005"))
                icon = R.drawable.icon_ningbo;
            else if (code.equals("006"))
                icon = R.drawable.icon_tianjin;
            else if (code.equals("007"))
                icon = R.drawable.icon_chongqing;
            else if (code.equals("008"))
                icon = R.drawable.icon_chengdu;
            else if (code.equals("009"))
                icon = R.drawable.icon_guangzhou;
            else if (code.equals("010"))
                icon = R.drawable.icon_hk;
            else if (code.equals("050"))
                icon = R.drawable.icon_nanjing;
            else if (code.equals("017"))
                icon = R.drawable.icon_baoding;
            else if (code.equals("013"))
                icon = R.drawable.icon_tangshan;
            else if (code.equals("022"))
                icon = R.drawable.icon_langfang;
            else if (code.equals("019"))
                icon = R.drawable.icon_zhangjiakou;
            else if (code.equals("020"))
                icon = R.drawable.icon_chengde;
            else if (code.equals("021"))
                icon = R.drawable.icon_cangzhou;
            else if (code.equals("011"))
                icon = R.drawable.icon_shijiazhuang;
            else if (code.equals("014"))
                icon = R.drawable.icon_qinhuangdao;
            else if (code.equals("023"))
                icon = R.drawable.icon_hengshui;
            else if (code.equals("016"))
                icon = R.drawable.icon_xingtai;
            else if (code.equals("015"))
                icon = R.drawable.icon_handan;
            else if (code.equals("261"))
                icon = R.drawable.icon_hangzhou;
        }
		return icon;
	}

}
