/*
 * Saves a table of HashTableElement entries to one binary file and loads it back, and prepares
 * arrays of entries for use. initialize fills only null slots, while reset also clears elements
 * that already exist. readHashTable writes into existing elements, so one of those two must run on
 * the array first. Both file methods use the same path and a 17-byte record: 8 for the checksum, 4
 * for depth, 4 for value and 1 for the entry type. A table of 1000 entries gives a 17000-byte
 * file.
 */
package desktopapplication1;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stores the table as HashTable.dat in the working directory.
 */
public class ReadAndWriteHashTable {

  /**
   * Read once when the class loads, so the file goes to the directory that was current at that
   * moment.
   */
  static final String userDir = System.getProperty("user.dir");
  static final String dataFile = "HashTable.dat";

  public static void initialize(HashTableElement hashTableToInit[]) {
    for (int i = 0; i < hashTableToInit.length; i++) {
      if (hashTableToInit[i] == null) {
        hashTableToInit[i] = new HashTableElement();
      }
    }
  }

  public static void reset(HashTableElement hashTableToReset[]) {
    for (int i = 0; i < hashTableToReset.length; i++) {
      if (hashTableToReset[i] == null) {
        hashTableToReset[i] = new HashTableElement();
      } else {
        hashTableToReset[i].reset();
      }
    }

  }

  // Each entry is written as checksum (long), depth (int), value (int)
  // and entry type (byte).
  public static void writeHashTable(HashTableElement hashTableToWrite[]) throws IOException {
    DataOutputStream out = null;
    String dirPFile = userDir + File.separator + dataFile;
    try {
      out = new DataOutputStream(new BufferedOutputStream (new FileOutputStream(dirPFile)));
      for (int i = 0; i < hashTableToWrite.length; i++) {
        out.writeLong(hashTableToWrite[i].checkSum);
        out.writeInt(hashTableToWrite[i].depth);
        out.writeInt(hashTableToWrite[i].val);
        // Types map to bytes 3, 2, 1 and 0; readHashTable relies on the same mapping to give
        // loaded entries their right type.
        switch (hashTableToWrite[i].hVType) {
        case exact:
          out.writeByte((byte) 3);
          break;
        case upperBound:
          out.writeByte((byte) 2);
          break;
        case lowerBound:
          out.writeByte((byte) 1);
          break;
        case notUsed:
          out.writeByte((byte) 0);
          break;
        default:
          throw new IOException("Can't write hashtable entry type");
        }
      }

    } finally {
      if (out != null) {
        out.close();
      }
    }

  }

  public static void readHashTable(HashTableElement hashTableToRead[]) throws IOException {
    DataInputStream in = null;
    String dirPFile = userDir + File.separator + dataFile;
    try {
      in = new DataInputStream(new BufferedInputStream (new FileInputStream(dirPFile)));
      
      // The loop has no bound and ends only by an exception: EOFException at the end of the file,
      // or an IOException for a bad type byte or a file larger than the array.
      for (int i = 0;;i++) {
        // Reading the checksum before the bound check lets a file with exactly as many records as
        // the array end through EOFException rather than through the size error.
        long tmpLong = in.readLong();
        if (i < hashTableToRead.length) {
        hashTableToRead[i].checkSum = tmpLong;
        hashTableToRead[i].depth = in.readInt();
        hashTableToRead[i].val = in.readInt();
        switch (in.readByte()) {
        case 0:
          hashTableToRead[i].hVType = HashTableElement.entryType.notUsed;
          break;
        case 1:
          hashTableToRead[i].hVType = HashTableElement.entryType.lowerBound;
          break;
        case 2:
          hashTableToRead[i].hVType = HashTableElement.entryType.upperBound;
          break;
        case 3:
          hashTableToRead[i].hVType = HashTableElement.entryType.exact;
          break;
        default:
          throw new IOException("Can't read hashtable entry type");
        }
        }
        else {
            throw new IOException("Array index error. The hashTable on the disk is too big");

        }
     }
    } catch (EOFException e){
       // End of file reached. It must fall between two 17-byte entries; a file cut inside an
       // entry can't be read.
        if (new File(dirPFile).length() % 17 != 0) {
          throw new IOException("The hashTable on the disk ends inside an entry");
        }

    } finally {
      if (in != null) {
        in.close();
      } else {
         // When opening the file fails, in is still null, and this IOException replaces the one
         // the constructor threw.
         throw new IOException("in Null pointer");
      }
    }
  }
}
