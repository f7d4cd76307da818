// Stand-in for the ksoap2-android library (not served by any registry): only the members the app calls.
package org.ksoap2;

/**
 * 代替 ksoap2-android 库的同名类（该库无法从仓库获取），只含本应用用到的成员：
 * SOAP 版本常量，以及传出、传入的消息体。
 */
public class SoapEnvelope {
	// SOAP 1.1
	public static final int VER11 = 110;

	public int version;
	// 传出的请求体（SoapObject）
	public Object bodyOut;
	// 传入的应答体（SoapObject），由 HttpTransportSE.call 填入
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
