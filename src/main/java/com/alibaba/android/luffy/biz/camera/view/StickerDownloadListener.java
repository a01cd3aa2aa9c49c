/*
 * Relays a finished sticker download to an EffectFrameLayout: the item goes to the layout's
 * renderer and category view, and a failed download is ignored.
 */
package com.alibaba.android.luffy.biz.camera.view;

import com.alibaba.android.luffy.biz.effectcamera.widget.StickerMenu;
import com.alibaba.android.rainbow_infrastructure.realm.bean.FodderItemBean;

class StickerDownloadListener implements StickerMenu.OnDownloadItemListener {
  final EffectFrameLayout layout;

  StickerDownloadListener(EffectFrameLayout layout) {
    this.layout = layout;
  }
  @Override
  public void onDownloadItemSuccess(FodderItemBean fodderDataItem) {
    // The renderer may be absent, but the category view is updated either way.
    if (layout.effectRenderer != null) {
      layout.effectRenderer.onFodderItemSelected(fodderDataItem);
    }
    layout.setStickerCategoryView(fodderDataItem);
  }

  @Override
  public void onDownloadItemFailed() {

  }
}
