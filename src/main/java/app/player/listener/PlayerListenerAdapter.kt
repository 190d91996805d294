package app.player.listener

import com.google.android.exoplayer2.DeviceInfo
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.d1_2
import com.google.android.exoplayer2.metadata.Metadata

import ei.z_2

import ng.e_2

import uh.f_2

// Player listener whose callbacks all do nothing.
open class PlayerListenerAdapter : Player.Listener {

    /**
     * Subclasses override only the callbacks they handle; any callback left alone ignores its
     * event.
     */
    override fun i0(error: PlaybackException) {
    }

    /**
     * Unlike i0, this callback takes a nullable PlaybackException, so an override must handle
     * null.
     */
    override fun e0(value: PlaybackException?) {
    }

    /**
     * The item may be null, so an override must check it before use.
     */
    override fun m0(item: d1_2?, index: Int) {
    }

    override fun W(mediaMetadata: MediaMetadata) {
    }

    override fun z(flag: Boolean) {
    }

    override fun a(flag: Boolean) {
    }

    override fun P(flag: Boolean) {
    }

    override fun K(flag: Boolean, index: Int) {
    }

    override fun N(flag: Boolean, index: Int) {
    }

    /**
     * Both the old and new position arrive together, so an override can compare them without
     * storing its own copy.
     */
    override fun Q(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, index: Int) {
    }

    override fun k0(player: Player, events: Player.Events) {
    }

    override fun G(first: Int, second: Int) {
    }

    override fun I(flag: Boolean) {
    }

    override fun t(index: Int) {
    }

    override fun S(availableCommands: Player.Commands) {
    }

    override fun H(index: Int) {
    }

    override fun T(timeline: Timeline, index: Int) {
    }

    override fun J(value: Float) {
    }

    override fun Y(audioAttributes: e_2) {
    }

    override fun F() {
    }

    override fun B(playbackParameters: PlaybackParameters) {
    }

    override fun M(cueGroup: f_2) {
    }

    override fun p(index: Int) {
    }

    override fun q(index: Int) {
    }

    override fun s0(mediaMetadata: MediaMetadata) {
    }

    override fun b0(parameters: z_2) {
    }

    override fun f0(tracks: Tracks) {
    }

    override fun D(index: Int, flag: Boolean) {
    }

    override fun s(videoSize: hi.z_2) {
    }

    override fun w(metadata: Metadata) {
    }

    override fun g(cues: MutableList<uh.b_2>) {
    }

    override fun V(deviceInfo: DeviceInfo) {
    }


}
