/*
 * Describes a move from one cell to another with a type, plus a compact variable-width byte
 * encoding used by Game.save and Game.load. writeTo writes one header byte, then the from pair,
 * the to pair and the type at the widths the header records. readMove reads the header and hands
 * it to the decoding constructor, which reads in the same order. A zero header stands for a null
 * move. readPair returns its results through two static fields that the constructor copies right
 * after each call.
 */
package eu.bl.hexxagon;

import java.nio.ByteBuffer;

public final class Move {
  public int fromX;
  public int fromY;
  public int toX;
  public int toY;
  public int moveType;
  protected static int decodedFirst;
  protected static int decodedSecond;

  public final void set(int fromX, int fromY, int toX, int toY, int moveType) {
    this.fromX = fromX;
    this.fromY = fromY;
    this.toX = toX;
    this.toY = toY;
    this.moveType = moveType;
  }

  public static void writeMove(ByteBuffer buffer, Move move) {
    if (move == null) {
      // A real move's header always has low bits 2, so a zero byte cannot be mistaken for a move.
      buffer.put((byte) 0);
    } else {
      move.writeTo(buffer);
    }

  }

  public static Move readMove(ByteBuffer buffer) {
    if (!buffer.hasRemaining()) {
      return null;
    } else {
      byte flags = buffer.get();
      // A header whose low bits are not 2 also reads as null, and only that one byte is consumed.
      return flags != 0 && (flags & 3) == 2 ? new Move(buffer, flags) : null;
    }
  }

  // Header byte: low two bits are 2, then two bits each for the width of the
  // from pair, the to pair and the move type.
  protected final void writeTo(ByteBuffer buffer) {
    // The first pass with a null buffer only computes widths. Example: Move(3, 4, 20, 5, 0) gives
    // from flag 1, to flag 2 and type flag 0, so the header is 2 + 4 + 32 = 38, followed by bytes
    // 67, 20 and 5.
    byte flags = (byte) 2;
    byte firstFlag = writePair(null, fromX, fromY);
    flags |= firstFlag << 2;
    byte secondFlag = writePair(null, toX, toY);
    flags |= secondFlag << 4;
    byte moveFlag = writeValue(null, moveType);
    // With flag 3 the header becomes negative; the shifts in the constructor sign-extend, and the
    // & 3 in readPair and readValue keeps only the two wanted bits.
    flags |= moveFlag << 6;
    buffer.put(flags);
    writePair(buffer, fromX, fromY);
    writePair(buffer, toX, toY);
    writeValue(buffer, moveType);
  }

  protected final void readPair(ByteBuffer buffer, int pairFlags) {
    switch (pairFlags & 3) {
      case 0:
        decodedFirst = 0;
        decodedSecond = 0;
        return;
      case 1:
        byte packed = buffer.get();
        decodedFirst = packed & 15;
        // The low nibble is the first value and the high nibble the second, matching writePair.
        decodedSecond = packed >> 4 & 15;
        return;
      case 2:
        decodedFirst = buffer.get() & 255;
        decodedSecond = buffer.get() & 255;
        return;
      case 3:
        decodedFirst = buffer.getInt();
        decodedSecond = buffer.getInt();
      default:
    }
  }

  protected final int readValue(ByteBuffer buffer, int valueFlags) {
    switch (valueFlags & 3) {
      case 0:
        return 0;
      case 1:
        // One-byte values are signed, matching writeValue's fit test.
        return buffer.get();
      case 2:
        return buffer.getShort();
      default:
        return buffer.getInt();
    }
  }

  public Move(int fromX, int fromY, int toX, int toY, int moveType) {
    this.fromX = fromX;
    this.fromY = fromY;
    this.toX = toX;
    this.toY = toY;
    this.moveType = moveType;
  }

  protected final byte writePair(ByteBuffer buffer, int first, int second) {
    // Width 0 means both values are zero; 1 means both are 0..15, packed into one byte; 2 means
    // both are 0..255, one byte each; 3 means anything else, including negatives, written as two
    // ints.
    if (first == 0 && second == 0) {
      return 0;
    } else if (first >= 0 && second >= 0 && first <= 255 && second <= 255) {
      if (first <= 15 && second <= 15) {
        if (buffer != null) {
          buffer.put((byte) ((second << 4) + first));
        }

        return 1;
      } else {
        if (buffer != null) {
          buffer.put((byte) first);
          buffer.put((byte) second);
        }

        return 2;
      }
    } else {
      if (buffer != null) {
        buffer.putInt(first);
        buffer.putInt(second);
      }

      return 3;
    }
  }

  protected final byte writeValue(ByteBuffer buffer, int x) {
    if (x == 0) {
      return 0;
    } else if ((byte) x == x) {
      if (buffer != null) {
        buffer.put((byte) x);
      }

      return 1;
    } else if ((short) x == x) {
      if (buffer != null) {
        buffer.putShort((short) x);
      }

      return 2;
    } else {
      if (buffer != null) {
        buffer.putInt(x);
      }

      return 3;
    }
  }

  public Move(ByteBuffer buffer, byte header) {
    // Decodes in the same order that writeTo writes.
    readPair(buffer, header >> 2);
    fromX = decodedFirst;
    fromY = decodedSecond;
    readPair(buffer, header >> 4);
    toX = decodedFirst;
    toY = decodedSecond;
    moveType = readValue(buffer, header >> 6);
  }

  public Move() {
  }
}
