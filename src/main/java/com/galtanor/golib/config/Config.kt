package com.galtanor.golib.config

object Config {

     const val baseUrl = "http://apptest.example:8400/"
}
