/*
 * Process-wide singleton holding the user's name, face info and avatar URL plus a degrade flag.
 * setUserInfo replaces all three values at once, and lackingUserInfo decides from them whether a
 * prompt is needed.
 */
package android.alibaba.com.aspectj.session;

import android.text.TextUtils;

/**
 * 用户信息状态
 */

@SuppressWarnings("unused")
public class UserInfoState {

    private static UserInfoState instance;
    private String userName;
    private String faceInfo;
    private String avatarUrl;
    private boolean degrade = false;

    public static synchronized UserInfoState getInstance() {
        if (instance == null) {
            instance = new UserInfoState();
        }
        return instance;
    }

    private UserInfoState() {
    }

    public boolean isDegrade() {
        return degrade;
    }

    public boolean lackingFaceInfo() {
        return TextUtils.isEmpty(faceInfo);
    }

    /**
     * An empty event never counts as lacking, and "FaceScan" lacks when faceInfo is empty. In
     * every other case, including FaceScan with face info present, it lacks when the avatar is
     * empty or ends with avatar_default.png.
     */
    public boolean lackingUserInfo(String userEvent) {
        if (TextUtils.isEmpty(userEvent)) {
            return false;
        }
        if ("FaceScan".equals(userEvent) && TextUtils.isEmpty(faceInfo)) {
            return true;
        }
        return TextUtils.isEmpty(avatarUrl) || avatarUrl.endsWith("avatar_default.png");
    }

    public void setDegradeEnable(boolean degrade) {
        this.degrade = degrade;
    }

    public void setUserInfo(String userName, String faceInfo, String avatarUrl) {
        this.userName = userName;
        this.faceInfo = faceInfo;
        this.avatarUrl = avatarUrl;
    }


}
