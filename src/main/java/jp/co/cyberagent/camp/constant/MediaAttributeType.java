/*
 * Keeps a read-only map from media attribute type IDs to labels, holding a single entry, and
 * answers whether a given ID is one of its keys.
 */
package jp.co.cyberagent.camp.constant;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MediaAttributeType {

    // Facebook
    public static final String FACE_BOOK_ATTR = "1";

    /**
     * 広告属性タイプ<br>
     * -------------------------<br>
     * | ID |タイプ       |<br>
     * |  1 |facebook     |<br>
     * -------------------------<br>
     */
    public static final Map<String, String> MediaAttrTypeMap;

    static {
        // The LinkedHashMap keeps insertion order, and the unmodifiable wrapper makes any put on
        // MediaAttrTypeMap throw.
        Map<String, String> buff = new LinkedHashMap<String, String>();
        buff.put(FACE_BOOK_ATTR, "facebook");
        MediaAttrTypeMap = Collections.unmodifiableMap(buff);
    }

    /**
     * 広告属性タイプチェック<br>
     * @param mediaAttributeType 広告属性タイプ
     * @return true 存在する広告属性タイプ false 存在しない広告属性タイプ
     */
    public static boolean isMediaAttributeType(String mediaAttributeType){
        boolean result = false;

        // A linear scan with the same outcome as containsKey; a null argument gives false, because
        // key.equals(null) is false.
        for (String key : MediaAttrTypeMap.keySet()) {
            if(key.equals(mediaAttributeType)){
                result = true;
                break;
            }
        }

        return result;
    }
}
