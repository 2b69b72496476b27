// Stand-in for the Nokia UI API's Sound, which no registry serves. WAV data is played through
// javax.microedition.media; tone data is kept and stays silent. Where no audio device can be
// opened it stays silent and throws nothing.
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Sound {
	public static final int FORMAT_TONE = 1;
	public static final int FORMAT_WAV = 5;

	private byte[] data;
	private int type;
	private Player player;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public void init(byte[] data, int type) {
		this.data = data;
		this.type = type;
	}

	// loop: how many times to play, 0 for ever
	public void play(int loop) {
		stop();
		if (type!=FORMAT_WAV)
			return;
		try {
			player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
			if (loop!=1)
				player.setLoopCount(loop==0 ? -1 : loop);
			player.start();
		} catch (Throwable t) {
			player = null;
		}
	}

	public void stop() {
		try {
			if (player!=null)
				player.stop();
		} catch (Throwable t) {
		}
		player = null;
	}
}
