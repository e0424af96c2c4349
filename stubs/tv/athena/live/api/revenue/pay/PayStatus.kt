// Stand-in for the athena live SDK's pay status codes.
package tv.athena.live.api.revenue.pay

enum class PayStatus(val code: Int, val message: String) {
    NOT_SUPPORT(-2, "pay not supported"),
    USER_CANCELED(-3, "user canceled")
}
