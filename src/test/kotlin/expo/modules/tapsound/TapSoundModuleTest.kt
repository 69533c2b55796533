/*
 * Tests TapSoundModule's play function by calling it as a host does and inspecting the track that
 * ShadowAudioOutput records. The shared track list is never cleared, so each call counts the
 * tracks first to find only the one it opened. The tests cover the track's format, sample count
 * and release, release after a failed start, the silent name, unknown names and volume clamping.
 */
package expo.modules.tapsound

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack

@RunWith(RobolectricTestRunner::class)
class TapSoundModuleTest {
  /** Calls play as the host does; gives the one track it opened, or null. */
  private fun play(name: String, vol: Double): ShadowAudioOutput? {
    val before = ShadowAudioOutput.tracks.size
    TapSoundModule().definition().asyncFunctions.getValue("play")(arrayOf(name, vol))
    // At most one track may open per call, and null means play opened none.
    return ShadowAudioOutput.tracks.drop(before).let { assertTrue(it.size <= 1); it.singleOrNull() }
  }

  @Test
  fun clickPlaysItsMixedTonesOnceAndReleasesTheTrack() {
    val out = play("click", 1.0)!!
    val track = out.track
    assertEquals(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION, track.audioAttributes.usage)
    assertEquals(44100, track.sampleRate)
    assertEquals(1, track.channelCount)
    assertEquals(AudioFormat.ENCODING_PCM_16BIT, track.audioFormat)
    // 1543 frames last about 35 ms at 44100 Hz.
    assertEquals(1543, out.samples.size)
    assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.playState)
    // The track keeps playing until the queued marker event runs here, which stops and releases
    // it.
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.playState)
    assertEquals(AudioTrack.STATE_UNINITIALIZED, track.state)
  }

  @Test
  fun aTrackThatFailsToPlayIsReleased() {
    ShadowAudioTrack.enableIllegalStateOnPlay(true)
    try {
      assertEquals(AudioTrack.STATE_UNINITIALIZED, play("click", 1.0)!!.track.state)
    } finally {
      // The failure flag is static, so it is reset even if the assertion fails.
      ShadowAudioTrack.enableIllegalStateOnPlay(false)
    }
  }

  @Test
  fun noneOpensNoTrack() {
    assertNull(play("none", 1.0))
  }

  @Test
  fun unknownNamesPlayTheDefaultTap() {
    val a = play("pop", 1.0)!!.samples
    assertTrue(a.contentEquals(play("", 1.0)!!.samples))
    assertFalse(a.contentEquals(play("soft", 1.0)!!.samples))
  }

  @Test
  fun volumeIsClampedToZeroToTwo() {
    val normal = play("tap", 1.0)!!.samples
    val loud = play("tap", 2.0)!!.samples
    // Doubling the volume doubles the peak, allowing a difference of 2, while 9 plays the same as
    // 2 and -1 gives silence.
    assertEquals(2.0 * normal.max(), loud.max().toDouble(), 2.0)
    assertTrue(loud.contentEquals(play("tap", 9.0)!!.samples))
    assertTrue(play("tap", -1.0)!!.samples.all { it == 0.toShort() })
  }
}
