// Stand-in for the ksoap2-android library (not served by any registry): only the members the app calls.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/**
 * 代替 ksoap2-android 库的同名类（该库无法从仓库获取），只含本应用用到的成员。
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/**
	 * 应答体的第一个属性（return 元素的文本），没有应答或应答无属性时为 null
	 */
	public Object getResponse() {
		// With several properties, this stub returns only the first one, unlike ksoap2, which
		// returns all of them in a Vector.
		if (bodyIn instanceof SoapObject && ((SoapObject) bodyIn).getPropertyCount() > 0) {
			return ((SoapObject) bodyIn).getProperty(0);
		}
		return null;
	}
}
