package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

import java.util.List;

/**
 * The tribes of the logged-in account and their members.
 */
public interface IYWTribeService {

    /** The tribes stored locally. */
    List<YWTribe> getAllTribes();

    /** Fetches the tribes from the server; onSuccess gets the list of YWTribe. */
    void getAllTribesFromServer(IWxCallback callback);

    /** The members of the tribe, locally stored ones if any; onSuccess gets the list of YWTribeMember. */
    void getMembers(IWxCallback callback, long tribeId);

    /** Fetches the members of the tribe from the server; onSuccess gets an ArrayList of YWTribeMember. */
    void getMembersFromServer(IWxCallback callback, long tribeId);
}
