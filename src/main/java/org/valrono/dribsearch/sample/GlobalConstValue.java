/*
 * Holds app-wide constants: a version number, and a base site address from which the update
 * addresses are built.
 */
package org.valrono.dribsearch.sample;

public class GlobalConstValue {
	public static  final  int    AifroVersion=150;
	public static String website = "http://www.magnetfinder.example";
	public static  String UpdateApkUrl=website+"/btsearch.apk";
	public final static String AutoUpdateUrl=website+"/updateapk.txt";

}
