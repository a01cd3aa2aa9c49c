package com.alibaba.mobileim.ui.chat;

import com.alibaba.mobileim.kit.common.IMBaseActivity;

public class MultiImageActivity extends IMBaseActivity {
}
