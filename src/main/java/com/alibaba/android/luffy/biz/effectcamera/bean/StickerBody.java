/*
 * Serializable description of an animated body sticker, with one BodyConfig for each body part:
 * trunk, head, trousers, and the upper and lower arms and legs on both sides. Each BodyConfig
 * names a skin and gives its frame count, anchor point, scale, animation duration and current
 * frame. StickerConfig holds one of these as its body. BodyConfig is a non-static inner class, so
 * every instance belongs to an enclosing StickerBody and is created through one, as in body.new
 * BodyConfig(). Java-serializing a BodyConfig also serializes that enclosing StickerBody.
 */
package com.alibaba.android.luffy.biz.effectcamera.bean;

import java.io.Serializable;

public class StickerBody implements Serializable {
    private BodyConfig trunk;
    private BodyConfig leftUpperArm;
    private BodyConfig rightUpperArm;
    private BodyConfig leftLowerArm;
    private BodyConfig rightLowerArm;
    private BodyConfig leftUpperLeg;
    private BodyConfig rightUpperLeg;
    private BodyConfig rightLowerLeg;
    private BodyConfig leftLowerLeg;
    private BodyConfig head;
    private BodyConfig trousers;

    public BodyConfig getHead() {
        return head;
    }

    public BodyConfig getLeftLowerArm() {
        return leftLowerArm;
    }

    public BodyConfig getLeftLowerLeg() {
        return leftLowerLeg;
    }

    public BodyConfig getLeftUpperArm() {
        return leftUpperArm;
    }

    public BodyConfig getLeftUpperLeg() {
        return leftUpperLeg;
    }

    public BodyConfig getRightLowerArm() {
        return rightLowerArm;
    }

    public BodyConfig getRightLowerLeg() {
        return rightLowerLeg;
    }

    public BodyConfig getRightUpperArm() {
        return rightUpperArm;
    }

    public BodyConfig getRightUpperLeg() {
        return rightUpperLeg;
    }

    public BodyConfig getTrousers() {
        return trousers;
    }

    public BodyConfig getTrunk() {
        return trunk;
    }

    public void setHead(BodyConfig head) {
        this.head = head;
    }

    public void setLeftLowerArm(BodyConfig leftLowerArm) {
        this.leftLowerArm = leftLowerArm;
    }

    public void setLeftLowerLeg(BodyConfig leftLowerLeg) {
        this.leftLowerLeg = leftLowerLeg;
    }

    public void setLeftUpperArm(BodyConfig leftUpperArm) {
        this.leftUpperArm = leftUpperArm;
    }

    public void setLeftUpperLeg(BodyConfig leftUpperLeg) {
        this.leftUpperLeg = leftUpperLeg;
    }

    public void setRightLowerArm(BodyConfig rightLowerArm) {
        this.rightLowerArm = rightLowerArm;
    }

    public void setRightLowerLeg(BodyConfig rightLowerLeg) {
        this.rightLowerLeg = rightLowerLeg;
    }

    public void setRightUpperArm(BodyConfig rightUpperArm) {
        this.rightUpperArm = rightUpperArm;
    }

    public void setRightUpperLeg(BodyConfig rightUpperLeg) {
        this.rightUpperLeg = rightUpperLeg;
    }

    public void setTrousers(BodyConfig trousers) {
        this.trousers = trousers;
    }

    public void setTrunk(BodyConfig trunk) {
        this.trunk = trunk;
    }

    /**
     * Prints only trunk, the two lower arms, the two lower legs and trousers. Head and the four
     * upper limbs never appear in this text. The null checks print null for an absent part, which
     * is the same text plain string concatenation would give.
     */
    @Override
    public String toString() {
        return "StickerBody{" +
                "trunk=" + (trunk == null ? null : trunk.toString()) +
                ", rightLowerArm=" + (rightLowerArm == null ? null : rightLowerArm.toString()) +
                ", leftLowerArm=" + (leftLowerArm == null ? null : leftLowerArm.toString()) +
                ", leftLowerLeg=" + (leftLowerLeg == null ? null : leftLowerLeg.toString()) +
                ", rightLowerLeg=" + (rightLowerLeg == null ? null : rightLowerLeg.toString()) +
                ", trousers=" + (trousers == null ? null : trousers.toString()) +
                '}';
    }

    /**
     * One body part's settings: the skin to use, how many frames it has, an anchor point and
     * scale, the animation duration, and a current frame index that callers can move with
     * setCurrentFramePosition.
     */
    public class BodyConfig implements Serializable {
        private String skinName;
        private int frameCount;
        private float anchorPointX;
        private float anchorPointY;
        private float scale;
        private float animationDuration;
        /**
         * Starts at 0. Nothing here keeps it below frameCount or wraps it, so whoever advances it
         * decides how it stays in range.
         */
        private int currentFramePosition = 0;

        public float getAnchorPointX() {
            return anchorPointX;
        }

        public float getAnchorPointY() {
            return anchorPointY;
        }

        public float getAnimationDuration() {
            return animationDuration;
        }

        public int getCurrentFramePosition() {
            return currentFramePosition;
        }

        public int getFrameCount() {
            return frameCount;
        }

        public float getScale() {
            return scale;
        }

        public String getSkinName() {
            return skinName;
        }

        public void setAnchorPointX(float anchorPointX) {
            this.anchorPointX = anchorPointX;
        }

        public void setAnchorPointY(float anchorPointY) {
            this.anchorPointY = anchorPointY;
        }

        public void setAnimationDuration(float animationDuration) {
            this.animationDuration = animationDuration;
        }

        public void setCurrentFramePosition(int currentFramePosition) {
            this.currentFramePosition = currentFramePosition;
        }

        public void setFrameCount(int frameCount) {
            this.frameCount = frameCount;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public void setSkinName(String skinName) {
            this.skinName = skinName;
        }

        /**
         * Prints every field, including the current frame, so two log lines for the same part
         * differ once the frame has moved.
         */
        @Override
        public String toString() {
            return "BodyConfig{" +
                    "skinName='" + skinName + '\'' +
                    ", frameCount=" + frameCount +
                    ", anchorPointX=" + anchorPointX +
                    ", anchorPointY=" + anchorPointY +
                    ", scale=" + scale +
                    ", animationDuration=" + animationDuration +
                    ", currentFramePosition=" + currentFramePosition +
                    '}';
        }
    }
}
