// Stand-in for the video editing library's job listener.
package video

interface EditorListener {
    fun onProgress(progress: Float)
    fun onFailure()
    fun onSuccess()
}
