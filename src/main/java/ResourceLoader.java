/*
 * Loads packed game resources on demand from the single archive "/s", whose chunks are picked by
 * the second character of a resource name, and keeps the results in static tables for text lookup
 * and sprite drawing. loadHeader reads chunk "/a" once into per-source name and offset/length
 * pairs, per-entry type and source lists, and an index list. Callers enqueue entry ids or call
 * getResource, and loadQueued sorts the pending sources by file and offset so that each file is
 * read forward, passing each piece to readObject or readImage. String blocks fill the shared
 * strings array, and sprite blocks record positions in spriteRefs and images in images. release
 * clears those slots, and init must run first so that these arrays exist.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ResourceLoader {

  /**
   * One name per source, read from the header. Sources with the same name are read from the same
   * file.
   */
  private static String[] resourceNames;
  /**
   * Two ints per source: the offset at 2*i and the length at 2*i+1. An offset of -1 means the file
   * is opened by name, and a length of 0 means there is nothing to read.
   */
  private static int[] resourceRanges;
  /**
   * One row per entry: [0] is the type id (-5 string block, -4 sprite block, any other value raw
   * bytes), [1] is the main source index, and any extra source indices follow.
   */
  private static short[][] entryTable;
  private static short[] indexTable;
  private static Object[] indexCache;
  private static ResourceLoader[] loaders;
  /**
   * The object built for each entry, or null when it has not been loaded or has been released.
   * Sized by the header's entry count.
   */
  private static Object[] loadedObjects;
  /**
   * Filled by -5 blocks. A slot that is already set is kept when another block covers it.
   */
  private static String[] strings;
  /**
   * Two shorts per sprite id: the entry whose bytes hold the sprite, and the sprite's byte
   * position inside those bytes.
   */
  private static short[] spriteRefs;
  /**
   * Indexed by a sprite block's first image index plus the image's offset within the block.
   */
  public static Image[] images;

  /**
   * These fixed sizes cap the string, image and sprite ids. loadQueued, getString and drawSprite
   * depend on these arrays.
   */
  public static void init() {
    loaders = new ResourceLoader[1];
    loaders[0] = new ResourceLoader();
    strings = new String[179];
    images = new Image[13];
    spriteRefs = new short[284];
  }

  /**
   * Runs only once, because later calls see resourceNames set and return. On an IOException the
   * tables stay as far as they were built.
   */
  private static synchronized void loadHeader() {
    if (resourceNames != null) {
      return;
    }
    try {
      DataInputStream stream = openResource("/a");
      int nameCount = stream.readShort();
      resourceNames = new String[nameCount];
      resourceRanges = new int[nameCount * 2];
      // Entries whose offset/length pairs are replaced by fixed values
      int[] overrideIndices = new int[]{23, 25, 27, 29, 31, 33, 35, 36, 38, 40, 42, 44, 46};
      // Holds pairs that line up with overrideIndices by position: offset at 2k, length at 2k+1.
      // For example, k=4 gives source 33 offset 154 and length 136, which ends at 290, where
      // source 35 starts.
      int[] overrideRanges = new int[]{0, 0, 0, 154, 0, 0, 0, 0, 154, 136, 290, 519, 809,
              602, 1411, 217, 1628, 101, 1729, 444, 2173, 591, 2764, 490, 3254, 561};
      int overrideLen = overrideIndices.length;
      for (int i = 0; i < nameCount; i++) {
        resourceNames[i] = stream.readUTF();
        resourceRanges[i * 2 + 0] = stream.readInt();
        resourceRanges[i * 2 + 1] = stream.readInt();
        // The override runs after the file's own pair has been read, so the stream stays aligned
        // for the next name.
        for (int k = 0; k < overrideLen; k++) {
          if (i == overrideIndices[k]) {
            resourceRanges[i * 2 + 0] = overrideRanges[k * 2];
            resourceRanges[i * 2 + 1] = overrideRanges[k * 2 + 1];
          }
        }
        // Sources 47 to 51 get consecutive 25-byte ranges: 47 gets 0 to 25, 48 gets 25 to 50, and
        // so on up to 51 at 100 to 125.
        if (i >= 47 && i <= 51) {
          resourceRanges[i * 2 + 0] = 25 * (i - 47);
          resourceRanges[i * 2 + 1] = 25;
        }
      }
      int entryCount = stream.readShort();
      entryTable = new short[entryCount][];
      loadedObjects = new Object[entryCount];
      for (int i = 0; i < entryCount; i++) {
        // The type is read as a signed byte so that -4 and -5 fit. subCount extra sources follow
        // the main one, so a row has 2+subCount slots.
        short typeId = stream.readByte();
        byte subCount = stream.readByte();
        entryTable[i] = new short[2 + subCount];
        entryTable[i][0] = typeId;
        entryTable[i][1] = stream.readShort();
        for (int k = 0; k < subCount; k++) {
          entryTable[i][2 + k] = stream.readShort();
        }
      }
      int indexCount = stream.readShort();
      indexTable = new short[indexCount];
      indexCache = new Object[indexCount];
      for (int i = 0; i < indexCount; i++) {
        indexTable[i] = stream.readShort();
      }
      stream.close();
    } catch (IOException ex) {
    }
  }

  /**
   * Chooses which offset in a string block's header is used. It must be set before the block
   * loads.
   */
  private static int pendingIndex = 0;

  public static void setPendingIndex(int v) { pendingIndex = v; }

  /**
   * Builds an entry's object from its main source. A -5 block returns {first slot, count} after
   * filling strings, a -4 block returns a byte array with an 8-byte header, and any other type
   * returns size raw bytes.
   */
  public Object readObject(DataInputStream in, int size, int typeId, int resIndex) throws IOException {
    switch (typeId) {
      case -5: {
        byte strPattern = in.readByte();
        short stringCount = in.readShort();
        short firstString = in.readShort();
        int targetOffset = 0;
        // strPattern+1 offsets follow. For example, with strPattern 2 and pendingIndex 1 the
        // second of three is kept. If pendingIndex is beyond them, the offset stays 0.
        for (int i = 0; i < strPattern + 1; ++i) {
          if (i == pendingIndex) {
            targetOffset = in.readInt();
            continue;
          }
          in.readInt();
        }
        ResourceLoader.skipFully(in, targetOffset);
        try {
          DataInputStream tempIn = openResource("/f");
          if (tempIn != null) {
            ResourceLoader.skipFully(tempIn, 8);
          }
          // The strings in "/f" before this block are skipped. Slots [firstString,
          // firstString + stringCount) are then filled in order.
          for (int tempIdx = 0; tempIdx < firstString; ++tempIdx) {
            tempIn.readUTF();
          }
          for (int tempIdx = 0; tempIdx < stringCount; ++tempIdx) {
            // A string that is already held is kept, but its UTF is still read so the next slot
            // gets the right string.
            if (strings[firstString + tempIdx] == null) {
              strings[firstString + tempIdx] = tempIn.readUTF();
              continue;
            }
            tempIn.readUTF();
          }
          tempIn.close();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        // release uses this pair to null exactly these slots.
        return new short[]{firstString, stringCount};
      }

      case -4: {
        byte spritePattern = in.readByte();
        short prefixCode = in.readShort();
        short spriteRefCount = in.readShort();
        short eclLength = in.readShort();
        short dataOffset = in.readShort();
        short dataLength = in.readShort();
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream(8 + eclLength);
        DataOutputStream out = new DataOutputStream(byteOut);
        // The four header shorts are the first image index, the end image index, dataLength and
        // dataLength+dataOffset. release clears images from the first value up to the second.
        out.writeShort(prefixCode);
        out.writeShort(prefixCode + spritePattern);
        out.writeShort(dataLength);
        out.writeShort(dataLength + dataOffset);
        for (int i = 0; i < spriteRefCount; ++i) {
          short flagByte = in.readShort();
          ResourceLoader.spriteRefs[flagByte << 1] = (short) resIndex;
          // Adding 8 skips the four header shorts written above. A stored position of 0 becomes 8,
          // the first copied byte.
          ResourceLoader.spriteRefs[(flagByte << 1) + 1] = (short) (8 + in.readShort());
        }
        for (int i = 0; i < eclLength; ++i) {
          out.writeByte(in.readByte());
        }
        return byteOut.toByteArray();
      }
    }
    // For any other type the bytes are returned raw. With size -1 the whole rest of the stream is
    // read.
    return ResourceLoader.readBytes(in, size);
  }

  /**
   * Handles only -4 sprite blocks. It stores one image at the block's first image index plus
   * offset, reading the first index from the main entry's header, so that entry must already be
   * loaded. Null input loads the image from the jar by name. Returns false for other types so the
   * caller can try another loader or skip the bytes.
   */
  public boolean readImage(DataInputStream in, String name, int size, int typeId, int idx, int offset) throws IOException {
    switch (typeId) {
      case -4: {
        byte[] subImages = (byte[]) getLoaded(idx);
        int firstStrIndex = ResourceLoader.readShortAt(subImages, 0);
        int imgIndex = firstStrIndex + offset;
        if (in != null) {
          byte[] png = ResourceLoader.readBytes(in, size);
          ResourceLoader.images[imgIndex] = Image.createImage(png, 0, png.length);
        } else {
          ResourceLoader.images[imgIndex] = Image.createImage("/" + name);
        }
        return true;
      }
    }
    return false;
  }

  public static String getString(int n) { return ResourceLoader.strings[n]; }

  public static String[][] textTable = null;

  /**
   * Replaces each "%n" with args[n-1], where n is one digit. For example, "Hi %1, %2" with
   * {"A","B"} gives "Hi A, B". Every '%' uses up the character after it.
   */
  public static String format(int idx, String[] args) {
    String fmt = ResourceLoader.getString(idx);
    StringBuffer buf = new StringBuffer(fmt.length());
    int ofs = 0;
    while (true) {
      int start = ofs;
      ofs = fmt.indexOf('%', ofs);
      if (ofs == -1) {
        buf.append(fmt.substring(start));
        return buf.toString();
      }
      buf.append(fmt.substring(start, ofs));
      buf.append(args[fmt.charAt(ofs + 1) - '1']);
      ofs += 2;
    }
  }

  private static short[] queue = new short[10];

  private static int queueSize = 0;

  /**
   * Negative ids and duplicates are ignored. When full, the queue doubles in size, so 10 slots
   * become 20.
   */
  public static synchronized void enqueue(int index) {
    if (index < 0) {
      return;
    }
    for (int i = 0; i < queueSize; ++i) {
      if (ResourceLoader.queue[i] != index) {
        continue;
      }
      return;
    }
    if (queueSize == queue.length) {
      short[] newQueue = new short[queue.length << 1];
      System.arraycopy(queue, 0, newQueue, 0, queue.length);
      queue = newQueue;
    }
    queue[queueSize] = (short) index;
    ++queueSize;
  }

  /**
   * In the first phase each unloaded queued entry adds its main source (r=-1) and then each extra
   * source (r=0, 1, …) to indexBuffer as {entry, r, source}. Items are kept in ascending offset
   * order among sources of the same file. In the second phase the list is walked, and an open
   * stream is reused whenever the next piece is later in the same file.
   */
  public static synchronized void loadQueued() {
    String currentResName;
    ResourceLoader.loadHeader();
    Vector indexBuffer = new Vector();
    for (int i = 0; i < queueSize; ++i) {
      int resId = ResourceLoader.queue[i];
      if (ResourceLoader.loadedObjects[resId] != null) continue;
      int nextInsertPos = 0;
      for (int r = -1; r < ResourceLoader.entryTable[resId].length - 2; ++r) {
        short targetSourceIndex = r == -1 ? ResourceLoader.entryTable[resId][1] : ResourceLoader.entryTable[resId][2 + r];
        // With no match in the same file, the item is appended at the end.
        int elementCount = indexBuffer.size();
        for (int o = nextInsertPos; o < indexBuffer.size(); ++o) {
          int[] offsetEntry = (int[]) indexBuffer.elementAt(o);
          if (ResourceLoader.resourceNames[targetSourceIndex].equals(ResourceLoader.resourceNames[offsetEntry[2]])) {
            // This is true when the next item belongs to another file or the list ends, so a
            // source not before any same-file item goes right after the last of them. For example,
            // with same-file items at offsets 0 and 154, offset 100 goes between them and offset
            // 300 goes after 154.
            boolean lastRWithSameSourceFirst = o == indexBuffer.size() - 1 || !ResourceLoader.resourceNames[targetSourceIndex].equals(ResourceLoader.resourceNames[((int[]) indexBuffer.elementAt(o + 1))[2]]);
            if (ResourceLoader.resourceRanges[targetSourceIndex * 2 + 0] < ResourceLoader.resourceRanges[offsetEntry[2] * 2 + 0]) {
              elementCount = o;
              break;
            }
            if (lastRWithSameSourceFirst) {
              elementCount = o + 1;
              break;
            }
          }
        }
        if (r == -1) {
          // Extra sources are only placed after the main item, so the main object exists before
          // readImage needs its header.
          nextInsertPos = elementCount + 1;
        }
        int[] newOffsetEntry = new int[3];
        newOffsetEntry[2] = targetSourceIndex;
        newOffsetEntry[1] = r;
        newOffsetEntry[0] = resId;
        indexBuffer.insertElementAt(newOffsetEntry, elementCount);
      }
    }
    DataInputStream stream = null;
    currentResName = null;
    int readOffset = 0;
    try {
      for (int t = 0; t < indexBuffer.size(); ++t) {
        int[] offsetEntry = (int[]) indexBuffer.elementAt(t);
        int resId = offsetEntry[0];
        int resTypeId = offsetEntry[2];
        String resName = ResourceLoader.resourceNames[resTypeId];
        int resWriteStart = ResourceLoader.resourceRanges[resTypeId * 2 + 0];
        int resLength = ResourceLoader.resourceRanges[resTypeId * 2 + 1];
        // Streams only move forward. A piece before readOffset, or in another file, forces a
        // reopen at its offset.
        if (stream != null && resName.equals(currentResName) && readOffset <= resWriteStart) {
          ResourceLoader.skipFully(stream, resWriteStart - readOffset);
        } else {
          if (stream != null) {
            stream.close();
            stream = null;
          }
          // An offset of -1 or a length of 0 opens nothing here. A main item with offset -1 is
          // opened by name just below.
          if (resWriteStart != -1 && resLength != 0) {
            stream = ResourceLoader.openStream(resTypeId);
          }
        }
        boolean loadedOk = false;
        if (offsetEntry[1] == -1) {
          if (resWriteStart == -1) {
            stream = ResourceLoader.openResource("/" + resName);
          }
          for (int l = 0; l < ResourceLoader.loaders.length; ++l) {
            // Loaders are tried in order until one returns non-null. A length of 0 passes a null
            // stream.
            ResourceLoader.loadedObjects[resId] = ResourceLoader.loaders[l].readObject(resLength != 0 ? stream : null, resLength, ResourceLoader.entryTable[resId][0], resId);
            if (ResourceLoader.loadedObjects[resId] == null) continue;
            loadedOk = true;
            break;
          }
        } else if (resLength != 0) {
          for (int l = 0; l < ResourceLoader.loaders.length && !(loadedOk = ResourceLoader.loaders[l].readImage(stream, resLength == -1 ? resName : null, resLength, ResourceLoader.entryTable[resId][0], resId, offsetEntry[1])); ++l) {
          }
        }
        // A piece that no loader consumed is skipped, so that readOffset still matches the stream
        // position.
        if (!loadedOk && resWriteStart != -1) {
          ResourceLoader.skipFully(stream, resLength);
        }
        // With no stream, currentResName is not updated, so the next piece opens its own.
        if (stream == null) continue;
        currentResName = resName;
        readOffset = resWriteStart + resLength;
      }
      if (stream != null) {
        stream.close();
      }
    } catch (IOException ex) {
    }
    // The queue is emptied even after an IOException. Entries that did not load stay null and can
    // be queued again.
    queueSize = 0;
  }

  /**
   * Loads the entry synchronously, together with anything else already queued.
   */
  public static synchronized Object getResource(int n) {
    if (n < 0) {
      return null;
    }
    ResourceLoader.enqueue(n);
    ResourceLoader.loadQueued();
    return ResourceLoader.loadedObjects[n];
  }

  public static synchronized void release(int id) {
    if (id < 0) {
      return;
    }
    if (loadedObjects == null || loadedObjects[id] == null) {
      return;
    }
    // Uses the header each type stored: {first, count} for strings and first/end image indices for
    // sprites.
    switch (entryTable[id][0]) {
      case -5: {
        short[] strInfo = (short[]) loadedObjects[id];
        int endStr = strInfo[0] + strInfo[1];
        for (int i = strInfo[0]; i < endStr; ++i) {
          strings[i] = null;
        }
        break;
      }

      case -4: {
        byte[] imgInfo = (byte[]) loadedObjects[id];
        int firstImg = readShortAt(imgInfo, 0);
        int endImg = readShortAt(imgInfo, 2);
        for (int i = firstImg; i < endImg; ++i) {
          images[i] = null;
        }
        break;
      }
    }
    loadedObjects[id] = null;
    System.gc();
  }

  /**
   * Returns null before the header has been read.
   */
  public static synchronized Object getLoaded(int id) {
    if (id < 0) {
      return null;
    }
    return ResourceLoader.loadedObjects != null ? ResourceLoader.loadedObjects[id] : null;
  }

  /**
   * Scratch fields shared by every type-0 draw: width, height, anchor x, anchor y, source x and
   * source y.
   */
  private static final short[] drawSprite_rect = new short[6];

  /**
   * The flag byte's low two bits pick the kind: 0 draws one image region, and 1 draws child
   * sprites recursively at offsets. Bit 2 selects 2-byte big-endian fields over 1-byte signed
   * ones. ignoreClip is only passed down to children.
   */
  public static void drawSprite(int x, int y, int id, Graphics g, boolean ignoreClip) {
    int pos = ResourceLoader.spriteRefs[(id << 1) + 1];
    byte[] bytes = (byte[]) ResourceLoader.loadedObjects[ResourceLoader.spriteRefs[id << 1]];
    byte flags = bytes[pos++];
    int type = flags & 3;
    int dimSize = (flags & 4) != 0 ? 2 : 1;
    if (type == 0) {
      if (dimSize == 2) {
        for (int i = 0; i < 6; ++i) {
          ResourceLoader.drawSprite_rect[i] = (short) (bytes[pos] << 8 | bytes[pos + 1] & 0xFF);
          pos += 2;
        }
      } else {
        for (int i = 0; i < 6; ++i) {
          ResourceLoader.drawSprite_rect[i] = bytes[pos++];
        }
      }
      Image anImage = ResourceLoader.images[(short) (bytes[pos] << 8 | bytes[pos + 1] & 0xFF)];
      pos += 2;
      int dstX = x - ResourceLoader.drawSprite_rect[2];
      int dstY = y - ResourceLoader.drawSprite_rect[3];
      int srcXX = dstX;
      int srcYY = dstY;
      int clipLeft = g.getClipX();
      int clipTop = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      int spriteWidth = ResourceLoader.drawSprite_rect[0];
      int spriteHeight = ResourceLoader.drawSprite_rect[1];
      // Intersects the sprite box with the current clip. For example, dstX -5 with clipLeft 0 and
      // width 20 gives width 15 at x 0.
      if (dstX < clipLeft) {
        spriteWidth -= clipLeft - dstX;
        dstX = clipLeft;
      }
      if (dstY < clipTop) {
        spriteHeight -= clipTop - dstY;
        dstY = clipTop;
      }
      if (dstX + spriteWidth > clipWidth + clipLeft) {
        spriteWidth = clipWidth + clipLeft - dstX;
      }
      if (dstY + spriteHeight > clipHeight + clipTop) {
        spriteHeight = clipHeight + clipTop - dstY;
      }
      if (spriteWidth <= 0 || spriteHeight <= 0) {
        return;
      }
      g.setClip(dstX, dstY, spriteWidth, spriteHeight);
      // An image wider than 99 and taller than 90 is not clipped to the sprite. ScreenState.busy
      // is set, and the image is drawn over a filled fixed area.
      if (anImage.getWidth() > 99 && anImage.getHeight() > 90) {
        ScreenState.busy = true;
        g.setClip(0, 0, 128, 128);
        g.setColor(16777215);
        g.fillRect(0, 0, 128, 128);
        g.drawImage(anImage, 10, 7, 0);
      } else {
        // The image is shifted so that its source offset lands on the sprite's origin.
        g.drawImage(anImage, srcXX - ResourceLoader.drawSprite_rect[4], srcYY - ResourceLoader.drawSprite_rect[5], Graphics.TOP | Graphics.LEFT);
      }
      // Restores the caller's clip.
      g.setClip(clipLeft, clipTop, clipWidth, clipHeight);
    } else if (type == 1) {
      int refPos;
      int dy;
      int dx;
      // Skips the four bounds fields, each dimSize bytes wide. The child count is always 2 bytes.
      refPos = pos + dimSize * 4;
      int numRefs = (short) (bytes[refPos] << 8 | bytes[refPos + 1] & 0xFF);
      refPos += 2;
      if (dimSize == 2) {
        for (int i = 0; i < numRefs; ++i) {
          dx = (short) (bytes[refPos] << 8 | bytes[refPos + 1] & 0xFF);
          refPos += 2;
          dy = (short) (bytes[refPos] << 8 | bytes[refPos + 1] & 0xFF);
          refPos += 2;
          int childId = (short) (bytes[refPos] << 8 | bytes[refPos + 1] & 0xFF);
          refPos += 2;
          ResourceLoader.drawSprite(x + dx, y + dy, childId, g, ignoreClip);
        }
      } else {
        for (int i = 0; i < numRefs; ++i) {
          dx = bytes[refPos++];
          dy = bytes[refPos++];
          // In the 1-byte form the child id is signed, which limits it to -128 to 127.
          int childId = bytes[refPos++];
          ResourceLoader.drawSprite(x + dx, y + dy, childId, g, ignoreClip);
        }
      }
    }
  }

  /**
   * Returns the field at position identifier after the flag byte, using the sprite's field width.
   * For example, identifier 1 with 2-byte fields reads bytes pos+2 and pos+3, which is the height
   * for type 0.
   */
  public static int readEntryValue(int index, int identifier) {
    int pos = ResourceLoader.spriteRefs[(index << 1) + 1];
    byte[] bytes = (byte[]) ResourceLoader.loadedObjects[ResourceLoader.spriteRefs[index << 1]];
    byte flags = bytes[pos++];
    int dimSize = (flags & 4) != 0 ? 2 : 1;
    if (dimSize == 2) {
      pos += identifier << 1;
      return (short) (bytes[pos] << 8 | bytes[pos + 1] & 0xFF);
    }
    return bytes[pos + identifier];
  }

  /**
   * Reads a big-endian signed short.
   */
  private static final short readShortAt(byte[] buf, int pos) {
    return (short) (buf[pos] << 8 | buf[pos + 1] & 0xFF);
  }

  /**
   * Opens the source's file and skips to its offset, or returns null when the length is 0. An
   * offset of -1 reads from the start.
   */
  private static DataInputStream openStream(int index) throws IOException {
    if (ResourceLoader.resourceRanges[index * 2 + 1] != 0) {
      DataInputStream in = ResourceLoader.openResource("/" + ResourceLoader.resourceNames[index]);
      if (ResourceLoader.resourceRanges[index * 2 + 0] != -1) {
        ResourceLoader.skipFully(in, ResourceLoader.resourceRanges[index * 2 + 0]);
      }
      return in;
    }
    return null;
  }

  /**
   * Loops because skipBytes may skip fewer bytes than asked.
   */
  private static void skipFully(DataInputStream in, int n) throws IOException {
    int ofs = 0;
    while (ofs < n) {
      ofs += in.skipBytes(n - ofs);
    }
  }

  /**
   * A known length loops because read may return fewer bytes. A length of -1 reads to the end of
   * the stream through a 1 KB buffer.
   */
  public static final byte[] readBytes(InputStream in, int length) throws IOException {
    if (length != -1) {
      byte[] buf = new byte[length];
      int bytesRead = 0;
      while (bytesRead < buf.length) {
        bytesRead += in.read(buf, bytesRead, buf.length - bytesRead);
      }
      return buf;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] readBuf = new byte[1024];
    int size = 0;
    while ((size = in.read(readBuf)) >= 0) {
      out.write(readBuf, 0, size);
    }
    return out.toByteArray();
  }

  // The resource name's second character selects the chunk inside the packed "/s" file
  private static DataInputStream openResource(String name) {
    try {
      int chunkSize;
      // 'a' selects chunk 0 and 'b' selects chunk 1. Each chunk starts with a short length, so
      // "/c" skips two chunks.
      int packageIndex = name.charAt(1) - 'a';
      DataInputStream in = new DataInputStream(ResourceHolder.instance.getClass().getResourceAsStream("/s"));
      if (packageIndex > 0) {
        for (int i = 0; i < packageIndex; ++i) {
          chunkSize = in.readShort();
          if (chunkSize > 0) {
            ResourceLoader.skipFully(in, chunkSize);
          }
        }
      }
      // Reads this chunk's own length, leaving the stream at its data.
      in.readShort();
      return in;
    } catch (Exception ex) {
      // Any failure gives null.
      return null;
    }
  }
}
