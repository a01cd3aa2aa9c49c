/*
 * Serializable description of a sticker effect: a face string, a list of ObjectConfig overlays, an
 * optional StickerBody, a version string, and a GIF flag with a GIF duration. The setters keep the
 * passed list and body by reference. ObjectConfig, like StickerBody.BodyConfig, is a non-static
 * inner class, so each one belongs to an enclosing StickerConfig. Serializing an ObjectConfig on
 * its own also carries that StickerConfig.
 */
package com.alibaba.android.luffy.biz.effectcamera.bean;

import java.io.Serializable;
import java.util.List;

public class StickerConfig implements Serializable {
    private String face;
    private List<ObjectConfig> objects;
    private String version;
    private boolean needGenerateGif;
    private double gifDurationTime;
    private StickerBody body;

    public StickerBody getBody() {
        return body;
    }

    public String getFace() {
        return face;
    }

    public double getGifDurationTime() {
        return gifDurationTime;
    }

    public List<ObjectConfig> getObjects() {
        return objects;
    }

    public String getVersion() {
        return version;
    }

    public boolean isNeedGenerateGif() {
        return needGenerateGif;
    }

    public void setBody(StickerBody body) {
        this.body = body;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setGifDurationTime(double gifDurationTime) {
        this.gifDurationTime = gifDurationTime;
    }

    public void setNeedGenerateGif(boolean needGenerateGif) {
        this.needGenerateGif = needGenerateGif;
    }

    public void setObjects(List<ObjectConfig> objects) {
        this.objects = objects;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Leaves out needGenerateGif. Each object prints through ObjectConfig.toString. The body
     * prints through StickerBody.toString, which itself skips the head and the upper limbs.
     */
    @Override
    public String toString() {
        return "StickerConfig{" +
                "face='" + face + '\'' +
                ", objects=" + objects +
                ", version='" + version + '\'' +
                ", gifDurationTime=" + gifDurationTime +
                ", body=" + (body == null ? null:body.toString()) +
                '}';
    }

    /**
     * One overlay object: a name and frame count, an x and y position read together with
     * positionType, a rotation, and a current frame index that can change.
     */
    public class ObjectConfig implements Serializable {
        private String name;
        private int frameCount;
        private float positionX;
        private float positionY;
        private float rotation;
        private int positionType;
        /**
         * Starts at 0 through the int default; it changes only through setCurrentFramePosition.
         */
        private int currentFramePosition;

        public int getCurrentFramePosition() {
            return currentFramePosition;
        }

        public int getFrameCount() {
            return frameCount;
        }

        public String getName() {
            return name;
        }

        public int getPositionType() {
            return positionType;
        }

        public float getPositionX() {
            return positionX;
        }

        public float getPositionY() {
            return positionY;
        }

        public float getRotation() {
            return rotation;
        }

        public void setCurrentFramePosition(int currentFramePosition) {
            this.currentFramePosition = currentFramePosition;
        }

        public void setFrameCount(int frameCount) {
            this.frameCount = frameCount;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPositionType(int positionType) {
            this.positionType = positionType;
        }

        public void setPositionX(float positionX) {
            this.positionX = positionX;
        }

        public void setPositionY(float positionY) {
            this.positionY = positionY;
        }

        public void setRotation(float rotation) {
            this.rotation = rotation;
        }

        /**
         * Leaves out currentFramePosition, so a logged object prints the same whatever frame it is
         * on.
         */
        @Override
        public String toString() {
            return "ObjectConfig{" +
                    "name='" + name + '\'' +
                    ", frameCount=" + frameCount +
                    ", positionX=" + positionX +
                    ", positionY=" + positionY +
                    ", rotation=" + rotation +
                    ", positionType=" + positionType +
                    '}';
        }
    }

}
