package com.sollelor.juniorcollege

import java.io.File

/**
 * The cloud stand-in (stubs/cloud_stub.py) on a loopback port, holding the first administrator
 * admin / Admin#123; [data] is the JSON file it keeps its tables in.
 */
class CloudStandIn {
    val data: File = File.createTempFile("cloud", ".json").apply { delete() }
    private fun stub(vararg a: String) = ProcessBuilder("python3", "stubs/cloud_stub.py", *a, "--data", data.path)
        .redirectError(ProcessBuilder.Redirect.INHERIT)
    private val process: Process
    val url: String

    init {
        check(stub("create-admin", "--username", "admin", "--password", "Admin#123").start().waitFor() == 0)
        process = stub("--port", "0", "--key", "testkey", "--exit-on-stdin-eof").start()
        url = process.inputStream.bufferedReader().readLine().removePrefix("READY ")
    }

    fun stop() {
        process.destroy()
        process.waitFor()
    }
}
