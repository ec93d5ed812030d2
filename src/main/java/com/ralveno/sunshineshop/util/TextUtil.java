/*
 * Wraps matches of a search word inside a title in colored HTML span tags for display.
 */
package com.ralveno.sunshineshop.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TextUtil {

    public static String getHeightlightWord(String title,String lightStr){
        StringBuffer sb = new StringBuffer("");
        if(title == null){
            title = "";
        }else{
            title = title.trim();
        }
        if(lightStr == null){
            lightStr = "";
        }else{
            lightStr = lightStr.trim();
        }

        // Both inputs are trimmed first. When either is empty, or the word is absent, the trimmed
        // title comes back without markup.
        if("".equals(title) || "".equals(lightStr)){
            return title;
        }

        sb.append(title);
        String temp_title = title.toUpperCase();
        String temp_lightStr = lightStr.toUpperCase();
        if(!temp_title.contains(temp_lightStr)){      //判断目标字符串是否包含需要高亮的字符串
            return title;
        }
        int index = 0;
        String light_prefix = "<span style='color: #488DEE;'>"; //前缀
        String light_sufix = "</span>"; //后缀
        int temp_lightStr_len = temp_lightStr.length();
        int light_prefix_len = light_prefix.length();
        int light_sufix_len = light_sufix.length();

        List<Map<Integer,String>> list = new ArrayList<Map<Integer,String>>();
        // Matching uses upper-cased copies so case is ignored, but each stored piece is cut from
        // the original title to keep its case. The search restarts after each match, so matches
        // never overlap.
        while((index = temp_title.indexOf(temp_lightStr,index)) != -1){   //查找所有高亮字符串的位置
            Map<Integer,String> map = new HashMap<Integer, String>();
            map.put(index, title.substring(index, index + temp_lightStr_len));
            index = index + temp_lightStr_len;
            list.add(map);
        }

        int add_index = 0;
        for(Map<Integer,String> map : list){       //循环添加高亮
            int pos = getKey(map);
            // Each replacement lengthens the buffer by the prefix and suffix, so later positions
            // shift by add_index. For example, title "aXa" with word "a" wraps position 0, then
            // position 2 plus that combined length.
            sb.replace(pos + add_index,pos + temp_lightStr_len + add_index,
                    light_prefix + map.get(pos) + light_sufix);
            add_index += light_prefix_len + light_sufix_len; //偏移量
        }
        return sb.toString();
    }


    /**
     * Each map holds a single entry, so this returns its position; an empty map would give -1.
     */
    private static int getKey(Map<Integer,String> map){
        int key = -1;
        Iterator<Integer> iterator = map.keySet().iterator();
        while(iterator.hasNext()){
            key = iterator.next();
            if(key != -1){
                break;
            }
        }
        return key;
    }

}
