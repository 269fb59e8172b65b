/*
 * Holder for one result string and four reserve strings, passed to the native command calls.
 */
package jp.co.welrirel.android.dlna.controlpoint.lib;

public class DM_Result {
	public String resultString;
	public String resultStringRsv1;
	public String resultStringRsv2;
	public String resultStringRsv3;
	public String resultStringRsv4;
}
