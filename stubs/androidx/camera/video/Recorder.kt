// Stand-in for CameraX's video capture (androidx.camera.video, not served): a recording writes each frame
// of the camera device to its output file as a JPEG (motion JPEG).
package androidx.camera.video

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.camera.core.StandInCamera
import androidx.camera.core.UseCase
import androidx.core.util.Consumer
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executor

class FileOutputOptions private constructor(val file: File) {
    class Builder(private val file: File) {
        fun build() = FileOutputOptions(file)
    }
}

class OutputResults(val outputUri: Uri)

open class VideoRecordEvent {
    class Start : VideoRecordEvent()

    class Finalize(val outputResults: OutputResults, val error: Int) : VideoRecordEvent()

    companion object {
        const val ERROR_NONE = 0
    }
}

class VideoCapture<T> private constructor(val output: T) : UseCase(null) {
    companion object {
        fun <T> withOutput(output: T) = VideoCapture(output)
    }
}

class Recorder private constructor() {
    internal var active: Recording? = null

    class Builder {
        fun build() = Recorder()
    }

    fun prepareRecording(context: Context, options: FileOutputOptions) = PendingRecording(this, options)

    internal fun record(camera: StandInCamera) {
        val recording = active ?: return
        camera.frame(null).compress(Bitmap.CompressFormat.JPEG, 80, recording.out)
    }
}

class PendingRecording internal constructor(private val recorder: Recorder, private val options: FileOutputOptions) {
    /**
     * This stub never records audio, whereas CameraX adds an audio track and needs the
     * RECORD_AUDIO permission.
     */
    fun withAudioEnabled() = this

    fun start(executor: Executor, listener: Consumer<VideoRecordEvent>): Recording {
        options.file.parentFile?.mkdirs()
        val recording = Recording(recorder, options.file, executor, listener)
        // Here a new start replaces the active recording, unlike CameraX, which throws
        // IllegalStateException while one is unfinished.
        recorder.active = recording
        executor.execute { listener.accept(VideoRecordEvent.Start()) }
        return recording
    }
}

class Recording internal constructor(
    private val recorder: Recorder,
    private val file: File,
    private val executor: Executor,
    private val listener: Consumer<VideoRecordEvent>,
) {
    internal val out = FileOutputStream(file)

    fun stop() {
        if (recorder.active !== this) return
        recorder.active = null
        out.close()
        executor.execute { listener.accept(VideoRecordEvent.Finalize(OutputResults(Uri.fromFile(file)), VideoRecordEvent.ERROR_NONE)) }
    }
}
