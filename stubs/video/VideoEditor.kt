// Stand-in for the video editing library: hands each job on to Debian's ffmpeg, on a background thread.
package video

import java.io.File
import kotlin.concurrent.thread

object VideoEditor {
    class OutputOption(val outPath: String) {
        private var width = 0
        private var height = 0

        fun setWidth(width: Int) {
            this.width = width
        }

        fun setHeight(height: Int) {
            this.height = height
        }

        internal fun scale() = if (width > 0 && height > 0) "scale=${even(width.toFloat())}:${even(height.toFloat())}" else null
    }

    private val TIME = Regex("(Duration: |time=)(\\d+):(\\d+):(\\d+(\\.\\d+)?)")

    internal fun even(size: Float) = size.toInt() / 2 * 2

    fun execute(source: VideoSource, option: OutputOption, listener: EditorListener) {
        val args = mutableListOf<String>()
        if (source.clipLength >= 0) args += listOf("-ss", "${source.clipStart}", "-t", "${source.clipLength}")
        args += listOf("-i", source.path)
        val filters = listOfNotNull(source.crop, option.scale())
        if (filters.isNotEmpty()) args += listOf("-vf", filters.joinToString(","))
        args += option.outPath
        run(args, source.clipLength.coerceAtLeast(0).toDouble(), listener)
    }

    /** Runs one whole ffmpeg command line; duration (ms) is the output's length, 0 when it is not known. */
    fun execCmd(cmd: String, duration: Long, listener: EditorListener) {
        run(cmd.split(" ").filter { it.isNotEmpty() }, duration / 1000.0, listener)
    }

    private fun run(args: List<String>, seconds: Double, listener: EditorListener) {
        thread {
            var total = seconds
            val done = try {
                val process = ProcessBuilder(listOf("ffmpeg", "-nostdin", "-y") + args).redirectErrorStream(true).start()
                process.inputStream.bufferedReader().forEachLine { line ->
                    val time = TIME.find(line) ?: return@forEachLine
                    val (kind, h, m, s) = time.destructured
                    val at = h.toInt() * 3600 + m.toInt() * 60 + s.toDouble()
                    if (kind == "time=") {
                        if (total > 0) listener.onProgress((at / total).coerceAtMost(1.0).toFloat())
                    } else if (total <= 0) {
                        total = at
                    }
                }
                process.waitFor() == 0 && File(args.last()).exists()
            } catch (e: Exception) {
                false
            }
            if (done) listener.onSuccess() else listener.onFailure()
        }
    }
}
