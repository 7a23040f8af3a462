/*
 * Reads the base URL from system property config.base.url, else the default.
 */
package com.galtanor.golib.config

object Config {

     val baseUrl: String = System.getProperty("config.base.url", "http://apptest.example:8400/")
}
