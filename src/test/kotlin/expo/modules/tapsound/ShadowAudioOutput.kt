// Stands in for the phone's audio output: Robolectric's ShadowAudioTrack takes no 16-bit short[] writes
// and never reaches a marker. This shadow keeps the samples written and, once the track plays, reaches
// the marker set by setNotificationMarkerPosition as a device would, through AudioTrack's own
// postEventFromNative, so the listener runs when the main looper runs.
package expo.modules.tapsound

import android.media.AudioTrack
import java.lang.ref.WeakReference
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(AudioTrack::class)
class ShadowAudioOutput : ShadowAudioTrack() {
  @RealObject lateinit var track: AudioTrack
  var samples = ShortArray(0)
  private var marker = 0

  init { tracks += this }

  @Implementation
  protected fun native_write_short(data: ShortArray, offset: Int, size: Int, format: Int, blocking: Boolean): Int {
    samples += data.copyOfRange(offset, offset + size)
    return size
  }

  @Implementation
  protected fun native_set_marker_pos(marker: Int): Int {
    this.marker = marker
    return AudioTrack.SUCCESS
  }

  @Implementation
  protected fun native_start() {
    if (marker > 0 && samples.size >= marker) {
      ReflectionHelpers.callStaticMethod<Unit>(AudioTrack::class.java, "postEventFromNative",
        ClassParameter.from(Any::class.java, WeakReference(track)),
        ClassParameter.from(Int::class.java, 3), // NATIVE_EVENT_MARKER
        ClassParameter.from(Int::class.java, 0), ClassParameter.from(Int::class.java, 0),
        ClassParameter.from(Any::class.java, null))
    }
  }

  companion object {
    val tracks = mutableListOf<ShadowAudioOutput>()
  }
}
