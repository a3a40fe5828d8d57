/*
 * Loads one packed resource holding a track table plus the bytes of several MIDI tracks, then
 * plays one track at a time through an MMAPI Player. loadMidi must run first, because playTrack
 * slices its shared static midiData and trackOffsets into a ByteArrayInputStream. Only track type
 * 2 is played; any other type throws inside playTrack, and the exception is printed and ignored.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer implements PlayerListener {
	/**
	 * 所有曲目的 MIDI 資料
	 */
	public static byte[] midiData = null;

	/**
	 * Row i holds track i's type in [0] and its start offset in midiData in [1]. An extra last row
	 * stores the total data length in [1], so track i spans from row i to row i+1.
	 */
	private static int[][] trackOffsets;
	/**
	 * 目前的播放器
	 */
	private static volatile Object currentPlayer = null;
	private static int playerType = -1;
	private static ByteArrayInputStream midiStream = null;


	/**
	 * 播放指定曲目
	 */
	public final void playTrack( int track, int loopCount, int masterVolume ) {
		// Zero or negative volume, or nothing loaded, returns before stopPlayer is called, so a
		// track already playing keeps playing.
		if ( masterVolume <= 0 || midiData == null)
			return;
		if (masterVolume > 100)
			masterVolume = 100;
		if (loopCount <= 0 || loopCount > 200)
			loopCount = 200;

		try {
			// The previous player is stopped and closed first. The wait loop below ends only after
			// playerUpdate has received CLOSED and set currentPlayer back to null, so at most one
			// player exists at a time.
			stopPlayer();
			
			// 等待前一個播放器關閉
			while (currentPlayer != null) {
				try {
					Thread.sleep(10);
				} catch (Exception e1) {
				}
			}

			playerType = trackOffsets[track][0];

			switch (playerType) {
				case 2 :
					{
						int pos = trackOffsets[track][1];
						// With start offsets 0, 1200 and 3000, track 1 is the 1800 bytes starting
						// at 1200.
						int len = trackOffsets[track + 1][1] - pos;

						midiStream = new ByteArrayInputStream(midiData, pos, len);

						Player p = Manager.createPlayer(midiStream,
								"audio/midi");
						
						// The listener is what clears currentPlayer on close. It is kept before
						// realize, so a track that fails there is still closed by stopPlayer.
						p.addPlayerListener(this); // 增加回饋事件
						currentPlayer = p;
						p.realize();
						p.prefetch();
					}
					break;
				default :
					throw new Exception("Unsupport Type");
			}

			switch (playerType) {
				case 2 :
					{
						Player p = (Player) currentPlayer;
						try {
							p.setMediaTime( 0 );
						} catch ( Exception e) { }
						
						p.setLoopCount(loopCount);

						VolumeControl volumeControl = (VolumeControl) ( ( Controllable ) p ).getControl( "VolumeControl" );
						volumeControl.setLevel(masterVolume);

						p.start();
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * 停止並釋放目前的播放器
	 */
	public static void stopPlayer() {
		try {
			switch (playerType) {
				case 2 :
					if (currentPlayer != null) {
						Player p = (Player) currentPlayer;
						try {
							p.stop();
						} catch (Exception e) {
						}
						
						try {
							p.deallocate(); 
						} catch (Exception e) {
						}
						
						try {
							p.close(); 
						} catch (Exception e) {
						}
						
						if (midiStream != null) {
							try {
								midiStream.close();
							} catch (Exception e) {
							}
						}
					}
					break;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 載入 MIDI 資源與各曲目的位置
	 * @param resourcePath -- 資源路徑
	 */
	public static void loadMidi( String resourcePath ) {
		try {
		  Object obj = new Object();
		  InputStream in = obj.getClass().getResourceAsStream( resourcePath );
			if ( in == null )
				return;

			// The header is a track count, then a type and a byte length for each track, each read
			// with BaseGameCanvas.readUnsigned24; the MIDI bytes follow.
			int track_count = BaseGameCanvas.readUnsigned24( in );

			trackOffsets = new int[track_count + 1][2];
			trackOffsets[0][1] = 0;
			for (int i = 1; i <= track_count; i++) {
				trackOffsets[i - 1][0] = BaseGameCanvas.readUnsigned24( in );
				// Start offsets are running sums of the lengths: lengths 1200 and 1800 give 0,
				// 1200 and 3000.
				trackOffsets[i][1] = trackOffsets[i - 1][1] + BaseGameCanvas.readUnsigned24( in );
			}

			int toReadLength = trackOffsets[track_count][1];

			midiData = new byte[toReadLength];
			int idx = 0, readsize = 0;
      // read may return fewer bytes than asked, so it repeats until the buffer is full; reaching
      // the end of the stream first throws.
      while (idx != midiData.length) {
        readsize = in.read(midiData, idx, midiData.length - idx);
        if (readsize < 0)
          throw new IOException();
        idx += readsize;
      }
			in.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public final void playerUpdate( Player player, String event, Object eventData ) {

		// Only the closing event matters here; it clears the shared state that playTrack waits on.
		if (event != null && event.toUpperCase().equals("CLOSED")) {
			currentPlayer = null;
			playerType = -1;
		}
	}

}
