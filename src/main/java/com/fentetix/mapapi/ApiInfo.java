/*
 * Static-only holder: the private constructor blocks instances, and the version is a fixed
 * literal.
 */
package com.fentetix.mapapi;

/**
 * 库的版本信息
 */
final class ApiInfo {

	private ApiInfo() {
	}

	/**
	 * The library's version, as in the pom.
	 */
	static String getApiVersion() {
		return "1.0";
	}
}
