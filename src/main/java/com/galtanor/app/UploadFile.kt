package com.galtanor.app

/**
 * Answer of the demo upload in ExampleActivity: the server's message and the uploaded file's
 * address.
 */
data class UploadFile(
    var msg: String,
    var user: User,
) {
    data class User(var address: String)
}
