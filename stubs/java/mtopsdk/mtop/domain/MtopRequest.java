// Stand-in for the mtop SDK's mtopsdk.mtop.domain.MtopRequest: API name, version, data string and
// ecode flag of one gateway request.
package mtopsdk.mtop.domain;

/**
 * A plain holder. The data string starts as "{}", and toString lists every field, with data last.
 */
public class MtopRequest {
    private String apiName;
    private String version;
    private String data = "{}";
    private boolean needEcode;

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isNeedEcode() {
        return needEcode;
    }

    public void setNeedEcode(boolean needEcode) {
        this.needEcode = needEcode;
    }

    @Override
    public String toString() {
        return "MtopRequest [apiName=" + apiName + ", version=" + version + ", needEcode=" + needEcode
                + ", data=" + data + "]";
    }
}
