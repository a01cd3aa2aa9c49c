/*
 * Parses an OSS error response body into an OssError with a pull parser. It returns null for a
 * blank body or a body with no Error element. Parse exceptions propagate to the caller, which then
 * keeps its FailReason.
 */
package com.alibaba.sdk.android.media.imageloader;

import android.util.Xml;

import com.alibaba.sdk.android.media.utils.StringUtils;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

final class OssErrorXmlParse {

	private static final String XML_TAG_ERROR = "Error";
	private static final String XML_TAG_CODE = "Code";
	private static final String XML_TAG_MESSAGE = "Message";
	private static final String XML_TAG_REQUEST = "RequestId";
	private static final String XML_TAG_HOST = "HostId";
	private static final String XML_TAG_KEY = "Key";

	public static OssError parse(String xml) throws Exception {
		OssError error = null;
		if (StringUtils.isBlank(xml)){
			return error;
		}
			
		String name;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(new StringReader(xml));

		int  event = pullParser.getEventType();
		while(event != XmlPullParser.END_DOCUMENT){
			switch (event) {
			case XmlPullParser.START_TAG:
				name = pullParser.getName();
				if(StringUtils.isBlank(name)){
					break;
				}
				// Child fields are recorded only after an Error start tag; a later Error tag
				// starts a fresh object and drops the earlier fields.
				if (XML_TAG_ERROR.equals(name)) {
					error = new OssError();
				}
				
				if(error != null){
					if (XML_TAG_CODE.equals(name)) {
						// nextText consumes the element's text and stops on its end tag, so the
						// following next() moves past the element.
						error.setCode(pullParser.nextText());
					}else if (XML_TAG_MESSAGE.equals(name)) {
						error.setMessage(pullParser.nextText());
					}else if (XML_TAG_REQUEST.equals(name)) {
						error.setRequestId(pullParser.nextText());
					}else if (XML_TAG_HOST.equals(name)) {
						error.setHostId(pullParser.nextText());
					}else if (XML_TAG_KEY.equals(name)) {
						error.setKey(pullParser.nextText());
					}
				}
				
				break;
			
			}
			
			event = pullParser.next();

		}
		

		return error;
	}
}
