/*
 * Holds one List<Long> for each scene category, from animal through sunset, with a plain getter
 * and setter for each. Nothing else is done with them. Every list is null until its setter runs,
 * and it is stored and returned by reference without copying.
 */
package com.alibaba.android.luffy.biz.effectcamera.bean;

import java.util.List;

public class SceneTagBean {
    /**
     * Each category field pairs with a getter and setter of the same name and is read nowhere else
     * in this class.
     */
    private List<Long> animal;
    private List<Long> architecture;
    private List<Long> dessert;
    private List<Long> drink;
    private List<Long> face;
    private List<Long> flower;
    private List<Long> foods;
    private List<Long> fruit;
    private List<Long> hotpot;
    private List<Long> indoor;
    private List<Long> landscape;
    private List<Long> livehouse;
    private List<Long> night;
    private List<Long> others;
    private List<Long> outdoor;
    private List<Long> pets;
    private List<Long> sky;
    private List<Long> streetview;
    private List<Long> sunset;

    /**
     * Returns null, not an empty list, when the category was never set, so callers should check
     * before iterating.
     */
    public List<Long> getAnimal() {
        return animal;
    }

    public List<Long> getArchitecture() {
        return architecture;
    }

    public List<Long> getDessert() {
        return dessert;
    }

    public List<Long> getDrink() {
        return drink;
    }

    public List<Long> getFace() {
        return face;
    }

    public List<Long> getFlower() {
        return flower;
    }

    public List<Long> getFoods() {
        return foods;
    }

    public List<Long> getFruit() {
        return fruit;
    }

    public List<Long> getHotpot() {
        return hotpot;
    }

    public List<Long> getIndoor() {
        return indoor;
    }

    public List<Long> getLandscape() {
        return landscape;
    }

    public List<Long> getLivehouse() {
        return livehouse;
    }

    public List<Long> getNight() {
        return night;
    }

    /**
     * Handled exactly like every other category; no value moves here from the other lists.
     */
    public List<Long> getOthers() {
        return others;
    }

    public List<Long> getOutdoor() {
        return outdoor;
    }

    public List<Long> getPets() {
        return pets;
    }

    public List<Long> getSky() {
        return sky;
    }

    public List<Long> getStreetview() {
        return streetview;
    }

    public List<Long> getSunset() {
        return sunset;
    }

    /**
     * Stores the caller's list, so later changes to that list also change this bean.
     */
    public void setAnimal(List<Long> animal) {
        this.animal = animal;
    }

    public void setArchitecture(List<Long> architecture) {
        this.architecture = architecture;
    }

    public void setDessert(List<Long> dessert) {
        this.dessert = dessert;
    }

    public void setDrink(List<Long> drink) {
        this.drink = drink;
    }

    public void setFace(List<Long> face) {
        this.face = face;
    }

    public void setFlower(List<Long> flower) {
        this.flower = flower;
    }

    public void setFoods(List<Long> foods) {
        this.foods = foods;
    }

    public void setFruit(List<Long> fruit) {
        this.fruit = fruit;
    }

    public void setHotpot(List<Long> hotpot) {
        this.hotpot = hotpot;
    }

    public void setIndoor(List<Long> indoor) {
        this.indoor = indoor;
    }

    public void setLandscape(List<Long> landscape) {
        this.landscape = landscape;
    }

    public void setLivehouse(List<Long> livehouse) {
        this.livehouse = livehouse;
    }

    public void setNight(List<Long> night) {
        this.night = night;
    }

    public void setOthers(List<Long> others) {
        this.others = others;
    }

    public void setOutdoor(List<Long> outdoor) {
        this.outdoor = outdoor;
    }

    public void setPets(List<Long> pets) {
        this.pets = pets;
    }

    public void setSky(List<Long> sky) {
        this.sky = sky;
    }

    public void setStreetview(List<Long> streetview) {
        this.streetview = streetview;
    }

    /**
     * Like every setter here, it accepts null and replaces the previous list without merging.
     */
    public void setSunset(List<Long> sunset) {
        this.sunset = sunset;
    }
}
