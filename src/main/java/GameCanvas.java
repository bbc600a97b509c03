/*
 * Base canvas that fixes the screen size and supplies static loaders for packed resource files. A
 * packed file holds a 3-byte entry count, then a table of 3-byte little-endian offsets, then the
 * entry data. readResourceBytes keeps one stream and offset table open across calls, so reading
 * entries of the same file in rising index order skips forward instead of reopening it.
 * readCompressedShorts decodes an entry into a flat short array, readShortRows splits that array
 * into rows, and readImages rebuilds images from an entry's stored chunks. All of this state is
 * static and shared by every caller.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public abstract class GameCanvas extends Canvas {
   public static boolean isNokia;
   public static boolean isFullScreen;
   static byte[][] pngChunks = new byte[][]{{-119, 80, 78, 71, 13, 10, 26, 10}, {73, 72, 68, 82}, {80, 76, 84, 69}, {116, 82, 78, 83}, {73, 68, 65, 84}, {0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126}};
   private static InputStream resourceStream = null;
   /**
    * currentResource, currentIndex, offsets and cachedData describe the open stream: its file
    * name, the last entry read, that file's offset table and the bytes of that entry.
    */
   private static String currentResource = "";
   private static int currentIndex = -1;
   private static int[] offsets = null;
   private static byte[] cachedData;
   protected static int bytesRead;
   public static int screenWidth;
   public static int screenHeight;

   public GameCanvas() {
      // When the platform property lacks the checked prefix, full-screen mode is requested. Either
      // way, the screen size is then fixed at 176 by 208.
      isNokia = System.getProperty("microedition.platform").startsWith("Nokia");
      isFullScreen = false;
      if (!isNokia) {
         this.setFullScreenMode(true);
      }

      screenWidth = 176;
      screenHeight = 208;
   }

   // the byte at the highest index is the most significant one and keeps its sign
   public static final int readLittleEndian(byte[] data, int offset, int length) {
      int result = 0;

      // Example: bytes {0x10, 0x02, 0x00} with length 3 give ((0 << 8 | 0x02) << 8) | 0x10 = 528.
      // A top byte of 0xFF would make the whole value negative.
      for(int index = length; --index >= 0; result |= data[index + offset] & (index == length - 1 ? -1 : 255)) {
         result <<= 8;
      }

      return result;
   }

   public static final byte[] readResourceBytes(String name, int index) {
      try {
         int skipBytes = 0;
         boolean sameResource = name.equals(currentResource);
         if (resourceStream != null) {
            // The stream sits just after the last entry read, at offsets[currentIndex + 1], so a
            // later entry of the same file is reached by skipping the gap. An earlier entry or
            // another file reopens the stream.
            if (sameResource && index > currentIndex) {
               skipBytes = offsets[index] - offsets[currentIndex + 1];
            } else {
               // Asking again for the entry just read returns the same array rather than a new
               // one, so a change made by one caller is seen by the next.
               if (sameResource && index == currentIndex && cachedData != null) {
                  return cachedData;
               }

               resourceStream.close();
               resourceStream = null;
               cachedData = null;
            }
         }

         // A negative index returns null once any open stream has been closed.
         if (index < 0) {
            return null;
         }

         int entrySize = 3;
         if (resourceStream == null) {
            resourceStream = name.getClass().getResourceAsStream(name);
            if (sameResource) {
               // the offset table is already loaded, so only skip past it
               bytesRead += resourceStream.skip((offsets.length + 1) * entrySize);
            } else {
               byte[] buffer = new byte[entrySize];
               bytesRead += resourceStream.read(buffer);
               // Entry i spans offsets[i] to offsets[i + 1], so the last offset only marks an end
               // and valid indexes run up to count - 2.
               int count = readLittleEndian(buffer, 0, entrySize);
               buffer = new byte[count * entrySize];
               offsets = new int[count];
               bytesRead += resourceStream.read(buffer);

               for(int entry = 0; entry < count; ++entry) {
                  offsets[entry] = readLittleEndian(buffer, entry * entrySize, entrySize);
               }

               currentResource = name;
            }

            // Offsets are measured from the end of the table, which is where a newly opened stream
            // now stands.
            skipBytes = offsets[index];
         }

         int length = offsets[index + 1] - offsets[index];
         currentIndex = index;
         cachedData = new byte[length];
         bytesRead += resourceStream.skip(skipBytes);
         bytesRead += resourceStream.read(cachedData);
         return cachedData;
      } catch (IOException e) {
         return null;
      }
   }

   public static final short[] readCompressedShorts(String name, int[] info) {
      short[] values = null;
      byte[] data;
      if ((data = readResourceBytes(name, info[0])) != null) {
         int header = 0;
         int pos = 0;

         // The 4-byte big-endian header holds the rows in its top 16 bits, a variable-rows flag in
         // bit 15, and the column count in its low 15 bits.
         while (pos < 4) {
            header = header << 8 | data[pos++] & 255;
         }

         int rows = header >>> 16;
         int columns = header & 0x7fff;
         boolean variableRows = (header & 0x8000) > 0;
         int total;
         // With variable rows, columns is the total element count, and rows extra leading values
         // hold each row's length, as readShortRows expects.
         if (variableRows) {
            total = columns + rows;
         } else {
            total = columns * rows;
         }

         values = new short[total];
         int written = 0;

         while (written < total) {
            byte token = data[pos++];
            // Any byte other than -128 is one sign-extended value, so -127 to 127 cost one byte
            // each and -128 itself can only come from a run.
            if (token != -128) {
               values[written++] = token;
               continue;
            }

            // -128 starts a run: the top 4 bits pick the encoding, the low 12 bits give its length
            int control = data[pos++] << 8 | data[pos++] & 255;
            int runLength = control & 4095;
            short repeated;
            switch(control >> 12) {
            case 1:
               int copied = 0;

               while(copied++ < runLength) {
                  values[written] = (short)(data[pos++] << 8);
                  values[written++] |= data[pos++] & 255;
               }
               continue;
            // Mode 1 copies runLength big-endian shorts as they are. Mode 2 repeats one signed
            // byte, and the other modes repeat a 16-bit value. For example, -128, 0x20, 0x05, 7
            // writes 7 five times.
            case 2:
               repeated = data[pos++];
               break;
            default:
               repeated = (short)(data[pos++] << 8 | data[pos++] & 255);
               break;
            }

            int repeats = 0;

            while (repeats++ < runLength) {
               values[written++] = repeated;
            }
         }

         // The header fields go back through info, whose slot 0 carried the entry index in.
         info[1] = rows;
         info[2] = columns;
         info[3] = total;
         info[4] = variableRows ? 1 : 0;
      }

      return values;
   }

   public static final short[][] readShortRows(String name, int index) {
      short[][] rowsData = null;
      int[] info = new int[]{index, 0, 0, 0, 0};
      short[] packed;
      if ((packed = readCompressedShorts(name, info)) != null) {
         int rows = info[1];
         int columns = info[2];
         int remaining = info[3];
         boolean variableRows = info[4] == 1;
         // with variable rows the first entries hold the row lengths
         int stop = variableRows ? rows : 0;
         int rowFill = 0;
         rowsData = new short[rows][];

         // Rows are filled from the last row and its last element backward, taking each variable
         // length from the prefix as rows counts down. For example, packed {2, 1, a, b, c} with 2
         // rows gives row 1 = {c} and row 0 = {a, b}.
         while (remaining > stop) {
            // A zero-length row gets an empty array, and because rowFill stays 0 the next pass
            // moves on to the row before it.
            if (rowFill == 0) {
               rowFill = variableRows ? packed[--rows] : columns;
               rowsData[rows] = new short[rowFill];
            }

            if (rowFill > 0) {
               rowsData[rows][--rowFill] = packed[--remaining];
            }
         }

         // Rows not reached before the data ran out become empty arrays, so no slot of the result
         // is null.
         while(rows > 0) {
            rowsData[--rows] = new short[0];
         }
      }

      return rowsData;
   }

   public static final Image[] readImages(String name, int index) {
      Image[] images = null;
      byte[] data;
      if ((data = readResourceBytes(name, index)) != null) {
         int pos = 0;
         // The entry starts with an unsigned image count. Each image then has a signed chunk count
         // followed by its chunks.
         int count = data[pos++] & 255;
         images = new Image[count];

         for(int imageIndex = 0; imageIndex < count; ++imageIndex) {
            byte chunkCount = data[pos++];
            // each image is rebuilt as a PNG: signature, stored chunks, IEND
            byte[][] chunks = new byte[chunkCount + 2][0];
            chunks[0] = pngChunks[0];
            chunks[chunks.length - 1] = pngChunks[5];
            int paletteChunk = 1;

            for(int chunk = 1; chunk <= chunkCount; ++chunk) {
               // Each stored chunk is a 2-byte length, a 1-byte index into pngChunks for its type,
               // and length + 4 bytes of data and CRC. These land after the rebuilt 4-byte length
               // and type fields.
               int length = (data[pos++] & 255) << 8 | data[pos++] & 255;
               byte chunkType;
               if ((chunkType = data[pos++]) == 2) {
                  paletteChunk = chunk;
               }

               chunks[chunk] = new byte[length + 12];
               // Only the low two bytes of the 4-byte length field are set, so a chunk can carry
               // at most 65535 data bytes.
               chunks[chunk][2] |= length >>> 8;
               chunks[chunk][3] |= length & 255;
               System.arraycopy(pngChunks[chunkType], 0, chunks[chunk], 4, 4);
               System.arraycopy(data, pos, chunks[chunk], 8, length + 4);
               pos += length + 4;
            }

            int size = 0;

            for(int chunk = 0; chunk < chunks.length; ++chunk) {
               size += chunks[chunk].length;
            }

            byte[] png = new byte[size];
            int written = 0;

            for(int chunk = 0; chunk < chunks.length; ++chunk) {
               System.arraycopy(chunks[chunk], 0, png, written, chunks[chunk].length);
               written += chunks[chunk].length;
            }

            // An image the platform cannot decode leaves a null slot instead of failing the whole
            // set.
            try {
               images[imageIndex] = Image.createImage(png, 0, size);
            } catch (IllegalArgumentException e) {
               images[imageIndex] = null;
            }
         }
      }

      return images;
   }
}
