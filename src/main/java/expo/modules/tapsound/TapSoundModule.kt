package expo.modules.tapsound

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/**
 * Fires the tap sounds with NO writable file: we synthesize the presets into PCM
 * and play it via AudioTrack with USAGE_ASSISTANCE_SONIFICATION, which follows
 * whatever media route is live — phone speaker or BT/wired.
 *
 * "none" is a silent no-op.
 */
class TapSoundModule : Module() {

  private data class Tone(val type: String, val f0: Double, val f1: Double, val peak: Double, val dur: Double)

  private val sampleRate = 44100

  /**
   * Any unknown name gets the default preset; only "none" is silent.
   */
  private fun tonesFor(name: String): List<Tone> = when (name) {
    "none" -> emptyList()
    "soft" -> listOf(Tone("sine", 520.0, 380.0, 0.18, 0.1))
    "bubble" -> listOf(Tone("sine", 480.0, 1150.0, 0.28, 0.075))
    "click" -> listOf(
      Tone("square", 1800.0, 1500.0, 0.10, 0.022),
      Tone("sine", 700.0, 520.0, 0.15, 0.035)
    )
    else -> listOf(
      Tone("sine", 1250.0, 620.0, 0.40, 0.085),
      Tone("triangle", 2400.0, 2400.0, 0.11, 0.03)
    )
  }

  /** Render the tones into 16-bit mono PCM (exponential decay + pitch glide). */
  private fun synth(name: String, vol: Float): ShortArray {
    val tones = tonesFor(name)
    if (tones.isEmpty()) return ShortArray(0)
    // Tones are mixed on top of each other from sample 0, not played in sequence, so the buffer is
    // as long as the longest tone. For "click", the longer tone is 0.035 s, giving 1543 samples.
    val total = tones.maxOf { it.dur }
    val n = (sampleRate * total).toInt()
    if (n <= 0) return ShortArray(0)
    val mix = DoubleArray(n)
    for (t in tones) {
      val nt = (sampleRate * t.dur).toInt()
      // phase is accumulated so the pitch glide stays continuous
      var phase = 0.0
      for (i in 0 until minOf(nt, n)) {
        val u = i.toDouble() / nt
        // The glide is exponential. For "soft" (520 to 380 Hz), the midpoint is about 444 Hz.
        val freq = if (t.f1 == t.f0) t.f0 else t.f0 * Math.pow(t.f1 / t.f0, u)
        phase += freq * 2 * Math.PI / sampleRate
        val base = when (t.type) {
          "square" -> if (Math.sin(phase) >= 0) 1.0 else -1.0
          "triangle" -> Math.asin(Math.sin(phase)) * (2 / Math.PI)
          else -> Math.sin(phase)
        }
        // The envelope rises linearly over the first 8% of the tone, then decays exponentially
        // from 1.0, ending near 0.025 at u = 1.
        val env = if (u < 0.08) u / 0.08 else Math.exp(-4.0 * (u - 0.08))
        mix[i] += base * t.peak * env
      }
    }
    val out = ShortArray(n)
    val v = vol.coerceIn(0f, 2f)
    for (i in 0 until n) {
      var s = mix[i] * v
      // The volume can reach 2 and peaks add up, so clamp here; otherwise toShort would wrap loud
      // samples into the wrong sign.
      if (s > 1.0) s = 1.0
      if (s < -1.0) s = -1.0
      out[i] = (s * 32767.0).toInt().toShort()
    }
    return out
  }

  override fun definition() = ModuleDefinition {
    Name("TapSound")

    AsyncFunction("play") { name: String, vol: Double ->
      val pcm = synth(name, vol.toFloat())
      if (pcm.isEmpty()) return@AsyncFunction // "none" → silent, no audio opened
      var track: AudioTrack? = null
      try {
        // Sonification usage → follows the live media route.
        val attrs = AudioAttributes.Builder()
          .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
          .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
          .build()
        val format = AudioFormat.Builder()
          .setSampleRate(sampleRate)
          .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
          .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
          .build()

        // MODE_STATIC + setNotificationMarkerPosition: fires when playback
        // has fully drained, so we can release the AudioTrack.
        track = AudioTrack(attrs, format, pcm.size * 2, AudioTrack.MODE_STATIC, AudioManager.AUDIO_SESSION_ID_GENERATE)
        // MODE_STATIC needs the data written before play().
        track.write(pcm, 0, pcm.size)
        // For mono audio one frame is one sample, so this marks the last frame.
        track.setNotificationMarkerPosition(pcm.size)
        track.setPlaybackPositionUpdateListener(object : AudioTrack.OnPlaybackPositionUpdateListener {
          override fun onMarkerReached(t: AudioTrack?) {
            try {
              t?.stop()
              t?.release()
            } catch (_: Exception) {}
          }
          override fun onPeriodicNotification(t: AudioTrack?) {}
        })
        track.play()
      } catch (_: Exception) {
        // audio is best-effort; never crash on a tap, but free a track that will never reach its marker
        track?.release()
      }
    }
  }
}
