/*
 * Gives each overridden Player.Listener callback an empty body and leaves the class open, so a
 * subclass overrides only the events it reacts to. No state is held and no callback calls another,
 * so nothing here constrains the order in which the player invokes them.
 */
package app.player.listener

import com.google.android.exoplayer2.DeviceInfo
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.metadata.Metadata

import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters
import com.google.android.exoplayer2.video.VideoSize

// Player listener whose callbacks all do nothing.
open class PlayerListenerAdapter : Player.Listener {

    override fun onPlayerError(error: PlaybackException) {
    }

    /**
     * Unlike onPlayerError, this callback takes a nullable PlaybackException, so an override must handle
     * null.
     */
    override fun onPlayerErrorChanged(error: PlaybackException?) {
    }

    /**
     * mediaItem is nullable, so an override must allow for a transition that reports no item.
     */
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
    }

    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {
    }

    override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
    }

    /**
     * Gets playWhenReady and playbackState together, the values onPlayWhenReadyChanged and
     * onPlaybackStateChanged get one at a time, so a subclass handling both paths must not act on
     * one change twice.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
    }

    override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
    }

    /**
     * Gets the player plus the set of events that fired, so a subclass can read current state from
     * player here instead of overriding each single-event callback.
     */
    override fun onEvents(player: Player, events: Player.Events) {
    }

    override fun onSurfaceSizeChanged(width: Int, height: Int) {
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
    }

    override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
    }

    /**
     * Player volume as a Float, unlike onDeviceVolumeChanged, which reports device volume as an
     * Int plus a muted flag.
     */
    override fun onVolumeChanged(volume: Float) {
    }

    override fun onAudioAttributesChanged(audioAttributes: AudioAttributes) {
    }

    override fun onRenderedFirstFrame() {
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
    }

    /**
     * Cues come through two overloads, this CueGroup one and the MutableList<Cue> one below, and
     * an override of only one sees only the calls made to it.
     */
    override fun onCues(cueGroup: CueGroup) {
    }

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
    }

    override fun onAudioSessionIdChanged(audioSessionId: Int) {
    }

    override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {
    }

    override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) {
    }

    override fun onTracksChanged(tracks: Tracks) {
    }

    override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
    }

    override fun onMetadata(metadata: Metadata) {
    }

    override fun onCues(cues: MutableList<Cue>) {
    }

    override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {
    }


}
