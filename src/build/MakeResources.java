// Build-time generator: writes the packed resource file "s", in the format that ResourceLoader reads,
// and the music "G.mid" into the folder named by its argument. Run by the build as
// `java src/build/MakeResources.java target/classes`. No art exists: each picture is a plain
// one-colour PNG, and the music a few notes.
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Builds every region in memory first; the header in chunk 0 is only written once all sources
 * exist, because it needs their count and offsets.
 */
public class MakeResources {

	// Every string slot from 0 on: 0..69 the menu and stage texts (entry 34), 70..87 the prologue,
	// stage stories and ending (entry 35), 88 the splash line (entry 36).
	static final String[] STRINGS = {
			/* 0 */ "", "en", "Continue", "New game", "Stages", "Options", "About", "Exit", "Menu", "Paused",
			/* 10 */ "Restart stage", "Main menu", "Quit game", "Meadow", "Forest", "River", "Hills", "Cave", "Lake",
			"Desert",
			/* 20 */ "Canyon", "Snowfield", "Volcano", "Sky", "Summit", "Progress will be lost", "Save", "Language",
			"Help", "Placeholder art",
			/* 30 */ "Up, down: choose", "Select stage", "Fire: select", "Right key: back", "", "", "", "", "", "",
			/* 40 */ "", "", "", "", "", "", "", "", "", "",
			/* 50 */ "Sound: off", "Sound: on", "", "", "", "", "", "", "", "Version %1",
			/* 60 */ "", "", "", "", "", "", "", "", "", "",
			/* 70 */ "A long way ahead.", "The journey begins.", "Grass in the wind.", "Deep in the trees.",
			"The water is cold.", "Across the ford.", "Into the dark.", "The sand burns.", "A narrow path.",
			"Walls of stone.",
			/* 80 */ "The ground shakes.", "Above the clouds.", "Almost there.", "One last climb.", "The top.",
			"The way is done.", "Home again.", "The end.",
			/* 88 */ "A placeholder game" };

	/**
	 * Name table with one record per source: the chunk letter as UTF, then an int offset and an
	 * int length. It is copied into the header after the last source.
	 */
	static final ByteArrayOutputStream nameBytes = new ByteArrayOutputStream();
	static final DataOutputStream names = new DataOutputStream(nameBytes);
	/**
	 * Six buffers, written in index order. Index 0 is the header, 1 to 4 are the regions for
	 * letters b to e (source maps letter c to index c - 'a'), and 5 is the string table.
	 */
	static final ByteArrayOutputStream[] chunks = new ByteArrayOutputStream[6];
	/**
	 * Sources so far. A source's number is its position in the name table, and header entries
	 * refer to sources by that number.
	 */
	static int nameCount;

	public static void main(String[] args) throws Exception {
		for (int i = 0; i < chunks.length; i++) {
			chunks[i] = new ByteArrayOutputStream();
		}
		// Sources: a region of one chunk each (b levels, c string entries, d sprite entries, e pictures).
		int empty = source('b', new byte[0]);
		int[] levels = new int[12];
		for (int k = 0; k < 12; k++) {
			// Three bytes per level, which GameState.setLevel reads as typeIndex, selectIndex and
			// cancelIndex; for k = 10 they are 1, 2 and 4.
			levels[k] = source('b', new byte[] { (byte) (k % 9), (byte) (k % 4), (byte) (k % 6) });
		}
		// The three text sources cover the slots without gaps: 70 from slot 0, 18 from slot 70
		// (70..87), and 1 at slot 88, matching STRINGS.
		int menuTexts = source('c', strings(70, 0));
		int storyTexts = source('c', strings(18, 70));
		int splashText = source('c', strings(1, 88));
		// Sprites: id, width, height, anchor x, anchor y, source x, source y.
		int logo = source('d', sprites(0, new int[][] { { 0, 64, 24, 32, 12, 0, 0 } }));
		int common = source('d', sprites(1, new int[][] { { 0, 64, 24, 32, 12, 0, 0 }, { 4, 12, 8, 0, 8, 0, 0 },
				{ 5, 12, 8, 12, 8, 0, 0 }, { 6, 12, 8, 12, 8, 0, 0 }, { 8, 12, 8, 0, 8, 0, 0 }, { 9, 12, 8, 12, 8, 0, 0 } }));
		// Nine square pictures with ids 13 to 21, each 8 pixels wider than the last and anchored
		// at its centre. k = 8 gives id 21, size 88 and anchor 44, which still fits the 96 by 96
		// image.
		int[][] pictures = new int[9][];
		for (int k = 0; k < 9; k++) {
			int size = 24 + 8 * k;
			pictures[k] = new int[] { 13 + k, size, size, size / 2, size / 2, 0, 0 };
		}
		int pictureSet = source('d', sprites(2, pictures));
		int logoImage = source('e', png(64, 24, 0xE08020));
		int commonImage = source('e', png(64, 24, 0x60A0E0));
		int pictureImage = source('e', png(96, 96, 0x40A040));
		DataOutputStream f = new DataOutputStream(chunks[5]);
		// Eight zero bytes lead the string table. Then each string follows in slot order, with
		// writeUTF's two-byte length before it.
		f.write(new byte[8]);
		for (String s : STRINGS) {
			f.writeUTF(s);
		}

		DataOutputStream header = new DataOutputStream(chunks[0]);
		// Header layout: source count, the name table, 38 entry records, then a closing zero
		// count.
		header.writeShort(nameCount);
		nameBytes.writeTo(header);
		header.writeShort(38);
		for (int i = 0; i < 38; i++) {
			// Entry i for 1 to 12 holds levels[i - 1]. Entries 24 and 29 are the logo and common
			// sprite sets, 30 to 33 share one picture set, and 34 to 36 are the three text sources
			// in order.
			if (i >= 1 && i <= 12) {
				entry(header, 0, levels[i - 1]);
			} else if (i == 24) {
				entry(header, -4, logo, logoImage);
			} else if (i == 29) {
				entry(header, -4, common, commonImage);
			} else if (i >= 30 && i <= 33) {
				entry(header, -4, pictureSet, pictureImage);
			} else if (i >= 34 && i <= 36) {
				entry(header, -5, new int[] { menuTexts, storyTexts, splashText }[i - 34]);
			} else {
				entry(header, 0, empty);
			}
		}
		header.writeShort(0);

		File dir = new File(args[0]);
		dir.mkdirs();
		// Each chunk is written as a two-byte size and then its bytes. A chunk must therefore stay
		// below 65536 bytes, since writeShort keeps only the low 16 bits.
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "s")))) {
			for (ByteArrayOutputStream chunk : chunks) {
				out.writeShort(chunk.size());
				chunk.writeTo(out);
			}
		}
		// Four ticks per quarter note. A note starts every 4 ticks and ends 3 ticks later, leaving
		// one silent tick. MIDI file type 0 holds the single track.
		Sequence music = new Sequence(Sequence.PPQ, 4);
		Track track = music.createTrack();
		int[] notes = { 60, 64, 67, 72, 67, 64 };
		for (int i = 0; i < notes.length; i++) {
			track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, notes[i], 90), i * 4));
			track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, notes[i], 0), i * 4 + 3));
		}
		MidiSystem.write(music, 0, new File(dir, "G.mid"));
	}

	// Appends data to chunk c and lists it as a source: its chunk's letter, offset and length.
	static int source(char c, byte[] data) throws IOException {
		// Returns the new source's number. Its offset is the chunk's size before the append, so
		// the sources in one chunk lie end to end.
		ByteArrayOutputStream chunk = chunks[c - 'a'];
		names.writeUTF(String.valueOf(c));
		names.writeInt(chunk.size());
		names.writeInt(data.length);
		chunk.write(data);
		return nameCount++;
	}

	// An entry: its type (-5 strings, -4 sprites, 0 raw bytes), main source and sub-sources.
	static void entry(DataOutputStream out, int type, int main, int... subs) throws IOException {
		// For example, entry(header, -4, logo, logoImage) writes -4, 1, and then both source
		// numbers as shorts. The count byte holds at most 255 sub-sources.
		out.writeByte(type);
		out.writeByte(subs.length);
		out.writeShort(main);
		for (int sub : subs) {
			out.writeShort(sub);
		}
	}

	// A string entry: count slots from first on, read from "/f".
	static byte[] strings(int count, int first) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Layout: a zero byte, the count, the first slot, then a zero int.
		out.writeByte(0);
		out.writeShort(count);
		out.writeShort(first);
		out.writeInt(0);
		return bytes.toByteArray();
	}

	// A sprite entry of one image at slot: per sprite its id and offset, then type-0 sprites of one-byte
	// fields (flags, the six of the table above) and the image slot.
	static byte[] sprites(int slot, int[][] sprites) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Each sprite record is 9 bytes: a flag byte, six one-byte fields and a two-byte image
		// slot. That is why the total and every offset are multiples of 9. The six fields keep
		// only their low 8 bits, so they must lie in 0..255.
		out.writeByte(1);
		out.writeShort(slot);
		out.writeShort(sprites.length);
		out.writeShort(sprites.length * 9);
		out.writeShort(0);
		out.writeShort(0);
		for (int i = 0; i < sprites.length; i++) {
			out.writeShort(sprites[i][0]);
			out.writeShort(i * 9);
		}
		for (int[] sprite : sprites) {
			out.writeByte(0);
			for (int k = 1; k < 7; k++) {
				out.writeByte(sprite[k]);
			}
			out.writeShort(slot);
		}
		return bytes.toByteArray();
	}

	/**
	 * Encodes a PNG of the given width and height in which every pixel has the one RGB colour.
	 */
	static byte[] png(int width, int height, int color) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, color);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}
}
