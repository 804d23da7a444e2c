package com.ke51.selservice.net.websocket;

/**
 * Plain payload with public fields; msg starts as an empty string rather than null.
 */
public class EchoModel {

	public String sn;// "机器编码",
	public String act;//"跨平台推送",
	public String msg= "";//"请求参数")
}
