/*
 * Gives names to the integer result codes that the StFaceLibrary calls write into mResultCode, and
 * turns a code into an English or Chinese message. ST_OK is zero and every error is negative. Each
 * error constant has a case in both getErrorInfo and getCNErrorInfo, in the same order. Both
 * methods return null for ST_OK or for any value without a case. The class holds only static
 * members and cannot be instantiated.
 */
package com.sensetime.faceapi;

/**
 * 定义返回信息的含义
 * 
 */
public class StResult {
	/**
	 * The only non-negative code, and neither lookup method has a case for it, so a message lookup
	 * for success returns null.
	 */
	public static final int ST_OK                      = 0;     //!< 成功
	/**
	 * Besides coming back from library calls, the wrappers throw this code themselves:
	 * StFaceSearch does on a null verifier, and StFaceTrack.track and StFaceVerify.getFeature do
	 * on a null image or on an object whose class name is neither android.graphics.Bitmap nor
	 * java.awt.image.BufferedImage.
	 */
	public static final int ST_E_INVALIDARG            = -1;    //!< 传入的参数是无效的
	public static final int ST_E_HANDLE                = -2;    //!< 柄，传递给功能无效
	public static final int ST_E_OUTOFMEMORY           = -3;    //!< 可用内存不足
	public static final int ST_E_FAIL                  = -4;    //!< 未知错误
	public static final int ST_E_DELNOTFOUND           = -5;    //!< 定义缺失
	/**
	 * Its English message is the same text as ST_E_WRAPPER_UNSUPPORTED_IMAGE_FORMAT's, so a caller
	 * that must tell a library-side format failure from a failed BufferedImage conversion has to
	 * compare codes, not messages.
	 */
	public static final int ST_E_INVALID_PIXEL_FORMAT  = -6;    //!< 无效的像素格式。这可能发生在你输入一个不支持像素格式
	public static final int ST_E_FILE_NOT_FOUND        = -7;    //!< 未找到模型文件。这可能会发生，如果你配置错误或者该文件丢失
	public static final int ST_E_INVALID_FILE_FORMAT   = -8;    //!< 无效的模型文件格式，导致加载失败
	public static final int ST_E_FILE_EXPIRE           = -9;    //!< 模型文件过期
	public static final int ST_E_INVALID_AUTH          = -13;   //!< 无效的授权
	public static final int ST_E_INVALID_APPID         = -14;   //!< 包名提供是一个错误
	public static final int ST_E_AUTH_EXPIRE           = -15;   //!< 此SDK已过期
	public static final int ST_E_UUID_MISMATCH         = -16;   //!< UUID不匹配
	public static final int ST_E_ONLINE_AUTH_CONNECT_FAIL = -17;  //!< 无法连接在线授权服务
	public static final int ST_E_ONLINE_AUTH_TIMEOUT   = -18;   //!< 在线授权超时
	public static final int ST_E_ONLINE_AUTH_INVALID   = -19;   //!< 在线授权校验失败
	public static final int ST_E_LICENSE_IS_NOT_ACTIVABLE = -20;  //!< 该许可证不可激活
	public static final int ST_E_ACTIVE_FAIL           = -21;   //!< 激活失败
	public static final int ST_E_ACTIVE_CODE_INVALID   = -22;   //!< 激活代码无效
	public static final int ST_E_PRODUCT_VERSION_MISMATCH = -23;  //!< 产品与代码版本不一致
	public static final int ST_E_PLATFORM_NOTSUPPORTED = -24;   //!< 不支持的平台
	public static final int ST_E_UNZIP_FAILED          = -25;   //!< 模型解压缩失败
	public static final int ST_E_SUBMODULE_NON_EXIT    = -26;   //!< 子模型不存在
	public static final int ST_E_ONLINE_ACTIVATE_NO_NEED = -27;  //!< SDK需要在线激活
	public static final int ST_E_ONLINE_ACTIVATE_FAIL  = -28;   //!< 在线激活失败
	public static final int ST_E_ONLINE_ACTIVATE_CODE_INVALID = -29;  //!< 在线激活代码无效
	public static final int ST_E_ONLINE_ACTIVATE_CONNECT_FAIL = -30;  //!< 在线激活连接失败
	public static final int ST_E_HW_AUTH_INIT_FAIL     = -32;   //!< 硬件锁初始失败
	public static final int ST_E_HW_AUTH_FAIL          = -33;   //!< 硬件锁授权失败
	/**
	 * From here the codes run into the thousands. Every value must stay distinct from every other
	 * constant, because both lookup methods use these fields as switch labels and a duplicate
	 * label would not compile.
	 */
	public static final int ST_E_ONLINEISSE_INVALID_LICENSE = -1002;  //!< 证书内容非法
	public static final int ST_E_ONLINEISSE_INVALID_LICENSE_NOT_REDISTRIBUTABLE = -1003;  //!< 证书类型错误
	public static final int ST_E_ONLINEISSE_INVALID_REDISTRUBUTE_LIMIT_EXCEED = -1004;  //!< 超过限制签发数量
	public static final int ST_E_INVALID_CAPABILITY    = -1005;   //!< 此许可证不包含此功能
	public static final int ST_E_UNSUPPORTED_MODEL_VERSION = -1006;  //!< 不支持的模型版本
	public static final int ST_E_OUT_OF_MAX_SEARCH_NUMBER = -1007;  //!< 超出搜索的最大数目
	public static final int ST_E_ONLINEISSE_INVALID_UNKNOWN_ERROR = -2000;  //!< 未知错误
	/**
	 * These six are declared out of numeric order (-1001, -996, -995, -998, -997, -999). That does
	 * not affect the switches, which match on value alone.
	 */
	public static final int ST_E_GET_UUID_FAILED           = -1001;    //!< 无法获取UUID
	public static final int ST_E_OUT_OF_LIMIT_COUNT        = -996;     //!< 超过句柄的临界值
	public static final int ST_E_NO_NETWORK             = -995;    //!<网络连接异常
	public static final int ST_E_SOCKET_ERROR              = -998;     //!< 本地socket初始失败
	public static final int ST_E_FILE_ACCESS_ERROR         = -997;     //!< 本地文件写入失败
	public static final int ST_E_CANNOT_BE_ACCESSED        = -999;     //!< 不能访问文件
	/**
	 * StFaceTrack.track and StFaceVerify.getFeature throw this when StUtils.getBGRAImageByte
	 * returns null for a BufferedImage, that is when its pixels could not be read.
	 */
	public static final int ST_E_WRAPPER_UNSUPPORTED_IMAGE_FORMAT = -1100;  //!< 不支持预处理图像格式
	
	/**
	 * Private, so the class serves only as a holder of constants and static lookups.
	 */
	private StResult(){}
	
	/**
	 * 获取英文错误码描述
	 * @param errorCode 错误码
	 * @return 英文错误码描述
	 */
	public static String getErrorInfo(int errorCode){
		// Stays null unless a case matches, so that is what callers get for ST_OK or for a code
		// with no constant, such as 1.
		String info = null;
		// Case labels must be compile-time constants, which these static final int fields are. A
		// new error constant needs a case here and one in getCNErrorInfo, or both methods return
		// null for it.
		switch(errorCode){
		// For example, getErrorInfo(-1) matches here and returns "Invalid parameter".
		case StResult.ST_E_INVALIDARG :
			info = "Invalid parameter";
			break;
		case StResult.ST_E_HANDLE:
			info = "Handle error";
			break;
		case StResult.ST_E_OUTOFMEMORY:
			info = "Out of memory";
			break;
		case StResult.ST_E_FAIL:
			info = "Internal Error";
			break;
		case StResult.ST_E_DELNOTFOUND:
			info = "Definition missing";
			break;
		case StResult.ST_E_INVALID_PIXEL_FORMAT:
			info = "Unsupported image format";
			break;
		case StResult.ST_E_FILE_NOT_FOUND:
			info = "Model file is not found";
			break;
		case StResult.ST_E_INVALID_FILE_FORMAT:
			info = "The model format is  not correctly, load model failed";
			break;
		case StResult.ST_E_FILE_EXPIRE:
			info = "Model file expires";
			break;
		case StResult.ST_E_INVALID_AUTH:
			info = "Invalid license";
			break;
		case StResult.ST_E_INVALID_APPID:
			info = "Package name is wrong";
			break;
		case StResult.ST_E_AUTH_EXPIRE:
			info = "SDK is expires";
			break;
		case StResult.ST_E_UUID_MISMATCH:
			info = "UUID does not match";
			break;
		case StResult.ST_E_ONLINE_AUTH_CONNECT_FAIL:
			info = "Online verification connection failed";
			break;
		case StResult.ST_E_ONLINE_AUTH_TIMEOUT:
			info = "Online verification timeout";
			break;
		case StResult.ST_E_ONLINE_AUTH_INVALID:
			info = "Online verification failed";
			break;
		case StResult.ST_E_LICENSE_IS_NOT_ACTIVABLE:
			info = "License can not be activated";
			break;
		case StResult.ST_E_ACTIVE_FAIL:
			info = "License activation failed";
			break;
		case StResult.ST_E_ACTIVE_CODE_INVALID:
			info = "Invalid active code";
			break;
		case StResult.ST_E_PRODUCT_VERSION_MISMATCH:
			info = "Product and code versions are inconsistent";
			break;
		case StResult.ST_E_PLATFORM_NOTSUPPORTED:
			info = "Platform not support";
			break;
		case StResult.ST_E_UNZIP_FAILED:
			info = "Model decompression failed";
			break;
		case StResult.ST_E_SUBMODULE_NON_EXIT:
			info = "Sub model does not exist";
			break;
		case StResult.ST_E_ONLINE_ACTIVATE_NO_NEED:
			info = "SDK needs online activation, please use license which support online activation";
			break;
		case StResult.ST_E_ONLINE_ACTIVATE_FAIL:
			info = "Online activation failed";
			break;
		case StResult.ST_E_ONLINE_ACTIVATE_CODE_INVALID:
			info = "Invalid online activation code";
			break;
		case StResult.ST_E_ONLINE_ACTIVATE_CONNECT_FAIL:
			info = "Online activation connection failed";
			break;
		case StResult.ST_E_HW_AUTH_INIT_FAIL:
			info = "Encryption chip initialization error";
			break;
		case StResult.ST_E_HW_AUTH_FAIL:
			info = "Encryption chip verification failed";
			break;
		case StResult.ST_E_ONLINEISSE_INVALID_LICENSE :
			info = "Illegal license contents";
			break;
		case StResult.ST_E_ONLINEISSE_INVALID_LICENSE_NOT_REDISTRIBUTABLE :
			info = "License type error";
			break;
		case StResult.ST_E_ONLINEISSE_INVALID_REDISTRUBUTE_LIMIT_EXCEED :
			info = "Exceeds the limited quantities for license issuance";
			break;
		case StResult.ST_E_INVALID_CAPABILITY :
			info = "License does not include this capability";
			break;
		case StResult.ST_E_UNSUPPORTED_MODEL_VERSION :
			info = "Unsupported model version";
			break;
		case StResult.ST_E_OUT_OF_MAX_SEARCH_NUMBER :
			info = "Exceeds the maximum supported number of search";
			break;
		case StResult.ST_E_ONLINEISSE_INVALID_UNKNOWN_ERROR :
			info = "Unknow Error";
			break;
		case StResult.ST_E_GET_UUID_FAILED :
			info = "Can not get UUID, please contact sensetime for help";
			break;
		case StResult.ST_E_OUT_OF_LIMIT_COUNT :
			info = "Beyond the number of handles";
			break;
		case StResult.ST_E_NO_NETWORK :
			info = "Network connection is abnormal";
			break;
		case StResult.ST_E_SOCKET_ERROR:
			info = "Local socket initialization failed（the version of socket should over 2.2)";
			break;
		case StResult.ST_E_FILE_ACCESS_ERROR:
			info = "Can not access local file system";
			break;
		case StResult.ST_E_CANNOT_BE_ACCESSED:
			info = "Can not access the file";
			break;
		// Reached for -1100, the code the wrappers raise when a BufferedImage yields no BGRA data.
		case StResult.ST_E_WRAPPER_UNSUPPORTED_IMAGE_FORMAT:
			info = "Unsupported image format";
			break;
		// Codes with no case fall through with info still null, including ST_OK and any value the
		// library returns that has no constant here.
		default:
			break;
		}
		// A caller that prints the result directly, for example getErrorInfo(0), gets null, so
		// check for it before using the string.
		return info;
	}
	
	/**
	 * 获取中文错误码描述
	 * @param errorCode 错误码
	 * @return 中文错误码描述
	 */
	public static String getCNErrorInfo(int errorCode){
		// Mirrors getErrorInfo: it has the same cases in the same order and differs only in the
		// text, so both methods return null for exactly the same inputs.
		String info = null;
		// Keep this switch in step with the one in getErrorInfo when a code is added or removed.
		// For example, getCNErrorInfo(-7) and getErrorInfo(-7) both resolve through
		// ST_E_FILE_NOT_FOUND.
		switch(errorCode){
		case StResult.ST_E_INVALIDARG :
			info = "无效参数";
			break;
		case StResult.ST_E_HANDLE:
			info = "句柄错误";
			break;
		case StResult.ST_E_OUTOFMEMORY:
			info = "内存不足";
			break;
		case StResult.ST_E_FAIL:
			info = "内部错误";
			break;
		case StResult.ST_E_DELNOTFOUND:
			info = "定义缺失";
			break;
		case StResult.ST_E_INVALID_PIXEL_FORMAT:
			info = "不支持的图像格式";
			break;
		case StResult.ST_E_FILE_NOT_FOUND:
			info = "模型文件不存在";
			break;
		case StResult.ST_E_INVALID_FILE_FORMAT:
			info = "模型格式不正确，导致加载失败";
			break;
		case StResult.ST_E_FILE_EXPIRE:
			info = "模型文件过期";
			break;
		case StResult.ST_E_INVALID_AUTH:
			info = "license不合法";
			break;
		case StResult.ST_E_INVALID_APPID:
			info = "包名错误";
			break;
		case StResult.ST_E_AUTH_EXPIRE:
			info = "SDK过期";
			break;
		case StResult.ST_E_UUID_MISMATCH:
			info = "UUID不匹配";
			break;
		case StResult.ST_E_ONLINE_AUTH_CONNECT_FAIL:
			info = "在线验证连接失败";
			break;
		case StResult.ST_E_ONLINE_AUTH_TIMEOUT:
			info = "在线验证超时";
			break;
		case StResult.ST_E_ONLINE_AUTH_INVALID:
			info = "在线校验失败";
			break;
		case StResult.ST_E_LICENSE_IS_NOT_ACTIVABLE:
			info = "license不可激活";
			break;
		case StResult.ST_E_ACTIVE_FAIL:
			info = "license激活失败";
			break;
		case StResult.ST_E_ACTIVE_CODE_INVALID:
			info = "激活码无效";
			break;
		case StResult.ST_E_PRODUCT_VERSION_MISMATCH:
			info = "产品代码版本不一致";
			break;
		case StResult.ST_E_PLATFORM_NOTSUPPORTED:
			info = "平台不支持";
			break;
		case StResult.ST_E_UNZIP_FAILED:
			info = "模型解压缩失败";
			break;
		case StResult.ST_E_SUBMODULE_NON_EXIT:
			info = "子模型不存在";
			break;
		case StResult.ST_E_ONLINE_ACTIVATE_NO_NEED:
			info = "SDK需要在线激活，请使用支持在线激活的证书";
			break;
		case StResult.ST_E_ONLINE_ACTIVATE_FAIL:
			info = "在线激活失败";
			break;
		case StResult.ST_E_ONLINE_ACTIVATE_CODE_INVALID:
			info = "在线激活码无效";
			break;
		case StResult.ST_E_ONLINE_ACTIVATE_CONNECT_FAIL:
			info = "在线激活连接失败";
			break;
		case StResult.ST_E_HW_AUTH_INIT_FAIL:
			info = "加密芯片验证初始化错误";
			break;
		case StResult.ST_E_HW_AUTH_FAIL:
			info = "加密芯片验证失败";
			break;
		case StResult.ST_E_ONLINEISSE_INVALID_LICENSE :
			info = "证书内容非法";
			break;
		case StResult.ST_E_ONLINEISSE_INVALID_LICENSE_NOT_REDISTRIBUTABLE :
			info = "证书类型错误";
			break;
		case StResult.ST_E_ONLINEISSE_INVALID_REDISTRUBUTE_LIMIT_EXCEED :
			info = "超过限制签发数量";
			break;
		case StResult.ST_E_INVALID_CAPABILITY :
			info = "授权不包含该功能";
			break;
		case StResult.ST_E_UNSUPPORTED_MODEL_VERSION :
			info = "授权不支持的模型版本";
			break;
		case StResult.ST_E_OUT_OF_MAX_SEARCH_NUMBER :
			info = "超出最大支持搜索数";
			break;
		case StResult.ST_E_ONLINEISSE_INVALID_UNKNOWN_ERROR :
			info = "未知错误";
			break;
		case StResult.ST_E_GET_UUID_FAILED :
			info = "设备无法获取硬件指纹，请联系sensetime获取帮助";
			break;
		case StResult.ST_E_OUT_OF_LIMIT_COUNT :
			info = "超出限制的句柄数量";
			break;
		case StResult.ST_E_NO_NETWORK :
			info = "网络连接异常";
			break;
		case StResult.ST_E_SOCKET_ERROR:
			info = "本地socket初始化失败（socket版本需要2.2以上）";
			break;
		case StResult.ST_E_FILE_ACCESS_ERROR:
			info = "无法写入本地文件系统";
			break;
		case StResult.ST_E_CANNOT_BE_ACCESSED:
			info = "文件无法访问";
			break;
		// Here the wrapper-side failure's text differs in wording from the
		// ST_E_INVALID_PIXEL_FORMAT entry, unlike in the English table, where the two are
		// identical.
		case StResult.ST_E_WRAPPER_UNSUPPORTED_IMAGE_FORMAT:
			info = "不支持的图片格式";
			break;
		default:
			break;
		}
		// Null here means no message exists for the code; it does not signal an error in the
		// lookup.
		return info;
	}
}
