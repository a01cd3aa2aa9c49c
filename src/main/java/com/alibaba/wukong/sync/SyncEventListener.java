package com.alibaba.wukong.sync;

/**
 * Told when the server's sync gap is too long to be sent as a diff; the listener refreshes by
 * other means and ends the ack.
 */
public interface SyncEventListener {
    void onTooLong(SyncAck ack);
}
