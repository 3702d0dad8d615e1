package net.ixlevia.app.data

/** 接口错误：code 为 HTTP 状态码，本地/信封错误为 -1；message 给用户看。 */
class ApiException(val code: Int, message: String) : Exception(message)
