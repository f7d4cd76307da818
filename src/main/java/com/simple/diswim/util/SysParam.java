package com.simple.diswim.util;

/**
 * 系统参数设置类
 */
public class SysParam {
	// 登录WebService的服务器地址
	public static final String SERVICE_URL = "http://results.example:8080/SRS/WS/";
	// WebService的命名空间
	public static final String SERVICE_NS = "http://webservice.simple.com/";
	// News基础地址
	public static final String NEWS_URL_BASE = "http://results.example:8080/SRS/resources/html/";

}
