/*
 * Runtime exception that carries an HTTP code, a message and the Response it came from. It is
 * built either from a Response or from a plain message. The code(), message() and response()
 * accessors return what the constructor stored, so a message-only instance reports code -1 and a
 * null response.
 */
package com.galtanor.golib.exception

import com.galtanor.golib.net.http.model.Response
import com.galtanor.golib.net.http.utils.HttpUtils

class HttpException : RuntimeException {

    companion object {
        /**
         * Builds a message-only instance, so code() returns -1 and response() returns null.
         */
        fun HTTP_NET_ERROR(): HttpException {
            return HttpException("network error! http response code is 404 or 5xx!")
        }
    }

    private val serialVersionUID = 8773734741709178425L
    private var code = -1
    override var message: String? = null
    private var response: Response<*>? = null

    /**
     * Copies code and message from the response, because super() is given no message text.
     */
    constructor(response: Response<*>): super() {
        code = response.code()
        message = response.message()
        this.response = response
    }

    constructor(msg: String): super(msg) {
        code = -1
        message = msg
    }

    /**
     * Formats the response it is given and ignores the stored fields: code 500 with message "x"
     * gives HTTP[code=500,message={x}].
     */
    fun getMessage(response: Response<*>): String {
        HttpUtils.checkNotNull(response, "response == null")
        return "HTTP[code=${response.code()},message={${response.message()}}]"
    }

    fun code() : Int {
        return this.code
    }

    fun message(): String? {
        return this.message
    }

    fun response(): Response<*>? {
        return this.response
    }
}
