// Stand-in for the mtop SDK's mtopsdk.mtop.domain.MtopResponse: the gateway's answer (ret code and
// message, HTTP status, raw body bytes) as MtopBuilder.syncRequest makes it.
package mtopsdk.mtop.domain;

/**
 * Immutable and filled only through its constructor. toString decodes the body with the platform's
 * default charset, and a null body prints as null.
 */
public class MtopResponse {
    private final String api;
    private final String v;
    private final String retCode;
    private final String retMsg;
    private final int responseCode;
    private final byte[] bytedata;

    public MtopResponse(String api, String v, String retCode, String retMsg, int responseCode, byte[] bytedata) {
        this.api = api;
        this.v = v;
        this.retCode = retCode;
        this.retMsg = retMsg;
        this.responseCode = responseCode;
        this.bytedata = bytedata;
    }

    public String getApi() {
        return api;
    }

    public String getV() {
        return v;
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public byte[] getBytedata() {
        return bytedata;
    }

    @Override
    public String toString() {
        return "MtopResponse [api=" + api + ", v=" + v + ", retCode=" + retCode + ", retMsg=" + retMsg
                + ", responseCode=" + responseCode + ", bytedata="
                + (bytedata == null ? null : new String(bytedata)) + "]";
    }
}
