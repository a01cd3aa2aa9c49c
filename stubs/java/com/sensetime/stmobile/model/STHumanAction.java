// Stand-in for the SenseME SDK's STHumanAction (the faces and bodies found in a frame).
package com.sensetime.stmobile.model;

public class STHumanAction {
    private STMobile106[] faces = new STMobile106[0];

    public STMobile106[] getMobileFaces() {
        return faces;
    }
}
