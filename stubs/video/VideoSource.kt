// Stand-in for the video editing library's input: a file, with an optional clip and crop.
package video

class VideoSource(val path: String) {
    internal var clipStart = 0
    internal var clipLength = -1
    internal var crop: String? = null

    /** Keeps length seconds from start seconds. */
    fun clip(start: Int, length: Int) {
        clipStart = start
        clipLength = length
    }

    /** Keeps a width by height window whose top left corner is at x, y (video pixels). */
    fun crop(width: Float, height: Float, x: Float, y: Float) {
        crop = "crop=${VideoEditor.even(width)}:${VideoEditor.even(height)}:${x.toInt()}:${y.toInt()}"
    }
}
