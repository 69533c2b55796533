/*
 * Plays one TapSound sound as a host would and saves it. It builds every module listed in
 * expo-module.config.json and keeps the one named TapSound. It calls play with the sound and
 * volume system properties and idles the main looper. Then it prints a summary of the last
 * recorded track and writes its samples to target/<sound>.wav.
 */
package expo.modules.tapsound

import android.media.AudioTrack
import android.os.Looper
import expo.modules.kotlin.modules.Module
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Does the host's part: `mvn -q test -Dtest=PlayTapSound -Dsound=click -Dvolume=0.8`. */
@RunWith(RobolectricTestRunner::class)
class PlayTapSound {
  @Test
  fun play() {
    val sound = System.getProperty("sound", "click")
    val volume = System.getProperty("volume", "0.8").toDouble()
    val classes = JSONObject(File("expo-module.config.json").readText()).getJSONObject("android").getJSONArray("modules")
    // Each listed class needs a no-argument constructor, and first throws if no module is named
    // TapSound.
    val module = (0 until classes.length())
      .map { (Class.forName(classes.getString(it)).getDeclaredConstructor().newInstance() as Module).definition() }
      .first { it.name == "TapSound" }
    module.asyncFunctions.getValue("play")(arrayOf(sound, volume))
    // Delivers the queued marker event, so the track's release runs before its state is read.
    shadowOf(Looper.getMainLooper()).idle()

    val out = ShadowAudioOutput.tracks.lastOrNull()
    val samples = out?.samples ?: ShortArray(0)
    val call = "TapSound.play(\"$sound\", $volume)"
    println(if (out == null) "$call: no track was opened" else "$call: ${samples.size} frames at ${out.track.sampleRate} Hz, " +
      "peak ${samples.maxOf { Math.abs(it.toInt()) }}, released: ${out.track.state == AudioTrack.STATE_UNINITIALIZED}")

    // The 44-byte header is for mono 16-bit PCM at 44100 Hz, with byte rate 88200 and block align
    // 2, so 1543 samples make a 3130-byte file.
    val wav = ByteBuffer.allocate(44 + 2 * samples.size).order(ByteOrder.LITTLE_ENDIAN)
      .put("RIFF".toByteArray()).putInt(36 + 2 * samples.size).put("WAVEfmt ".toByteArray())
      .putInt(16).putShort(1).putShort(1).putInt(44100).putInt(88200).putShort(2).putShort(16)
      .put("data".toByteArray()).putInt(2 * samples.size)
    samples.forEach { wav.putShort(it) }
    File("target/$sound.wav").writeBytes(wav.array())
  }
}
