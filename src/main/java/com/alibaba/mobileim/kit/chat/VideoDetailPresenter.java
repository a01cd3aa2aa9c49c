package com.alibaba.mobileim.kit.chat;

import com.alibaba.mobileim.kit.mediaplayer.IMMediaController;

public class VideoDetailPresenter implements IMMediaController.ControllBarListener {
}
