/*
 * Parses the query and fragment parts of a URI string into key-value maps. The values are not
 * decoded, and a pair without exactly one "=" maps its key to null. uriStr must not be null.
 */
package com.solvoria.android.sdk.common.util;

import java.util.HashMap;
import java.util.Map;

public class UriUtil {

    private UriUtil(){}
    
    public static Map<String, String> getQueryParameter(String uriStr){
        Map<String, String> map = new HashMap<String, String>();
        if(uriStr.indexOf("?") != -1){
            // Only the text after the first "?" is parsed, and any fragment stays in the last
            // value: "p?a=1&b#f" gives a=1 and b#f=null; "a=b=c" splits into three parts, so a
            // maps to null.
            String[] params = uriStr.substring(uriStr.indexOf("?") + 1).split("&");
            for(String param : params){
                String[] paramV = param.split("=");
                map.put(paramV[0], paramV.length == 2 ? paramV[1] : null);
            }
        }
        return map;
    }

    public static Map<String, String> getQueryParameterWithFragment(String uriStr){
		Map<String, String> map = new HashMap<String, String>();
		String query;

		// The fragment is parsed first and the query second, so on a duplicate key the query wins:
		// "p?a=1#a=2" gives a=1.
		if(uriStr.indexOf("#") != -1) {
			query = uriStr.substring(uriStr.indexOf("#") + 1);
			if( query.indexOf("?") != -1){
				query = query.substring(0, query.indexOf("?"));
			}
			String[] params = query.split("&");
			for(String param : params){
				String[] paramV = param.split("=");
				map.put(paramV[0], paramV.length == 2 ? paramV[1] : null);
			}
		}

		if(uriStr.indexOf("?") != -1){
			query = uriStr.substring(uriStr.indexOf("?") + 1);
			if( query.indexOf("#") != -1){
				query = query.substring(0, query.indexOf("#"));
			}
			String[] params = query.split("&");
			for(String param : params){
				String[] paramV = param.split("=");
				map.put(paramV[0], paramV.length == 2 ? paramV[1] : null);
			}
		}

		return map;
	}
}
