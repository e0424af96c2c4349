// Stand-in for the athena live SDK's async data callback.
package tv.athena.live.api

interface IDataCallback<T> {
    fun onDataLoaded(result: T)
    fun onDataNotAvailable(errorCode: Int, desc: String)
}
