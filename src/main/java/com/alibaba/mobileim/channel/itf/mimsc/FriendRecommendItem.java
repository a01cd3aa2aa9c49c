package com.alibaba.mobileim.channel.itf.mimsc;

/**
 * One friend the server recommends.
 */
public class FriendRecommendItem {
}
