package com.alibaba.android.luffy.tools;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utils for url options
 */
public class UrlUtils {
    public final static String SCHEME_PREFIX = "alrnb://";

    public static Object[][] getUrl(String aUrlString) {
        if (TextUtils.isEmpty(aUrlString)) {
            return null;
        }
        int keyi = 0;
        final List<String> keystrList = new ArrayList<>();
        final List<String> keystrLinkList = new ArrayList<>();
        final List<Integer> startList = new ArrayList<>();
        final List<Integer> endList = new ArrayList<>();
        // The non-greedy groups keep each match to a single anchor, so two links in one string
        // yield two entries.
        Matcher matcherKeystr = Pattern.compile("<a href=\".*?\">(.*?)</a>").matcher(aUrlString);
        while (matcherKeystr.find()) {
            String aStr = matcherKeystr.group(0);  // aUrlString 中與 pattern 相符合的部分字串
            Pattern patternh = Pattern.compile("<a href=\"(.*?)\">");
            Matcher matcherKeystrLink = patternh.matcher(aStr);
            try {
                if (matcherKeystrLink.find()) {
                    keystrLinkList.add(keyi, matcherKeystrLink.group(1)); // link字串
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                keystrList.add(keyi, matcherKeystr.group(1)); // KeyString 字串
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            startList.add(keyi, matcherKeystr.start());
            endList.add(keyi, matcherKeystr.end());
            keyi++;
        }
        if (keystrList.size() == 0) {
            return null;
        }
        Object aKeystrArray[][] = new Object[4][keystrList.size()];
        aKeystrArray[0] = keystrList.toArray(new String[keystrList.size()]);
        aKeystrArray[1] = keystrLinkList.toArray(new String[keystrLinkList.size()]);
        aKeystrArray[2] = startList.toArray(new Integer[startList.size()]);
        aKeystrArray[3] = endList.toArray(new Integer[endList.size()]);
        return aKeystrArray;
    }

    public static String[] handlerImpressionUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        int start = url.lastIndexOf("alrnb");
        int end = url.lastIndexOf("\">@");
        if (start < 0 || end < start) {
            return null;
        }
        String impressionUrl = url.substring(start, end);
        if (impressionUrl.startsWith("alrnb")) {
            int index = impressionUrl.lastIndexOf("/");
            String uid = impressionUrl.substring(impressionUrl.lastIndexOf("user/") + 5, index);
            String impressionIndex = impressionUrl.substring(index + 1);
            return new String[]{uid, impressionIndex};
        }
        return null;
    }

    /**
     * U.URL=alrnb://user/uid/impressionIndex
     *
     * @param aUrlString
     * @return like [uid,impressionIndex,Keystring]
     */
    public static String[] parseImpressionUrl(String aUrlString) {
        final Object aKeystrArray[][] = getUrl(aUrlString);
        if ((aKeystrArray == null) || (aKeystrArray.length == 0)) {
            return null;
        }

        String aNoPrefixUrl = aKeystrArray[1][0].toString().replace(SCHEME_PREFIX, "");
        String[] index = aNoPrefixUrl.split("/");
        if (index.length != 3) {
            return null;
        }
        // For the example above this yields ["7", "2", "@Tom"].
        return new String[]{index[1], index[2], (String) aKeystrArray[0][0]};
    }
}
