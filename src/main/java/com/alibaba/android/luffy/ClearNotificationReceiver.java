package com.alibaba.android.luffy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.luffy.biz.home.message.MessageFg;

/**
 * Handles the fragment-launched broadcast and, by its fragment_type extra, tells
 * TaobaoIntentService whether the feed or the message fragment was shown. It ignores other actions
 * and other types.
 */
public class ClearNotificationReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getAction().equals("com.alibaba.luffy.intent.action.FRAGMENT_LAUNCHED")) {
      String fragmentType = intent.getStringExtra("fragment_type");
      if (fragmentType.equals("FeedFg")) {
        TaobaoIntentService.onFeedFgLaunched(context);
      } else if (fragmentType.equals(MessageFg.class.getSimpleName())) {
        TaobaoIntentService.onMessageFgLaunched(context);
      }
    }
  }
}
