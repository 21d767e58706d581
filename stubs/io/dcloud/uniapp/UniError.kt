// Stand-in for the host runtime's io.dcloud.uniapp error types, which no registry serves: only
// the members that the modules use.
package io.dcloud.uniapp

interface IUniError {
    var errSubject: String
    var errCode: Number
    var errMsg: String
}

open class UniError : Exception, IUniError {
    override var errSubject: String = ""
    override var errCode: Number = 0
    override var errMsg: String = ""

    constructor() : super()

    override val message: String
        get() = errMsg
}
