package com.alibaba.android.luffy.tools;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RedirectHelper {
    public static final String SCHEME = "alrnb://";

    public static String[] handlerImpressionUrl(String content) {
        String[] authorIds = null;
        if (!TextUtils.isEmpty(content)) {
            // Both searches take the last occurrence, so only the final link is read. If either
            // marker is missing or they are out of order, the slice is empty and null is returned.
            int start = content.lastIndexOf("alrnb");
            int end = content.lastIndexOf("\">@");
            String redirectSite = start >= 0 && end >= start ? content.substring(start, end) : "";
            if (redirectSite.startsWith("alrnb")) {
                String[] authorIdsTemp = new String[2];
                int index = redirectSite.lastIndexOf("/");
                authorIdsTemp[0] = redirectSite.substring(redirectSite.lastIndexOf("user/") + 5, index);
                authorIdsTemp[1] = redirectSite.substring(index + 1);
                authorIds = authorIdsTemp;
            }
        }

        return authorIds;
    }

    /**
     * 使用正则表达式提取<a>标签中的链接文字和地址
     *
     * @param msg
     * @return 数组 res[4][x]，没有匹配时为null
     * res[0][x]为所有链接文字
     * res[1][x]为所有url地址
     * res[2][x]为<a>标签开始下标
     * res[3][x]为<a>标签结束下标
     */
    public static Object[][] getUrl(String msg) {

        String regex;
        List<String> list = new ArrayList<String>();
        List<String> list_url = new ArrayList<String>();

        List<Integer> list_index_run = new ArrayList<Integer>();
        List<Integer> list_index_end = new ArrayList<Integer>();

        regex = "<a href=\".*?\">(.*?)</a>";//<a>标签
        Pattern pat = Pattern.compile(regex);
        Matcher mc = pat.matcher(msg);
        int i = 0;
        // Each match adds one entry to all four lists at the same position i, so the arrays stay
        // aligned by link order. The offsets index into msg, with end exclusive.
        while (mc.find()) {
            String url = mc.group(0);
            // The outer pattern already required the href part, so this inner match only isolates
            // the address.
            Pattern pat2 = Pattern.compile("<a href=\"(.*?)\">");
            Matcher mc2 = pat2.matcher(url);
            try {
                if (mc2.find()) {
                    list_url.add(i, mc2.group(1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                list.add(i, mc.group(1));
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            list_index_run.add(i, mc.start());
            list_index_end.add(i, mc.end());
            i++;
        }
        if (list.size() == 0) {
            return null;
        }
        Object[][] obj = new Object[4][];
        obj[0] = list.toArray(new String[list.size()]);
        obj[1] = list_url.toArray(new String[list_url.size()]);
        obj[2] = list_index_run.toArray(new Integer[list_index_run.size()]);
        obj[3] = list_index_end.toArray(new Integer[list_index_end.size()]);
        return obj;
    }

    /**
     * 解析第一个链接
     *
     * @param msg
     * @return 数组 mid[3]，链接地址不是三段时为null
     * mid[0]为地址第二段
     * mid[1]为地址第三段
     * mid[2]为链接文字
     */
    public static String[] parseImpressionUrl(String msg) {
        Object[][] objs = getUrl(msg);
        if (objs == null || objs.length == 0) {
            return null;
        }
        String[] mid = new String[3];
        String url = (objs[1][0].toString()).replace(SCHEME, "");
        String[] urls = url.split("/");
        if (urls.length == 3) {
            mid[0] = urls[1];
            mid[1] = urls[2];
            mid[2] = (String) objs[0][0];
            return mid;
        }
        return null;
    }
}
