// Stand-in for the NLS speech SDK's NlsListener: recognition results.
package com.alibaba.idst.nls;

public class NlsListener {

    public static class RecognizedResult {
        public String asr_out;
    }

    public void onRecognizingResult(int status, RecognizedResult result) {
    }
}
