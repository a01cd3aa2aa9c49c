/*
 * Static getters that each return one PushVersion constant unchanged, so callers read build
 * information through methods instead of the fields.
 */
package com.alibaba.tcms;

public class PushVersionWrapper {
	 public static String getCommintInfo() {
	        return PushVersion.GIT_COMMIT;
	    }

	    public static String getBranchInfo() {
	        return PushVersion.GIT_BRANCH;
	    }

	    public static String getVersion() {
	        return PushVersion.VERSION;
	    }
	    
	    public static String getXpushVersion() {
	        return PushVersion.XPUSH_VERSION;
	    }

	    public static int getTcmsVersion() {
	        return PushVersion.TCMS_VERSION;
	    }
}
