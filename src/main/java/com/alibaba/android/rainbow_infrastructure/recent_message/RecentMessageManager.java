package com.alibaba.android.rainbow_infrastructure.recent_message;

public class RecentMessageManager {
}
