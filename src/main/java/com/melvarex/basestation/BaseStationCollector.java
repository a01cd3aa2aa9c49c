/*
 * Turns Android telephony data into BaseStation records, either for one cell or for every cell the
 * radio reports. Both public entry points first require coarse location permission and report a
 * denial through the optional ErrorReporter. They then pass the TelephonyManager to a subclass
 * hook, which chooses among the protected parse helpers. Those helpers form a fallback chain:
 * parseCellInfo reads the most fields, then parseWcdmaCellInfo, then parseAnyCellInfo, so a cell
 * type or exception that one level cannot handle is retried with fewer fields. Failures are logged
 * and returned as null or an empty list rather than thrown.
 */
package com.melvarex.basestation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import androidx.annotation.RequiresApi;

import com.melvarex.x.cell.model.BaseStation;
import com.melvarex.x.cell.util.ErrorReporter;
import com.melvarex.x.cell.util.PermissionUtil;
import com.melvarex.x.log.SWLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseStationCollector {
    /**
     * Type codes stored through setType by the three CellInfo parsers; parseCellLocation never
     * calls setType, so records built from a CellLocation carry no code from this set.
     */
    private static final int CELL_TYPE_GSM = 1;
    private static final int CELL_TYPE_CDMA = 2;
    private static final int CELL_TYPE_WCDMA = 3;
    private static final int CELL_TYPE_LTE = 4;


    /**
     * 获取基站
     *
     * @return 基站
     */
    @SuppressLint("MissingPermission")
    @TargetApi(17)
    public final BaseStation getBaseStation(Context context, ErrorReporter errorReporter) {
        // Any exception inside, including a NullPointerException from a null context, is logged
        // and turns into a null result.
        try {

            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Only ACCESS_COARSE_LOCATION is tested here. Without it, the error is reported when a
            // reporter was supplied, and the method returns null before any telephony query runs.
            if (!PermissionUtil.hasPermissions(context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION})) {
                if (errorReporter != null) {
                    errorReporter.reportPermissionError("PHONECOLLECT_1",
                            "Get BaseStation needManifest.permission.ACCESS_FINE_LOCATION and Manifest.permission.ACCESS_COARSE_LOCATION",
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION);
                }
                return null;
            }
            // The subclass hook is tried first, and a non-null result is returned unchanged. Its
            // timestamp depends on whichever helper the subclass used; for example,
            // getFirstBaseStation stamps it.
            BaseStation base = parseTelephonyManager(manager);
            if (base != null) {
                return base;
            }
            // Fallback to the single CellLocation, used only when the subclass hook returned null.
            CellLocation cellLocation = manager.getCellLocation();
            base = parseCellLocation(cellLocation);
            if (base != null) {
                // Only the fallback result is stamped here, with milliseconds since the epoch,
                // because parseCellLocation sets no time of its own.
                base.setTimestamp(System.currentTimeMillis());
            }
            return base;
        } catch (Exception ex) {
            SWLog.tag("e").w(ex, "getBaseStation fail");
        }
        return null;
    }

    /**
     * Most detailed parser, adding ARFCN and BSIC for GSM, EARFCN for LTE and UARFCN for WCDMA. A
     * CDMA cell matches no branch, so base stays null and the chain continues. For example, a
     * CellInfoCdma passes through parseWcdmaCellInfo unmatched and is finally built by
     * parseAnyCellInfo with type 2.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected final BaseStation parseCellInfo(CellInfo              cellInfo) {
        BaseStation base = null;
        try {
            if (cellInfo instanceof CellInfoGsm) {
                base = new BaseStation();
                base.setRegistered(cellInfo.isRegistered());
                CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                CellIdentityGsm identity = cellInfoGsm.getCellIdentity();
                base.setType(CELL_TYPE_GSM);
                base.setMcc(identity.getMcc());
                base.setMnc(identity.getMnc());
                base.setLac(identity.getLac());
                base.setCid(identity.getCid());
                base.setArfcn(identity.getArfcn());
                base.setBsic(identity.getBsic());
                CellSignalStrength strength = cellInfoGsm.getCellSignalStrength();
                // Signal fields are copied only when a strength object exists; otherwise the
                // record keeps identity data alone.
                if (strength != null) {
                    base.setAsuLevel(strength.getAsuLevel());
                    base.setLevel(strength.getLevel());
                    base.setDbm(strength.getDbm());
                }

            } else if (cellInfo instanceof CellInfoLte) {

                base = new BaseStation();
                base.setRegistered(cellInfo.isRegistered());
                CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                CellIdentityLte identity = cellInfoLte.getCellIdentity();
                base.setType(CELL_TYPE_LTE);
                base.setMcc(identity.getMcc());
                base.setMnc(identity.getMnc());
                base.setTac(identity.getTac());
                base.setCi(identity.getCi());
                base.setPci(identity.getPci());
                base.setEarfcn(identity.getEarfcn());
                CellSignalStrength strength = cellInfoLte.getCellSignalStrength();
                if (strength != null) {
                    base.setAsuLevel(strength.getAsuLevel());
                    base.setLevel(strength.getLevel());
                    base.setDbm(strength.getDbm());
                }
            } else if (cellInfo instanceof CellInfoWcdma) {
                base = new BaseStation();
                base.setRegistered(cellInfo.isRegistered());
                CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                CellIdentityWcdma identity = cellInfoWcdma.getCellIdentity();
                base.setType(CELL_TYPE_WCDMA);
                base.setMcc(identity.getMcc());
                base.setMnc(identity.getMnc());
                base.setLac(identity.getLac());
                base.setCid(identity.getCid());
                base.setPsc(identity.getPsc());
                base.setUarfcn(identity.getUarfcn());
                CellSignalStrength strength = cellInfoWcdma.getCellSignalStrength();
                if (strength != null) {
                    base.setAsuLevel(strength.getAsuLevel());
                    base.setLevel(strength.getLevel());
                    base.setDbm(strength.getDbm());
                }
            }
            // base is non-null only when one of the three branches matched and completed without
            // throwing.
            if (base != null) {
                base.setCellInfo(cellInfo);
                return base;
            }
        } catch (Exception ex) {
            SWLog.tag("e").w(ex, "getSignalN fail");
        }

        // Reached on an unmatched type, a null cellInfo or a thrown exception. If a GSM read
        // throws here, the cell is rebuilt by parseAnyCellInfo without ARFCN and BSIC. A failing
        // WCDMA cell is retried without UARFCN.
        return parseWcdmaCellInfo(cellInfo);

    }

    /**
     * Legacy path that reads a CdmaCellLocation or a GsmCellLocation. It keeps the raw location
     * object on the record and returns null for null input or any other subclass. Unlike the other
     * parsers it is not final, so a subclass may override it.
     */
    @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
    protected BaseStation parseCellLocation(CellLocation cellLocation) {
        try {
            BaseStation base = null;
            // For CDMA, the station id, network id, system id and station coordinates are copied
            // as the raw integers the platform returns.
            if (cellLocation instanceof CdmaCellLocation) {
                base = new BaseStation();
                CdmaCellLocation cl = (CdmaCellLocation) cellLocation;
                int baseid = cl.getBaseStationId();
                int lat = cl.getBaseStationLatitude();
                int lon = cl.getBaseStationLongitude();
                int nid = cl.getNetworkId();
                int sid = cl.getSystemId();
                base.setBaseStationId(baseid);
                base.setNetworkId(nid);
                base.setSystemId(sid);
                base.setLatitude(lat);
                base.setLongitude(lon);
            } else if (cellLocation instanceof GsmCellLocation) {
                base = new BaseStation();
                GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                int cid = gsmCellLocation.getCid();
                int lac = gsmCellLocation.getLac();
                int psc = gsmCellLocation.getPsc();
                base.setCid(cid);
                base.setLac(lac);
                base.setPsc(psc);
            }
            // Reached with a null base when the input was null or of another type, which leads to
            // the final return of null.
            if (base != null) {
                base.setCellLocation(cellLocation);
                return base;
            }
        } catch (Exception e) {
            SWLog.tag("e").w(e, "getSignal fail");
        }

        return null;
    }

    /**
     * Subclass hook for the single-station path. Returning null makes getBaseStation fall back to
     * the legacy CellLocation.
     */
    protected abstract BaseStation parseTelephonyManager(TelephonyManager telephonyManager);

    /**
     * Parses only the first element of the list, using the full fallback chain, and stamps the
     * result with the current time. A null or empty list, or an unparsable first cell, yields
     * null.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected final BaseStation getFirstBaseStation(List<CellInfo> listCellInfo) {
        BaseStation base = null;
        if (listCellInfo != null && listCellInfo.size() > 0) {
            base = parseCellInfo(listCellInfo.get(0));
        }
        if (base != null) {
            base.setTimestamp(System.currentTimeMillis());
        }

        return base;
    }

    /**
     * 获取所有基站
     *
     * @return 基站列表
     */
    @SuppressLint("MissingPermission")
    public final List<BaseStation> getBaseStations(Context context, ErrorReporter errorReporter) {
        // Same permission gate and exception handling as getBaseStation, but every failure becomes
        // an empty list instead of null, so callers can iterate without a null check.
        try {

            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (!PermissionUtil.hasPermissions(context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION})) {
                if (errorReporter != null) {
                    errorReporter.reportPermissionError("PHONECOLLECT_1",
                            "Get BaseStation needManifest.permission.ACCESS_FINE_LOCATION and Manifest.permission.ACCESS_COARSE_LOCATION",
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION);
                }
                // Collections.EMPTY_LIST is immutable, so a caller that adds to the returned list
                // gets UnsupportedOperationException in this case.
                return Collections.EMPTY_LIST;
            }
            // There is no CellLocation fallback on the list path; whatever the subclass returns is
            // passed back as is.
            return parseTelephonyManagerList(manager);
        } catch (Exception ex) {
            SWLog.tag("e").w(ex, "getBaseStations fail");
        }
        return Collections.EMPTY_LIST;
    }


    /**
     * Subclass hook for the all-stations path, usually built from one of the three list parsers
     * below.
     */
    protected abstract List<BaseStation> parseTelephonyManagerList(TelephonyManager telephonyManager);

    /**
     * Parses every cell with the full chain and drops those that produce null. A non-empty input
     * always yields a new mutable ArrayList, which can still be empty when no cell parses. A null
     * or empty input yields the immutable empty list.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected final List<BaseStation> parseCellInfoList(List<CellInfo> listCellInfo) {
        if (listCellInfo != null && listCellInfo.size() > 0) {
            BaseStation base;
            List<BaseStation> listBase = new ArrayList<BaseStation>();
            // Read once, so every record in one batch has the same timestamp, which lets them be
            // grouped as a single scan.
            long now = System.currentTimeMillis();
            for (int i = 0; i < listCellInfo.size(); i++) {
                base = parseCellInfo(listCellInfo.get(i));
                if (base != null) {
                    base.setTimestamp(now);
                    listBase.add(base);
                }
            }
            return listBase;
        }
        return Collections.EMPTY_LIST;
    }


    /**
     * Middle level of the chain, which handles only WCDMA and omits UARFCN. Every other cell type,
     * and any exception thrown while reading WCDMA, is passed on to parseAnyCellInfo.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected final BaseStation parseWcdmaCellInfo(CellInfo              cellInfo) {
        BaseStation base = null;
        try {
            if (cellInfo instanceof CellInfoWcdma) {
                base = new BaseStation();
                base.setRegistered(cellInfo.isRegistered());
                CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                CellIdentityWcdma identity = cellInfoWcdma.getCellIdentity();
                base.setType(CELL_TYPE_WCDMA);
                base.setMcc(identity.getMcc());
                base.setMnc(identity.getMnc());
                base.setLac(identity.getLac());
                base.setCid(identity.getCid());
                base.setPsc(identity.getPsc());
                CellSignalStrength strength = cellInfoWcdma.getCellSignalStrength();
                if (strength != null) {
                    base.setAsuLevel(strength.getAsuLevel());
                    base.setLevel(strength.getLevel());
                    base.setDbm(strength.getDbm());
                }
            }
            if (base != null) {
                base.setCellInfo(cellInfo);
                return base;
            }
        } catch (Exception ex) {
           SWLog.tag("e").w(ex, "getSignalMR2 fail");
        }
        // parseAnyCellInfo has no WCDMA branch, so a WCDMA cell that threw above ends up as null.
        return parseAnyCellInfo(cellInfo);

    }


    /**
     * Same as getFirstBaseStation but starts the chain one level lower, so the UARFCN, EARFCN,
     * ARFCN and BSIC fields are never read.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected final BaseStation getFirstWcdmaBaseStation(List<CellInfo> listCellInfo) {
        BaseStation base = null;
        if (listCellInfo != null && listCellInfo.size() > 0) {
            base = parseWcdmaCellInfo(listCellInfo.get(0));
        }
        if (base != null) {
            base.setTimestamp(System.currentTimeMillis());
        }

        return base;
    }

    /**
     * Same filtering, shared timestamp and empty-list rules as parseCellInfoList, starting the
     * chain at the WCDMA level.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected final List<BaseStation> parseWcdmaCellInfoList(List<CellInfo> listCellInfo) {
        if (listCellInfo != null && listCellInfo.size() > 0) {
            BaseStation base;
            List<BaseStation> listBase = new ArrayList<BaseStation>();
            long now = System.currentTimeMillis();
            for (int i = 0; i < listCellInfo.size(); i++) {
                base = parseWcdmaCellInfo(listCellInfo.get(i));
                if (base != null) {
                    base.setTimestamp(now);
                    listBase.add(base);
                }
            }
            return listBase;
        }
        return Collections.EMPTY_LIST;
    }


    /**
     * Last level of the chain, covering GSM, LTE and CDMA with the smallest field set. It returns
     * null for WCDMA, for other CellInfo subclasses, for null input, or when reading throws.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected final BaseStation parseAnyCellInfo(CellInfo              cellInfo) {
        try {
            BaseStation base = null;
//            cellInfoCdma 要用到 JELLY_BEAN_MR1 以上
            if (cellInfo instanceof CellInfoGsm) {
                base = new BaseStation();
                base.setRegistered(cellInfo.isRegistered());
                CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                CellIdentityGsm identity = cellInfoGsm.getCellIdentity();
                base.setType(CELL_TYPE_GSM);
                base.setMcc(identity.getMcc());
                base.setMnc(identity.getMnc());
                base.setLac(identity.getLac());
                base.setCid(identity.getCid());
                CellSignalStrength strength = cellInfoGsm.getCellSignalStrength();
                if (strength != null) {
                    base.setAsuLevel(strength.getAsuLevel());
                    base.setLevel(strength.getLevel());
                    base.setDbm(strength.getDbm());
                }
            } else if (cellInfo instanceof CellInfoLte) {
                base = new BaseStation();
                base.setRegistered(cellInfo.isRegistered());
                CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                CellIdentityLte identity = cellInfoLte.getCellIdentity();
                base.setType(CELL_TYPE_LTE);
                base.setMcc(identity.getMcc());
                base.setMnc(identity.getMnc());
                base.setTac(identity.getTac());
                base.setCi(identity.getCi());
                base.setPci(identity.getPci());
                CellSignalStrength strength = cellInfoLte.getCellSignalStrength();
                if (strength != null) {
                    base.setAsuLevel(strength.getAsuLevel());
                    base.setLevel(strength.getLevel());
                    base.setDbm(strength.getDbm());
                }
            } else if (cellInfo instanceof CellInfoCdma) {
                base = new BaseStation();
                base.setRegistered(cellInfo.isRegistered());
                CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
                CellIdentityCdma identity = cellInfoCdma.getCellIdentity();
                // CDMA cells get network, station and system ids plus coordinates rather than MCC
                // and MNC, mirroring the CDMA branch of parseCellLocation.
                base.setType(CELL_TYPE_CDMA);
                base.setNetworkId(identity.getNetworkId());
                base.setBaseStationId(identity.getBasestationId());
                base.setSystemId(identity.getSystemId());
                base.setLatitude(identity.getLatitude());
                base.setLongitude(identity.getLongitude());
                CellSignalStrength strength = cellInfoCdma.getCellSignalStrength();
                if (strength != null) {
                    base.setAsuLevel(strength.getAsuLevel());
                    base.setLevel(strength.getLevel());
                    base.setDbm(strength.getDbm());
                }
            }
            // A successful record keeps the original CellInfo so that callers can read fields this
            // parser did not copy.
            if (base != null) {
                base.setCellInfo(cellInfo);
                return base;
            }
        } catch (Exception ex) {
            SWLog.tag("e").w(ex, "getSignalMR1 fail");
        }


        // Null here ends the chain: there is no further fallback, and the list parsers skip this
        // cell.
        return null;
    }

    /**
     * Single-cell variant that starts at the last level, so WCDMA cells are never recognised. A
     * null or empty list yields null.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected final BaseStation getFirstAnyBaseStation(List<CellInfo> listCellInfo) {
        BaseStation base = null;
        if (listCellInfo != null && listCellInfo.size() > 0) {
            base = parseAnyCellInfo(listCellInfo.get(0));
        }
        if (base != null) {
            base.setTimestamp(System.currentTimeMillis());
        }
        return base;
    }

    /**
     * List variant starting at the last level. WCDMA entries produce null and are left out, and
     * all kept records share one timestamp.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected final List<BaseStation> parseAnyCellInfoList(List<CellInfo> listCellInfo) {
        if (listCellInfo != null && listCellInfo.size() > 0) {
            BaseStation base;
            List<BaseStation> listBase = new ArrayList<BaseStation>();
            long now = System.currentTimeMillis();
            for (int i = 0; i < listCellInfo.size(); i++) {
                base = parseAnyCellInfo(listCellInfo.get(i));
                if (base != null) {
                    base.setTimestamp(now);
                    listBase.add(base);
                }
            }
            return listBase;
        }
        return Collections.EMPTY_LIST;
    }

}
