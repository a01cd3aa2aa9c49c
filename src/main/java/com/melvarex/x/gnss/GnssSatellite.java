/*
 * Mutable holder for one satellite's parameters. GnssCollector fills one per index of a GnssStatus
 * and stores the list in a GnssResult. prn receives the status svid, snr the carrier-to-noise
 * density in dB-Hz, and elevation and azimuth angles in degrees. carrierFrequency stays 0.0F
 * unless the platform reports it, and describe returns all fields as one line of text.
 */
package com.melvarex.x.gnss;

//单颗卫星的参数
public final class GnssSatellite {

    int prn;
    boolean hasEphemeris;
    boolean hasAlmanac;
    boolean usedInFix;
    float snr;
    float elevation;
    float azimuth;
    /**
     * 0.0F marks that no carrier frequency was reported. GnssCollector sets it only on API 26 and
     * above, when the status has one.
     */
    float carrierFrequency = 0.0F;

    public float getSnr() {
        return this.snr;
    }

    public int getPrn() {
        return this.prn;
    }

    public String describe() {
        return "GnssSatellite{mPrn=" + this.prn + ", mHasEphemeris=" + this.hasEphemeris + ", mHasAlmanac=" + this.hasAlmanac + ", mUsedInFix=" + this.usedInFix + ", mSnr=" + this.snr + ", mElevation=" + this.elevation + ", mAzimuth=" + this.azimuth + ", mCarrierFrequency=" + this.carrierFrequency + '}';
    }

    public void setSnr(float snr) {
        this.snr = snr;
    }

    public void setPrn(int prn) {
        this.prn = prn;
    }

    public void setHasEphemeris(boolean hasEphemeris) {
        this.hasEphemeris = hasEphemeris;
    }

    public boolean hasEphemeris() {
        return this.hasEphemeris;
    }

    public float getElevation() {
        return this.elevation;
    }

    public void setElevation(float elevation) {
        this.elevation = elevation;
    }

    public void setHasAlmanac(boolean hasAlmanac) {
        this.hasAlmanac = hasAlmanac;
    }

    public boolean hasAlmanac() {
        return this.hasAlmanac;
    }

    public float getAzimuth() {
        return this.azimuth;
    }

    public void setAzimuth(float azimuth) {
        this.azimuth = azimuth;
    }

    public void setUsedInFix(boolean usedInFix) {
        this.usedInFix = usedInFix;
    }

    public boolean usedInFix() {
        return this.usedInFix;
    }

    public float getCarrierFrequency() {
        return this.carrierFrequency;
    }

    public void setCarrierFrequency(float carrierFrequency) {
        this.carrierFrequency = carrierFrequency;
    }
}
